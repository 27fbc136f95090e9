package com.cytalio;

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

import com.a.a.a.l;
import com.a.a.o;
import com.a.a.t;
import com.allmodulelib.AppController;
import com.allmodulelib.BasePage;
import com.allmodulelib.GlobalVariables;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.model.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Dialog that asks for the login OTP. Accept checks it with the server; reject only dismisses.
 */
public class OtpDialogFragment extends DialogFragment {


    EditText otpInput;
    Button acceptButton, rejectButton;
    String otpValue;
    BaseActivity activity;
    TextInputLayout otpInputLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.login_otp_layout, null, false);
        otpInput = mView.findViewById(R.id.otp);
        rejectButton = mView.findViewById(R.id.btnReject);
        acceptButton = mView.findViewById(R.id.btnAccept);
        otpInputLayout = mView.findViewById(R.id.otpInputLayout);
        activity = new BaseActivity();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has assigned the views they use.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                otpValue = otpInput.getText().toString();

                // An empty OTP shows an inline error and sends nothing; any non-empty text, spaces
                // included, is sent as is.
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
                getDialog().dismiss();
            }
        });
    }

    public void validateOtp(final String otpvalue) {
        BasePage.showProgressDialog(getActivity());

        try {
            l stringRequest = new l(1, "https://www.rechargeservice.example/mRechargeWSA/service.asmx/ValidateOTP",
                    new o.b_2<String>() {
                        @Override
                        public void a(String response) {
                            Log.d("Response", response);
                            // Uses the same "Send_Login" tag that the request is queued under
                            // below.
                            AppController.getInstance().getRequestQueue().a("Send_Login");
                            if (response != null && !response.isEmpty()) {

                                JSONObject jsonObject = null;

                                try {
                                    // The JSON payload is wrapped in the SOAP response
                                    jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    Log.d("jsonObject", "" + jsonObject);
                                    JSONObject jsonInnerObject = jsonObject.getJSONObject("MRRESP");
                                    // Message and code are stored in UserSession before the check,
                                    // so they stay there whatever the outcome and can be read by
                                    // later screens.
                                    UserSession.setStatusMessage(jsonInnerObject.getString("STMSG"));
                                    UserSession.setStatusCode(jsonInnerObject.getString("STCODE"));
                                    // The code is compared as the string "0", not as a number.
                                    if (UserSession.getStatusCode().equals("0")) {

                                        BasePage.closeProgressDialog();
                                        DatabaseHelper tempData = new DatabaseHelper(getActivity());

                                        // The mobile number is added to the local table only when
                                        // no row for it exists yet; an existing row is left
                                        // untouched.
                                        Cursor cu = tempData.getRows(DatabaseHelper.mobileNumberTable, "MobileNumber", UserSession.getMobileNumber());

                                        if (cu != null) {

                                            if (cu.getCount() <= 0) {

                                                tempData.insertRow(DatabaseHelper.mobileNumberTable, UserSession.getMobileNumber(), "0");
                                            }
                                        }

                                        assert cu != null;
                                        cu.close();
                                        Intent goTo = new Intent(getActivity(), HomePage.class);
                                        getActivity().startActivity(goTo);
                                    } else {
                                        BaseActivity.closeProgressDialog();
                                        BaseActivity.showMessage(getActivity(), UserSession.getStatusMessage(), R.drawable.error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    com.d.a.a_2.a(e);
                                    BaseActivity.closeProgressDialog();
                                    BaseActivity.showMessage(getActivity(), getActivity().getResources().getString(R.string.inconvinience), R.drawable.error);
                                }
                            }
                        }
                    }, new o.a_2() {
                @Override
                public void a(t error) {
                    com.d.a.a_2.a(error);
                    BaseActivity.closeProgressDialog();

                    BaseActivity.showMessage(getActivity(), getActivity().getResources().getString(R.string.error_occured), R.drawable.error);
                }
            }) {
                @Override
                protected Map<String, String> c() {

                    Map<String, String> mapParameters = new HashMap<>();

                    final String reqXML = RequestBuilder.buildValidateOtpRequest(otpvalue);

                    // The OTP is built into the request XML, which is sent as the only parameter
                    // under GlobalVariables.requestParamKey.
                    mapParameters.put(GlobalVariables.requestParamKey, reqXML);

                    return mapParameters;

                }
            };

            stringRequest.a(new com.a.a.e(GlobalVariables.requestTimeout, 1, 1.0F));
            // Queued under "Send_Login"; the response handler refers to the queue by that same
            // tag, so both must change together.
            AppController.getInstance().addToRequestQueue(stringRequest, "Send_Login");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
