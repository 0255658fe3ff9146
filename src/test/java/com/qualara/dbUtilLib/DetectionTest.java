/*
 * Tests the SQLite side of Detection against the default database directory, which is created
 * before each test because a connection into a missing folder fails. The shared helper execute is
 * also used by MySQLDetectionTest, and stderrOf captures what main prints. The tests cover
 * liveness, opening connections in the default or a given folder, reading schema versions and
 * their fallbacks and errors, comparing version strings, and the silent success path of main.
 */
package com.qualara.dbUtilLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DetectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dataDir;

    @Before
    public void makeDefaultFolder() {
        dataDir = new File(DBProperties.getDatabaseDirectory());
        dataDir.mkdirs();
    }

    /**
     * Binds each value as a string to the "?" placeholders in order, using 1-based JDBC indexes,
     * and closes the statement even when the update fails.
     */
    static void execute(Connection conn, String sql, String... values) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
            stmt.executeUpdate();
        }
    }

    private void makeTmwb(String version) throws Exception {
        // Removing any tmwb.db left by an earlier run keeps CREATE TABLE from failing on an
        // existing table.
        new File(dataDir, "tmwb.db").delete();
        Connection conn = Detection.createConnection("tmwb");
        execute(conn, "CREATE TABLE tmb_version (version TEXT)");
        execute(conn, "INSERT INTO tmb_version VALUES (?)", version);
        conn.close();
    }

    @Test
    public void isDBMSLiveOpensTheDefaultDatabase() throws Exception {
        assertTrue(Detection.isDBMSLive("0"));
        // A successful check leaves tmwb_19.db, the name getURL() gives, in the default folder.
        assertTrue(new File(dataDir, "tmwb_19.db").exists());

        // with "Subscription" in application.home the default folder is another one, not made here
        System.setProperty("application.home", tmp.getRoot() + "/Subscription");
        try {
            // Both overloads report false instead of throwing, because the subscription folder was
            // never created.
            assertFalse(Detection.isDBMSLive("0"));
            assertFalse(Detection.isDBMSLive());
        } finally {
            System.clearProperty("application.home");
        }
    }

    @Test
    public void createConnectionOpensTheNamedDatabase() throws Exception {
        Connection conn = Detection.createConnection("named");
        assertTrue(new File(dataDir, "named.db").exists());
        Detection.closeConnection(conn);
        assertTrue(conn.isClosed());

        conn = Detection.createConnection("work", tmp.getRoot().getPath());
        assertTrue(new File(tmp.getRoot(), "work.db").exists());
        conn.close();

        conn = Detection.createConnectionMSDE("named");
        // The MSDE variant still opens an SQLite file in the default folder, and doesDatabaseExist
        // reports it as present.
        assertTrue(conn.getMetaData().getURL().endsWith(File.separator + "named.db"));
        assertTrue(Detection.doesDatabaseExist(conn, "named"));
        conn.close();

        try {
            Detection.createConnection("work", tmp.getRoot() + "/missing");
            fail();
        } catch (DBInstallException e) {
            assertEquals("Can't create Java connection to SQLite", e.getMessage());
        }
    }

    @Test
    public void getSchemaVersionReadsTheVersionTable() throws Exception {
        makeTmwb("19.0.0.0");
        Connection conn = Detection.createConnection("tmwb");
        // For tmwb the version comes from the tmb_version table.
        assertEquals("19.0.0.0", Detection.getSchemaVersion(conn, "tmwb"));
        conn.close();

        conn = Detection.createConnection("other", tmp.getRoot().getPath());
        assertEquals("1.0.0.0", Detection.getSchemaVersion(conn, "other"));
        execute(conn, "CREATE TABLE schema_version (version TEXT)");
        try {
            // An existing but empty schema_version table throws instead of falling back, so the
            // two cases differ.
            Detection.getSchemaVersion(conn, "other");
            fail();
        } catch (DBInstallException e) {
            assertEquals("Error getting schema version in: other -- result.next", e.getMessage());
        }
        execute(conn, "INSERT INTO schema_version VALUES (?)", "2.1.0.0");
        assertEquals("2.1.0.0", Detection.getSchemaVersion(conn, "other"));
        conn.close();
    }

    @Test
    public void getDBMSVersionFailsOnSQLite() throws Exception {
        Connection conn = Detection.createConnection("tmwb");
        try {
            Detection.getDBMSVersion(conn);
            fail();
        } catch (DBInstallException e) {
            assertEquals("Error getting SQLite version", e.getMessage());
        } finally {
            conn.close();
        }
    }

    @Test
    public void versionsCompareByNumericParts() {
        // An underscore splits parts like a dot does, and missing parts are filled with 0 up to
        // four.
        assertArrayEquals(new int[] {5, 1, 3, 9}, Detection.getVersionParts("5.1.3_9"));
        assertArrayEquals(new int[] {5, 0, 0, 0}, Detection.getVersionParts("5"));
        // Parts compare as numbers: 2 < 10 here, even though "1.10" sorts before "1.2" as text.
        assertEquals(-1, Detection.compareVersions("1.2.0.0", "1.10.0.0"));
        assertEquals(1, Detection.compareVersions("2", "1.9.9.9"));
        // The fifth part, 123, is dropped, so both strings become 1,0,0,0 and compare equal.
        assertEquals(0, Detection.compareVersions("1.0", "1.0.0.0_123"));
        assertEquals(-1, MySQLDetection.compareVersions("5.9", "5.10"));
        // MySQLDetection uses the same rule, so "_9" and ".9" are equal.
        assertEquals(0, MySQLDetection.compareVersions("5.1.3_9", "5.1.3.9"));
    }

    @Test(timeout = 60000) // on failure main waits for a click on its dialog
    public void mainChecksTmwbQuietly() throws Exception {
        makeTmwb("19.0.0.0");
        assertEquals("", stderrOf(() -> Detection.main(new String[0])));
    }

    /**
     * Swaps System.err for an autoflushing buffer and restores the old stream in finally, even if
     * run throws.
     */
    static String stderrOf(Runnable run) {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            run.run();
        } finally {
            System.setErr(stderr);
        }
        return err.toString();
    }
}
