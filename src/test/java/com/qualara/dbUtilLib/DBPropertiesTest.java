/*
 * Tests how DBProperties chooses the SQLite folder and URLs. The default directory sits under
 * ALLUSERSPROFILE and moves to a sibling folder when application.home contains "Subscription".
 * URLs end in ".db" exactly once. A data directory in the conf file under application.home wins
 * only if that folder exists. Every test depends on the application.home system property, so
 * clearHome resets it after each one.
 */
package com.qualara.dbUtilLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBPropertiesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearHome() {
        // Clearing after each test keeps a Subscription or temporary home set by one test from
        // changing the default directory that the next test sees.
        System.clearProperty("application.home");
    }

    @Test
    public void databaseDirectoryFollowsAllUsersProfileAndSubscription() {
        String plain = DBProperties.getDatabaseDirectory();
        assertTrue(plain.startsWith(System.getenv("ALLUSERSPROFILE") + File.separator));

        System.setProperty("application.home", tmp.getRoot() + "/Subscription");
        String subscription = DBProperties.getDatabaseDirectory();
        assertNotEquals(plain, subscription);
        // Only the parent folder changes: if the plain parent is named X, the subscription parent
        // is named "XSubscription".
        assertEquals(new File(plain).getParentFile().getName() + "Subscription",
                     new File(subscription).getParentFile().getName());
        assertEquals(new File(plain).getName(), new File(subscription).getName());
    }

    @Test
    public void getURLAddsTheDbEnding() {
        String dir = tmp.getRoot().getPath();
        DBProperties properties = new DBProperties(dir);
        assertEquals("jdbc:sqlite:" + dir + File.separator + "a.db", properties.getURL("a"));
        // A name that already ends in ".db" gets no second ending, so "a" and "a.db" map to the
        // same file.
        assertEquals("jdbc:sqlite:" + dir + File.separator + "a.db", properties.getURL("a.db"));
        assertEquals("jdbc:sqlite:" + dir + File.separator + "tmwb_19.db", properties.getURL());
    }

    @Test
    public void confFileOverridesOnlyWithAnExistingFolder() throws Exception {
        File home = tmp.newFolder("home");
        // DBProperties looks for the conf file at this path relative to application.home, so the
        // test builds the same folders.
        File conf = new File(home, "ext/lib/spss.TMWBClient/conf/ta_client_conf.properties");
        conf.getParentFile().mkdirs();
        System.setProperty("application.home", home.getPath());

        File dataDir = tmp.newFolder("data");
        writeDataDir(conf, dataDir.getPath());
        assertEquals(dataDir.getPath(), new DBProperties().readWorkingDirectoryFromPropertiesFile());

        writeDataDir(conf, tmp.getRoot() + "/missing");
        // The written folder does not exist, so the directory given to the constructor is returned
        // unchanged.
        assertEquals("earlier", new DBProperties("earlier").readWorkingDirectoryFromPropertiesFile());
    }

    private static void writeDataDir(File conf, String dir) throws Exception {
        Properties prop = new Properties();
        prop.setProperty("ta_client_data_dir", dir);
        // Closing the stream here flushes the file before DBProperties reads it.
        try (OutputStream out = new FileOutputStream(conf)) {
            prop.store(out, null);
        }
    }
}
