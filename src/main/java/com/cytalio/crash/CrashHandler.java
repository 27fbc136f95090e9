/*
 * Chains crash reporting in front of whatever default handler existed before. The class does not
 * install itself; the caller must set it as the default handler.
 */
package com.cytalio.crash;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Installed by a screen (its context is not kept), it reports an uncaught exception to Crashlytics, then hands it on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        // Captured when the object is built, so the chain depends on which handler was the default
        // at that moment.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The exception is recorded first, so the report exists before the previous handler runs,
        // since that handler may end the process.
        Crashlytics.logException(throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
