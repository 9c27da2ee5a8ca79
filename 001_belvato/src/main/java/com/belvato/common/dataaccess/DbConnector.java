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

/**Central point for obtaining database connections and logging-off the connections.
 * <br>
 * The list of available databases is obtained from the configuration (bax-app-config.xml).
 * <br><br>
 * User needs to perform the following activities:-<br>
 * 1. Connecting to one of the configured databases using its default username/password:<br>
 * <pre>
 *  DbConnector conn = new DbConnector();
 *    <br>
 *  conn.connect("EasLogger");
 *    <br>
 *  java.sql.Connection con = conn.getConnection();
 *    <br>
 *  // Connection obtained. You have full control over it.
 *    <br>
 * </pre>
 * <br>
 * 2. Connecting on behalf of an application user (required when the Oracle audit feature is turned on):<br>
 * <pre>
 *  DbConnector conn = new DbConnector();
 *     <br>
 *  conn.connect("EasLogger", user);
 *    <br>
 *  java.sql.Connection con = conn.getConnection();
 *    <br>
 *  // Connection obtained. You have full control over it.
 *    <br>
 * </pre>
 * <br>
 * 3. If exactly one database is configured, its name can be omitted:<br>
 * <pre>
 *  DbConnector conn = new DbConnector();
 *     <br>
 *  conn.connect();
 *    <br>
 *  java.sql.Connection con = conn.getConnection();
 *    <br>
 * </pre>
 * <br>
 * 4. Once you are done with the connection, <b>MAKE SURE</b> you close it. You can do this by calling on the <code>DbConnector.disconnect()</code> method, 
 * <br>like:-
 * <br>
 * <blockquote><pre>dbConnector.disconnect();</pre></blockquote>
 * <br>
 * NOTE: Make sure you call the <b>['disconnect()']</b> method on <b>['dbConnector']</b> object 
 * <br>instead of calling the <b>['close()']</b> method on the connection itself. This will roll back
 * <br>any uncommitted work before the connection is closed.<br>
 */
public class DbConnector {
	
	private static final Logger logger = LogFactory.getLogger(DbConnector.class);

	/**
	 * Custom database property that turns on the client-info audit. Only the value "true", in any
	 * letter case, enables it.
	 */
	private static final String oracleAudit="log.client.info";
	
	/**
	 * Shared by all instances and filled once when the class loads. It is never handed out
	 * directly; callers get copies.
	 */
	private static Map availableDatabases;
	
	private Connection conn;

	static {
		// Starts as an empty map so that a configuration failure still leaves size() and get()
		// usable. connect() then reports that no databases are defined.
		availableDatabases = new HashMap();
		try {
			availableDatabases = 
					ConfigUtil.getDatabases();
			if (logger.isDebugEnabled())
				logger.debug(
						new StringBuffer(	"availableDatabases map: ")
											.append(availableDatabases).toString());
		}
		catch (UtilException ue) {
			// The error is only logged, so class loading still succeeds with the map already set.
			if (logger.isErrorEnabled()) logger.error(ue.getMessage());
		}
	}
	
	/**Returns copies of the globally defined databases, keyed by name.<br>
	 * The list is obtained from the bax-app-config.xml file.
	 */
	public static Map getAvailableDatabases()  {
		// Each entry is copied, so callers cannot change the shared entries that connect() reads.
		Map databases = new HashMap();
		Iterator dbIterator = availableDatabases.keySet().iterator();
		String dbName;
		Database database;
		while (dbIterator.hasNext()) {
			dbName = (String)dbIterator.next();
			database = (Database)availableDatabases.get(dbName);

			databases.put(dbName, cloneDatabaseObject(database));
		}
		return databases;
	}

	
	/**
	 * Needs an open connection, because getConnection() throws when none was made. The procedure
	 * must take exactly one string parameter.
	 */
	private void performAudit(User user) throws UtilException {
		try {
			String hostName = Util.getHostName();
			String context = ConfigUtil.getAppName();
			String procName = ResourceFinder.getInfoText("audit.procedure.name");
			if (StringUtil.isEmpty(procName)) {
				procName = "sys.dbms_application_info.set_client_info(?)";
			}
			// JDBC escape syntax lets the driver translate the call, e.g. "{ call
			// sys.dbms_application_info.set_client_info(?) }".
			procName="{ call "+procName+" }"; 
			if (logger.isDebugEnabled()) {
				logger.debug(	new StringBuffer(	"Executing ").append(
																					procName)
																					.append(" as the audit procedure.").toString());
			}
			// Client info has the form user@host/app, e.g. "u1@h1/app". A null username is written
			// as "null".
			String audit = (new StringBuffer(String.valueOf(user.getUsername()))).append("@").append(hostName).append("/").append(context).toString();
			CallableStatement callstmt = getConnection().prepareCall(procName);
			if (logger.isDebugEnabled())
				logger.debug(	new StringBuffer(	"Using ").append(
																					audit)
																					.append(" as the client info.").toString());
			callstmt.setString(1,audit);
			callstmt.execute();
			callstmt.close();
			if (logger.isDebugEnabled()) logger.debug("Audit procedure executed successfully.");
		}
		catch (SQLException se) {
			throw new UtilException("Error occured when trying to execute the audit procedure - SQL ERROR MESSAGE: " + se.getMessage());
		}
	}
	

