/*
 * Manual console checks for the data-access classes. Each private test method builds a User, and
 * the query tests get SQL text from QueryFinder or use a literal string. They then drive a
 * CustomPreparedStatement in the order open, prepareStatement, optionally clearParameters and
 * setString, executeQuery or executeDML, then close. They print the resulting CachedResultSet's
 * size, cursor index and column values. Results are checked by reading the printed output rather
 * than by assertions, and expected failures are caught and printed so the run continues past them.
 */
package com.belvato.tests;

import com.belvato.common.UtilException;
import com.belvato.common.config.QueryFinder;
import com.belvato.common.dataaccess.CachedResultSet;
import com.belvato.common.dataaccess.CustomPreparedStatement;
import com.belvato.common.dataaccess.Database;
import com.belvato.common.security.User;

import java.util.Date;

public class DataaccessTest
{
	
	/**
	 * Runs testAccessDatabase between the start and end banners; a UtilException thrown from it
	 * propagates out of main, so the end banner is not printed.
	 */
	public static void main(String[] args) throws Exception
	{
		System.out.println("START OF TEST for common.dataaccess package - " + new Date());
		
		DataaccessTest test = new DataaccessTest();
		test.testAccessDatabase();
		
	
		System.out.println("END of Test");
	}

	
	
	/**
	 * Exercises User first with a name and password and then with the no-argument constructor; in
	 * both cases a failed checkAuthentication is caught and printed, and isAuthenticated is read
	 * afterwards so the output shows the state the failure left behind.
	 */
	private void testUser() throws UtilException
	{
		System.out.println("testing User()");
		
		User user = new User("testuser", "PASSWORD_PLACEHOLDER");
		
		System.out.println("user.toString(): " + user.toString());
		System.out.println("user.getUsername(): " + user.getUsername());
		System.out.println("user.getPassword(): " + user.getPassword());
		
		try
		{
			user.checkAuthentication();
		}
		catch(UtilException e)
		{
			System.out.println("UtilException. user.checkAuthentication() failed.");
			
			e.printStackTrace();
		}
			
		
		if(user.isAuthenticated())
		{
			System.out.println("User " + user.getUsername() + " is authenticated.");
		}
		else
		{
			System.out.println("User " + user.getUsername() + " is not authenticated.");
		}
		
		// hasRole is probed with two different role names, so the output can be compared against
		// the roles printed by getRoles.
		System.out.println("User getRoles: " + user.getRoles());
		System.out.println("User has role DEVELOPER: " + user.hasRole("DEVELOPER"));
		System.out.println("User has role ADMIN: " + user.hasRole("ADMIN"));
		
		
		// test creating a user using the empty constructor
		System.out.println("testing empty User()");

		// No credentials are set on this instance, so its getters and checkAuthentication show
		// what User returns for an instance built without a name or password.
		User userEmpty = new User();
		
		System.out.println("userEmpty.toString(): " + userEmpty.toString());
		System.out.println("userEmpty.getUsername(): " + userEmpty.getUsername());
		System.out.println("userEmpty.getPassword(): " + userEmpty.getPassword());
		
		try
		{
			userEmpty.checkAuthentication();
		}
		catch(UtilException e)
		{
			System.out.println("UtilException. userEmpty.checkAuthentication() failed.");
			
			e.printStackTrace();
		}
			
		
		if(userEmpty.isAuthenticated())
		{
			System.out.println("User " + userEmpty.getUsername() + " is authenticated.");
		}
		else
		{
			System.out.println("User " + userEmpty.getUsername() + " is not authenticated.");
		}
		
	}
	
