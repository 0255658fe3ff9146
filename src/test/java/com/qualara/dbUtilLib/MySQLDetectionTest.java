package com.qualara.dbUtilLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the MariaDB server on localhost:3306 that .ci/run starts.
 */
public class MySQLDetectionTest {

    @BeforeClass
    public static void makeDatabases() throws Exception {
        // Connects to the "mysql" database because tmwb may not exist yet.
        Connection conn = MySQLDetection.createConnection("mysql");
        DetectionTest.execute(conn, "CREATE DATABASE IF NOT EXISTS tmwb");
        // Dropping and recreating keeps schema_version at exactly one row across reruns.
        DetectionTest.execute(conn, "DROP DATABASE IF EXISTS dbutil_versioned");
        DetectionTest.execute(conn, "CREATE DATABASE dbutil_versioned");
        DetectionTest.execute(conn, "CREATE TABLE dbutil_versioned.schema_version (version VARCHAR(40))");
        DetectionTest.execute(conn, "INSERT INTO dbutil_versioned.schema_version VALUES (?)", "3.1.0.0");
        DetectionTest.execute(conn, "CREATE DATABASE IF NOT EXISTS dbutil_plain");
        conn.close();
    }

    @Test
    public void isDBMSLiveOpensTmwb() throws Exception {
        assertTrue(MySQLDetection.isDBMSLive("3306"));
        assertTrue(MySQLDetection.isDBMSLive());

        // Uses a separate connection to "mysql", since tmwb is about to be dropped.
        Connection conn = MySQLDetection.createConnection("mysql");
        DetectionTest.execute(conn, "DROP DATABASE tmwb");
        try {
            assertFalse(MySQLDetection.isDBMSLive());
        } finally {
            // Recreating tmwb in finally keeps the other tests working even if the assertion
            // fails.
            DetectionTest.execute(conn, "CREATE DATABASE tmwb");
            conn.close();
        }
    }

    @Test
    public void createConnectionTakesTheGivenAccount() throws Exception {
        Connection conn = MySQLDetection.createConnection("tmwb");
        MySQLDetection.closeConnection(conn);
        assertTrue(conn.isClosed());

        MySQLDetection.createConnection("root", "", "3306", "tmwb").close();
        try {
            // A wrong password surfaces as a DBInstallException with a fixed message, not as an
            // SQLException.
            MySQLDetection.createConnection("root", "wrong", "3306", "tmwb");
            fail();
        } catch (DBInstallException e) {
            assertEquals("Can't create Java connection to MySQL", e.getMessage());
        }
    }

    @Test
    public void getDBMSVersionIsTheServerVersion() throws Exception {
        Connection conn = MySQLDetection.createConnection("tmwb");
        ResultSet result = conn.createStatement().executeQuery("SELECT version()");
        result.next();
        // The expected value is the server's own version() result, so the test works for any
        // server release.
        assertEquals(result.getString(1), MySQLDetection.getDBMSVersion(conn));
        conn.close();
    }

    @Test
    public void doesDatabaseExistThrowsForAMissingOne() throws Exception {
        Connection conn = MySQLDetection.createConnection("tmwb");
        assertTrue(MySQLDetection.doesDatabaseExist(conn, "dbutil_plain"));
        try {
            // A missing database throws instead of returning false.
            MySQLDetection.doesDatabaseExist(conn, "dbutil_missing");
            fail();
        } catch (DBInstallException e) {
            assertEquals("Error checking database existence", e.getMessage());
        } finally {
            conn.close();
        }
    }

    @Test
    public void getSchemaVersionReadsSchemaVersion() throws Exception {
        Connection conn = MySQLDetection.createConnection("tmwb");
        assertEquals("3.1.0.0", MySQLDetection.getSchemaVersion(conn, "dbutil_versioned"));
        assertEquals("1.0.0.0", MySQLDetection.getSchemaVersion(conn, "dbutil_plain"));
        conn.close();
    }

    @Test(timeout = 60000) // on failure main waits for a click on its dialog
    public void mainChecksTmwbQuietly() {
        // With tmwb present, main runs its checks without writing to stderr.
        assertEquals("", DetectionTest.stderrOf(() -> MySQLDetection.main(new String[0])));
    }
}
