/*
 * Plain public statics with no guard, so any class may overwrite them. The level fields start at 0
 * until something assigns them.
 */
package com.allmodulelib;

/**
 * Values shared by the screens. A lower level number is a higher level: 1 is the top of the
 * hierarchy and {@link #retailerLevel} its lowest.
 */
public class GlobalVariables {

    public static int userLevel = 0;
    public static int levelThreshold = 0;
    public static int retailerLevel = 4;
    /**
     * The form field, and the SOAP parameter, that carries the request XML.
     */
    public static String requestParamKey = "sRequest";
    /**
     * Request timeout in milliseconds.
     */
    public static int requestTimeout = 60000;
}
