package com.qualara.dbUtilLib;

/**
 * Thrown by the database checks; the message says which check failed.
 */
public class DBInstallException extends Exception {

    public DBInstallException(String message) {
        super(message);
    }
}