	/**
	 * Any failure while reading the property is logged and counts as audit off.
	 */
	private boolean getAuditProperty(Database database) {
		boolean result = false;
        Properties prop = null;
		try {
            prop = 
            	database.getProperties();
            if (    (   prop != null) 
            		&& (	prop.containsKey(oracleAudit)
            				&& prop.getProperty(oracleAudit).equalsIgnoreCase("true"))
            	) {
                result = true;
            }
        }
        catch (Exception e) {
			if (logger.isErrorEnabled()) logger.error("Error while fetching oracle audit property from database.");
        }
		return result;
	}
	

    private static Database cloneDatabaseObject(Database db)
    {
        return new Database(db);
    }

	public void connect() throws UtilException {
		if (availableDatabases.size() == 1) {
			Iterator dbNamesIterator = availableDatabases.keySet().iterator();
			Database database;
			database = (Database)availableDatabases.get(dbNamesIterator.next());
			// The lookup uses the entry's own name, so that name must equal its map key.
			connect(database.getName());
		}
		else if (availableDatabases.size() == 0){
			if (logger.isErrorEnabled()) logger.error("Database properties is empty. No databases defined.");
			throw new UtilException("No databases defined.");
		}
		else {
			if (logger.isErrorEnabled()) logger.error("This method can only be used when there is one database defined for this server.");
			throw new UtilException("More than one database is defined. This method can be used if there is just one database defined.");
		}
	}

    /**
     * Same single-database rule as connect(), but connects on behalf of user.
     */
    public void connect(User user) throws UtilException {
        if (availableDatabases.size() == 1) {
            Iterator dbNamesIterator = availableDatabases.keySet().iterator();
            Database database;
            database = (Database)availableDatabases.get(dbNamesIterator.next());
            connect(database.getName(), user);
        }
        else if (availableDatabases.size() == 0){
            if (logger.isErrorEnabled()) logger.error("Database properties is empty. No databases defined.");
            throw new UtilException("No databases defined.");
        }
        else {
            if (logger.isErrorEnabled()) logger.error("This method can only be used when there is one database defined for this server.");
            throw new UtilException("More than one database is defined. This method can be used if there is just one database defined.");
        }
    }

	/**
	 * Generic login. The database must have both a username and a password, and audit must be off
	 * because no application user is known.
	 */
	public void connect(String databaseName) throws UtilException{
		// Get the database from available list
		Database database = (Database)availableDatabases.get(databaseName);

		if (database == null){
			if (logger.isErrorEnabled()) logger.error(new StringBuffer("No database with name ").append(databaseName).append(" is defined.").toString());
			throw new UtilException(new StringBuffer("Could not find a database with name - ").append(databaseName).toString());
		}
		
		// Clone the object so that modifications don't affect the availableDatabases object.
		database = cloneDatabaseObject(database);
	    // Check if username/password specified
        if (!StringUtil.isEmpty(database.getUsername())
			&& !StringUtil.isEmpty(database.getPassword()) 
		   ) {

			if (getAuditProperty(database)) {
		        if (logger.isErrorEnabled()) logger.error("Oracle audit feature is turned on. User object should be passed.");
		        throw new UtilException("Oracle Audit feature turned on. Please provide the user object which identifies the application user.");
		    }
	   
			if (StringUtil.isEmpty(database.getDriver())){
	   			if (logger.isDebugEnabled()) logger.debug("Since the jdbc-driver property is not defined for the database, using JNDI Lookups.");
	   			// An empty User is enough here because audit-enabled databases were rejected
	   			// above.
	   			connectJNDI(database, new User());
	   		}
	   		else {
	   			if (logger.isDebugEnabled()) logger.debug("Since the jdbc-driver property is defined for the database, using DriverManager based connection.");
	   			connectURL(database, new User());
	   		}
		}
		else {
		    if (logger.isErrorEnabled()) logger.error("This method can be used only when the defined database has a default username and password.");
		    throw new UtilException("Default username/password not defined for database. This method can only be used for generic login.");
		}
	}

