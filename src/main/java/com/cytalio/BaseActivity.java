/*
 * Recharges and the status query share one path. The request XML carries the session credentials,
 * is wrapped in a SOAP envelope and is posted with AndroidNetworking. The JSON is then cut out of
 * the SOAP answer, and STCODE is read: 0 means success, and STMSG holds a message or the rows.
 * Each call shows the progress dialog before posting and closes it first in both the response and
 * the error handler. A screen that starts a recharge must implement RechargeCallback, because the
 * context is cast to it.
 */
package com.cytalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.allmodulelib.BasePage;
import com.allmodulelib.GlobalVariables;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.common.AppSettings;
import com.allmodulelib.data.OperatorDetail;
import com.allmodulelib.data.SessionDetails;
import com.allmodulelib.model.MemberItem;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.cytalio.callbacks.RechargeCallback;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base of the app's screens: the recharge calls, lists kept by the app, and the menu actions.
 */
public class BaseActivity extends BasePage {

    /**
     * The screens in this app have no drawer, so it stays null.
     */
    protected DrawerLayout drawerLayout;
    protected boolean rechargeTypeEnabled = true;
    /**
     * The operatorCode parameters of doRecharge and sendRecharge shadow this field, so the field
     * is not what they send.
     */
    protected String operatorCode = "";
    protected String confirmMessage = "";
    /**
     * Set by isValidPin when it returns false; it keeps the last message until another failure
     * replaces it.
     */
    protected String pinErrorMessage = "";
    /**
     * Copied from GlobalVariables when the activity is built, so later changes to the global do
     * not reach screens that already exist.
     */
    protected int socketTimeout = GlobalVariables.requestTimeout;

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The members below this user whose names contain the given text, as login keeps them in the
     * local database; null when there are none.
     */
    public ArrayList<MemberItem> getMemberList(Context context, String name) {
        DatabaseHelper db = new DatabaseHelper(context);
        ArrayList<MemberItem> members = new ArrayList<>();
        // The text is wrapped in %, so it matches anywhere in the name. It is bound as an
        // argument, but a % or _ typed in it still acts as a wildcard. Rows come sorted by name.
        try (Cursor c = db.query(DatabaseHelper.memberTable, new String[]{"MemberId", "MemberName"},
                "MemberName LIKE ?", new String[]{"%" + name + "%"}, "MemberName ASC")) {
            while (c.moveToNext()) {
                members.add(new MemberItem(c.getString(0), c.getString(1)));
            }
        } finally {
            db.close();
        }
        return members.isEmpty() ? null : members;
    }

    /**
     * The operators of a service from the app's operators.json, after a placeholder at position 0.
     * The type names the list's kind ("pr" for prepaid); the tag marks the log line of a failure.
     */
    public ArrayList<OperatorDetail> getOperatorList(Context context, String serviceId, String type, String tag) {
        ArrayList<OperatorDetail> operators = new ArrayList<>();
        // Position 0 is the prompt, with id "0" and an empty code, so a spinner's first item is
        // never a real operator.
        operators.add(new OperatorDetail("0", "", context.getString(R.string.select_operator), "", serviceId));
        try (InputStream in = context.getAssets().open("operators.json")) {
            // The whole asset is one JSON array of operator rows, read in full as UTF-8.
            JSONArray rows = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // Rows of other services are skipped. A row missing one of the five keys throws
                // and ends the loop, so only the rows read before it are kept.
                if (row.getString("SERID").equals(serviceId)) {
                    operators.add(new OperatorDetail(row.getString("OPRID"), row.getString("OPRCODE"),
                            row.getString("OPRNAME"), row.getString("PLANLINK"), serviceId));
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Cannot read the operator list", e);
        }
        // After any failure the list still holds the placeholder, so it is never empty.
        return operators;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Returns false at the first permission not granted; an empty array gives true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A PIN is four digits; otherwise pinErrorMessage tells what is wrong.
     */
    public boolean isValidPin(Context context, String pin) {
        if (pin.isEmpty()) {
            pinErrorMessage = "Please Enter PIN";
            return false;
        }
        // The whole string must be exactly four digits: "0123" passes, while "123" and "12a4"
        // fail.
        if (!pin.matches("[0-9]{4}")) {
            pinErrorMessage = "PIN must be 4 digits";
            return false;
        }
        return true;
    }

    public void doRecharge(Context context, String mobile, double amount, String rechargeType, String method, String operatorCode) {
        sendRecharge(context, "RCH", "", mobile, amount, rechargeType, method, operatorCode);
    }

    /**
     * A recharge that carries the session's recharge mode.
     */
    public void doRechargeByMode(Context context, String mobile, double amount, String rechargeType, String method, String operatorCode) {
        // It differs from doRecharge only in the type, RCHM, and an RMODE element placed just
        // before the closing tag.
        sendRecharge(context, "RCHM", "<RMODE>" + SessionDetails.getRechargeMode() + "</RMODE>", mobile, amount, rechargeType, method, operatorCode);
    }

    /**
     * Sends a recharge to the service method, shows its answer, then calls the screen's
     * RechargeCallback: resetForm on success, enableRechargeButton otherwise.
     */
    private void sendRecharge(final Context context, String type, String extra, String mobile, double amount,
                              String rechargeType, String method, String operatorCode) {
        // The cast throws ClassCastException unless the context implements RechargeCallback.
        final RechargeCallback callback = (RechargeCallback) context;
        if (!isInternetConnected(context)) {
            showMessage(context, context.getString(R.string.checkinternet), R.drawable.error);
            // -1 is passed for every failure that has no service status: no connection, an
            // unreadable answer or a network error.
            callback.enableRechargeButton(-1);
            return;
        }
        showProgressDialog(context);
        // Built here because it needs the recharge fields. The double amount is written in Java's
        // form, so 100 becomes 100.0.
        String xml = "<MRREQ><REQTYPE>" + type + "</REQTYPE><MOBILENO>" + SessionDetails.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
                + SessionDetails.getSmsPwd().trim() + "</SMSPWD><OPCODE>" + operatorCode + "</OPCODE><CUSTNO>" + mobile
                + "</CUSTNO><AMT>" + amount + "</AMT><RTYPE>" + rechargeType + "</RTYPE>" + extra + "</MRREQ>";
        // The method name is used both as the SOAP element and as the request's tag.
        post(context, "Service.asmx", xml, method, new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                // Closed before anything else, so a parse failure still removes the dialog.
                closeProgressDialog();
                try {
                    JSONObject mrresp = readResponse(response);
                    // Only STCODE 0 resets the form. Any other code, for example 1, shows STMSG as
                    // an error and is passed to the screen.
                    if (mrresp.getInt("STCODE") == 0) {
                        showMessage(context, mrresp.getString("STMSG"), R.drawable.success);
                        callback.resetForm();
                    } else {
                        showMessage(context, mrresp.getString("STMSG"), R.drawable.error);
                        callback.enableRechargeButton(mrresp.getInt("STCODE"));
                    }
                } catch (Exception e) {
                    // Reached on a non-numeric STCODE, a missing key or an answer with no braces.
                    showMessage(context, context.getString(R.string.error_occured), R.drawable.error);
                    callback.enableRechargeButton(-1);
                }
            }

            @Override
            public void onError(ANError anError) {
                closeProgressDialog();
                showMessage(context, context.getString(R.string.error_occured), R.drawable.error);
                callback.enableRechargeButton(-1);
            }
        });
    }

