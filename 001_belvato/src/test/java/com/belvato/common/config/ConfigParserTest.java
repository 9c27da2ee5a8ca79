/*
 * Writes small XML configurations to temporary files and checks that ConfigParser rejects each
 * malformed one with a UtilException whose message starts with an expected text. web wraps a
 * server body in an app of type web and a server node matching the server the build selects.
 * logFactory wraps logger entries in a valid console log-factory. assertRefused parses the file
 * and calls getDatabases to bring out the error. A few tests read parsed values instead, such as
 * the default query cache and the level a logger inherits.
 */
package com.belvato.common.config;

import com.belvato.common.UtilException;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Each rule of ConfigParser, on a small file of the test's own. The build names server "test".
 */
public class ConfigParserTest extends TestCase {

    /**
     * The server node is chosen by comparing the system property named in system-property with
     * system-value; this one matches the value the build sets.
     */
    private static final String SERVER = "<server system-property=\"BAX_SERVER_TYPE\" system-value=\"test\">";

    private static String web(String serverBody) {
        return "<app name=\"a\" type=\"web\">" + SERVER + serverBody + "</server></app>";
    }

    private static String logFactory(String loggers) {
        return "<log-factory type=\"console\" format=\"terse\" level=\"warn\">" + loggers + "</log-factory>";
    }

    /**
     * Each call gets its own temp file, deleted at JVM exit; the writer is closed before parsing
     * so the XML is fully on disk.
     */
    private ConfigParser parse(String xml) throws Exception {
        File file = File.createTempFile("bax-app-config", ".xml");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(xml);
        writer.close();
        return new ConfigParser(file.getAbsolutePath());
    }

    /**
     * Both the constructor and getDatabases are inside the try, so the error counts whichever of
     * them raises it. A startsWith match lets the parser add details after the fixed text.
     */
    private void assertRefused(String xml, String message) throws Exception {
        try {
            parse(xml).getDatabases();
            fail("Expected: " + message);
        } catch (UtilException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith(message));
        }
    }

    public void testAppRules() throws Exception {
        assertRefused("<apps><app name=\"a\" type=\"web\"/><app name=\"b\" type=\"web\"/></apps>",
                "There should be exactly one <app> node.");
        // 'desktop' is refused, while the web and batch types used elsewhere in these tests pass
        // this check.
        assertRefused("<app name=\"a\" type=\"desktop\"/>", "Attribute 'type' in <app> node should be");
        assertRefused("<app type=\"batch\"/>", "Attribute 'name' in <app> node is missing");
    }

    public void testServerRules() throws Exception {
        // A server node whose system-value differs from the current server type counts as not
        // found, just as if no node existed.
        assertRefused("<app name=\"a\" type=\"web\"><server system-property=\"BAX_SERVER_TYPE\" system-value=\"prod\"/></app>",
                "Unable to find valid <server> node.");
        assertRefused("<app name=\"a\" type=\"web\"><server system-value=\"test\"/></app>",
                "system-property attribute not found");
        assertRefused("<app name=\"a\" type=\"web\"><server system-property=\"BAX_SERVER_TYPE\"/></app>",
                "system-value attribute not found");
    }

    public void testQueryFinderRules() throws Exception {
        // With no query-finder element at all, the cache property defaults to the string "true".
        assertEquals("true", parse(web("")).getQueryFinderProperties().getProperty("cache"));
        // Only one query-finder is allowed, and the cache value must be one the parser accepts;
        // "yes" is not.
        assertRefused(web("<query-finder/><query-finder/>"), "More than one <query-finder> element");
        assertRefused(web("<query-finder><cache value=\"yes\"/></query-finder>"), "Invalid 'cache' attribute value");
    }

    public void testLogFactoryRules() throws Exception {
        assertRefused(web("<log-factory type=\"syslog\" format=\"terse\" level=\"info\"/>"),
                "Error parsing <log-factory>. The 'type' attribute");
        assertRefused(web("<log-factory type=\"console\" format=\"long\" level=\"info\"/>"),
                "Error parsing <log-factory>. The 'format' attribute");
        // The upper-case "DEBUG" is refused, while the lower-case names used in the other cases
        // pass.
        assertRefused(web("<log-factory type=\"console\" format=\"terse\" level=\"DEBUG\"/>"),
                "Error parsing <log-factory>. The 'level' attribute");
        // A batch app may not log to a file, even when its format and level are valid.
        assertRefused("<app name=\"a\" type=\"batch\">" + SERVER
                + "<log-factory type=\"file\" format=\"terse\" level=\"info\"/></server></app>",
                "Error parsing <log-factory>. Logging to file is not permitted for batch applications.");
    }

    public void testLoggerRules() throws Exception {
        assertRefused(web(logFactory("<logger level=\"info\"/>")), "Attribute 'name' is missing or empty in <logger>");
        assertRefused(web(logFactory("<logger name=\"x\" level=\"loud\"/>")),
                "Attribute 'level' is invalid in <logger> element: x=loud.");
        // A logger with no level of its own takes the log-factory's level, warn here, stored in
        // the Properties under the "loggers" key.
        Map config = parse(web(logFactory("<logger name=\"x\"/>"))).getLoggingConfiguration();
        assertEquals("warn", ((Properties) config.get("loggers")).getProperty("x"));
    }

    public void testDatabaseRules() throws Exception {
        assertRefused(web("<database><jdbc-url value=\"u\"/></database>"), "Attribute 'name' has to exist");
        assertRefused(web("<database name=\"db\"><username value=\"sa\"/></database>"),
                "<database> node should have an element <jdbc-url>");
        // The password value must decrypt; a value that does not is refused.
        assertRefused(web("<database name=\"db\"><jdbc-url value=\"u\"/><password value=\"bm90IGEgY2lwaGVy\"/></database>"),
                "Failed to decrypt password in <database> node.");
        assertRefused(web("<database name=\"db\"><jdbc-url value=\"u\"/><properties/><properties/></database>"),
                "More than one 'properties' element found in node: database");
        // The second database has no name. The loop checks that a second getDatabases call refuses
        // it again, rather than reporting it once and then letting it through.
        ConfigParser parser = parse(web("<database name=\"db\"><jdbc-url value=\"u\"/></database><database/>"));
        for (int call = 1; call <= 2; call++) {
            try {
                parser.getDatabases();
                fail("call " + call + " should refuse the nameless database");
            } catch (UtilException expected) {
            }
        }
    }
}
