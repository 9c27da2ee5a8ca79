/*
 * Reads, through ConfigUtil's static methods, the configuration of the server the build selects.
 * It checks the app name and type, the five databases with their driver, credentials and extra
 * properties, the query-finder cache flag and the logging settings, including one logger's own
 * level.
 */
package com.belvato.common.config;

import com.belvato.common.dataaccess.Database;

import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

public class ConfigUtilTest extends TestCase {

    public void testReadsTheChosenServer() throws Exception {
        assertEquals("Belvato Test", ConfigUtil.getAppName());
        assertEquals("web", ConfigUtil.getAppType());

        Map databases = ConfigUtil.getDatabases();
        assertEquals(5, databases.size());
        Database main = (Database) databases.get("main");
        assertEquals("org.h2.Driver", main.getDriver());
        assertEquals("sa", main.getUsername());
        // Stored encrypted in the file: the cipher text holds from one run to the next.
        assertEquals("test-pw", main.getPassword());
        assertEquals("kept", main.getProperties().getProperty("note"));
        // userdb has no password in the configuration, so the getter returns null.
        assertNull(((Database) databases.get("userdb")).getPassword());
        // Changing a returned Database does not reach what ConfigUtil hands out next: the
        // following getDatabases still holds the configured password.
        main.setPassword("changed");
        assertEquals("test-pw", ((Database) ConfigUtil.getDatabases().get("main")).getPassword());

        assertEquals("true", ConfigUtil.getQueryFinderProperties().getProperty("cache"));

        Map logging = ConfigUtil.getLoggingConfiguration();
        assertEquals("console", logging.get("type"));
        assertEquals("verbose", logging.get("format"));
        assertEquals("info", logging.get("level"));
        // Console logging carries no log-file entry.
        assertNull(logging.get("log-file"));
        assertEquals("debug", ((Properties) logging.get("loggers")).getProperty("com.belvato.test.chatty"));
    }
}
