/*
 * Calls the ADD_NOTE procedure with a bound id and text. Then, on the same open statement, it runs
 * a query that reads the new row back, showing that one object can prepare both a call and a plain
 * statement before it is closed.
 */
package com.belvato.common.dataaccess;

import junit.framework.TestCase;

public class CustomCallableStatementTest extends TestCase {

    public void testRunsAProcedureWithBoundValues() throws Exception {
        SampleDatabase.make();
        CustomCallableStatement call = new CustomCallableStatement();
        call.open("main");
        call.prepareCall("{ call ADD_NOTE(?, ?) }");
        call.setInt(1, 20);
        call.setString(2, "by procedure");
        call.executeCallable();
        call.prepareStatement("SELECT TEXT FROM NOTE WHERE ID = 20");
        CachedResultSet rows = call.executeQuery();
        call.close();
        assertTrue(rows.next());
        assertEquals("by procedure", rows.getString("TEXT"));
    }
}
