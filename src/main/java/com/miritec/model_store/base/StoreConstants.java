/*
 * Holds static level settings: default, minimum and maximum are 1 and the limit is 2; none are
 * final.
 */
package com.miritec.model_store.base;

public class StoreConstants {

    public static int DEFAULT_LEVEL = 1;
    public static int MIN_LEVEL = 1;
    public static int MAX_LEVEL = 1;
    public static int LIMIT_LEVEL = 2;
}
