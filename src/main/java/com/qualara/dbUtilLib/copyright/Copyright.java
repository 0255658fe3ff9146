package com.qualara.dbUtilLib.copyright;

/**
 * The copyright text carried by each class of this library.
 */
public @interface Copyright {
    String value();
}