    /**
     * The member's recent recharges from the service, in a dialog.
     */
    public void showRechargeStatus(final Context context) {
        showProgressDialog(context);
        post(context, "Service.asmx", RequestBuilder.buildRequest("RCHSTS"), "GetRechargeStatus", new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                closeProgressDialog();
                try {
                    JSONObject mrresp = readResponse(response);
                    // A non-zero code means STMSG holds text, not rows.
                    if (mrresp.getInt("STCODE") != 0) {
                        showMessage(context, mrresp.getString("STMSG"), R.drawable.error);
                        return;
                    }
                    // STMSG may come as an array or as a single object; wrapping a lone object
                    // lets one loop read both.
                    JSONArray rows = mrresp.optJSONArray("STMSG");
                    if (rows == null) {
                        rows = new JSONArray().put(mrresp.getJSONObject("STMSG"));
                    }
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // Each row becomes one line: OPR X, CUSTNO 123, AMT 10 and STATUS Success
                        // give "X 123 Rs. 10 : Success".
                        text.append(row.getString("OPR")).append(" ").append(row.getString("CUSTNO")).append(" Rs. ")
                                .append(row.getString("AMT")).append(" : ").append(row.getString("STATUS")).append("\n");
                    }
                    new AlertDialog.Builder(context).setTitle(R.string.recharge_status).setMessage(text.toString().trim())
                            .setPositiveButton(android.R.string.ok, null).show();
                } catch (Exception e) {
                    showMessage(context, context.getString(R.string.error_occured), R.drawable.error);
                }
            }

            @Override
            public void onError(ANError anError) {
                closeProgressDialog();
                showMessage(context, context.getString(R.string.error_occured), R.drawable.error);
            }
        });
    }

    private static void post(Context context, String service, String xml, String method, StringRequestListener listener) {
        // The envelope is sent as the raw body with the SOAP 1.2 media type. Tagging with the
        // method lets requests be cancelled by method name.
        AndroidNetworking.post(AppSettings.getBaseUrl() + service)
                .setContentType("application/soap+xml")
                .addByteBody(buildSoapRequest(xml, method).getBytes())
                .setTag(method)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(listener);
    }

    /**
     * The MRRESP object of the JSON payload inside the SOAP answer.
     */
    private static JSONObject readResponse(String response) throws Exception {
        // Takes the text from the first { to the last }, so the XML around the JSON is dropped.
        // With no braces, indexOf gives -1 and substring throws, which the callers catch.
        return new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
    }

    /**
     * TimeoutError is checked before NoConnectionError. Anything else, including server errors,
     * gets the generic message.
     */
    public String getVolleyErrorMessage(Context context, String tag, VolleyError error) {
        Log.d(tag, "Volley error", error);
        if (error instanceof TimeoutError) {
            return "Request timed out";
        }
        if (error instanceof NoConnectionError) {
            return context.getString(R.string.checkinternet);
        }
        return context.getString(R.string.error_occured);
    }

    /**
     * The picked contact's number as its last 10 digits, or "" when it cannot be read.
     */
    public String getContactNumber(Intent data) {
        try (Cursor c = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                // Every non-digit is dropped, then the last 10 digits are kept: "+91 12345 67890"
                // gives 911234567890 and then 1234567890.
                String digits = c.getString(0).replaceAll("[^0-9]", "");
                return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
            }
        } catch (Exception e) {
            // A null Uri or any query failure is logged and ends in "".
            Log.e("BaseActivity", "Cannot read the contact", e);
        }
        return "";
    }

    /**
     * Clears what the last recharge left behind.
     */
    public void resetAfterRecharge(Context context) {
        hideKeyboard((Activity) context);
        operatorCode = "";
        confirmMessage = "";
    }

    /**
     * Forgets the session and closes the app's screens.
     */
    public void signOut(Context context) {
        // The session is cleared before the screens close, so nothing can read the old
        // credentials. finishAffinity closes this activity and those below it in the same task.
        SessionDetails.clear();
        ((Activity) context).finishAffinity();
    }
}
