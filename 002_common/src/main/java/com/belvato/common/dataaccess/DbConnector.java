package com.belvato.common.dataaccess;

import com.belvato.common.UtilException;
import com.belvato.common.config.ConfigUtil;
import com.belvato.common.config.ResourceFinder;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;
import com.belvato.common.security.User;
import com.belvato.common.utilities.StringUtil;
import com.belvato.common.utilities.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This class provides a convenience API to connect and disconnect from a database.  It supports both
 * the single and multiple database scenario.  The databases defined in the bax-app-config.xml
 * file are read into a Map object, using the name of the database as the key for each database. 
 * This list is used to connect to the database.
 * 
 * General usage is as follows:
 * Step 1  DbConnector conn = new DbConnector();
 * Step 2  conn.connect(databaseName, user);  or conn.connect(user) or conn.connect();
 * Step 3  Connection conn2 = conn.getConnection();
 * 
 * ----- Do the select/update/delete/insert work with database
 * 
 * Step 4  conn.disconnect();
 * 
 * "conn" represents the DbConnector instance and conn2 represents the JDBC database Connection instance
 * 
 * When using the DbConnector API, it is important to call the disconnect() method to close the database connection.
 * Failure to call this method may result in a connection leak which could lead to the database connection pool
 * becoming exhausted.
 *
 */
public class DbConnector {
    final static private Logger logger = LogFactory.getLogger(DbConnector.class);

    /**
     * A Database property key. When it is set to "true", a User with a username is required and
     * the audit procedure runs on every new connection.
     */
    private static final String oracleAudit = "log.client.info";

    //holds list of available databases
    private static Map availableDatabases;

    //holds database connection 
    private Connection conn;

    static {
        // Start with an empty map so that if ConfigUtil.getDatabases() throws, availableDatabases
        // is still non-null. The connect methods then report "No databases defined" instead of
        // failing with a NullPointerException.
        availableDatabases = new HashMap();

        try {
            availableDatabases = ConfigUtil.getDatabases();
            if (logger.isDebugEnabled()) {
                logger.debug(
                        new StringBuffer("availableDatabases map: ").append(
                                availableDatabases).toString());
            }
        } catch (UtilException ue) {
            if (logger.isErrorEnabled()) {
                logger.error(ue.getMessage());
            }
        }
    }

    /**
     * Retrieves all the available Database objects defined for this server.  The
     * Map doesn't contain direct references to the items in the Map.
     *
     * @return instance of a Map containing the Database objects
     */
    public static Map getAvailableDatabases() {
        // Each entry is copied through the Database copy constructor, so callers cannot change the
        // cached definitions through the returned map.
        Map databases = new HashMap();
        Iterator dbIterator = availableDatabases.keySet().iterator();
        String dbName;
        while (dbIterator.hasNext()) {
            dbName = (String) dbIterator.next();
            databases.put(dbName, new Database((Database) availableDatabases
                    .get(dbName)));
        }
        return databases;
    }

    /**
     * Performs an Oracle auditing for the user.
     *
     * @param user the User object
     *
     * @throws UtilException if any
     */
    private void performAudit(User user) throws UtilException {
        try {
            String hostName = Util.getHostName();
            String context = ConfigUtil.getAppName();
            String procName =
                    ResourceFinder.getInfoText("audit.procedure.name");
            if (StringUtil.isEmpty(procName)) {
                // The default procedure takes exactly one string argument, matching the single
                // setString below.
                procName = "sys.dbms_application_info.set_client_info(?)";
            }

            // The procedure name is inserted verbatim into JDBC call escape syntax. A configured
            // audit.procedure.name must therefore include its own parameter marker, for example
            // "pkg.proc(?)", because exactly one parameter is bound below.
            String executeStmt =
                    new StringBuffer("{ call ").append(procName).append(" }").toString();
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer("Executing ").append(executeStmt)
                        .append(" as the audit procedure.").toString());
            }

