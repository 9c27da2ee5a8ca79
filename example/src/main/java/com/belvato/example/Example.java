/*
 * Runs top to bottom in main. One CustomPreparedStatement serves every SQL step and is closed in a
 * finally block, even when a step throws. The role query and the two User logins read the rows
 * inserted in the transaction, so they depend on those inserts. Passwords are stored as
 * CryptoUtil.encrypt output, while the User checks pass the plain passwords.
 */
package com.belvato.example;

import com.belvato.common.config.ConfigUtil;
import com.belvato.common.config.QueryFinder;
import com.belvato.common.config.ResourceFinder;
import com.belvato.common.dataaccess.CachedResultSet;
import com.belvato.common.dataaccess.CustomPreparedStatement;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;
import com.belvato.common.security.User;
import com.belvato.common.utilities.CryptoUtil;

/**
 * A short application of the library: it reads its configuration, makes its tables in the
 * configured database, loads a query with QueryFinder and runs it with a bound value, then
 * authenticates a user and asks for a role.
 */
public class Example {

    private static final Logger logger = LogFactory.getLogger(Example.class);

    public static void main(String[] args) throws Exception {
        System.out.println(new StringBuffer("Application: ").append(ConfigUtil.getAppName())
                .append(" (").append(ConfigUtil.getAppType()).append("), databases: ")
                .append(ConfigUtil.getDatabases().keySet()).toString());

        CustomPreparedStatement statement = new CustomPreparedStatement();
        try {
            // open comes before any statement is prepared. The two CREATE TABLE statements run
            // outside the transaction.
            statement.open();
            statement.prepareStatement("CREATE TABLE APP_USER (USERNAME VARCHAR2(30) PRIMARY KEY, PASSWORD VARCHAR2(100))");
            statement.executeDML();
            statement.prepareStatement("CREATE TABLE USER_ROLE (USERNAME VARCHAR2(30), ROLE VARCHAR2(30))");
            statement.executeDML();
            // Both users and all their roles go in one transaction, between startTransaction and
            // endTransaction.
            statement.startTransaction();
            addUser(statement, "alice", "secret", new String[] {"admin", "reader"});
            addUser(statement, "bob", "hunter2", new String[] {"reader"});
            statement.endTransaction();

            // The role query is loaded by file name and takes the username as its only parameter.
            // getPseudoSQL is logged after setString, when the value is bound.
            statement.prepareStatement(QueryFinder.getQuery("roles.sql"));
            statement.setString(1, "alice");
            logger.info(statement.getPseudoSQL());
            CachedResultSet rows = statement.executeQuery();
            while (rows.next()) {
                System.out.println("Row: ROLE=" + rows.getString("ROLE"));
            }
        } finally {
            statement.close();
        }

        // This login uses the plain password that was stored encrypted above. The role count, as
        // text, is the greeting's second argument.
        User user = new User("alice", "secret");
        if (user.checkAuthentication()) {
            System.out.println(ResourceFinder.getInfoText("example.greeting", user.getUsername(),
                    String.valueOf(user.getRoles().size())));
            System.out.println("alice has role admin: " + user.hasRole("admin"));
        }
        // Same username with the wrong password: checkAuthentication returns false here rather
        // than throwing, so the error text is printed.
        User intruder = new User("alice", "guess");
        if (!intruder.checkAuthentication()) {
            System.out.println(ResourceFinder.getErrorText("example.not.authenticated", "alice with a wrong password"));
        }
    }

    private static void addUser(CustomPreparedStatement statement, String username, String password, String[] roles)
            throws Exception {
        // The same statement object is prepared anew for each row. The password column gets the
        // cipher text, not the plain password.
        statement.prepareStatement("INSERT INTO APP_USER (USERNAME, PASSWORD) VALUES (?, ?)");
        statement.setString(1, username);
        statement.setString(2, CryptoUtil.encrypt(password));
        statement.executeDML();
        // Inserts one row per role; an empty array adds the user without any roles.
        for (int i = 0; i < roles.length; i++) {
            statement.prepareStatement("INSERT INTO USER_ROLE (USERNAME, ROLE) VALUES (?, ?)");
            statement.setString(1, username);
            statement.setString(2, roles[i]);
            statement.executeDML();
        }
    }
}