    /**
     * Works on a copy, so replacing credentials never changes the shared entry. user must not be
     * null when credentials fall back or audit is on.
     */
    public void connect(String databaseName, User user) throws UtilException {
        // Get the database from available list
        Database database = (Database)availableDatabases.get(databaseName);

		if (database == null){
			if (logger.isErrorEnabled()) {
				logger.error(new StringBuffer("No database with name ").append(databaseName).append(" is defined.").toString());
				logger.error(new StringBuffer("Available databases: ").append(availableDatabases).toString());
			}
			throw new UtilException(new StringBuffer("Could not find a database with name : ").append(databaseName).toString());
		}

        // Clone the object so that modifications don't affect the availableDatabases object.
        database = cloneDatabaseObject(database);

        // Fall back to the user's credentials if the database has none
        if (StringUtil.isEmpty(database.getUsername())
		    || StringUtil.isEmpty(database.getPassword())) {
            if (logger.isDebugEnabled()) logger.debug("No username or password defined for the database.");
            // Both values are replaced even if one was configured, so a configured username is
            // never paired with the user's password.
            database.setUsername(user.getUsername());
            database.setPassword(user.getPassword());
		}

		if (StringUtil.isEmpty(database.getDriver())){
			if (logger.isDebugEnabled()) logger.debug("Since the jdbc-driver property is not defined for the database, using JNDI Lookups.");
			connectJNDI(database, user);
		}
		else {
			if (logger.isDebugEnabled()) logger.debug("Since the jdbc-driver property is defined for the database, using DriverManager based connection.");
			connectURL(database, user);
		}
    }

    //$JL-JNDI_LOOKUP$
	private void connectJNDI(Database database, User user) throws UtilException {
    	// Any earlier connection held by this instance is rolled back and closed before conn is
    	// replaced.
    	disconnect();


		// For a JNDI database the url holds the data source name.
		if (StringUtil.isEmpty(database.getUrl())) {
			if (logger.isErrorEnabled()) logger.error("jdbc-url is not defined for this database. Cannot connect to database without the URL.");
			throw new UtilException(new StringBuffer("jdbc-url is not defined or null for this database -").append(database.getName()).toString());
		}
    	
        Context ctx = null;
        DataSource ds = null;
        
        try {
        	// Searching for a JNDI reference of the database.
        	if (logger.isDebugEnabled()) logger.debug("JNDI lookup started.");
            ctx = new InitialContext();
            // A bound object that is not a DataSource fails this cast with an unchecked exception,
            // which is not wrapped.
            ds = (DataSource)ctx.lookup(database.getUrl());
            
            // Obtain the database connection
			if (!StringUtil.isEmpty(database.getUsername()) && !StringUtil.isEmpty(database.getPassword()))
                conn = ds.getConnection(database.getUsername(),database.getPassword());
			else
	            conn = ds.getConnection();
	        
			// Check if oracle audit is turned on. Then perform audit procedure.
			if (getAuditProperty(database)) {
		        // On audit failure the connection is closed before the exception is rethrown. conn
		        // still references it, so isConnected() reports false.
		        if (logger.isDebugEnabled())
		            logger.debug("Oracle audit feature is turned on. Checking for application username/password in user object.");
		        if (StringUtil.isEmpty(user.getUsername())) {
		            if (logger.isErrorEnabled()) logger.error("username unassigned for user object.");
                    disconnect();
		            throw new UtilException("Oracle Audit feature turned on. username is null/unavailable in the user object provided.");
		        }
		        else {
		            try {
		                performAudit(user);
		            }
		            catch (UtilException ue) {
		                disconnect();
		                throw ue;
		            }
		        }
		    }
			if (logger.isDebugEnabled()) logger.debug("Connection obtained.");
        }
        catch (SQLException se) {
		    // UtilExceptions thrown inside the try are not caught here and reach the caller
		    // unchanged.
		    if (logger.isErrorEnabled()) logger.error("SQLException thrown when trying to connect to the database.");
		    
			throw new UtilException(se);
		}
		catch (NamingException ne) {
		    if (logger.isErrorEnabled()) logger.error("Could not locate JNDI resource with provided URL. Check bax-app-config.xml.");
			throw new UtilException(new StringBuffer("Error while database JNDI lookup. JNDI url is not defined on the server or defined incorrectly in the bax-app-config.xml file -").append(database.getUrl()).toString());
		}
    }

