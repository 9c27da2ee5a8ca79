package com.belvato.common.security;

import com.belvato.common.UtilException;
import com.belvato.common.config.QueryFinder;
import com.belvato.common.dataaccess.CachedResultSet;
import com.belvato.common.dataaccess.CustomPreparedStatement;
import com.belvato.common.dataaccess.Database;
import com.belvato.common.dataaccess.DbConnector;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;
import com.belvato.common.utilities.CryptoUtil;
import com.belvato.common.utilities.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds information about the user of the application. This includes login
 * information, custom properties, roles and the databases defined for the
 * application.
 * <p>
 * A sample servlet using a User object stored in the session:
 * <p>
 * <blockquote><code>
 * <pre>
 * public class GetData extends HttpServlet {
 * 
 *     private static final Logger logger = LogFactory.getLogger(GetData.class);
 * 
 *     public void doPost(HttpServletRequest request, HttpServletResponse response) 
 *             throws ServletException, IOException {
 * 
 *         User user;
 *         HttpSession session = request.getSession(true);
 * 
 *         // Check if there is a User object in the session
 *         Object obj = session.getAttribute("USER_INFO");
 * 
 *         if ((obj != null) && (obj instanceof User)) {
 *             user = (User) obj;
 * 
 *         } else {
 *             // What happens when there is no user information
 *             // associated with session. Means the user either has not logged in
 *             // or there is a serious problem with session.
 *             throw new ServletException("User information not found in the session. Problem with session.");
 *         }
 * 
 *         // Create a prepared statement
 *         CustomPreparedStatement prepStatement = new CustomPreparedStatement();
 * 
 *         CachedResultSet results = null;
 *         try {
 * 
 *             // Open/connect to the database defined as PROD_DBMS for this user
 *             prepStatement.open("PROD_DBMS", user);
 * 
 *             // Prepare a statement to get data from the database
 *             prepStatement.prepareStatement("select * from my_table");
 * 
 *             // Get results from execution
 *             results = prepStatement.executeQuery();
 * 
 *         } catch (UtilException exe) {
 *             logger.error("Error getting data: " + exe.getMessage());
 * 
 *             response.setStatus(500);
 *             response.sendError(500);
 *             return;
 * 
 *         } finally {
 * 
 *             // Close the database connection
 *             prepStatement.close();
 * 
 *         }
 * 
 *         // Display results
 *         response.setStatus(200);
 *         response.setContentType("text/html");
 *         response.getWriter().write(results.toString());
 *     
 *     }
 * }
 * </pre>
 * </code></blockquote>
 */
public class User {

    /**
     * Obtained when the class loads. If no factory could be set up, this is a NullLogger and the
     * debug blocks below do nothing.
     */
    private static final Logger logger = LogFactory.getLogger(User.class);

    /**
     * Name used to identify the user of this application.
     */
    private String username;

    /**
     * Password of the user within the application.
     */
    private String password;

    /**
     * This flag indicates if the user has been validated in any way. It is
     * acceptable for this flag to be set to true if the supplied username or
     * password have been checked by any means, and the user is recognized as a
     * valid user of the application. The status of this flag is cleared
     * whenever the username or password field is changed in this object.
     */
    private boolean isAuthenticated;

    /**
     * Properties associated with the user. These are most likely set during
     * authentication and are of use in other parts of the application.
     */
    private Properties properties = new Properties();

    /**
     * Databases defined in the application configuration, keyed by name.
     */
    private Map availableDatabases = new HashMap();

    /**
     * List of all roles that this user has.
     */
    private Properties roles = null;

    /**
     * Creates a new User object. Databases defined in the application
     * configuration are made available to this user. The user will not be
     * authenticated if the object is created using this constructor.
     */
    public User() {
        // The map from DbConnector replaces the empty one from the field initializer, so every
        // User sees the databases configured at construction time.
        availableDatabases = DbConnector.getAvailableDatabases();
        if (logger.isDebugEnabled()) {
            logger.debug("Adding all defined databases to the user object for easy access.");
            logger.debug("Available databases: " + availableDatabases);
        }

        // A new User always starts unauthenticated, whatever credentials it holds.
        isAuthenticated = false;
    }

