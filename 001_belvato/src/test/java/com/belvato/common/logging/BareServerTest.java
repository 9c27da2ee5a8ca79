/*
 * Runs under server "bare", where nothing beyond the server itself is configured. LogFactory then
 * hands out NullLogger objects and an empty level table, and a connect without a name is refused
 * because no database exists.
 */
package com.belvato.common.logging;

import com.belvato.common.UtilException;
import com.belvato.common.dataaccess.DbConnector;

import junit.framework.TestCase;

/**
 * Server "bare": no log-factory, no query-finder, no database.
 */
public class BareServerTest extends TestCase {

    static {
        System.setProperty("BAX_SERVER_TYPE", "bare");
    }

    public void testNoLogFactoryGivesNullLoggers() {
        Logger logger = LogFactory.getLogger(BareServerTest.class);
        assertTrue(logger instanceof NullLogger);
        assertFalse(logger.isFatalEnabled());
        assertTrue(LogFactory.getAllPossibleLogLevels().isEmpty());
    }

    public void testConnectWithoutDatabasesRefused() {
        try {
            new DbConnector().connect();
            fail("connect() without databases should be refused");
        } catch (UtilException expected) {
            assertEquals("No databases defined.", expected.getMessage());
        }
    }
}
