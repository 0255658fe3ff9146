package com.qualara.dbUtilLib;

/**
 * Connection settings for the MySQL server. The URL carries host, port, database, user and
 * password, since callers open it with DriverManager.getConnection(url) alone.
 */
public class MySQLDBProperties {

    public String getDriverName()             { return "com.mysql.cj.jdbc.Driver"; }

    public String getURL(String database)     { return "jdbc:mysql://" + host + ":" + port + "/" + database +
                                                       "?user=" + user + "&password=" + password; }

    public String getURL()                    { return getURL("tmwb"); }

    public void setUser(String user)          { this.user = user; }
    public void setPassword(String password)  { this.password = password; }
    public void setPort(String port)          { this.port = port; }

    private String host = "localhost";
    private String port = "3306";
    private String user = "root";
    private String password = "";
}
