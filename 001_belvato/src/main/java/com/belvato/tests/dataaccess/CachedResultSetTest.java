package com.belvato.tests.dataaccess;

import com.belvato.common.UtilException;
import com.belvato.common.dataaccess.CachedResultSet;
import com.belvato.common.dataaccess.CustomPreparedStatement;
import com.belvato.common.security.User;

import java.math.BigDecimal;
import java.util.Date;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

/**
 * Contains tests for <code>CachedResultSet</code> class.
 * 
 */
public class CachedResultSetTest extends TestCase {

	/**
	 * Shared fixture. setUp rebuilds the table and re-queries before every test, so each test
	 * starts with a fresh two-row set whose cursor sits before the first row.
	 */
	CustomPreparedStatement cps = null;	
	User u = null;
	CachedResultSet crs = null;
	
	String drop = "DROP TABLE \"APP_INVENTORY_TEST\"  ";
	/**
	 * Six columns, in the same order as the six values in the initTable inserts. APP_ID is
	 * NUMBER(4), so ids stay within 0..9999.
	 */
	String create = "CREATE TABLE \"APP_INVENTORY_TEST\" (\"APP_ID\" NUMBER(4) NOT NULL,\"A_TYPE\" CHAR(1),\"A_NAME\" VARCHAR2(30),\"A_MNTNC_DT\" DATE,\"A_COST\" NUMBER(15, 2),\"A_BOOLEAN\" NUMBER(1),CONSTRAINT \"PK_APP_INVENTORY_TEST\" PRIMARY KEY(\"APP_ID\"))";	
	
	
	/** 
	 * Creates the test case. 
	 * 
	 * @param name test name.
	 */
	public CachedResultSetTest(String name) {
		super(name);
	}
	
	/**
	 * Prepare environment for tests.
	 * 
	 * @precondition none.
	 * @postcondition Initialized table in database. <code>CachedResultSet</code> object retrieved from local instance of a database.
	 */
	protected void setUp() {
		// The table must be filled before getData runs, or the query would not see exactly the two
		// inserted rows.
		initTable();
		crs = getData();
	}

	/** Test runner for unit testing */
	public static void main(String[] args) {
		TestRunner.run(CachedResultSetTest.class);
	}

	/**
	 * Test member variable in order to verify proper initialization of a CachedResultSet object.
	 * 
	 * @precondition none.
	 * @postcondition none.
	 */
	public void testCachedResultSet() {
		assertEquals(2, crs.size());
	}

	/**
	 * Tests correctness of a result when retrieving index of an actual row being processed of CachedResultSet. 
	 * 
	 * @precondition initialized table; <code>CachedResultSet</code> object retrieved from local instance of a database.
	 * @postcondition none.
	 */
	public void testGetRowIndex() {
		// Row indices are zero-based and a new set starts before the first row at -1. With two
		// rows the valid range is 0..1.
		assertEquals(-1, crs.getRowIndex());
		try {
			crs.setRowIndex(1);		// successful operation
			assertEquals(1, crs.getRowIndex());
		}
		catch (UtilException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			assertTrue(false);
		}
		assertEquals(1, crs.getRowIndex());
	}

	/**
	 * Tests correctness of a result when setting crs's cursor at specific row.
	 * 
	 * @precondition initialized table; <code>CachedResultSet</code> object retrieved from local instance of a database.
	 * @postcondition none.
	 */	
	public void testSetRowIndex() {
		try {
			crs.setRowIndex(1);		// successful operation
			assertEquals(1, crs.getRowIndex());
		}
		catch (UtilException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			assertTrue(false);
		}
	}

	/**
	 * Tests correctness of a result when retrieving the size of a row set from CachedResultSet object. 
	 * 
	 * @precondition initialized table; <code>CachedResultSet</code> object retrieved from local instance of a database.
	 * @postcondition none.
	 */
	public void testSize() {
		System.out.println("In testSize - size is : " + crs.size());
		assertEquals(2, crs.size());
	}

	/**
	 * Tests correctness of a result when moving crs's cursor forward.
	 * 
	 * @precondition initialized table; <code>CachedResultSet</code> object retrieved from local instance of a database.
	 * @postcondition none.
	 */
	public void testNext() {
		crs.next();		// this should position the cursor to the first row
		assertEquals(0, crs.getRowIndex());
		crs.next();		// this should position the cursor to the second row
		assertEquals(1, crs.getRowIndex());
		// From the last row, next returns false. Only the return value is checked here, not the
		// index afterwards.
		assertTrue(!crs.next());		// this should not position the cursor to the third row - should remain at second row
	}

	/**
	 * Tests correctness of a result when moving crs's cursor backward.
	 * 
	 * @precondition initialized table; <code>CachedResultSet</code> object retrieved from local instance of a database.
	 * @postcondition none.
	 */
	public void testPrevious() {
		crs.last();		// this should position the cursor to the second row
		assertEquals(1, crs.getRowIndex());
		crs.previous();		// this should position the cursor to the first row
		assertEquals(0, crs.getRowIndex());
		// From the first row, previous returns false. Again only the return value is checked.
		assertTrue(!crs.previous());		// this should not position the cursor to anything - should remain at first row
	}

	/**
	 * Tests correctness of a result when beforeFirst() result set's method is called.
	 * 
	 * @precondition initialized table; <code>CachedResultSet</code> object retrieved from local instance of a database.
	 * @postcondition none.
	 */
	public void testBeforeFirst() {
		crs.last();		// this should position the cursor to the second row
		assertEquals(1, crs.getRowIndex());
		crs.beforeFirst();		// this should position the cursor to before the first row
		assertEquals(-1, crs.getRowIndex());
	}

