/*
 * BaseActivity.post reads the base URL on every call, so setBaseUrl takes effect for every request
 * made after it.
 */
package com.allmodulelib.common;

import com.cytalio.R;

/**
 * App-wide settings. The base URL of the service is one setting; runs and tests point it at the
 * service stand-in.
 */
public class AppSettings {

    private static String baseUrl = "https://www.rechargeservice.example/mRechargeWSA/";

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Keep the trailing slash, because service names such as Service.asmx are appended directly.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getAppName() {
        return "Retailer";
    }

    public static int getAppIcon() {
        return R.drawable.ic_launcher;
    }
}
