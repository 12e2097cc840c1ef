/*
 * Checks against an in-memory H2 database in Oracle mode that DBLogger stores one row for each
 * message whose level is at or below its threshold. Each row carries the user and the class and
 * method of the current enter. The test also checks that the logger keeps a single connection of
 * its own for all its writes.
 */
package de.talnedex.sis.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class DBLoggerTest {

    @Test
    void writesMessagesUpToThreshold() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database for the life of the JVM rather than
        // dropping it when its last connection closes.
        String url = "jdbc:h2:mem:logg;MODE=Oracle;DB_CLOSE_DELAY=-1";
        try (Connection con = DriverManager.getConnection(url, "sa", "")) {
            // The script builds ws_error_logg before the logger is made, since the logger writes
            // into that table.
            con.createStatement().execute("RUNSCRIPT FROM 'classpath:/sql/ws_error_logg.sql'");

            // The threshold is 3, so levels 1 and 3 are stored below and level 4 is dropped.
            DBLogger lg = DBLogger.getInstance("org.h2.Driver", url, true, 3, "pruefer", "sa", "");
            lg.enter("Kasse", "buchen");
            lg.print(1, "Buchung fehlgeschlagen");
            lg.print(3, "Betrag fehlt");
            lg.print(4, "zu fein");
            lg.leave();
            // After leave there is no current class or method, so this row stores null for both,
            // as checked further down.
            lg.print(2, "ohne enter");

            ResultSet rs = con.createStatement().executeQuery("SELECT benutzer, klasse, methode, "
                    + "error_level, meldung_text, datum FROM ws_error_logg ORDER BY error_id");
            assertTrue(rs.next());
            assertEquals("pruefer", rs.getString(1));
            assertEquals("Kasse", rs.getString(2));
            assertEquals("buchen", rs.getString(3));
            assertEquals("1", rs.getString(4));
            assertEquals("Buchung fehlgeschlagen", rs.getString(5));
            assertNotNull(rs.getTimestamp(6));
            assertTrue(rs.next());
            assertEquals("3", rs.getString(4));
            assertEquals("Betrag fehlt", rs.getString(5));
            assertTrue(rs.next());
            assertNull(rs.getString(2));
            assertNull(rs.getString(3));
            assertEquals("ohne enter", rs.getString(5));
            // Only three rows exist, because the level-4 message was never written.
            assertFalse(rs.next());

            // One connection of the logger for all messages, beside this one.
            rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
    }
}
