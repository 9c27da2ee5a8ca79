/*
 * Checks that a DbCommand is refused until it is initialized and then performs its work.
 * CountNotes reports itself initialized only once a statement has been set. Its perform runs the
 * query file sub/count_notes.sql on database main and stores the N column of the result.
 */
package com.belvato.common.command;

import com.belvato.common.UtilException;
import com.belvato.common.config.QueryFinder;
import com.belvato.common.dataaccess.CachedResultSet;
import com.belvato.common.dataaccess.CustomPreparedStatement;
import com.belvato.common.dataaccess.SampleDatabase;

import junit.framework.TestCase;

public class CommandTest extends TestCase {

    /**
     * Counts the notes with the statement it is given.
     */
    static class CountNotes extends DbCommand {
        /**
         * -1 marks that perform has not run; the test checks the value is unchanged after the
         * refused execute.
         */
        int count = -1;

        /**
         * The refused execute shows this check is consulted before perform: while it returns
         * false, execute throws UnsetParameterException.
         */
        public boolean isInitialized() {
            return getCustomPreparedStatement() != null;
        }

        protected void perform() throws CommandException {
            CustomPreparedStatement statement = getCustomPreparedStatement();
            try {
                statement.open("main");
                statement.prepareStatement(QueryFinder.getQuery("sub/count_notes.sql"));
                CachedResultSet rows = statement.executeQuery();
                // The count query yields a single row, so the cursor is moved onto it once before
                // N is read.
                rows.next();
                count = rows.getInt("N");
            } catch (UtilException ue) {
                // perform may only throw CommandException, so the UtilException's message is
                // carried over into one.
                throw new CommandException(ue.getMessage());
            } finally {
                // Closing in finally releases the statement whether the query succeeds or throws.
                statement.close();
            }
        }
    }

    public void testPerformsOnlyWhenInitialized() throws Exception {
        // The sample tables must exist before the command can count their rows.
        SampleDatabase.make();
        CountNotes command = new CountNotes();
        try {
            command.execute();
            fail("an uninitialized command should be refused");
        } catch (UnsetParameterException expected) {
            assertTrue(expected.getMessage().startsWith("Missing parameter(s) in command: "));
        }
        assertEquals(-1, command.count);
        command.setCustomPreparedStatement(new CustomPreparedStatement());
        command.execute();
        assertEquals(3, command.count);
    }
}
