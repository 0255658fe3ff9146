/*
 * Resolves the directory that holds the SQLite database files and builds JDBC URLs that point into
 * it. The constructors keep a directory passed in, or else build a default one from the
 * ALLUSERSPROFILE environment variable and fixed path segments, and derive a home directory from
 * the application.home system property. readWorkingDirectoryFromPropertiesFile may replace that
 * directory with ta_client_data_dir from a properties file under the home directory. getURL reads
 * the current directory, so a caller must run that method first for the file's value to reach the
 * URL.
 */
package com.qualara.dbUtilLib;

import com.qualara.dbUtilLib.copyright.Copyright;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Software\r\n\r\nNorthwind Software Products: Text Analytics\r\n\r\n(C) Copyright Northwind Software 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Software.\r\n\r\n")
public class DBProperties {
    

    public DBProperties() {
        init();
    }
    public DBProperties(String databaseDirectory) {
        this.databaseDirectory = databaseDirectory;
        init();
    } 
    

    /**
     * Fills only fields that are still null, so a directory handed to the constructor is kept.
     */
    private void init() {
        if (databaseDirectory == null) {
            databaseDirectory = getDatabaseDirectory();  
        }
        if (homeDirectory == null) {
            homeDirectory = System.getProperty("application.home");
            // A missing or empty application.home leaves homeDirectory without the suffix.
            if((homeDirectory != null) && (!homeDirectory.isEmpty())) {
                homeDirectory = homeDirectory+"/ext/lib/spss.TMWBClient";
            }
        }
    }

    public String readWorkingDirectoryFromPropertiesFile()  {
        // After the first call the cached directory is returned and the file is not read again.
        if(isDatabaseDirectoryInitilized) {
            return databaseDirectory;
        }
        if (homeDirectory == null) {
            homeDirectory = System.getProperty("application.home");
            if((homeDirectory != null) && (!homeDirectory.isEmpty())) {
                homeDirectory = homeDirectory+"/ext/lib/spss.TMWBClient";
            }
        }
         
        if( databaseDirectory == null ) {
            databaseDirectory = getDatabaseDirectory();
        }
        try{
            String fileSeparator = System.getProperty("file.separator");
            File f = new File( homeDirectory + fileSeparator + "conf" + 
                               fileSeparator + "ta_client_conf.properties"); 
            if(f.exists()){
                FileInputStream in = new FileInputStream(homeDirectory + fileSeparator + "conf" + 
                                                         fileSeparator + "ta_client_conf.properties");
                Properties prop = new Properties();  
                try {
                    prop.load(in);  
                } finally {
                    in.close();
                }
                String sDataDir = getProperty(prop,"ta_client_data_dir","");
                // An absent or empty ta_client_data_dir comes back from getProperty as "", so the
                // current directory is kept.
                if (sDataDir !=null && sDataDir.length()!=0){
                    File dir = new File(sDataDir);
                    // The configured path replaces the default only if it is an existing directory
                    // that is both readable and writable; otherwise the default stays with no
                    // message.
                    if (dir.exists() && dir.isDirectory() && dir.canRead() && dir.canWrite())
                        databaseDirectory = sDataDir;
                }
            }else{
                System.out.println("problem with property: 'ta_client_data_dir' in file: 'ta_client_conf.properties' does not exist");
            }
        }catch(Exception ex){
            System.out.println("problem with property: 'ta_client_data_dir' in file: 'ta_client_conf.properties'");
        }
        // The flag is set even when loading failed, so a failed read is never retried.
        isDatabaseDirectoryInitilized = true;
        return databaseDirectory;
    }


    /**
     * If application.home contains "Subscription", the subscription product segment is used; the
     * result is ALLUSERSPROFILE, COMPANY, COMPANY2, the product segment and PRODUCT_VERSION joined
     * by the file separator.
     */
    public static String getDatabaseDirectory() {
        String homeDirectory = System.getProperty("application.home");
        boolean bSubscription = homeDirectory != null &&
                                homeDirectory.indexOf("Subscription") != -1;
        
        String fileSeparator = System.getProperty("file.separator");
        return System.getenv("ALLUSERSPROFILE")+fileSeparator+COMPANY+fileSeparator+
               COMPANY2+fileSeparator+(bSubscription?PRODUCT_NAME_SUBSCRIPTION:PRODUCT_NAME)+fileSeparator+
               PRODUCT_VERSION;
    }

    

    /**
     * Treats an empty value the same as a missing key.
     */
    private String getProperty(Properties dbProps, String propertyName, String defaultValue) {
        String value = dbProps.getProperty(propertyName);
        if (value == null || value.length() == 0) {
            value = defaultValue;
        }
        return value;
    }
 

  
    public String getDriverName()             { return "org.sqlite.JDBC"; }

    /**
     * For example, "tmwb" gives "jdbc:sqlite:<dir>/tmwb.db", while "a.db" is used as is, with no
     * second extension.
     */
    public String getURL(String database)     { if(database.endsWith(".db")) {
                                                  return "jdbc:sqlite:" + databaseDirectory + File.separator + database;
                                                }else{
                                                  return "jdbc:sqlite:" + databaseDirectory + File.separator + database + ".db";
                                                }}

    /**
     * The default name "tmwb_19" becomes the file tmwb_19.db.
     */
    public String getURL()                    { return getURL("tmwb_19"); }

   

    private String databaseDirectory = null; 
    private String homeDirectory = null;
    private boolean isDatabaseDirectoryInitilized = false;
    private static String COMPANY = "IBM";
    private static String COMPANY2 = "SPSS";
    private static String PRODUCT_NAME = "TextAnalytics";
    private static String PRODUCT_NAME_SUBSCRIPTION = "TextAnalyticsSubscription";
    private static String PRODUCT_VERSION = "19.0";
    
}
