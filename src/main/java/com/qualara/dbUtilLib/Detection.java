package com.qualara.dbUtilLib;

import com.qualara.dbUtilLib.copyright.Copyright;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Software\r\n\r\nNorthwind Software Products: Text Analytics\r\n\r\n(C) Copyright Northwind Software 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Software.\r\n\r\n")
public class Detection {
    private static final String ERR_BAD_PORT = "Can't connect to SQLite";
    private static final String ERR_BAD_SQLITE_DRIVER = "Can't find SQLite driver";
    private static final String ERR_BAD_SQLITE_CONNECTION = "Can't create Java connection to SQLite";
    private static final String ERR_CLOSING_CONNECTION = "Error closing Java connection to SQLite";
    private static final String ERR_MISSING_SQLITE_VERSION = "Error getting SQLite version";
    private static final String ERR_MISSING_SCHEMA_VERSION = "Error getting schema version in: ";
    private static final String ERR_LOOKING_SCHEMA_VERSION = "Error looking for schema version in: ";
    private static final String ERR_CHECKING_DATABASE = "Error checking database existence";

    /**
     * True when a connection to the default database opens and closes. Any SQLException, including
     * one wrapping a missing driver class, gives false.
     */
    public static boolean isDBMSLive(String sPort) throws DBInstallException {
        // the port is not used; liveness is checked by opening a connection
        try {
            Connection con = createConnection();
            con.close();
            return true;
        }  catch (SQLException e) {
            return false;
        } 
    }


    public static boolean isDBMSLive() throws DBInstallException {
        try {
            Connection con = createConnection();
            con.close();
            return true;
        }  catch (SQLException e) {
            return false;
        } 
    }

    /**
     * A missing driver is rethrown as SQLException carrying only its message, so callers catch a
     * single type.
     */
    private static Connection createConnection() 
        throws SQLException {
        // A fresh DBProperties uses the default directory. The ta_client_data_dir override is
        // applied only by readWorkingDirectoryFromPropertiesFile, which is not called here.
        DBProperties dbProperties = new DBProperties();
        try {
            Class.forName(dbProperties.getDriverName());
        } catch (ClassNotFoundException e) {
            throw new SQLException(e.getMessage());
        }
        String url = dbProperties.getURL();
        System.out.println("URL:"+url); 
        Connection con = DriverManager.getConnection(url);
        return con;
    }

    private static Connection createConnectionMSDE() 
        throws SQLException {
        DBProperties dbProperties = new DBProperties();
        try {
            Class.forName(dbProperties.getDriverName());
        } catch (ClassNotFoundException e) {
            throw new SQLException(e.getMessage());
        }
        String url = dbProperties.getURL();  
        Connection con = DriverManager.getConnection(url);
        return con;
    }

    /**
     * Names shorter than two characters fall back to the default database: "" or "x" give
     * tmwb_19.db, while "ab" gives ab.db. A null name throws NullPointerException, which is not
     * caught. SQL failures surface with a fixed message, and their cause is dropped.
     */
    public static Connection createConnection(String database) 
        throws DBInstallException {
        try {
                DBProperties dbProperties = new DBProperties();
                Class.forName(dbProperties.getDriverName());  
                String URL;
                if(database.length()>1){
                    URL = dbProperties.getURL(database); 
                }else{
                    URL =  dbProperties.getURL();
                }
                Connection con = DriverManager.getConnection(URL);
                return con;
            }  catch (SQLException e1) {
            throw new DBInstallException(ERR_BAD_SQLITE_CONNECTION);
        } catch (ClassNotFoundException e) {
            throw new DBInstallException(ERR_BAD_SQLITE_DRIVER);
        }
    }
    
    
    /**
     * Same as the overload above, but against workingDirectory. A null workingDirectory falls back
     * to the default directory.
     */
    public static Connection createConnection(String database, String workingDirectory) 
        throws DBInstallException {
        String URL = "";
        try {
                DBProperties dbProperties = new DBProperties(workingDirectory);
                Class.forName(dbProperties.getDriverName());  
                if(database.length()>1){
                    URL = dbProperties.getURL(database); 
                }else{
                    URL =  dbProperties.getURL();
                }
                Connection con = DriverManager.getConnection(URL);
                return con;
            }  catch (SQLException e1) {
            throw new DBInstallException(ERR_BAD_SQLITE_CONNECTION);
        } catch (ClassNotFoundException e) {
            throw new DBInstallException(ERR_BAD_SQLITE_DRIVER);
        }
    }


