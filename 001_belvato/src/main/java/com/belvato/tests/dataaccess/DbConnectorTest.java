package com.belvato.tests.dataaccess;

import com.belvato.common.UtilException;
import com.belvato.common.dataaccess.Database;
import com.belvato.common.dataaccess.DbConnector;
import com.belvato.common.security.User;
import com.belvato.common.utilities.CryptoUtil;

import java.sql.Connection;
import java.util.Map;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

/**
 * Contains tests for <code>DbConnector</code> class.
 * 
 */
public class DbConnectorTest extends TestCase {

	/**
	 * Test credentials. The password is encrypted with CryptoUtil before it is set on a User.
	 */
	private final String testUsername = "TESTUSER";		// username used in tests
	private final String testPassword = "TEST_PASSWORD";		// password used in tests
	
		
	/** 
	 * Creates the test case. 
	 * 
	 * @param name test name.
	 */
	public DbConnectorTest(String name) {
		super(name);
	}

	/** Test runner for unit testing */
	public static void main(String[] args) {
		TestRunner.run(DbConnectorTest.class);
	}

	public void testDbConnector() {
	}	
	
	/**
	 * Tests correctness of a result when retrieving a list of available databases.
	 * 
	 * @precondition Initialized DbConfiguration and Databases objects.
	 * @postcondition none.
	 */
	public void testGetAvailableDatabases() {
		Map m = DbConnector.getAvailableDatabases();
		// Exactly one database must be configured, stored under a key equal to its name.
		assertEquals(1, m.size());
		Database db = (Database)m.get("X002");
		assertEquals("X002", db.getName());
	}
	
	/**
	 * Tests correctness of a result when attempting to connect to an instance of a database.
	 * 
	 * @precondition Initialized DbConfiguration and Databases objects.
	 * @postcondition none.
	 */	
	public void testConnect() {
		DbConnector dbc = new DbConnector();
		try {
			dbc.connect();
			assertTrue(dbc.isConnected());
			dbc.disconnect();
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}		
	}

	/**
	 * Tests correctness of a result when attempting to connect to an instance of a database using a specific username and password.
	 * 
	 * @precondition Initialized DbConfiguration and Databases objects; a list of users is initialized.
	 * @postcondition none.
	 */		
	public void testConnectUser() {
		User user = new User();	
		user.setUsername(testUsername);
		
		try {
			// The User holds the encrypted form of the password, not the plain text.
			user.setPassword(CryptoUtil.encrypt(testPassword));
		}
		
		catch (Exception e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}
		
		DbConnector dbc = new DbConnector();
		
		try {
			dbc.connect(user);
			assertTrue(dbc.isConnected());
			dbc.disconnect();
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}		
	}

	
	/**
	 * Tests correctness of a result when attempting to connect to an instance of a database named by a parameter.
	 * 
	 * @precondition Initialized DbConfiguration and Databases objects.
	 * @postcondition none.
	 */		
	public void testConnectString() {
		DbConnector dbc = new DbConnector();
		
		try {
			dbc.connect("X002");
			assertTrue(dbc.isConnected());
			dbc.disconnect();
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}				
	}

	/**
	 * Tests correctness of a result when attempting to connect to an instance of a database named by a parameter using a specific username and password.
	 * 
	 * @precondition Initialized DbConfiguration and Databases objects; a list of users is initialized.
	 * @postcondition none.
	 */	
	public void testConnectStringUser() {
		DbConnector dbc = new DbConnector();	
		
		User user = new User();	
		user.setUsername(testUsername);
		
		try {
			user.setPassword(CryptoUtil.encrypt(testPassword));
		}
		
		catch (Exception e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}

		
		try {
			dbc.connect("X002", user);
			assertTrue(dbc.isConnected());
			dbc.disconnect();
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}				
	}
	
	/**
	 * Tests correctness of a result when attempting to disconnect from an instance of a database.
	 * 
	 * @precondition Connection to a database established. DbConnector exists.
	 * @postcondition none.
	 */	
	public void testDisconnect() {
		DbConnector dbc = new DbConnector();
		
		try {
			dbc.connect();
			assertTrue(dbc.isConnected());
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}
		
		// disconnect throws no checked exception, so it sits outside the try. Afterwards the
		// connector must report that it is not connected.
		dbc.disconnect();
		assertTrue(!dbc.isConnected());
	}
	
	/**
	 * Tests correctness of a result when getting a connection to database.
	 * 
	 * @precondition Connection to a database established.
	 * @postcondition none.
	 */	
	public void testGetConnection() {
		Connection conn = null;	
		DbConnector dbc = new DbConnector();	

		try {
			dbc.connect();
			assertTrue(dbc.isConnected());
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}
	
		try {
			// getConnection declares UtilException, so it needs its own try even after a
			// successful connect.
			conn  = dbc.getConnection();
			assertNotNull(conn);
			dbc.disconnect();
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}			
	}

	/**
	 * Tests the connected state before and after connecting to database.
	 * 
	 * @precondition DbConnector exists.
	 * @postcondition none.
	 */	
	public void testIsConnected() {
		Connection conn = null;	
		DbConnector dbc = new DbConnector();
		
		try {
			// A new connector starts disconnected. isConnected becomes true only after connect().
			assertTrue(!dbc.isConnected());
			dbc.connect();
			assertTrue(dbc.isConnected());
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}		
		
		try {
			conn  = dbc.getConnection();
			assertNotNull(conn);
			dbc.disconnect();
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			assertTrue(false);
			e.printStackTrace();
		}		
	}	
}
