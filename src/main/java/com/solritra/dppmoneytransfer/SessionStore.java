/*
 * Reads string values from a single private SharedPreferences file named by PREFERENCES. The key
 * constants name the entries that other code expects to find there.
 */
package com.solritra.dppmoneytransfer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The money-transfer session kept in SharedPreferences: the sender's mobile number and the
 * account verification charge.
 */
public class SessionStore {

    public static final String PREFERENCES = "DPPSession";
    public static final String MOBILE_NO = "MOBILE_NO";
    public static final String VERIFY_CHARGE = "VERIFY_CHARGE";

    private final SharedPreferences preferences;

    public SessionStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defaultValue) {
        // Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException
        // if the value stored under the key is not a string.
        return preferences.getString(key, defaultValue);
    }
}
