/*
 * Every helper is static and takes the Context it needs, so any class can call it, not only
 * subclasses. The one progress dialog sits in a static field shared by all screens: each show must
 * be matched by a close, and a second show replaces the first instead of stacking on it.
 */
package com.allmodulelib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.cytalio.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The screens' common base: messages, the progress dialog, connectivity, the SOAP envelope and
 * image helpers.
 */
public class BasePage extends AppCompatActivity {

    /**
     * At most one dialog at a time; null when none is shown.
     */
    private static ProgressDialog progressDialog;

    public static void showMessage(Context context, String message, int icon) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setIcon(icon)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showProgressDialog(Context context) {
        // Dismisses any earlier dialog first, so overlapping calls leave only the newest on
        // screen.
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        // It cannot be cancelled, so it stays until closeProgressDialog runs in a response or
        // error path.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the static field keeps no Context
        // alive.
        progressDialog = null;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Wraps the request XML in a SOAP 1.2 envelope that calls the given service method with it.
     */
    public static String buildSoapRequest(String xml, String method) {
        // The request XML travels as the text of one element, so its markup is escaped. & goes
        // first so the &lt; and &gt; made later are not escaped again, and <A>1</A> becomes
        // &lt;A&gt;1&lt;/A&gt;.
        String escaped = xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><" + method + " xmlns=\"http://tempuri.org/\"><"
                + GlobalVariables.requestParamKey + ">" + escaped + "</" + GlobalVariables.requestParamKey + "></" + method
                + "></soap12:Body></soap12:Envelope>";
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("BasePage", "Cannot read " + uri, e);
            return null;
        }
    }

    public static String encodeBitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside it.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