    private void connectURL(Database database, User user) throws UtilException {
		// Disconnect any connections the user had before.
    	disconnect();

		try {
            // trim() makes blank driver and url values count as missing.
            if (database.getDriver() == null || database.getDriver().trim().length() == 0) {
                if (logger.isErrorEnabled()) logger.error("jdbc-driver is not defined for this database. Driver is the classname used for the database connection.");
                throw new UtilException(new StringBuffer("jdbc-driver is not defined or null for this database -").append(database.getName()).toString());
            }
            if (database.getUrl() == null || database.getUrl().trim().length() == 0) {
                if (logger.isErrorEnabled()) logger.error("jdbc-url is not defined for this database. URL should be provided for database connection.");
                throw new UtilException(new StringBuffer("jdbc-url is not defined or null for this database -").append(database.getName()).toString());
            }
            if (StringUtil.isEmpty(database.getUsername()) || StringUtil.isEmpty(database.getPassword())) {
                if (logger.isErrorEnabled()) logger.error("Cannot connect to the database using null username/password. ");
                throw new UtilException(new StringBuffer("Cannot connect to the database using null username/password. ").append(database.getName()).toString());
            }


			// This is the copy's own Properties, so user and password are written into it. The
			// shared entry is untouched because callers pass a copy. Custom properties go to the
			// driver along with them, and same-named keys are overwritten.
			Properties prop = database.getProperties();
            prop.setProperty("user",database.getUsername());
            prop.setProperty("password",database.getPassword());

            // Loading the class lets drivers that register themselves in a static initialiser
            // become known to DriverManager.
            Class.forName(database.getDriver());
			conn = DriverManager.getConnection(database.getUrl(), prop);
			if (getAuditProperty(database)) {
                if (logger.isDebugEnabled())
                    logger.debug("Oracle audit feature is turned on. Checking for application username/password in user object.");
				// Audit needs the application username; without one the new connection is closed
				// before throwing.
				if (user.getUsername() == null || user.getUsername().trim().length() == 0) {
					if (logger.isErrorEnabled()) logger.error("username unassigned for user object.");
					disconnect();
					throw new UtilException("Oracle Audit feature turned on. username is null/unavailable in the user object provided.");
				}
			    else {
					try {
					    performAudit(user);
					}
					catch (UtilException ue) {
						disconnect();
						throw ue;
					}
				}

			}
			if (logger.isDebugEnabled()) logger.debug("Connection obtained.");

		}
		catch (ClassNotFoundException clse) {
			if (logger.isErrorEnabled())
                logger.error("Database driver class not found. Make sure it is in the classpath of the application.");
			throw new UtilException(new StringBuffer("ClassNotFoundException while tring to load database driver -").append(database.getDriver()).toString());
		}
		catch (SQLException se) {
			if (logger.isErrorEnabled()) logger.error("SQLException raised when trying to get database connection.");
			throw new UtilException(se);
		}
    }

	/**Rolls back and closes the current connection of the DbConnector, if open.
	 */
	public void disconnect() {
		try {
			if (conn != null) {
				if (!conn.isClosed()) {
					// Rollback runs first so uncommitted work is discarded explicitly rather than
					// left to the driver's close behaviour. The connection is closed even when the
					// driver refuses the rollback.
					try {
						conn.rollback();
					}
					finally {
						conn.close();
					}
				}
			}
		}
		catch (SQLException se) {
			// Errors are only logged. disconnect() never throws and never clears conn, so it can
			// be called repeatedly.
			if (logger.isErrorEnabled()) logger.error(new StringBuffer("SQLException raised. Failed to close database connection. ").append(se.getMessage()).toString());
		}
	}

	/**Returns the current database connection.<br>
	 * Throws if none of the connect() methods has been called.
	 */
	public Connection getConnection() throws UtilException {
	    // Only null is checked, so after disconnect() the closed connection is still returned.
	    if (conn == null) {
	        if (logger.isErrorEnabled()) {
                logger.error("One of the connect() methods should be called before calling getConnection() method.");
            }
	        throw new UtilException("Undefined/NULL connection. The connect() method should be executed before calling getConnection() method.");
	    }
		return conn;
	}

	/**
	 * An error from isClosed() counts as not connected.
	 */
	public boolean isConnected() {
		boolean connected = false;
		try {
			if (conn != null) {
				if (!conn.isClosed())
					connected = true;
			}
		}
		catch (SQLException e) {
			// treated as not connected
		}
        return connected;
	}
}
