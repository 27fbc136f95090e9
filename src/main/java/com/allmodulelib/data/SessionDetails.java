/*
 * Everything is static, so every screen reads the same copy, and it lasts as long as the process.
 * Each text field starts as an empty string and pinRequired as false, and clear restores exactly
 * that, so a getter returns null only after a setter was given null. RequestBuilder and the
 * recharge calls read the mobile number and SMS password from here on every request.
 */
package com.allmodulelib.data;

/**
 * The logged-in member's session. Login fills it through the setters.
 */
public class SessionDetails {

    private static String memberId = "";
    private static String mobileNo = "";
    private static String smsPwd = "";
    /**
     * Kept as text; the int level fields in GlobalVariables are separate, and this setter does not
     * change them.
     */
    private static String userLevel = "";
    private static String levelThreshold = "";
    private static boolean pinRequired;
    private static String rechargeMode = "";
    private static String statusCode = "";
    private static String statusMessage = "";

    public static String getMemberId() {
        return memberId;
    }

    public static void setMemberId(String value) {
        memberId = value;
    }

    public static String getMobileNo() {
        return mobileNo;
    }

    public static void setMobileNo(String value) {
        mobileNo = value;
    }

    public static String getSmsPwd() {
        return smsPwd;
    }

    public static void setSmsPwd(String value) {
        smsPwd = value;
    }

    public static String getUserLevel() {
        return userLevel;
    }

    public static void setUserLevel(String value) {
        userLevel = value;
    }

    public static String getLevelThreshold() {
        return levelThreshold;
    }

    public static void setLevelThreshold(String value) {
        levelThreshold = value;
    }

    public static boolean isPinRequired() {
        return pinRequired;
    }

    public static void setPinRequired(boolean value) {
        pinRequired = value;
    }

    public static String getRechargeMode() {
        return rechargeMode;
    }

    public static void setRechargeMode(String value) {
        rechargeMode = value;
    }

    public static String getStatusCode() {
        return statusCode;
    }

    public static void setStatusCode(String value) {
        statusCode = value;
    }

    public static String getStatusMessage() {
        return statusMessage;
    }

    public static void setStatusMessage(String value) {
        statusMessage = value;
    }

    /**
     * Forgets the logged-in member, as sign-out needs.
     */
    public static void clear() {
        // The chained assignment gives all eight text fields the same empty string. pinRequired is
        // a boolean, so it is reset on its own line.
        memberId = mobileNo = smsPwd = userLevel = levelThreshold = rechargeMode = statusCode = statusMessage = "";
        pinRequired = false;
    }
}
