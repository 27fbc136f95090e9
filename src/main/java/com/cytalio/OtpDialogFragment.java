/*
 * Shows a dialog where the user types a one-time code, then checks the code with the server.
 * onCreateView inflates the layout and finds the views, and onActivityCreated attaches the button
 * listeners, so the views exist before any listener uses them. Accept refuses an empty code in
 * place; otherwise it calls validateOtp, which posts the code through the shared Volley queue
 * under the tag "Send_Login". On status "0" it stores the session mobile number locally if it is
 * not there yet and opens HomePage. No path dismisses the dialog except Reject.
 */
package com.cytalio;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.GlobalVariables;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.common.AppSettings;
import com.allmodulelib.data.SessionDetails;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtpDialogFragment extends DialogFragment {


    EditText otpInput;
    Button acceptButton, rejectButton;
    /**
     * Holds the last code read on Accept.
     */
    String otpValue;
    TextInputLayout otpInputLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.login_otp_layout, null, false);
        otpInput = mView.findViewById(R.id.otp);
        rejectButton = mView.findViewById(R.id.btnReject);
        acceptButton = mView.findViewById(R.id.btnAccept);
        otpInputLayout = mView.findViewById(R.id.otpInputLayout);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                otpValue = otpInput.getText().toString();

                // Only an empty box is refused. For example, " 1" has length 2 and is sent as
                // typed.
                if (otpValue.length() <= 0) {

                    otpInputLayout.setErrorEnabled(true);
                    otpInputLayout.setError("Enter OTP");
                    otpInput.requestFocus();

                } else {
                    validateOtp(otpValue);
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reject dismisses the dialog without sending any request.
                getDialog().dismiss();
            }
        });
    }

    public void validateOtp(final String otpvalue) {
        // The answer may come after the dialog is dismissed, when getActivity() is null.
        final Activity hostActivity = getActivity();
        // The progress dialog opened here is closed on every response and error path below.
        BasePage.showProgressDialog(hostActivity);

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppSettings.getBaseUrl() + "service.asmx/ValidateOTP",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            // Any other requests still queued under "Send_Login" are cancelled
                            // once a reply arrives. This request was added under that same tag.
                            AppController.getInstance().getRequestQueue().cancelAll("Send_Login");
                            if (response != null && !response.isEmpty()) {

                                JSONObject jsonObject = null;

                                try {
                                    // The JSON payload is wrapped in the SOAP response
                                    jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    Log.d("jsonObject", "" + jsonObject);
                                    JSONObject jsonInnerObject = jsonObject.getJSONObject("MRRESP");
                                    // Message and code are stored in SessionDetails before the check,
                                    // so they stay there whatever the outcome and can be read by
                                    // later screens.
                                    SessionDetails.setStatusMessage(jsonInnerObject.getString("STMSG"));
                                    SessionDetails.setStatusCode(jsonInnerObject.getString("STCODE"));
                                    // The code is compared as the string "0", not as a number.
                                    if (SessionDetails.getStatusCode().equals("0")) {

                                        BasePage.closeProgressDialog();
                                        DatabaseHelper databaseHelper = new DatabaseHelper(hostActivity);

                                        // Looks up rows in the mobile-number table whose
                                        // MobileNumber matches the session's number. A row with
                                        // "0" as its second value is inserted only when none
                                        // exist, so repeated logins add no duplicates.
                                        Cursor cu = databaseHelper.getRows(DatabaseHelper.mobileNumberTable, "MobileNumber", SessionDetails.getMobileNo());

                                        if (cu != null) {

                                            if (cu.getCount() <= 0) {

                                                databaseHelper.insertRow(DatabaseHelper.mobileNumberTable, SessionDetails.getMobileNo(), "0");
                                            }
                                        }

                                        assert cu != null;
                                        cu.close();
                                        Intent goTo = new Intent(hostActivity, HomePage.class);
                                        // HomePage is started from the host activity. Neither this
                                        // dialog nor that activity is finished here.
                                        hostActivity.startActivity(goTo);
                                    } else {
                                        BaseActivity.closeProgressDialog();
                                        BaseActivity.showMessage(hostActivity, SessionDetails.getStatusMessage(), R.drawable.error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BaseActivity.closeProgressDialog();
                                    BaseActivity.showMessage(hostActivity, hostActivity.getResources().getString(R.string.inconvinience), R.drawable.error);
                                }
                            } else {
                                BaseActivity.closeProgressDialog();
                                BaseActivity.showMessage(hostActivity, hostActivity.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures and timeouts arrive here. They are reported to Crashlytics
                    // before the generic message is shown.
                    Crashlytics.logException(error);
                    BaseActivity.closeProgressDialog();

                    BaseActivity.showMessage(hostActivity, hostActivity.getResources().getString(R.string.error_occured), R.drawable.error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Volley sends these entries as form fields of the POST body. The whole
                    // request XML goes in one field, named by GlobalVariables.requestParamKey.
                    Map<String, String> mapParameters = new HashMap<>();

                    final String reqXML = RequestBuilder.buildValidateOtpRequest(otpvalue);

                    mapParameters.put(GlobalVariables.requestParamKey, reqXML);

                    return mapParameters;

                }
            };

            // The timeout comes from GlobalVariables.requestTimeout, with one retry and the
            // default backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(GlobalVariables.requestTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(stringRequest, "Send_Login");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
