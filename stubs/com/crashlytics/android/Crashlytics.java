/*
 * Stand-in for Crashlytics (a crash-reporting service, not served here): it only logs.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        // Nothing is recorded for upload, unlike Crashlytics, which keeps the exception as a
        // non-fatal event.
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
