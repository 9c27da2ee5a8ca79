/*
 * Checks DbConnector against the databases of server "test". It connects by name with the
 * configured account and falls back to a user's own credentials for a database that has none. It
 * also gets a connection from a JNDI data source, calls the audit procedure with user, host and
 * application name, and checks the exact message of each refusal.
 */
package com.belvato.common.dataaccess;

import com.belvato.common.UtilException;
import com.belvato.common.security.User;
import com.belvato.common.utilities.Util;

import junit.framework.TestCase;

/**
 * Server "test": main, userdb (no credentials), audited (log.client.info), jndi and baddriver.
 */
public class DbConnectorTest extends TestCase {

    protected void setUp() throws Exception {
        SampleDatabase.make();
    }

    /**
     * A null user selects connect(name) and any other value connect(name, user), so one helper
     * covers both overloads; the whole message must match.
     */
    private static void assertRefused(DbConnector connector, String name, User user, String message) {
        try {
            if (user == null) {
                connector.connect(name);
            } else {
                connector.connect(name, user);
            }
            fail("Expected: " + message);
        } catch (UtilException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    public void testConnectByNameAndDisconnect() throws Exception {
        DbConnector connector = new DbConnector();
        connector.connect("main");
        assertTrue(connector.isConnected());
        // H2 reports the user name in upper case; the configured account is the one used.
        assertEquals("SA", connector.getConnection().getMetaData().getUserName());
        connector.connect("main", new User("alice", "alice-pw"));
        // When the database has credentials of its own, the given user does not change the account
        // that logs in.
        assertEquals("SA", connector.getConnection().getMetaData().getUserName());
        connector.disconnect();
        assertFalse(connector.isConnected());
    }

    public void testUserCredentialsWhenTheDatabaseHasNone() throws Exception {
        DbConnector connector = new DbConnector();
        connector.connect("userdb", new User("alice", "alice-pw"));
        // With no credentials in the configuration, the user's own name and password log in.
        assertEquals("ALICE", connector.getConnection().getMetaData().getUserName());
        connector.disconnect();
    }

    public void testJndiDataSource() throws Exception {
        DbConnector connector = new DbConnector();
        connector.connect("jndi");
        assertTrue(connector.getConnection().createStatement().executeQuery("SELECT * FROM NOTE").next());
        connector.disconnect();
    }

    public void testAuditProcedureGetsUserHostAndApplication() throws Exception {
        DbConnector connector = new DbConnector();
        connector.connect("audited", new User("alice", "any"));
        // The audit procedure receives user@host/application name, which SampleDatabase records in
        // clientInfo.
        assertEquals("alice@" + Util.getHostName() + "/Belvato Test", SampleDatabase.clientInfo);
        connector.disconnect();

        // An audited database needs a user with a name: passing no user, or a User without a
        // username, is refused.
        assertRefused(connector, "audited", null,
                "Oracle Audit feature turned on. Please provide the user object which identifies the application user.");
        assertRefused(connector, "audited", new User(),
                "Oracle Audit feature turned on. username is null/unavailable in the user object provided.");
        // The refused connects leave the connector unconnected.
        assertFalse(connector.isConnected());
    }

    public void testRefusals() throws Exception {
        DbConnector connector = new DbConnector();
        try {
            // getConnection before any connect throws instead of returning null.
            connector.getConnection();
            fail("getConnection before connect should be refused");
        } catch (UtilException expected) {
            assertTrue(expected.getMessage().startsWith("Undefined/NULL connection."));
        }
        try {
            // connect() without a name is refused when several databases are configured;
            // SingleServerTest shows it succeeding with one.
            connector.connect();
            fail("connect() with several databases should be refused");
        } catch (UtilException expected) {
            assertTrue(expected.getMessage().startsWith("More than one database is defined."));
        }
        assertRefused(connector, "nosuch", null, "Could not find a database with name - nosuch");
        // userdb has no default credentials, so connecting without a user is refused, and so is a
        // User with no name or password.
        assertRefused(connector, "userdb", null,
                "Default username/password not defined for database. This method can only be used for generic login.");
        assertRefused(connector, "userdb", new User(), "Cannot connect to the database using null username/password. userdb");
        // A driver class missing from the classpath gives this message, with the class name at its
        // end.
        assertRefused(connector, "baddriver", null,
                "ClassNotFoundException while tring to load database driver -com.belvato.test.NoSuchDriver");
        assertFalse(connector.isConnected());
    }
}