            // The client info has the form username@host/app. For example, user "ops" on host
            // "web01" in application "orders" gives "ops@web01/orders". The callers have already
            // rejected an empty username, so String.valueOf never produces "null" here.
            String audit =
                    new StringBuffer(String.valueOf(user.getUsername())).append("@").append(
                            hostName).append("/").append(context).toString();

            CallableStatement callstmt =
                    this.getConnection().prepareCall(executeStmt);
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer("Using ").append(audit).append(
                        " as the client info.").toString());
            }

            callstmt.setString(1, audit);
            callstmt.execute();
            callstmt.close();
            if (logger.isDebugEnabled()) {
                logger.debug("Audit procedure executed successfully.");
            }
        } catch (SQLException se) {
            // Only the SQL error message is carried into the UtilException. The caller's catch
            // block then closes the connection.
            throw new UtilException(new StringBuffer("Error occured when trying to execute the audit procedure - SQL ERROR MESSAGE: ").append(
                    se.getMessage()).toString());
        }
    }

    /**
     * Returns the value of the Oracle audit property.
     *
     * @param database the database object
     *
     * @return true if the oracle audit property is set to true
     */
    private boolean getAuditProperty(Database database) {
        boolean result = false;

        try {
            Properties prop = database.getProperties();
            if (prop != null) {
                if (prop.containsKey(oracleAudit)) {
                    // Only the value "true" enables auditing, in any letter case; any other value
                    // leaves it off. A non-String value makes getProperty return null, and the
                    // resulting exception is caught below, so auditing is treated as off.
                    if (prop.getProperty(oracleAudit).equalsIgnoreCase("true")) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "Error while fetching oracle audit property from database.");
            }
        }

        return result;
    }

    /**
     * Creates a copy of a Database object.
     *
     * @param db database object to be copied
     *
     * @return copied Database object
     */
    private static Database cloneDatabaseObject(Database db) {
        return new Database(db);
    }

    /**
     * Connects to the only available database.  If there is more than one database
     * defined for this application then this method should not be used and instead
     * either of the connect(String databaseName) and connect(String databaseName, User user) should
     * be used.
     *
     * @throws UtilException if configuration errors, multiple databases defined,
     *             no databases defined, drivers loading fails or connection fails
     *             to a database
     */
    public void connect() throws UtilException {
        // The map is static and shared by all instances. It is read once, when the class loads.
        if (this.availableDatabases.size() == 1) {
            //get the only available database and connect
            Iterator dbNamesIterator = availableDatabases.keySet().iterator();
            String dbNameKey;
            Database database;
            while (dbNamesIterator.hasNext()) {
                dbNameKey = (String) dbNamesIterator.next();
                database = (Database) availableDatabases.get(dbNameKey);
                // The connection is made by database.getName(), not by the map key. The lookup in
                // connect(String) succeeds only if the name matches the key it is stored under.
                connect(database.getName());
                // The map holds exactly one entry here, so the loop only fetches that entry.
                break;
            }
        } else if (availableDatabases.size() == 0) {
            if (logger.isErrorEnabled()) {
                logger.error("Database properties is empty. No databases defined.");
            }
            throw new UtilException("No databases defined.");
        } else {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "This method can only be used when there is one database defined for this server.");
            }
            throw new UtilException(
                    "More than one database is defined. This method can be used if there is just one database defined.");
        }
    }

    /**
     * Connects to the only available database.  If there is more than one database
     * defined for this application then this method should not be used and instead
     * either of the connect(String databaseName) and connect(String databaseName, User user) should
     * be used.  This method must be used if the database defined is enabled with Oracle application
     * auditing.
     *
     * @param user the User object
     * @throws UtilException if configuration errors, multiple databases defined,
     *             no databases defined, drivers loading fails or connection fails
     *             to a database
     */
    public void connect(User user) throws UtilException {
        if (this.availableDatabases.size() == 1) {
            //get the only available database and connect
            Iterator dbNamesIterator = availableDatabases.keySet().iterator();
            String dbNameKey;
            Database database;
            while (dbNamesIterator.hasNext()) {
                dbNameKey = (String) dbNamesIterator.next();
                database = (Database) availableDatabases.get(dbNameKey);
                // The connection is made by database.getName(), not by the map key. The lookup in
                // connect(String, User) succeeds only if the name matches the key it is stored
                // under.
                connect(database.getName(), user);
                break;
            }
        } else if (availableDatabases.size() == 0) {
            if (logger.isErrorEnabled()) {
                logger.error("Database properties is empty. No databases defined.");
            }
            throw new UtilException("No databases defined.");
        } else {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "This method can only be used when there is one database defined for this server.");
            }
            throw new UtilException(
                    "More than one database is defined. This method can be used if there is just one database defined.");
        }
    }

    /**
     * Connects to the defined database using the default username and password
     * specified in the model. If a default username or password is not specified
     * for then an exception is thrown. If the database being connected to is enabled
     * for Oracle application auditing then it's required that the User object be passed
     * as an argument to the appropriate connect(..) method. Otherwise, an exception
     * is thrown.
     *
     * If the Database object does not have a "jdbc-driver" property value then a JNDI
     * lookup connection is attempted, otherwise a DriverManager connection is attempted. In both
     * the cases, if the attempt is unsuccessful then an appropriate UtilException is
     * thrown.
     *
     * @param databaseName the name of the database
     * @throws UtilException if connection attempt to database failed
     */
    public void connect(String databaseName) throws UtilException {
        Database database =
                (Database) availableDatabases.get(databaseName);

        if (database == null) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        new StringBuffer("No database with name ").append(databaseName).append(
                                " is defined.").toString());
            }
            throw new UtilException(
                    new StringBuffer("Could not find a database with name - ").append(databaseName).toString());
        }

        //make a clone of the Database object so that it is not the one stored in memory
        database = cloneDatabaseObject(database);

        // Generic login requires both a configured username and a configured password. A User
        // cannot supply them through this method.
        if (StringUtil.isEmpty(database.getUsername())
                || StringUtil.isEmpty(database.getPassword())) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "This method can be used only when the defined database has a default username and password.");
            }
            throw new UtilException(
                    "Default username/password not defined for database. This method can only be used for generic login.");
        }

        // connect(String) passes an empty User to the connect helpers. With audit on, that User
        // would fail the username check only after a connection had been opened, so the request is
        // refused up front.
        if (this.getAuditProperty(database) == true) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "Oracle audit feature is turned on. User object should be passed.");
            }
            throw new UtilException(
                    "Oracle Audit feature turned on. Please provide the user object which identifies the application user.");
        }

        if (StringUtil.isEmpty(database.getDriver())) {
            //using JNDI lookups for connection
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "Since the jdbc-driver property is not defined for the database, using JNDI Lookups.");
            }
            // An empty User is safe here because audit-enabled databases were rejected above.
            connectJNDI(database, new User());
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "Since the jdbc-driver property is defined for the database, using DriverManager based connection.");
            }
            // An empty User is safe here because audit-enabled databases were rejected above.
            connectURL(database, new User());
        }
    }

    /**
     * Connects to the defined database using the default username and password
     * specified in the model or the username and password obtained from the User
     * Object. If the username and password is specified in the model then it overrides
     * the values from the User object. If the database being connected to is an
     * Oracle auditing enabled database then the user object must contain a username.
     *
     * @param databaseName the name of the database
     * @param user the User object
     * @throws UtilException if any
     */
    public void connect(String databaseName, User user) throws UtilException {
        Database database =
                (Database) availableDatabases.get(databaseName);

        if (database == null) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        new StringBuffer("No database with name ").append(databaseName).append(
                                " is defined.").toString());
                logger.error(
                        new StringBuffer("Available databases: ").append(availableDatabases).toString());
            }
            throw new UtilException(
                    new StringBuffer("Could not find a database with name : ").append(databaseName).toString());
        }

        //make a clone of the Database object such that it is not the object in memory
        database = cloneDatabaseObject(database);

        // Credentials from the configuration take priority. The User's username and password are
        // used only when the configured username or password is empty, and in that case both are
        // replaced.
        if (StringUtil.isEmpty(database.getUsername())
                || StringUtil.isEmpty(database.getPassword())) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "No username or password defined for the database.");
            }
            database.setUsername(user.getUsername());
            database.setPassword(user.getPassword());
        }

        if (StringUtil.isEmpty(database.getDriver())) {
            //using JNDI lookups for connection
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "Since the jdbc-driver property is not defined for the database, using JNDI Lookups.");
            }
            connectJNDI(database, user);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "Since the jdbc-driver property is defined for the database, using DriverManager based connection.");
            }
            connectURL(database, user);
        }
    }

    /**
     * Connects to the database by looking up the DataSource named by the jdbc-url.
     * If the audit property is turned on for the database then audit is performed.
     *
     * @param database the database
     * @param user the User object
     * @throws UtilException if configuration errors, connection fails to a database
     */
    private void connectJNDI(Database database, User user)
            throws UtilException {
        //first disconnect form the database.
        this.disconnect();

        //check for database url. jdbc-url contains the JNDI name
        if (StringUtil.isEmpty(database.getUrl())) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "jdbc-url is not defined for this database. Cannot connect to database without the URL.");
            }
            throw new UtilException(
                    new StringBuffer("jdbc-url is not defined or null for this database -").append(database.getName()).toString());
        }

        //check for username and password
        if (StringUtil.isEmpty(database.getUsername())
                || StringUtil.isEmpty(database.getPassword())) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "Cannot connect to the database using null username/password. ");
            }
            throw new UtilException(
                    "Cannot connect to the database using null username/password. ");
        }

        try {
            if (logger.isDebugEnabled()) {
                logger.debug("JNDI lookup started.");
            }

            Context ctx = new InitialContext();
            // jdbc-url holds the JNDI name of a container DataSource. The InitialContext uses the
            // default environment of the runtime.
            DataSource ds = (DataSource) ctx.lookup(database.getUrl());
            // The connection is opened before the audit checks. Every failure path below must call
            // disconnect() before throwing, or the pooled connection leaks.
            conn = ds.getConnection(database.getUsername(),
                    database.getPassword());

            if (this.getAuditProperty(database) == true) {
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Oracle audit feature is turned on. Checking for application username/password in user object.");
                }

                //check for user and password
                if (StringUtil.isEmpty(user.getUsername())) {
                    if (logger.isErrorEnabled()) {
                        logger.error("username unassigned for user object.");
                    }
                    // Close the connection opened above before throwing.
                    this.disconnect();
                    throw new UtilException(
                            "Oracle Audit feature turned on. username is null/unavailable in the user object provided.");
                }

                //then check for auditing
                try {
                    performAudit(user);
                } catch (UtilException ue) {
                    this.disconnect();
                    throw ue;
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Connection obtained.");
            }
        } catch (SQLException se) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "SQLException thrown when trying to connect to the database.");
            }
            throw new UtilException(se);
        } catch (NamingException ne) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "Could not locate JNDI resource with provided URL. Check bax-app-config.xml.");
            }
            // A NamingException means the JNDI name in jdbc-url is not bound on the server.
            throw new UtilException(
                    new StringBuffer("Error while database JNDI lookup. JNDI url is not defined on the server or defined incorrectly in the bax-app-config.xml file -").append(database.getUrl()).toString());
        }
    }

    /**
     * attempts to establish connection using params. If the audit property
     * is turned on for the database then audit is performed.
     *
     * @param database the database
     * @param user the User object
     * @throws UtilException if any
     */
    private void connectURL(Database database, User user)
            throws UtilException {
        //first disconnect form the database.
        this.disconnect();

        //attempt connection
        try {
            // These checks repeat the caller's driver check so the method fails with a clear
            // message even when called on its own.
            if (database.getDriver() == null
                    || database.getDriver().trim().length() == 0) {
                if (logger.isErrorEnabled()) {
                    logger.error(
                            "jdbc-driver is not defined for this database. Driver is the classname used for the database connection.");
                }
                throw new UtilException(
                        new StringBuffer("jdbc-driver is not defined or null for this database -").append(database.getName()).toString());
            }
            if (database.getUrl() == null
                    || database.getUrl().trim().length() == 0) {
                if (logger.isErrorEnabled()) {
                    logger.error(
                            "jdbc-url is not defined for this database. URL should be provided for database connection.");
                }
                throw new UtilException(
                        new StringBuffer("jdbc-url is not defined or null for this database -").append(database.getName()).toString());
            }

            //check for username and password
            if (StringUtil.isEmpty(database.getUsername())
                    || StringUtil.isEmpty(database.getPassword())) {
                if (logger.isErrorEnabled()) {
                    logger.error(
                            "Cannot connect to the database using null username/password. ");
                }
                throw new UtilException(
                        new StringBuffer("Cannot connect to the database using null username/password. ").append(database.getName()).toString());
            }

            // The user and password are written into the Properties object returned by the cloned
            // Database. The driver therefore receives every configured entry, including
            // log.client.info, together with the credentials.
            Properties prop = database.getProperties();
            prop.setProperty("user", database.getUsername());
            prop.setProperty("password", database.getPassword());

            // Loading the class lets drivers that register themselves in a static initializer
            // become visible to DriverManager.
            Class.forName(database.getDriver());
            // The connection is opened before the audit checks. Every audit failure below calls
            // disconnect() before rethrowing so the connection does not leak.
            conn = DriverManager.getConnection(database.getUrl(), prop);

            if (this.getAuditProperty(database) == true) {
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "Oracle audit feature is turned on. Checking for application username/password in user object.");
                }

                //check for user and password
                if (user.getUsername() == null
                        || user.getUsername().trim().length() == 0) {
                    if (logger.isErrorEnabled()) {
                        logger.error("username unassigned for user object.");
                    }

                    // Close the connection opened above before throwing.
                    this.disconnect();
                    throw new UtilException(
                            "Oracle Audit feature turned on. username is null/unavailable in the user object provided.");
                }

                //then check for auditing
                try {
                    performAudit(user);
                } catch (UtilException ue) {
                    this.disconnect();
                    throw ue;
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Connection obtained.");
            }
        } catch (ClassNotFoundException clse) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "Database driver class not found. Make sure it is in the classpath of the application.");
            }
            // The driver class named in jdbc-driver must be on the application classpath.
            throw new UtilException(
                    new StringBuffer("ClassNotFoundException while tring to load database driver -").append(database.getDriver()).toString());
        } catch (SQLException se) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "SQLException raised when trying to get database connection.");
            }
            throw new UtilException(se);
        }
    }

    /**
     * Closes the active database connection. Properly close the database connection
     * by calling this method when appropriate.
     */
    public void disconnect() {
        try {
            if ((conn != null) && (!conn.isClosed())) {
                // Any uncommitted work is rolled back before close. Callers must commit before
                // calling disconnect(), or their changes are lost. The connection is closed even
                // when the driver refuses the rollback.
                try {
                    conn.rollback();
                } finally {
                    conn.close();
                }
            }
        } catch (SQLException se) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        new StringBuffer("SQLException raised. Failed to close database connection. ").append(
                                se.getMessage()).toString());
            }
        }
    }

    /**
     * Returns the database Connection instance. One of the connect methods should
     * be called prior to calling this method.
     *
     * @return database Connection instance
     * @throws UtilException if any
     */
    public Connection getConnection() throws UtilException {
        // conn is never set back to null, so after disconnect() this returns the closed
        // Connection. Use isConnected() to check for an open one.
        if (conn == null) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        "One of the connect() methods should be called before calling getConnection() method.");
            }
            throw new UtilException(
                    "Undefined/NULL connection. The connect() method should be executed before calling getConnection() method.");
        }
        return conn;
    }

    /**
     * Returns the connection status of the conn field.
     *
     * @return boolean value
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            // An SQLException from isClosed() is treated as not connected.
            if ((conn != null) && (!conn.isClosed())) {
                connected = true;
            }
        } catch (SQLException se) {
            // ignore
        }
        return (connected);
    }

}
