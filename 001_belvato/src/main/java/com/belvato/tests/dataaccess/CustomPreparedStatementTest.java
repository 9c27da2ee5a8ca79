package com.belvato.tests.dataaccess;

import com.belvato.common.UtilException;
import com.belvato.common.dataaccess.CachedResultSet;
import com.belvato.common.dataaccess.CustomPreparedStatement;
import com.belvato.common.security.User;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

/**
 * Contains tests for <code>CustomPreparedStatement</code> class.
 * 
 */
public class CustomPreparedStatementTest extends TestCase {
	
		/**
		 * Credentials used with the two-argument User constructor in testOpenUser.
		 */
		private final String testUsername = "TESTUSER";		// username used in tests
		private final String testPassword = "TEST_PASSWORD";		// password used in tests
		
		String drop = "DROP TABLE \"APP_INVENTORY_TEST\"  ";
		/**
		 * Five columns, unlike the six-column table the CachedResultSet tests create under the
		 * same name. Each DML test here recreates the table first, so the five-value inserts
		 * always match the current table.
		 */
		String create = "CREATE TABLE \"APP_INVENTORY_TEST\" (\"APP_ID\" NUMBER(4) NOT NULL,\"A_TYPE\" CHAR(1),\"A_NAME\" VARCHAR2(30),\"A_MNTNC_DT\" DATE,\"A_COST\" NUMBER(15, 2),CONSTRAINT \"PK_APP_INVENTORY_TEST\" PRIMARY KEY(\"APP_ID\"))";	
		
		CustomPreparedStatement cps = null;
		
		/** 
		 * Creates the test case. 
		 * 
		 * @param name test name.
		 */
		public CustomPreparedStatementTest(String name) {
			super(name);
		}
		
		/**
		 * Prepare environment for tests.
		 */
		protected void setUp() {
			
		}

		/** Test runner for unit testing */
		public static void main(String[] args) {
			TestRunner.run(CustomPreparedStatementTest.class);
		}

		/**
		 * Tests creation of <code>CustomPreparedStatement</code>.
		 * 
		 * @precondition none.
		 * @postcondition none.
		 */
		public void testCustomPreparedStatement() throws Exception {
			new CustomPreparedStatement();
			new User();
		}

		/**
		 * Test if <code>setMaxRows()</code> method sets maximum number of records to be returned from database to <code>CustomPreparedStatement</code>.
		 */
		public void testSetMaxRows() {
			cps = new CustomPreparedStatement();
			cps.setMaxRows(1000);
			assertEquals(1000, cps.getMaxRows());
		}

		/**
		 * Test if <code>getMaxRows()</code> method returns a default number of maximum number of records to be returned from database to <code>CustomPreparedStatement</code>.
		 */
		public void testGetMaxRows() {
			cps = new CustomPreparedStatement();
			// 500 is the default when setMaxRows has not been called.
			assertEquals(500, cps.getMaxRows());
		}