	/**
	 * Runs a parameterised query on the connection chosen by strKey and moves the CachedResultSet
	 * cursor with next, beforeFirst, first, last and setRowIndex, printing getRowIndex after each
	 * move so the positions can be compared with size().
	 */
	private void testCachedResultSet() throws UtilException
	{
		System.out.println("test CachedResultSet");
		
		// read sql query from file
		String myQuery = QueryFinder.getQuery("select_cust_clas.sql");
		System.out.println("found query: " + myQuery);
		
		// create user
		User user = new User("TESTUSER", "PASSWORD_PLACEHOLDER");
		
		// Connection key passed to open together with the user; testDatabase passes the same key
		// to User.getDatabase.
		String 	strKey = "X002";
		
		// open a database connection
		CustomPreparedStatement cus = new CustomPreparedStatement();
		cus.open(strKey, user);
				
		// prepare and execute the query
		cus.prepareStatement(myQuery);
		
		// clear any previous parameters
		cus.clearParameters();
		
		// set parameters
		cus.setString(1, "10");
		
		CachedResultSet crs = cus.executeQuery();
		
		System.out.println("query: " + cus.getPseudoSQL());
		System.out.println(" >> query result: " + crs);
		System.out.println("size: " + crs.size());
		// Read before any next() call, so this shows the index the result set starts at.
		System.out.println("index: " + crs.getRowIndex()); 
		
		try
		{
			// ERROR expected: before trying next(), getString("CUST_CLAS_CD") will return an java.lang.ArrayIndexOutOfBounds error.
			// use this function only after calling next().
			System.out.println(" >> CUST_CLAS_CD: " + crs.getString("CUST_CLAS_CD"));			
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			System.out.println("ArrayIndexOutOfBoundsException was caught trying to access result set without calling next() first.");
		}			
		
		// Each pass while next() returns true prints the current index and both columns of that
		// row.
		while(crs.next())
		{
			System.out.println(" >> index: " + crs.getRowIndex()); 
			System.out.println(" >> CUST_CLAS_CD: " + crs.getString("CUST_CLAS_CD"));
			System.out.println(" >> CUST_CLAS_NAME: " + crs.getString("CUST_CLAS_NAME"));
		}
		
		// Called after the loop has already seen next() return false, so the index and values
		// below are read from wherever next() leaves the cursor after the rows run out.
		System.out.println("next: " + crs.next());
		System.out.println(" >> index: " + crs.getRowIndex());
		System.out.println(" >> CUST_CLAS_CD: " + crs.getString("CUST_CLAS_CD"));
		System.out.println(" >> CUST_CLAS_NAME: " + crs.getString("CUST_CLAS_NAME"));
		
		// CUST_CLAS_CD is read as text above; reading it with getInt or getFloat is expected to
		// throw ClassCastException, which is caught so the later cursor checks still run.
		try
		{
			System.out.println(" >> CUST_CLAS_CD as int: " + crs.getInt("CUST_CLAS_CD"));					
		}
		catch(ClassCastException e)
		{
			System.out.println("ClassCastException was caught. Attempted to use getInt() on a VARCHAR.");
		}
			
		try
		{
			System.out.println(" >> CUST_CLAS_CD as int: " + crs.getFloat("CUST_CLAS_CD"));					
		}
		catch(ClassCastException e)
		{
			System.out.println("ClassCastException was caught. Attempted to use getFloat() on a VARCHAR.");
		}
			
		
		// beforeFirst, first and last each print their return value and then the index they leave
		// behind, giving three positions to check against size().
		System.out.println("before first: " + crs.beforeFirst());
		System.out.println(" >> row index: " + crs.getRowIndex()	);

		System.out.println("first: " + crs.first());
		System.out.println(" >> row index: " + crs.getRowIndex()	);
		
	
		System.out.println("last: " + crs.last());
		System.out.println(" >> row index: " + crs.getRowIndex()	);
	
		
		// test synchronize cursor and pointer
		System.out.println("test setRowIndex = 2");
		try
		{
			// Sets the cursor directly to row 2; the next print shows whether getRowIndex reports
			// the same value.
			crs.setRowIndex(2);
			System.out.println(" >> row index: " + crs.getRowIndex()	);
			
			System.out.println("test setRowIndex = -2");
			// test synchronize again
			// following test should throw a UtilException
			crs.setRowIndex(-2);
			System.out.println(" >> row index: " + crs.getRowIndex()	);		
		}
		catch(UtilException e)
		{
			System.out.println(" >> caught UtilException: " + e.getMessage());
		}
		// Closes the statement opened with open(strKey, user) after the last read from crs.
		cus.close();
		
	}
	
	
	/**
	 * Same query and parameter as testCachedResultSet, but open receives only the user and no
	 * connection key, and only the result and its size are printed.
	 */
	private void testCachedResultSetWithClassCodeTable() throws UtilException
	{
		System.out.println("test CachedResultSet");
		
		// read sql query from file
		String myQuery = QueryFinder.getQuery("select_cust_clas.sql");
		System.out.println("found query: " + myQuery);
		
		// create user
		User user = new User("TESTUSER", "PASSWORD_PLACEHOLDER");
		
		
		CustomPreparedStatement cus = new CustomPreparedStatement();
		cus.open(user);

		// prepare and execute the query
		cus.prepareStatement(myQuery);
		
		// clear any previous parameters
		cus.clearParameters();
		
		// set parameters
		cus.setString(1, "10");
		
		CachedResultSet crs = cus.executeQuery();
		
		System.out.println("query: " + cus.getPseudoSQL());
		System.out.println(" >> query result: " + crs);
		System.out.println("size: " + crs.size());
		cus.close();
	}
	
	
	