	/**
	 * Tests correctness of a result when first() result set's method is called.
	 * 
	 * @precondition initialized table; <code>CachedResultSet</code> object retrieved from local instance of a database.
	 * @postcondition none.
	 */
	public void testFirst() {
		crs.last();		// this should position the cursor to the second row
		assertEquals(1, crs.getRowIndex());
		crs.first();		// this should position the cursor to the first row
		assertEquals(0, crs.getRowIndex());
	}

	/**
	 * Tests correctness of a result when last() result set's method is called.
	 * 
	 * @precondition initialized table; <code>CachedResultSet</code> object retrieved from local instance of a database.
	 * @postcondition none.
	 */
	public void testLast() {
		crs.last();		// this should position the cursor to the last row
		assertEquals(1, crs.getRowIndex());
	}

	/**
	 * Tests getByte() method.
	 */
	public void testGetByte() {
		// The local crs shadows the field and is fetched anew, so a single next lands on the first
		// row. getData orders by APP_ID descending, so that row is APP_ID 7890 with name TEST1.
		CachedResultSet crs = getData();
		crs.next();
		// There is no assertion. The test passes as long as reading the 10.50 cost as a byte
		// returns without an exception.
		BigDecimal b = new BigDecimal((double)crs.getByte("A_COST"));
		b.byteValue();
	}

	/**
	 * Test getShort() method.
	 */
	public void testGetShort() {
		CachedResultSet crs = getData();
		crs.next();
		short s = crs.getShort("APP_ID");
		// 7890 fits in a short, whose maximum is 32767. Any NUMBER(4) value up to 9999 fits as
		// well.
		assertEquals (s, 7890); 
	}

	/**
	 * Test getInt() method.
	 */
	public void testGetInt() {
		CachedResultSet crs = getData();
		crs.next();
		int i = crs.getInt("APP_ID");
		assertEquals(i, 7890); 
	}
	
	/**
	 * Test getLong() method.
	 */
	public void testGetLong() {
		CachedResultSet crs = getData();
		crs.next();
		crs.getLong("APP_ID");
	}

	/**
	 * Test getFloat() method.
	 */
	public void testGetFloat() {
		CachedResultSet crs = getData();
		crs.next();
		float f = crs.getFloat("APP_ID");
		// A delta of 0 demands an exact match, which holds because 7890 is exactly representable
		// as a float.
		assertEquals(f, 7890, 0);
	}

	/**
	 * Test getDouble() method.
	 */
	public void testGetDouble() {
		CachedResultSet crs = getData();
		crs.next();
		double d = crs.getDouble("APP_ID");
		assertEquals(d, 7890, 0);
	}

	/**
	 * Tests getString() method.
	 */
	public void testGetString() {
		CachedResultSet crs = getData();
		crs.next();
		String name = crs.getString("A_NAME");
		assertEquals(name, "TEST1");
	}

	/**
	 * Tests getDate() method of a <code>CachedResultSet</code>.
	 */
	public void testGetDate() {
		CachedResultSet crs = getData();
		crs.next();
		Date d = crs.getDate("A_MNTNC_DT");
		// The yyyy-mm-dd text comes from java.sql.Date.toString. A plain java.util.Date prints a
		// different format, so this expects getDate to return a java.sql.Date.
		assertEquals(d.toString(), "2005-08-10");
	}	

	/**
	 * Tests that a retrieved result set is complete.
	 * 
	 * @precondition Initialized table in database's instance. <code>CachedResultSet</code> object retrieved from local instance of a database.
	 * @postcondition none.
	 */
	public void testIsComplete() {
		CachedResultSet crs = getData();
		assertTrue(crs.isComplete());
	}

	public void testSetComplete() {
	}

	public void testToString() {
		
	}
	
	
	// helper methods
	
	/**
	 * Recreates the test table and fills it with two rows.
	 */
	private void initTable() {
		cps = new CustomPreparedStatement();
		u = new User();
				
		try {
			cps.open(u);
			// Dropping fails when the table does not exist yet. The error is only printed, so
			// setup continues to the create.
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
		
		
		
		// Dates are given as DD-MON-YYYY text and rely on the database converting them. 7890 is
		// inserted first and 1234 second.
		String statement1 = "INSERT INTO APP_INVENTORY_TEST VALUES( 7890 , 'A' , 'TEST1' , '10-AUG-2005' , 10.50, 0 )";
		String statement2 = "INSERT INTO APP_INVENTORY_TEST VALUES( 1234 , 'B' , 'TEST2' , '11-AUG-2005' , 9.50, 1 )";
				
		try {
			cps.open(u);
			// Both inserts share one transaction, committed by endTransaction before close, so a
			// later query sees both rows.
			cps.startTransaction();
			assertTrue(cps.isOpen());
			cps.prepareStatement (statement1);
			System.out.println("sql: " + cps.getPseudoSQL());
			int i = cps.executeDML();
			assertEquals(1, i);
			
			cps.prepareStatement (statement2);
			System.out.println("sql: " + cps.getPseudoSQL());
			i = cps.executeDML();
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
	 * Replaces the cps and u fields. Returns null when opening or querying fails, so callers then
	 * fail with a NullPointerException rather than an assertion.
	 */
	private CachedResultSet getData() {
		cps = new CustomPreparedStatement();
		CachedResultSet crs = null;
		
		u = new User();	
		
		try {
			cps.open(u);
			cps.prepareStatement ("Select APP_ID, A_TYPE, A_NAME, A_MNTNC_DT, A_COST, A_BOOLEAN from APP_INVENTORY_TEST ORDER BY APP_ID DESC");
			System.out.println(cps.getPseudoSQL());

			crs = cps.executeQuery();
			cps.close();
		}
		
		catch (UtilException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}		

		return crs;
	}
	
}