    /**
     * Creates a new User object. This version of the constructor takes the
     * username and password as inputs. However the User is not authenticated
     * using this constructor.
     * 
     * @param username
     *            Username for the user. See getUsername().
     * @param password
     *            Password for the user. See getPassword().
     */
    public User(String username, String password) {

        if (logger.isDebugEnabled()) {
            logger.debug("Setting username and password for user object.");
        }
        // Username and password are stored unchecked. Null or empty values are only rejected later
        // by checkAuthentication and initRoles.
        this.username = username;
        this.password = password;
        availableDatabases = DbConnector.getAvailableDatabases();
        if (logger.isDebugEnabled()) {
            logger.debug("Adding all defined databases to the user object for easy access.");
            logger.debug("Available databases: " + availableDatabases);
        }

        isAuthenticated = false;
    }

    /**
     * Returns the password String associated with this user.
     * 
     * @return Password used by the user.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns the username String. This value is used for authentication.
     * 
     * @return Returns the username used by the user.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the authentication status of the user. The flag is set by the
     * checkAuthentication methods and cleared when the username or password
     * changes.
     * 
     * @return True if the user has been authenticated, else false.
     */
    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    /**
     * Returns a property for the user.
     * 
     * @see java.util.Properties#getProperty(java.lang.String)
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Sets a property for the user.
     * 
     * @see java.util.Properties#setProperty(java.lang.String,
     *      java.lang.String)
     */
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * Returns the Database for this user. Throws an exception if there are no
     * databases defined for the user, or if there are multiple databases
     * defined for the User.
     * 
     * @return The only Database object in the user instance. If there are
     *         multiple defined an exception is thrown.
     * @throws UtilException
     *             If there are multiple databases available for the user, or if
     *             there are no databases available.
     */
    public Database getDatabase() throws UtilException {
        // Both size checks run before iterating, so next() below is reached only when there is
        // exactly one key.
        if (availableDatabases.size() > 1) {
            throw new UtilException(
                                    "More than one database is defined. "
                                            + "This method can only be used if there is just one database defined.");
        }

        if (availableDatabases.size() == 0) {
            throw new UtilException("No databases defined.");
        }

        Iterator it = availableDatabases.keySet().iterator();
        return getDatabase((String) it.next());
    }

    /**
     * Returns a copy of the Database object for the name passed in.
     * 
     * @param name
     *            Name of the database as configured.
     * @return Returns a database object.
     * @throws UtilException
     *             If the name is not available as a database name for the User.
     */
    public Database getDatabase(String name) throws UtilException {

        Database db = (Database) availableDatabases.get(name);
        if (db == null) {
            throw new UtilException("Unknown database name: " + name);
        }
        // Callers get a new Database built from the stored one, never the map entry itself.
        return new Database(db);
    }

    /**
     * Returns the Databases available to this user, as defined in the
     * application configuration.
     * <p>
     * The map has database names as keys and Database objects (containing all
     * database information) as values.
     * 
     * @return The available databases
     */
    public Map getAvailableDatabases() {
        // This is the map field itself, so changes made through it affect later getDatabase
        // lookups.
        return availableDatabases;
    }

    /**
     * Sets the password of the user. This means that the user will have to
     * re-run the authentication methods. The roles and custom properties
     * defined for the user are also removed.
     * 
     * @param password
     *            Password for the user
     */
    public void setPassword(String password) {

        if (logger.isDebugEnabled()) {
            logger.debug("Password for user object changed. isAuthenticated flag set to false.");
        }

        this.password = password;
        this.isAuthenticated = false;

        if (logger.isDebugEnabled()) {
            logger.debug("Password for user object changed, All roles deleted.");
        }
        // roles becomes null, so hasRole and getRoles query roles.sql again once the user is
        // authenticated anew.
        roles = null;
        if (logger.isDebugEnabled()) {
            logger.debug("Password for user object changed, All custom properties deleted.");
        }
        // Custom properties are tied to the old credentials and are discarded with them.
        properties = new Properties();

    }