	/**
	 * Gets a Database for key X002 from a User, changes that object's driver, and prints
	 * user.getDatabase() before and after, so the output shows whether the no-argument getter
	 * returns the object the keyed call handed out.
	 */
	private void testDatabase() throws UtilException
	{
		System.out.println("testing Database()");
		
		User user = new User();
		Database db = user.getDatabase("X002");
		
		System.out.println("db: " + db);
		
		System.out.println("user.getDatabase(): " + user.getDatabase());

		System.out.println("db.setDriver to dummy");
		db.setDriver("dummy");
		
		System.out.println("db: " + db);
		System.out.println("user.getDatabase(): " + user.getDatabase());
	}
	
	
	/**
	 * Runs select_test_table.sql with no parameters and reads app_id through getInt and Cost
	 * through getFloat for every row.
	 */
	private void testSelectFromTestTable() throws UtilException
	{
		System.out.println("test select from test table");
		
		String myQuery = QueryFinder.getQuery("select_test_table.sql");
		System.out.println("found query: " + myQuery);
		
		// create user
		User user = new User("TESTUSER", "PASSWORD_PLACEHOLDER");

		String 	strKey = "X002";
		
		CustomPreparedStatement cus = new CustomPreparedStatement();
		cus.open(strKey, user);
		cus.prepareStatement(myQuery);
		CachedResultSet crs = cus.executeQuery();
		
		System.out.println("query: " + cus.getPseudoSQL());
		System.out.println(" >> query result: " + crs);

		while(crs.next())
		{
			
			int appId = crs.getInt("app_id");
			
			System.out.println(" >> appId: " + appId);
			
			float cost = crs.getFloat("Cost");
			
			System.out.println(" >> cost: " + cost);
		}
		cus.close();

	}
	
	
	/**
	 * Opens a connection by the name access_db alone, with no user, runs the test-table query, and
	 * closes the statement before reading the result.
	 */
	private void testAccessDatabase() throws UtilException
	{
		System.out.println("test Access database");
		
		// read sql query from file
		String myQuery = QueryFinder.getQuery("select_test_table.sql");
		System.out.println("found query: " + myQuery);
		
		// create user
		User user = new User("TESTUSER", "PASSWORD_PLACEHOLDER");
		User userTst = new User("APP_USER123", "ADMIN_PASSWORD_PLACEHOLDER");
		
		CustomPreparedStatement cus = new CustomPreparedStatement();
		cus.open("access_db");
	
		cus.prepareStatement(myQuery);
		CachedResultSet crs ;
		
		crs = cus.executeQuery();
		
		// close() comes before getPseudoSQL, size and the next loop, so everything below reads
		// from the CachedResultSet and the statement object after close() has been called.
		cus.close();
		
		
		System.out.println("query: " + cus.getPseudoSQL());
		System.out.println(" >> query result: " + crs);
		System.out.println("size: " + crs.size());
		
		while(crs.next())
		{
			
			System.out.println("APP_ID: " + crs.getInt("APP_ID"));
				
		}

	}
	
	
	
	/**
	 * Sends a fixed statement through executeDML instead of executeQuery; any result of the call
	 * is ignored, so success shows only as reaching close without an exception.
	 */
	private void testExecuteDML() throws UtilException
	{
		System.out.println("test ExecuteDML ... ");
		
		
		// create user
		User user = new User("TESTUSER", "PASSWORD_PLACEHOLDER");
		String 	strKey = "X002";
		
		String myQuery = "select dummy from dual";
		
		CustomPreparedStatement cus = new CustomPreparedStatement();
		cus.open(strKey, user);
		cus.prepareStatement(myQuery);

		// execute
		System.out.println("calling executeDML");
		cus.executeDML();

		cus.close();
		
	}
	
	
}