		/**
		 * Test if after the <code>open</code> operation the <code>CustomPreparedStatement</code> object
		 * is in opened state.
		 */
		public void testOpen() {
			cps = new CustomPreparedStatement();
			try {
				// intTable assigns a new, opened instance to the cps field, so open() below acts
				// on that instance, not the one created above.
				intTable();
				cps.open();
				assertTrue(cps.isOpen());
				cps.close();
			}
			catch (UtilException e) {
				System.out.println("in test open method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}
		}

		/**
		 * Test if after the <code>open</code> operation with user object as parameter the <code>CustomPreparedStatement</code> object 
		 * is in opened state.
		 */
		public void testOpenUser() {
			User u = new User();
			cps = new CustomPreparedStatement();
			
			try {
				cps.open(u);
				assertTrue(cps.isOpen());
				cps.close();
			}
			catch (UtilException e) {
				System.out.println("in test open method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}	

			// The second open uses an explicit username and password, passed as plain text.
			u = new User(this.testUsername, this.testPassword);
			
			cps = new CustomPreparedStatement();
			
			try {
				cps.open(u);
				assertTrue(cps.isOpen());
				cps.close();
			}
			catch (UtilException e) {
				System.out.println("in test open method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}
		}

		/**
		 * Test if after the <code>open</code> operation with database name as parameter the <code>CustomPreparedStatement</code> object is in opened state.
		 * 
		 * @precondition DbConnector exists.
		 * @postcondition none.
		 */
		public void testOpenString() {
			cps = new CustomPreparedStatement();
		
			try {
				cps.open("X002");
				assertTrue(cps.isOpen());
				cps.close();
			}
			catch (UtilException e) {
				System.out.println("in test open method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}	
		}


		/**
		 * Test if after the <code>open</code> operation with both database name and User object as parameters the <code>CustomPreparedStatement</code> object is in opened state.
		 * 
		 * @precondition DbConnector exists.
		 * @postcondition none.
		 */
		public void testOpenStringUser() {
			cps = new CustomPreparedStatement();
			User u = new User();
			
			try {
				cps.open("X002", u);
				assertTrue(cps.isOpen());
				cps.close();
			}
			catch (UtilException e) {
				System.out.println("in test open method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}
		}

		/**
		 * Test if <code>close</code> operation closes <code>CustomPreparedStatement</code> object.
		 */
		public void testClose() {
			User u = new User();
			cps = new CustomPreparedStatement();
			
			try {
				cps.open(u);
				assertTrue(cps.isOpen());
				cps.close();
				assertTrue(!cps.isOpen());
			}
			catch (UtilException e) {
				System.out.println("in test close method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}
		}

		/**
		 * Tests preparing and executing a query.
		 */
		public void testPrepareStatement() {
			User u = new User();
			cps = new CustomPreparedStatement();
			
			try {
				cps.open(u);
				assertTrue(cps.isOpen());
				// count(*) always yields exactly one row, even on an empty table. This test does
				// not recreate the table, so the table must already exist.
				cps.prepareStatement ("Select count(*) COUNT from APP_INVENTORY_TEST");
				CachedResultSet crs = cps.executeQuery();
				assertEquals(1, crs.size());
				cps.close();
				assertTrue(!cps.isOpen());
			}
			
			catch (UtilException e) {
				System.out.println("in test PrepareStatement method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}
		}

		/**
		 * Test if transactions are handled properly. 
		 * 
		 * @precondition DbConnector exists.
		 * @postcondition none.
		 */
		public void testStartTransaction() {
			// Key 4567 is inserted twice, once per block below. Each block recreates the table
			// first, so the second insert does not hit the primary key.
			String statement = "INSERT INTO APP_INVENTORY_TEST VALUES( 4567 , 'A' , 'TEST' , '10-AUG-2005' , 10.50 )";
			User u = new User();
			cps = new CustomPreparedStatement();
			
			// transaction started but not ended
			try {
				// As in testOpen, intTable replaces the cps field, so the steps below run on its
				// instance.
				intTable();
				cps.open(u);
				cps.startTransaction();
				assertTrue(cps.isOpen());
				cps.prepareStatement (statement);
				System.out.println("sql: " + cps.getPseudoSQL());
				int i = cps.executeDML();
				assertEquals(1, i);
				// Closed without endTransaction. Only the insert count and the closed state are
				// checked, not whether the row persists.
				cps.close();
				assertTrue(!cps.isOpen());

			}
			
			catch (UtilException e) {
				System.out.println("in test PrepareStatement method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}
			

			// test for a successful case
			try {
				intTable();
				cps.open(u);
				cps.startTransaction();
				assertTrue(cps.isOpen());
				cps.prepareStatement (statement);
				System.out.println("sql: " + cps.getPseudoSQL());
				int i = cps.executeDML();
				assertEquals(1, i);
				cps.endTransaction();
				cps.close();
				assertTrue(!cps.isOpen());
			}
			
			catch (UtilException e) {
				System.out.println("in test startTransaction method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}
			
		}

		/**
		 * Test if transactions are handled properly. 
		 * 
		 * @precondition DbConnector exists.
		 * @postcondition none.
		 */
		public void testEndTransaction() {
			String statement = "INSERT INTO APP_INVENTORY_TEST VALUES( 7890 , 'A' , 'TEST' , '10-AUG-2005' , 10.50 )";
			User u = new User();
			cps = new CustomPreparedStatement();
			
			// test a successful case, ie that data is commited to the database if operation was successful
			try {
				// Recreating the table empties it, so inserting 7890 affects exactly one row
				// whatever earlier tests left behind.
				intTable();
				cps.open(u);
				cps.startTransaction();
				assertTrue(cps.isOpen());
				cps.prepareStatement (statement);
				System.out.println("sql: " + cps.getPseudoSQL());
				int i = cps.executeDML();
				assertEquals(1, i);
				cps.endTransaction();
				cps.close();
				assertTrue(!cps.isOpen());
			}
			
			catch (UtilException e) {
				System.out.println("in test startTransaction method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}
		}

		/**
		 * Tests executing a DML statement without a transaction.
		 */
		public void testExecuteDML() {
			// Runs outside any transaction, and executeDML still reports one row.
			String statement = "INSERT INTO APP_INVENTORY_TEST VALUES( 1234 , 'A' , 'TEST' , '10-AUG-2005' , 10.50 )";
			User u = new User();
			cps = new CustomPreparedStatement();
			
			try {
				intTable();
				cps.open(u);
				assertTrue(cps.isOpen());
				cps.prepareStatement (statement);
				System.out.println("sql: " + cps.getPseudoSQL());
				int i = cps.executeDML();
				assertEquals(1, i);
				cps.close();
				assertTrue(!cps.isOpen());
			}
			
			catch (UtilException e) {
				System.out.println("in test PrepareStatement method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}
			
		}

		/**
		 * Tests getPseudoSQL() method of CustomPreparedStatement.
		 */
		public void testGetPseudoSQL() {
			User u = new User();
			cps = new CustomPreparedStatement();
			String s = "Select count(*)";
			
			try {
				cps.open(u);
				assertTrue(cps.isOpen());
				cps.prepareStatement (s);
				System.out.println("sql: " + cps.getPseudoSQL());
				// With no parameters bound, the pseudo SQL is the statement text unchanged. The
				// statement is only prepared, never executed.
				assertEquals(s, cps.getPseudoSQL());
				cps.close();
			}
			
			catch (UtilException e) {
				System.out.println("in test getPseudoSQL method: error message=" + e.getMessage());
				e.printStackTrace();
				assertTrue(false);
			}			
		}
		
		
		/**
		 * Drops and recreates the test table.
		 */
		private void intTable() {
			// Replaces the cps field with its own instance, which stays open after the create.
			// Drop and create failures are only printed, so a missing table on the first run does
			// not stop the caller.
			cps = new CustomPreparedStatement();
			User u = new User();
					
			try {
				cps.open(u);
				cps.prepareStatement (drop);
				System.out.println(cps.getPseudoSQL());
				
				int i = cps.executeDML();
				System.out.println("Return code is: " + i);
			}
			
			catch (UtilException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}		

			try {
				cps.open(u);
				cps.prepareStatement (create);
				System.out.println(cps.getPseudoSQL());
				
				int i = cps.executeDML();
				System.out.println("Return code is: " + i);
			}
			
			catch (UtilException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}			
		}
}