    public static Connection createConnectionMSDE(String database) 
        throws DBInstallException {
        try {
                DBProperties dbProperties = new DBProperties();
                Class.forName(dbProperties.getDriverName());  
                String URL;
                if(database.length()>1){
                    URL = dbProperties.getURL(database); 
                }else{
                    URL =  dbProperties.getURL();
                }
                Connection con = DriverManager.getConnection(URL);
                return con;
            }  catch (SQLException e1) {
            throw new DBInstallException(ERR_BAD_SQLITE_CONNECTION);
        } catch (ClassNotFoundException e) {
            throw new DBInstallException(ERR_BAD_SQLITE_DRIVER);
        }
    }

    /**
     * A null connection throws NullPointerException rather than DBInstallException.
     */
    public static void closeConnection(Connection conn)
        throws DBInstallException {
        try {
            conn.close();
        }  catch (SQLException e) {
            throw new DBInstallException(ERR_CLOSING_CONNECTION);
        } 
    }

    /**
     * Check to see if a database exists.
     * 
    */     public static boolean doesDatabaseExist(Connection conn, 
                                               String database) 
        throws DBInstallException {

        // Returns true whenever setCatalog succeeds. A failure is thrown as DBInstallException, so
        // false is never returned.
        try {
            Statement stmt = conn.createStatement();
            try {
                conn.setCatalog(database);
                return true;
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new DBInstallException(ERR_CHECKING_DATABASE);
        }
    }
    /**
     * Determine the version of the currently running SQLite server.
     * 
     */ 
    public static String getDBMSVersion(Connection conn) 
        throws DBInstallException {
        try {
            Statement stmt = conn.createStatement();
            try {
                ResultSet result = stmt.executeQuery("show variables like 'version'");
                try {
                    // The result of next() is not checked. With no row, getString throws, and the
                    // error maps to DBInstallException.
                    result.next();
                    return result.getString("Value");
                } finally {
                    result.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new DBInstallException(ERR_MISSING_SQLITE_VERSION);
        }
    }

    /**
     * Get the Text Miner database schema version.  If the
     * schema_version table is missing, then just assume that it has
     * the 1.0.0.0 version.
     * 
     * @param database -- the name of the database to look in
     * @return the textminer version
     */
    public static String getSchemaVersion(Connection conn, 
                                             String database) 
        throws DBInstallException {

        // check to see if the schema_version table exists
        try {
            
            Statement stmt = conn.createStatement();
            try {
                conn.setCatalog(database);

                if(!database.equalsIgnoreCase("tmwb"))
                    if (!doesTableExist(conn, "schema_version")) {
                 // if it doesn't, assume 1.0.0.0
                        return "1.0.0.0";
                    }
            } finally {
                stmt.close();
            }
            
        } catch (SQLException e) {
            throw new DBInstallException(ERR_LOOKING_SCHEMA_VERSION + database);       
        }

        // if the schema-version table exists, then look at it to get
        // the textminer version.
        try {
            Statement stmt = conn.createStatement();
            try {
                // the tmwb database keeps its version in a different table
                String sql;
                if(database.equalsIgnoreCase("tmwb"))
                    sql = "select version from tmb_version";
                else
                    sql = "select version from schema_version";
                
                ResultSet result = stmt.executeQuery(sql);
                try {
                    // Only the first row counts. An empty table throws with a " -- result.next"
                    // suffix.
                    if (result.next()) {
                        return result.getString("version");
                    } else {
                        throw new DBInstallException(ERR_MISSING_SCHEMA_VERSION + database + " -- result.next");
                    }
                } finally {
                    result.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new DBInstallException(ERR_MISSING_SCHEMA_VERSION + database + "-- execute error");
        }
    }
 /**
     * Does a given table exist?
     */
    private static boolean doesTableExist(Connection sqlConnection, 
                                          String table) 
        throws SQLException {
        
        ResultSet resultSet = null;

        DatabaseMetaData metaData = sqlConnection.getMetaData();
        
        String[] types = {"table"};

        
        try {
            // The table name is a JDBC pattern within the current catalog, so "_" matches any
            // single character. A null schema matches every schema.
            resultSet = metaData.getTables(sqlConnection.getCatalog(), null,
                                     table, types);

            if(resultSet.next()) {
                return true;
            }
            else {
                return false;
            }
           
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
           
        }
    }

  /**
        * Parse each part of a version string for the schema, the
        * client, and the server, stripping out extraneous non-numeric
        * characters.  See the comments for compareVersions() for
        * further details on the version string's format.  This
        * function returns an array of integers corresponding to the
        * version string's integral parts since the strings are upwardly-
        * compatible.
        * 
    */
    public static int[] getVersionParts(String versionString)
    {
        int[] intVersionParts = {0,0,0,0};
        String[] stringVersionParts = null;

        // break down the string at every non-digit character
        stringVersionParts = versionString.split("[^0-9]");

        // parse up to four numeric parts
        for (int index = 0; index < stringVersionParts.length && index < 4; index++ )
        {
            intVersionParts[index] = Integer.valueOf(stringVersionParts[index]);
        }

        return intVersionParts;
    }
    /**
        * Compare all the parts of the version, but note that this
        * method actually doesn't compare the version strings since
        * sometimes older schemas can be used with new clients and
        * servers. The version string format looks like this: <major
        * version>.<minor version>.<fix release>.<patch release>_<open
        * build time stamp>
        * 
        * @return 1 if the left version is greater, 0 if they're equal,
        *         and -1 if the left version is less.
    */
    
    public static int compareVersions(int[] left, int[] right)
 {
        // compare each part in turn, starting with the major version
        for (int index=0; index < 4; index++)
        {
            // Both arrays need at least four entries. Parts compare numerically, so {1,2,0,0} is
            // less than {1,10,0,0}.
            if (left[index] < right[index])
            {
                return -1;
            }
            else if (left[index] > right[index])
            {
                return 1;
            }
        }

        // all the parts are equal
        return 0;
    }
  /**
        * Compare the versions, but note that this method actually
        * doesn't compare the version strings since sometimes older
        * schemas can be used with new clients and servers.  The
        * version string format looks like this: <major version>.<minor
        * version>.<fix release>.<patch release>_<open build time
        * stamp>
        * 
        * @return 1 if the left version is greater, 0 if they're equal,
        *         and -1 if the left version is less.
    */
    public static int compareVersions(String left,
                                      String right)
    {
        int[] partsLeft = getVersionParts(left);
        int[] partsRight = getVersionParts(right);

        return compareVersions(partsLeft, partsRight);
    }
    /**
     * Command-line check of the tmwb database. A DBInstallException is shown in a dialog and on
     * stderr, while a failure on close is ignored.
     */
    public static void main(String[] args) {
        Connection conn = null;
        try {
            // test the connector
            isDBMSLive(null);
            // get a connection
            conn = createConnection("tmwb");
            // check the database
            getSchemaVersion(conn, "tmwb");
            conn.close();
        } catch (DBInstallException e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
            System.err.println(e.getMessage());
        }catch (SQLException e) {  
        }
    }
}
