/*
 * Exercises CustomPreparedStatement against the sample database. It covers binding typed values
 * and the pseudo-SQL view of them, transactions that commit on endTransaction or roll back on
 * close, refusals that also close the statement, and the max-rows cap. setUp opens the statement
 * on database main and tearDown closes it, so a test that finds it closed reopens it before going
 * on.
 */
package com.belvato.common.dataaccess;

import com.belvato.common.UtilException;

import java.sql.Date;

import junit.framework.TestCase;

public class CustomPreparedStatementTest extends TestCase {

    /**
     * JUnit 3 builds a new TestCase object for each test method, so every test starts with a fresh
     * statement.
     */
    private CustomPreparedStatement statement = new CustomPreparedStatement();

    protected void setUp() throws Exception {
        SampleDatabase.make();
        statement.open("main");
    }

    protected void tearDown() {
        statement.close();
    }

    private int countNotes() throws UtilException {
        // The statement is opened again because the caller may already have closed it, as the
        // rollback test does.
        statement.open("main");
        statement.prepareStatement("SELECT ID FROM NOTE");
        return statement.executeQuery().size();
    }

    /**
     * Each refusal is expected to close the statement as well, so after any UtilException it must
     * be reopened before further use.
     */
    private void assertRefusedAndClosed(UtilException refusal, String message) {
        assertTrue(refusal.getMessage(), refusal.getMessage().indexOf(message) >= 0);
        assertFalse(statement.isOpen());
    }

    public void testInsertInATransactionThenReadBackAfterClose() throws Exception {
        statement.startTransaction();
        statement.prepareStatement("INSERT INTO NOTE (ID, TEXT, AMOUNT, CREATED, DONE) VALUES (?, ?, ?, ?, ?)");
        statement.setLong(1, 10);
        statement.setString(2, "bound");
        statement.setDouble(3, 2.25);
        statement.setDate(4, Date.valueOf("2026-12-17"));
        statement.setBoolean(5, true);
        // getPseudoSQL shows each bound value in braces in place of its question mark, which lets
        // the bindings be checked without running the statement.
        assertEquals("INSERT INTO NOTE (ID, TEXT, AMOUNT, CREATED, DONE) VALUES ({10}, {bound}, {2.25}, {2026-12-17}, {true})",
                statement.getPseudoSQL());
        assertEquals(1, statement.executeDML());
        // The insert is committed here; without endTransaction, the close in the next test shows
        // the insert would be rolled back.
        statement.endTransaction();

        statement.prepareStatement("SELECT TEXT, AMOUNT, CREATED, DONE FROM NOTE WHERE ID = ?");
        statement.setInt(1, 99);
        // clearParameters drops the 99 bound before, so the pseudo-SQL shows {null} until 10 is
        // bound.
        statement.clearParameters();
        assertEquals("SELECT TEXT, AMOUNT, CREATED, DONE FROM NOTE WHERE ID = {null}", statement.getPseudoSQL());
        statement.setInt(1, 10);
        CachedResultSet rows = statement.executeQuery();
        // The rows are read after close, from the cached result.
        statement.close();
        assertTrue(rows.next());
        assertEquals("bound", rows.getString("text"));
        assertEquals(2.25, rows.getDouble("AMOUNT"), 0);
        assertEquals("2026-12-17", rows.getDate("CREATED").toString());
        assertTrue(rows.getBoolean("DONE"));
    }

    public void testTransactionNotEndedIsRolledBackByClose() throws Exception {
        int before = countNotes();
        statement.startTransaction();
        statement.prepareStatement("INSERT INTO NOTE (ID, TEXT) VALUES (11, 'rolled back')");
        statement.executeDML();
        // Closing while the transaction is still open discards the insert, so the count matches
        // the one taken before.
        statement.close();
        assertEquals(before, countNotes());
    }

    public void testTransactionRules() throws Exception {
        statement.startTransaction();
        try {
            // A second start while a transaction is open is refused, and the refusal closes the
            // statement.
            statement.startTransaction();
            fail("a second startTransaction should be refused");
        } catch (UtilException refusal) {
            assertRefusedAndClosed(refusal, "Transaction has been started-- cannot start new transaction");
        }
        try {
            // The refusal above left the statement closed, so commit fails because the connection
            // is gone.
            statement.endTransaction();
            fail("endTransaction on a closed statement should be refused");
        } catch (UtilException refusal) {
            assertRefusedAndClosed(refusal, "Could not commit transaction. Connection has been closed");
        }
        // Closed with no statement prepared, it holds no transaction when opened again.
        statement.open("main");
        try {
            statement.endTransaction();
            fail("endTransaction with no transaction should be refused");
        } catch (UtilException refusal) {
            assertRefusedAndClosed(refusal, "Transaction has not been started.");
        }
    }

    public void testExecuteBeforePrepareAndFailedStatementsClose() throws Exception {
        try {
            // Executing before prepareStatement is refused with a message that names the step.
            statement.executeQuery();
            fail("executeQuery before prepareStatement should be refused");
        } catch (UtilException refusal) {
            assertRefusedAndClosed(refusal, "Error while executing SQL statement. PreparedStatement is not initialized");
        }
        statement.open("main");
        try {
            statement.executeDML();
            fail("executeDML before prepareStatement should be refused");
        } catch (UtilException refusal) {
            assertRefusedAndClosed(refusal, "Error while executing DML statement. PreparedStatement is not initialized");
        }
        statement.open("main");
        try {
            // The missing table is caught at prepare time, and the message includes the table's
            // name.
            statement.prepareStatement("SELECT * FROM NO_SUCH_TABLE");
            fail("a missing table should be refused");
        } catch (UtilException refusal) {
            assertRefusedAndClosed(refusal, "NO_SUCH_TABLE");
        }
    }

    public void testSetMaxRows() throws Exception {
        // setMaxRows caps the rows fetched. With 2 of 3 matching rows, size is 2 and isComplete is
        // false; raising the cap to 3 gives all the rows and isComplete true.
        statement.setMaxRows(2);
        statement.prepareStatement("SELECT ID FROM NOTE WHERE ID <= 3");
        CachedResultSet rows = statement.executeQuery();
        assertEquals(2, rows.size());
        assertFalse(rows.isComplete());
        statement.setMaxRows(3);
        // The query prepared earlier runs again without being prepared anew.
        rows = statement.executeQuery();
        assertEquals(3, rows.size());
        assertTrue(rows.isComplete());
    }
}
