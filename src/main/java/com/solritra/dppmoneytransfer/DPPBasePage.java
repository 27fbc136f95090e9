/*
 * Adds two static helpers that call the inherited showMessage, passing either an error icon or a
 * success icon from this module's drawables.
 */
package com.solritra.dppmoneytransfer;

import android.content.Context;

import com.allmodulelib.BasePage;

/**
 * The money-transfer screens' base: error and success messages.
 */
public class DPPBasePage extends BasePage {

    public static void showErrorMessage(Context context, String message) {
        showMessage(context, message, R.drawable.error);
    }

    public static void showSuccessMessage(Context context, String message) {
        showMessage(context, message, R.drawable.success);
    }
}