    /**
     * Sets the username of this user. This changes the username field to a new
     * value. The authentication of the user is reset. The roles and custom
     * properties defined for the user are also removed.
     * 
     * @param username
     *            User used to identify the user.
     */
    public void setUsername(String username) {

        if (logger.isDebugEnabled()) {
            logger.debug("Username for user object changed. isAuthenticated flag set to false.");
        }
        this.username = username;
        isAuthenticated = false;

        if (logger.isDebugEnabled()) {
            logger.debug("Username for user object changed, All roles deleted.");
        }
        // As in setPassword, roles.sql is queried again for the new username.
        roles = null;
        if (logger.isDebugEnabled()) {
            logger.debug("Username for user object changed, All custom properties deleted.");
        }
        properties = new Properties();

    }

    /**
     * With one database, that database is used whether or not it is flagged. With several, only
     * one whose "used.for.authentication" property is exactly "true" qualifies. With none
     * available, or none flagged, null is returned.
     */
    private Database getAuthenticationDatabase() throws UtilException {
        
        Database authenticationDatabase = null;
        
        // Get Authentication Database
        if (availableDatabases.size() == 1) {
            Iterator it = availableDatabases.keySet().iterator();
            authenticationDatabase = getDatabase((String) it.next());
        } else if (availableDatabases.size() > 1) {

            // If there is more than one database available to user then find out which one
            // to be used for authentication.
            if (logger.isDebugEnabled()) {
                logger.debug("Checking for authentication database. More than one database available.");
            }
            Iterator it = availableDatabases.keySet().iterator();
            while (it.hasNext()) {

                Database checkDatabase = getDatabase((String) it.next());

                if (logger.isDebugEnabled()) {
                    logger.debug("Checking for authentication database. Checking: " + checkDatabase.getName());
                }

                String authenticationIndicator = checkDatabase.getProperties().getProperty(
                                                                                           "used.for.authentication");
                // If several databases are flagged, the last one in the map's iteration order
                // wins. HashMap gives no fixed order.
                if (authenticationIndicator != null && authenticationIndicator.equals("true")) {
                    authenticationDatabase = new Database(checkDatabase);

                    if (logger.isDebugEnabled()) {
                        logger.debug("Database used for user authentication. Database: "
                                + authenticationDatabase.getName());
                    }
                }
            }     
        }
        
        return authenticationDatabase;
    }
    
