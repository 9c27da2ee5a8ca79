/*
 * Checks CachedResultSet, which holds a query's rows in memory so they can be read after the
 * statement is closed. It covers cursor moves, setting the index and its bounds, and each typed
 * getter, including unknown columns and SQL NULL.
 */
package com.belvato.common.dataaccess;

import com.belvato.common.UtilException;

import junit.framework.TestCase;

public class CachedResultSetTest extends TestCase {

    private CachedResultSet rows;

    protected void setUp() throws Exception {
        SampleDatabase.make();
        CustomPreparedStatement statement = new CustomPreparedStatement();
        statement.open("main");
        // NOTHING is a column that is always NULL and SQL_DATE a SQL date literal, so the getters
        // can be tried on both. ORDER BY ID fixes the row order the tests assume.
        statement.prepareStatement("SELECT NOTE.*, NULL AS NOTHING, DATE '2026-12-18' AS SQL_DATE FROM NOTE ORDER BY ID");
        rows = statement.executeQuery();
        // The statement is closed before any test reads, which shows the rows stay readable
        // without it.
        statement.close();
    }

    public void testWalksTheRows() throws Exception {
        assertEquals(3, rows.size());
        assertTrue(rows.next());
        // Column names match without regard to case: "id" here and "ID" below read the same
        // column.
        assertEquals(1, rows.getInt("id"));
        // On the first row, previous returns false.
        assertFalse(rows.previous());
        assertTrue(rows.last());
        // After last, next returns false, yet the cursor stays on the last row, so ID still reads
        // 3.
        assertFalse(rows.next());
        assertEquals(3, rows.getInt("ID"));
        assertTrue(rows.previous());
        assertEquals(2, rows.getInt("ID"));
        assertTrue(rows.first());
        assertEquals(1, rows.getInt("ID"));
        // beforeFirst returns true and puts the cursor before row 0, so the next call to next
        // lands on index 0.
        assertTrue(rows.beforeFirst());
        assertTrue(rows.next());
        assertEquals(0, rows.getRowIndex());
        rows.setRowIndex(2);
        assertEquals("third", rows.getString("TEXT"));
        try {
            // Indexes run from 0 to size - 1, so 3 is past the last of 3 rows.
            rows.setRowIndex(3);
            fail("index 3 of 3 rows should be refused");
        } catch (UtilException expected) {
            assertEquals("CachedResultSet index out of bounds.", expected.getMessage());
        }
    }

    public void testGettersGiveTheStoredValues() {
        rows.next();
        assertEquals(1L, rows.getLong("ID"));
        assertEquals((short) 1, rows.getShort("ID"));
        assertEquals((byte) 1, rows.getByte("ID"));
        assertEquals(12.5f, rows.getFloat("AMOUNT"), 0);
        assertEquals(12.5, rows.getDouble("AMOUNT"), 0);
        assertEquals("first", rows.getString("TEXT"));
        assertEquals("2026-01-31", rows.getDate("CREATED").toString());
        assertTrue(rows.getBoolean("DONE"));
        // An unknown column gives the getter's empty value, 0 or null, rather than an error.
        assertEquals(0, rows.getInt("NO_SUCH_COLUMN"));
        assertNull(rows.getString("NO_SUCH_COLUMN"));
        // SQL NULL reads as 0, false or null, depending on the getter.
        assertEquals(0, rows.getInt("NOTHING"));
        assertFalse(rows.getBoolean("NOTHING"));
        assertNull(rows.getDate("NOTHING"));
        assertEquals("2026-12-18", rows.getDate("SQL_DATE").toString());
        rows.next();
        assertFalse(rows.getBoolean("DONE"));
    }
}
