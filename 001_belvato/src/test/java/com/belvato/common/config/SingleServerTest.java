/*
 * Runs under server "single" and checks that server's settings. File logging writes app.log in
 * WEB-INF, the query cache is off so an edited file is read again, and connect with no name, with
 * or without a user, reaches the server's one database.
 */
package com.belvato.common.config;

import com.belvato.common.dataaccess.DbConnector;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.security.User;
import com.belvato.common.utilities.FileUtil;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Server "single": file logging in a web application, the query cache off, one database.
 */
public class SingleServerTest extends TestCase {

    static {
        // Set in the static initializer so the property is in place before any test method reads
        // configuration in this JVM.
        System.setProperty("BAX_SERVER_TYPE", "single");
    }

    /**
     * The folder QueryFinder reads, located by finding roles.sql through the class loader.
     */
    private static File queriesFolder() throws Exception {
        return FileUtil.getFileUsingCL("com.belvato.queries", "roles.sql").getParentFile();
    }

    public void testFileLoggingWritesToAppLogAboveClasses() throws Exception {
        // The time stamp makes the message unique, so the search cannot match a line from an
        // earlier run.
        String message = "to the file " + System.currentTimeMillis();
        LogFactory.getLogger("com.belvato.test.file").info(message);
        // Going up past belvato, com and the classpath root lands on WEB-INF, where file logging
        // for a web app puts app.log.
        File webInf = queriesFolder().getParentFile().getParentFile().getParentFile().getParentFile();
        assertEquals("WEB-INF", webInf.getName());
        String log = new String(Files.readAllBytes(new File(webInf, "app.log").toPath()));
        // Terse: the level, the last two parts of the logger's name, the message.
        assertTrue(log, log.indexOf(":INFO - test.file - " + message) > 0);
    }

    public void testCacheOffReadsTheFileAgain() throws Exception {
        assertFalse(QueryFinder.isCacheEnabled());
        File file = new File(queriesFolder(), "uncached.sql");
        Files.write(file.toPath(), "SELECT 1 FROM DUAL".getBytes());
        assertEquals("SELECT 1 FROM DUAL", QueryFinder.getQuery("uncached.sql"));
        Files.write(file.toPath(), "SELECT 2 FROM DUAL".getBytes());
        // With the cache off, each getQuery reads the file again and sees the new text.
        assertEquals("SELECT 2 FROM DUAL", QueryFinder.getQuery("uncached.sql"));
    }

    public void testConnectToTheOnlyDatabase() throws Exception {
        DbConnector connector = new DbConnector();
        connector.connect();
        assertTrue(connector.isConnected());
        // When a user is given, the single database is still chosen without a name.
        connector.connect(new User("alice", "any"));
        assertTrue(connector.isConnected());
        connector.disconnect();
        assertFalse(connector.isConnected());
    }
}