    private void initRoles() throws UtilException {
        
        // Verify that the user has a username and is authenticated
        if (StringUtil.isEmpty(getUsername())) {
            // Roles are looked up by username, and only for a user already marked authenticated.
            throw new UtilException("User object has been initialized with a null username field.");
        } else if (!isAuthenticated()) {
            throw new UtilException("User not authenticated. User has to be authenticated to fetch roles.");
        }
        
        Database db = getAuthenticationDatabase();
        if (db == null) {
            throw new UtilException("Authentication database could not be determined.");
        }

        // Get roles using the roles.sql
        CustomPreparedStatement cusPrep = new CustomPreparedStatement();
        try {

            // Using roles.sql query finder create query
            cusPrep.open(db.getName(), this);
            cusPrep.prepareStatement(QueryFinder.getQuery("roles.sql"));
            if (logger.isDebugEnabled()) {
                logger.debug("Setting 1st bind variable for roles statement. Username: " + getUsername());
            }
            // roles.sql takes the username as its only bind variable, at index 1.
            cusPrep.setString(1, getUsername());
            CachedResultSet crs = cusPrep.executeQuery();

            // Using the result set return by query add roles to this user
            // object.
            roles = new Properties();
            while (crs.next()) {
                String rolename = crs.getString("ROLE");
                if (rolename == null) {
                    throw new UtilException("Column with name ROLE not found. "
                            + "Query in roles.sql should return a column named ROLE. ");
                }
                // Role names are keys, which hasRole tests. A name returned twice is kept once.
                roles.setProperty(rolename, rolename);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Added roles to user object. Roles: " + roles);
            }

        } catch (UtilException ue) {
            // The exception is rethrown unchanged. The finally block closes the statement on both
            // success and failure.
            throw ue;
        } finally {
            cusPrep.close();
        }

    }
    /**
     * Checks if the role passed in matches any of the roles possessed by the
     * User. If roles for this user have not already been initialized then they
     * are discovered through roles.sql. These roles are then stored in an
     * internal variable.
     * 
     * @param role
     *            Name of the role to look for.
     * @return True if the role name is found, else false.
     */
    public boolean hasRole(String role) throws UtilException {
        if (roles == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Initializing roles for user.");
            }
            initRoles();
        }
        // Lookup is by exact key, so case matters: "Admin" does not match "admin".
        return roles.containsKey(role);
    }

    /**
     * Checks if this user object contains authentication information. It is
     * typically used when a user enters his username/password in some java
     * page. The User/Database must contain enough information to perform
     * authentication.
     * 
     * @return If valid login credentials are set then this flag will be true.
     * @throws UtilException
     */
    public boolean checkAuthentication() throws UtilException {

        // Determine the database used for authentication.
        Database db = getAuthenticationDatabase();
        if (db == null) {
            if (logger.isErrorEnabled()) {
                logger.error("Authentication database could not be determined.");
            }
            throw new UtilException("Authentication database could not be determined.");
        }

        DbConnector connector = new DbConnector();
        CustomPreparedStatement cusPrep = new CustomPreparedStatement();
        try {
            // There are two modes. If the database definition has its own username and password,
            // authenticate.sql is run against it. Otherwise the user's own credentials are used to
            // open a connection, and success counts as authentication.
            if (!StringUtil.isEmpty(db.getUsername()) && !StringUtil.isEmpty(db.getPassword())) {

                // If the database definition username and password are defined. Then check using authenticate.sql
                if (logger.isDebugEnabled()) {
                    logger.debug("Default username/password defined for database. Using authenticate.sql to authenticate.");
                    logger.debug("Loading authenticate.sql statement through query finder.");
                }

                // Using authenticate.sql query finder create query
                cusPrep.open(db.getName(), this);
                cusPrep.prepareStatement(QueryFinder.getQuery("authenticate.sql"));

                // Set bind variable for statement
                if (logger.isDebugEnabled()) {
                    logger.debug("Setting 1st bind variable as username, 2nd bind variable as password.");
                }
                // These checks come after open, so the finally block still closes the statement
                // when they throw.
                if (StringUtil.isEmpty(getUsername())) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Can't authenticate. Username is null or empty in User object.");
                    }
                    throw new UtilException("Can't authenticate. Username is null or empty in User object.");
                }
                cusPrep.setString(1, getUsername());

                if (StringUtil.isEmpty(getPassword())) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Can't authenticate. Password is null or empty in User object.");
                    }
                    throw new UtilException("Can't authenticate. Password is null or empty in User object.");
                }
                try {
                    // The second bind variable gets CryptoUtil.encrypt of the password, not the
                    // plain text.
                    cusPrep.setString(2, CryptoUtil.encrypt(getPassword()));

                } catch (Exception e) {
                    if (logger.isErrorEnabled()) {
                        logger.error("Failed to encrypt password in User object using CryproUtil.encrypt().");
                    }
                    throw new UtilException(e.getMessage());
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("Executing statement.");
                    logger.debug(cusPrep.getPseudoSQL());
                }
                CachedResultSet crs = cusPrep.executeQuery();

                // Using the result set check the value of USERNAME column
                // returned.
                isAuthenticated = false;
                if ((crs != null) && crs.size() >= 1) {

                    // Only the first row is examined; further rows are ignored.
                    crs.next();
                    String userNameString = crs.getString("USERNAME");

                    if (userNameString == null) {
                        if (logger.isErrorEnabled()) {
                            logger.error("Can't authenticate. Query in authenticate.sql "
                                    + "should return a column called USERNAME.");
                        }
                        throw new UtilException("Can't authenticate. Query in authenticate.sql "
                                + "should return a column called USERNAME.");
                    }

                    // The comparison is exact and case-sensitive: a returned "JSmith" does not
                    // authenticate "jsmith".
                    if ((userNameString != null) && userNameString.equals(getUsername())) {

                        this.isAuthenticated = true;
                    }
                }

            } else {

                if (logger.isDebugEnabled()) {
                    logger.debug("Default username/password not defined for database. Using User object to authenticate.");
                }

                // If username/password is NOT defined for the database then check using user object.
                connector.connect(db.getName(), this);
                // If no exception has been thrown then a connection to the
                // database was created and this user is authenticated.
                isAuthenticated = true;

            }
        } catch (UtilException ue) {
            throw ue;
        } finally {
            // Both cleanups run in either mode, although each mode uses only one of connector and
            // cusPrep.
            connector.disconnect();
            cusPrep.close();
        }

        return isAuthenticated;
    }

    /**
     * Uses an Authentication interface to check whether user is valid. This
     * returns the boolean value returned by the Authentication.check() method.
     * 
     * @param authenticate
     *            Authentication method.
     * @return Value returned by the check method.
     * @throws UtilException
     *             If an exception occurs during the check.
     */
    public boolean checkAuthentication(Authentication authenticate) throws UtilException {

        // The flag is overwritten with whatever check returns. If check throws, the previous flag
        // is kept.
        this.isAuthenticated = authenticate.check();
        return this.isAuthenticated;

    }

    /**
     * Returns a copy of the roles possessed by this User. If roles have already
     * been initialized for this instance then they are returned without hitting
     * the database. If the roles have not been initialized for this instance of
     * user then they are fetched from the database. The query used to fetch
     * roles is defined in roles.sql. The query should return a column named
     * ROLE with roles possessed by this user.
     * 
     * @return A Properties object containing all roles of this user, or null if
     *         the roles could not be fetched.
     */
    public Properties getRoles() {
        if (roles == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Initializing roles for user.");
            }
            try {
                // Unlike hasRole, failures here are logged and reported as a null return instead
                // of being thrown.
                initRoles();
            } catch (UtilException e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage());
                }
                return null;
            }
        }
        // A clone is returned so callers cannot change the roles this User holds.
        return (Properties) roles.clone();
    }

    /**
     * Adds roles for this user. This is typically used if the roles are
     * obtained and stored elsewhere. The input provides a vector with each
     * String being a unique role name.
     * 
     * @param roles
     *            Role names for this user.
     */
    public void setRoles(Roles roles) throws UtilException {
        // Roles are added to any already held, never replaced. When none were loaded yet, the new
        // set also stops hasRole from querying roles.sql.
        Vector vec = roles.getRoles();
        if (vec == null) {
            return;
        }
        if (this.roles == null) {
            this.roles = new Properties();
        }
        for (int i = 0; i < vec.size(); i++) {
            // Each element must be a String, otherwise the cast throws ClassCastException.
            String role = (String) vec.get(i);
            this.roles.setProperty(role, role);
        }
    }

    /**
     * Returns a String representation of this object. It contains the username,
     * a masked password, the available databases, the authentication flag and
     * the properties currently associated with this user.
     * 
     * @return String representation of User object.
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("User Class [");
        sb.append("Username=" + username);
        // The password is never printed. An empty string means it is null, and asterisks mean it
        // is set.
        sb.append(", Password=" + (password == null ? "" : "*******"));
        sb.append(", Available Databases=" + availableDatabases);
        sb.append(", Authenticated Flag=" + isAuthenticated);
        sb.append(", User Properties=" + properties);
        sb.append("]");

        return sb.toString();
    }

}
