package com.belvato.common.dataaccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Makes the test application's tables in the H2 database "belvato", once per JVM, and holds the
 * static methods that its procedures run.
 */
public class SampleDatabase {

    private static boolean made;

    /**
     * What SET_CLIENT_INFO, the audit procedure of info.properties, was last given.
     */
    public static String clientInfo;

    public static synchronized void make() throws SQLException {
        if (!made) {
            Connection conn = DriverManager.getConnection("jdbc:h2:mem:belvato;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "test-pw");
            conn.createStatement().execute("RUNSCRIPT FROM 'classpath:/belvato.sql'");
            conn.close();
            made = true;
        }
    }

    public static void setClientInfo(String info) {
        clientInfo = info;
    }

    public static void addNote(Connection conn, int id, String text) throws SQLException {
        PreparedStatement insert = conn.prepareStatement("INSERT INTO NOTE (ID, TEXT) VALUES (?, ?)");
        insert.setInt(1, id);
        insert.setString(2, text);
        insert.executeUpdate();
    }
}
