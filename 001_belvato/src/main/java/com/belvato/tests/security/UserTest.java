/*
 * Tests User against a live database reached through CustomPreparedStatement. Accessors and
 * properties are checked on plain User objects. The authentication and role tests first rebuild
 * the USER_TEST or USER_ROLE table and insert one TESTUSER row. setUp encrypts the shared test
 * password before every test, and initTable stores that encrypted form, so authenticating with the
 * clear password is expected to match it. Each table build drops, recreates and inserts, in that
 * order, on one shared statement object that is opened and closed around every SQL call. Database
 * errors are only printed; a test fails only on a failed insert or a wrong result.
 */
package com.belvato.tests.security;

import com.belvato.common.UtilException;
import com.belvato.common.dataaccess.CustomPreparedStatement;
import com.belvato.common.dataaccess.Database;
import com.belvato.common.security.User;
import com.belvato.common.utilities.CryptoUtil;

import java.util.Map;
import java.util.Properties;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class UserTest extends TestCase
  {
    /**
     * Shared by initTable and initRole, and each of them replaces it with a new instance. Every
     * SQL step opens it with the test user, prepares, executes and closes it again.
     */
    CustomPreparedStatement cps = null;

    /**
     * The same ID is used for every User built here and is the key of the rows inserted into both
     * tables.
     */
    String userID = "TESTUSER";
    String testPassword = "test123";
    /**
     * setUp fills this with the encrypted testPassword. If encryption throws, the message is
     * printed and the field keeps its initial value.
     */
    String passwordEncrypt = "";
    String drop = "DROP TABLE \"USER_TEST\"  ";
    /**
     * USERID is the primary key, so the table holds at most one row per user. PASSWORD is 30
     * characters, so the encrypted password must fit in that for the insert to succeed.
     */
    String create = "CREATE TABLE \"USER_TEST\" (\"USERID\" VARCHAR2(30) NOT NULL,\"PASSWORD\" VARCHAR2(30),"
        + "CONSTRAINT \"PK_USER_TEST\" PRIMARY KEY(\"USERID\"))";

    String dropRole = "DROP TABLE \"USER_ROLE\"  ";
    /**
     * Keyed on USERID alone, so each user can have only one ROLE row. A second role for TESTUSER
     * would violate PK_USER_ROLE.
     */
    String createRole = "CREATE TABLE \"USER_ROLE\" (\"USERID\" VARCHAR2(30) NOT NULL,\"ROLE\" VARCHAR2(30),"
        + "CONSTRAINT \"PK_USER_ROLE\" PRIMARY KEY(\"USERID\"))";

    /**
     * Creates a new <code>UserTest</code> instance.
     * 
     * @param arg0
     *          name of the test
     */
    public UserTest(String arg0)
      {
        super(arg0);
      }

    /**
     * Runs this class in the Swing JUnit runner.
     */
    public static void main(String[] args)
      {
        TestRunner.run(UserTest.class);
      }

    /**
     * JUnit calls this before each test method, so passwordEncrypt is recomputed for every test.
     */
    public void setUp()
      {
        try
          {
            passwordEncrypt = CryptoUtil.encrypt(testPassword);
          }
        catch (Exception e)
          {
            System.out.println(e.getMessage());
          }
      }

    /**
     * Rebuilds USER_TEST with exactly one row, holding userID and passwordEncrypt. It depends on
     * setUp having already filled passwordEncrypt.
     */
    private void initTable()
      {
        cps = new CustomPreparedStatement();
        User u = new User(userID, testPassword);
        int i;

        // The drop may fail, for example when the table does not exist yet. The exception is only
        // printed and creation still goes on.
        try
          {
            cps.open(u);

            cps.prepareStatement(drop);
            System.out.println(cps.getPseudoSQL());
            // The returned count is printed but not checked for drop and create.
            i = cps.executeDML();
            System.out.println("Return code is: " + i);
            cps.close();
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            e.printStackTrace();
          }

        try
          {
            cps.open(u);
            cps.prepareStatement(create);
            System.out.println(cps.getPseudoSQL());
            i = cps.executeDML();
            System.out.println("Return code is: " + i);
            cps.close();
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            e.printStackTrace();
          }

        String statement = "INSERT INTO USER_TEST VALUES( '" + userID + "' , '" + passwordEncrypt + "')";

        try
          {
            cps.open(u);
            Assert.assertTrue(cps.isOpen());

            cps.prepareStatement(statement);
            System.out.println("sql: " + cps.getPseudoSQL());
            i = cps.executeDML();

            // Exactly one row must be inserted. Any UtilException in this block fails the test
            // through assertTrue(false).
            Assert.assertEquals(1, i);
            cps.close();
            Assert.assertTrue(!cps.isOpen());
          }
        catch (UtilException e)
          {
            System.out.println("in test startTransaction method: error message=" + e.getMessage());
            e.printStackTrace();
            Assert.assertTrue(false);
          }
      }

    /**
     * Same drop, create and insert sequence as initTable, but for USER_ROLE. It leaves one row
     * giving userID the role ADMIN.
     */
    private void initRole()
      {
        cps = new CustomPreparedStatement();
        User u = new User(userID, testPassword);
        int i;

        try
          {
            cps.open(u);

            cps.prepareStatement(dropRole);
            System.out.println(cps.getPseudoSQL());
            i = cps.executeDML();
            System.out.println("Return code is: " + i);
            cps.close();
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            e.printStackTrace();
          }

        try
          {
            cps.open(u);
            cps.prepareStatement(createRole);
            System.out.println(cps.getPseudoSQL());
            i = cps.executeDML();
            System.out.println("Return code is: " + i);
            cps.close();
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            e.printStackTrace();
          }

        String statement = "INSERT INTO USER_ROLE VALUES( '" + userID + "' , 'ADMIN')";

        try
          {
            cps.open(u);
            Assert.assertTrue(cps.isOpen());

            cps.prepareStatement(statement);
            System.out.println("sql: " + cps.getPseudoSQL());
            i = cps.executeDML();

            Assert.assertEquals(1, i);
            cps.close();
            Assert.assertTrue(!cps.isOpen());
          }
        catch (UtilException e)
          {
            System.out.println("in test startTransaction method: error message=" + e.getMessage());
            e.printStackTrace();
            Assert.assertTrue(false);
          }
      }

    /**
     * A User built without credentials must still report exactly one available database.
     */
    public void testUser()
      {
        User user = new User();
        Map m = user.getAvailableDatabases();
        Assert.assertEquals(1, m.size());
      }

    public void testUserStringString()
      {
        User user = null;
        try
          {
            user = new User(userID, testPassword);
          }
        catch (Exception e)
          {
            System.out.println(e.getMessage());
            Assert.assertTrue(false);
            e.printStackTrace();
          }

        Map m = user.getAvailableDatabases();
        Assert.assertEquals(1, m.size());
      }

    public void testGetPassword()
      {
        User user = null;
        try
          {
            user = new User(userID, testPassword);
          }
        catch (Exception e)
          {
            System.out.println(e.getMessage());
            Assert.assertTrue(false);
            e.printStackTrace();
          }

        Assert.assertEquals(testPassword, user.getPassword());
      }

    public void testGetUsername()
      {
        User user = null;
        try
          {
            user = new User(userID, testPassword);
          }
        catch (Exception e)
          {
            System.out.println(e.getMessage());
            Assert.assertTrue(false);
            e.printStackTrace();
          }

        Assert.assertEquals(userID, user.getUsername());
      }

    /**
     * A freshly built User must not be authenticated yet. Then checkAuthentication must return
     * true against the row that initTable just inserted.
     */
    public void testIsAuthenticated()
      {
        this.initTable();
        User user = null;
        try
          {
            user = new User(userID, testPassword);
          }
        catch (Exception e)
          {
            System.out.println(e.getMessage());
            Assert.assertTrue(false);
            e.printStackTrace();
          }
        Assert.assertTrue(!user.isAuthenticated());

        try
          {
            Assert.assertTrue(user.checkAuthentication());
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            e.printStackTrace();
            Assert.assertTrue(false);
          }
      }

    /**
     * A value stored with setProperty under a key must come back unchanged from getProperty with
     * the same key.
     */
    public void testGetProperty()
      {
        User u = new User();
        u.setProperty("TEST", "test");
        Assert.assertEquals("test", u.getProperty("TEST"));
      }

    public void testSetProperty()
      {
        User u = new User();
        u.setProperty("TEST", "test");
        Assert.assertEquals("test", u.getProperty("TEST"));
      }

    /**
     * Passes as long as getDatabase on a User without credentials throws no UtilException. The
     * returned Database is not inspected.
     */
    public void testGetDatabase()
      {
        User u = new User();
        try
          {
            u.getDatabase();
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            Assert.assertTrue(false);
            e.printStackTrace();
          }
      }

    /**
     * The Database returned for a requested name must carry that same name.
     */
    public void testGetDatabaseString()
      {
        User u = new User(userID, testPassword);
        Database d = null;
        try
          {
            d = u.getDatabase("X002");
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            Assert.assertTrue(false);
            e.printStackTrace();
          }

        Assert.assertEquals("X002", d.getName());
      }

    public void testGetAvailableDatabases()
      {
        User u = new User(userID, testPassword);
        Map m = u.getAvailableDatabases();
        Assert.assertEquals(1, m.size());
      }

    public void testSetPassword()
      {
        User u = new User();
        u.setPassword(testPassword);
        Assert.assertEquals(testPassword, u.getPassword());
      }

    public void testSetUsername()
      {
        User u = new User();
        u.setUsername(userID);
        Assert.assertEquals(userID, u.getUsername());
      }

    public void testToString()
      {
      }

    /**
     * initRole inserts the ADMIN row first. Authentication then runs without its result being
     * asserted, and after that hasRole must report ADMIN.
     */
    public void testHasRole()
      {
        this.initRole();

        User u = new User(userID, testPassword);
        try
          {
            u.checkAuthentication();
            Assert.assertTrue(u.hasRole("ADMIN"));
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            Assert.assertTrue(false);
            e.printStackTrace();
          }
      }

    /**
     * Does not run initTable itself, so the outcome depends on whatever USER_TEST contents are
     * already in the database.
     */
    public void testCheckAuthentication()
      {
        User u = new User(userID, testPassword);
        try
          {
            Assert.assertTrue(u.checkAuthentication());
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            Assert.assertTrue(false);
            e.printStackTrace();
          }
      }

    /**
     * After authentication and a hasRole call on the same User, getRoles must return Properties in
     * which the key ADMIN maps to the value ADMIN.
     */
    public void testGetRoles()
      {
        this.initRole();

        User u = new User(userID, testPassword);
        try
          {
            u.checkAuthentication();
            u.hasRole("ADMIN");
          }
        catch (UtilException e)
          {
            System.out.println(e.getMessage());
            Assert.assertTrue(false);
            e.printStackTrace();
          }

        Properties prop = u.getRoles();
        Assert.assertEquals("ADMIN", prop.getProperty("ADMIN"));
      }
  }
