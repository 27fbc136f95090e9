/*
 * Adds a money-transfer beneficiary. The bank picker is filled from the local bank table, or from
 * a SOAP bank-list call that also rewrites that table; picking a bank sets the selected id and
 * IFSC, and decides whether account verification is offered. Verify sends the account details and
 * puts the name the server returns into the form. Submit sends the add request, then either opens
 * a bottom OTP dialog, whose submit and resend actions reuse the stored reference, or takes the
 * beneficiary list straight from the response. Every call shows a progress dialog, posts to
 * DMRService.asmx, cuts the JSON out of the reply and treats MRRESP.STCODE 0 as success.
 */
package com.solritra.dppmoneytransfer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.OkHttpClient;

import cn.refactor.kmpautotextview.KMPAutoComplTextView;

import com.allmodulelib.BasePage;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.HelperLib.DbConstants;
import com.allmodulelib.common.AppSettings;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.solritra.dppmoneytransfer.model.BankInfo;
import com.solritra.dppmoneytransfer.model.Beneficiary;
import com.allmodulelib.HelperLib.DatabaseHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every handler in this screen runs off the fields below, so they hold the whole state of one
 * add-beneficiary attempt between network callbacks.
 */
public class DPPAddRecipient extends DPPBasePage {

    /**
     * Stays 0 until a bank is picked from the popup. Verify and submit both refuse to send while
     * it is 0, even if the bank field holds typed text.
     */
    private int selectedBankId;
    /**
     * Holds free text as well as picked names, which is why the handlers check both its text and
     * selectedBankId.
     */
    private KMPAutoComplTextView bankInput;
    private EditText ifscInput;
    private EditText accountNoInput;
    private EditText recipientNameInput;
    private EditText mobileInput;
    private EditText otpInput;
    private TextView resendOtpText;
    private TextView verifyChargeText;
    private TextView updateBankText;
    private Button verifyButton;
    private Button submitButton;
    /**
     * Supplies the verify charge label and the MOBILE_NO value that every request sends as the
     * customer number.
     */
    SessionStore sessionStore;
    /**
     * Replaced by the list that comes back from a completed add. onBackPressed hands it to the
     * caller only when it is non-empty.
     */
    private ArrayList<Beneficiary> beneficiaries;
    /**
     * Kept in step with banks: names are added in the same loop and cleared together, so the
     * autocomplete entries and the BankInfo objects always come from the same source.
     */
    private ArrayList<String> bankNames;
    private ArrayList<BankInfo> banks;
    /**
     * Null until the first add response that asks for an OTP. A new dialog is built around
     * otpDialogView each time.
     */
    private BottomDialog otpDialog;
    /**
     * Inflated once in onCreate with its button handlers attached, then shown inside each new
     * otpDialog.
     */
    private View otpDialogView;
    /**
     * Set from RNO when the add call asks for an OTP, or to "0" when it does not. Both the OTP
     * submit and the resend send it back.
     */
    private String otpReference;
    private String tag = DPPAddRecipient.class.getSimpleName();

    /**
     * Fetches the bank list and replaces both the in-memory lists and the local bank table. When
     * there is no connection it returns silently.
     */
    private void loadBankList() {
        final DatabaseHelper db = new DatabaseHelper(this);
        if (BasePage.isInternetConnected(DPPAddRecipient.this)) {
            BasePage.showProgressDialog(DPPAddRecipient.this);
            // The op code is wrapped in a SOAP envelope naming the DPP_GetBankList action, and the
            // same pattern is used for every call in this screen.
            String apiRequest = RequestBuilder.buildRequest("NGBL");
            String soapRequest = BasePage.buildSoapRequest(apiRequest, "DPP_GetBankList");

            // The SOAP text goes as the raw byte body with content type application/soap+xml; the
            // tag names the request after its action.
            AndroidNetworking.post(AppSettings.getBaseUrl() + "DMRService.asmx").setContentType("application/soap+xml").addByteBody(soapRequest.getBytes()).setTag("DPP_GetBankList").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError anError) {
                    // A non-zero code means the server answered, so the code and body are logged
                    // only then; the detail is logged in every case.
                    if (anError.getErrorCode() != 0) {
                        Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                        Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                    }
                    Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                    BasePage.closeProgressDialog();
                    showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {
                    // An empty reply skips parsing and shows the common error.
                    if (!response.isEmpty()) {
                        try {
                            BasePage.closeProgressDialog();
                            // Keeps the text from the first '{' through the last '}' to drop the
                            // SOAP wrapper. For example, <r>{"MRRESP":{"STCODE":0}}</r> becomes
                            // {"MRRESP":{"STCODE":0}}. With no braces, substring gets -1 as its
                            // start, throws, and the catch shows the common error.
                            response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject jo = new JSONObject(response);
                            Log.d(tag, jo + "");
                            JSONObject msg = jo.getJSONObject("MRRESP");
                            // 0 is success. Any other code means STMSG holds an error text, which
                            // is shown as it is.
                            int result = msg.getInt("STCODE");

                            if (result == 0) {
                                // Both lists are cleared first, so a refresh replaces entries
                                // instead of appending duplicates.
                                banks.clear();
                                bankNames.clear();
                                // STMSG is an array when several banks come back and a single
                                // object when only one does. Both branches build identical
                                // BankInfo entries. Any other type leaves the lists empty.
                                Object json = msg.get("STMSG");
                                if (json instanceof JSONArray) {
                                    JSONArray jsonArray = msg.getJSONArray("STMSG");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        BankInfo bankInfo = new BankInfo();
                                        bankInfo.setBankId(jsonObject.getInt("BANKID"));
                                        bankInfo.setBankName(jsonObject.getString("BANKNAME"));
                                        bankInfo.setIfsc(jsonObject.getString("MASTERIFSC"));
                                        bankInfo.setAccountVerify(jsonObject.getInt("ACCVERIFY"));
                                        banks.add(bankInfo);
                                        bankNames.add(jsonObject.getString("BANKNAME"));
                                    }
                                } else if (json instanceof JSONObject) {
                                    JSONObject jsonObject = msg.getJSONObject("STMSG");
                                    BankInfo bankInfo = new BankInfo();
                                    bankInfo.setBankId(jsonObject.getInt("BANKID"));
                                    bankInfo.setBankName(jsonObject.getString("BANKNAME"));
                                    bankInfo.setIfsc(jsonObject.getString("MASTERIFSC"));
                                    bankInfo.setAccountVerify(jsonObject.getInt("ACCVERIFY"));
                                    banks.add(bankInfo);
                                    bankNames.add(jsonObject.getString("BANKNAME"));
                                }

                                // The table is cleared and rewritten even when the new list is
                                // empty, so the next onCreate reads exactly this result or fetches
                                // again.
                                db.clearTable(DbConstants.BANK_TABLE);
                                db.insertBanks(DbConstants.BANK_TABLE, banks);
                                // The autocomplete shows only names, while banks keeps id, IFSC
                                // and verify flag for lookup by name when one is picked.
                                bankInput.setDatas(bankNames);
                            } else {
                                showErrorMessage(DPPAddRecipient.this, msg.getString("STMSG"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                        } finally {
                            db.close();
                        }
                    } else {
                        BasePage.closeProgressDialog();
                        showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The list is non-empty only after an add completes, so RESULT_OK with the Beneficiary
        // extra is returned only then. Otherwise the caller sees RESULT_CANCELED.
        if (beneficiaries.size() > 0) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Beneficiary", beneficiaries);
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before anything touches them, because the cache load and the
        // handlers below write into these fields.
        setContentView(R.layout.dpp_addrecepients);

        bankInput = findViewById(R.id.autoCompleteBank);
        bankInput.requestFocus();

        accountNoInput = findViewById(R.id.acno);
        ifscInput = findViewById(R.id.ifsc);
        recipientNameInput = findViewById(R.id.rec_name);
        mobileInput = findViewById(R.id.rec_mobno);
        verifyButton = findViewById(R.id.btnVerify);
        submitButton = findViewById(R.id.btnSubmit);
        verifyChargeText = findViewById(R.id.txt_verifycharge);
        updateBankText = findViewById(R.id.updateBank);

        // Lists are created before the bank table is read, since both the cache loop and
        // loadBankList add to them.
        banks = new ArrayList<>();
        beneficiaries = new ArrayList<>();
        bankNames = new ArrayList<>();
        sessionStore = new SessionStore(DPPAddRecipient.this);
        // The label shows whatever VERIFY_CHARGE holds in the session, or an empty amount when it
        // is unset.
        verifyChargeText.setText("A/c Verify Charge Rs. " + sessionStore.getValue(SessionStore.VERIFY_CHARGE, ""));

        DatabaseHelper db = new DatabaseHelper(this);
        // The recipient mobile field starts with the session's MOBILE_NO, the same number each
        // request sends as the customer.
        mobileInput.setText(sessionStore.getValue(SessionStore.MOBILE_NO, ""));

        try {
            Cursor c;
            // Cached rows map onto the same BankInfo fields as the network load, with the
            // IFSCStatus column going into the IFSC value shown on selection.
            String[] cols = new String[]{"BankID", "BankName", "IFSCStatus", "ACC_VER"};
            // Ordered by BankID ascending, so the name list has a stable order between launches.
            c = db.query(DbConstants.BANK_TABLE, cols, null, null, "BankID ASC");
            // A non-empty cache fills the picker at once. An empty or null cursor triggers
            // loadBankList, which fills it later when the response arrives.
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        BankInfo bankInfo = new BankInfo();
                        bankInfo.setBankId(c.getInt(c.getColumnIndex("BankID")));
                        bankInfo.setBankName(c.getString(c.getColumnIndex("BankName")));
                        bankInfo.setIfsc(c.getString(c.getColumnIndex("IFSCStatus")));
                        bankInfo.setAccountVerify(c.getInt(c.getColumnIndex("ACC_VER")));
                        banks.add(bankInfo);
                        bankNames.add(c.getString(c.getColumnIndex("BankName")));
                    } while (c.moveToNext());
                }
                bankInput.setDatas(bankNames);
            } else {
                loadBankList();
            }
            assert c != null;
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        // Finds the picked bank by exact name. If two entries share a name, each match overwrites
        // the last, so the last one wins.
        bankInput.setOnPopupItemClickListener(new KMPAutoComplTextView.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(CharSequence selected, int pos) {
                if (banks.size() > 0) {
                    for (int i = 0; i < banks.size(); i++) {
                        if (banks.get(i).getBankName().equals(selected)) {
                            selectedBankId = banks.get(i).getBankId();
                            ifscInput.setText(banks.get(i).getIfsc());
                            // An ACCVERIFY of 0 disables verification for that bank. Any other
                            // value enables it, and the choice is redone on every pick.
                            if (banks.get(i).getAccountVerify() == 0) {
                                verifyButton.setEnabled(false);
                            } else {
                                verifyButton.setEnabled(true);
                            }
                        }
                    }
                }
            }
        });

    // Builds the OTP view and its handlers once. The dialog that shows it is only created when an
    // add response asks for an OTP.
    try {
        LayoutInflater inflater = (LayoutInflater) DPPAddRecipient.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        otpDialogView = inflater.inflate(R.layout.dpp_otp_custom_layout, null);
        Button btn_cancel, btn_submit;
        btn_cancel = otpDialogView.findViewById(R.id.bottomDialog_cancel);
        btn_submit = otpDialogView.findViewById(R.id.bottomDialog_submit);
        otpInput = otpDialogView.findViewById(R.id.benOTP);
        resendOtpText = otpDialogView.findViewById(R.id.resendOTPTxt);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OTP field is cleared so the next dialog opens empty. The cancel button only
                // exists inside a shown otpDialog, so that dialog is set here.
                otpInput.setText("");
                otpDialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String otp = otpInput.getText().toString();
                // A blank OTP is rejected before any request is made.
                if (otp.isEmpty() || otp.equals("")) {
                    showErrorMessage(DPPAddRecipient.this, "Kindly Enter OTP");
                } else {
                    BasePage.showProgressDialog(DPPAddRecipient.this);
                    // Sends the session mobile, the reference stored from the add response and the
                    // OTP typed in.
                    String apiRequest = RequestBuilder.buildOtpRequest("NSABOTP", sessionStore.getValue(SessionStore.MOBILE_NO, ""), otpReference, otp);
                    String soapRequest = BasePage.buildSoapRequest(apiRequest, "DPP_SubmitABOTP");

                    AndroidNetworking.post(AppSettings.getBaseUrl() + "DMRService.asmx").setContentType("application/soap+xml").addByteBody(soapRequest.getBytes()).setTag("DPP_SubmitABOTP").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            if (anError.getErrorCode() != 0) {
                                Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                                Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                            }
                            Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                            BasePage.closeProgressDialog();
                            showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(tag, response);
                            if (!response.isEmpty()) {
                                try {
                                    BasePage.closeProgressDialog();
                                    response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    JSONObject jo = new JSONObject(response);
                                    Log.d(tag, jo + "");
                                    JSONObject msg = jo.getJSONObject("MRRESP");
                                    int result = msg.getInt("STCODE");

                                    // On success STMSG carries the beneficiary list, as an array
                                    // or a single object, and replaces beneficiaries entirely.
                                    if (result == 0) {
                                        beneficiaries.clear();
                                        Object json = msg.get("STMSG");
                                        if (json instanceof JSONArray) {
                                            JSONArray jsonArray = msg.getJSONArray("STMSG");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                Beneficiary beneficiary = new Beneficiary();
                                                beneficiary.setRecipientNo(jsonObject.getString("RNO"));
                                                beneficiary.setRecipientId(jsonObject.getString("RID"));
                                                beneficiary.setRecipientName(jsonObject.getString("RNM"));
                                                beneficiary.setRecipientMobile(jsonObject.getString("RMNO"));
                                                beneficiary.setBankName(jsonObject.getString("RBNM"));
                                                beneficiary.setIfsc(jsonObject.getString("RIFSC"));
                                                beneficiary.setAccountNo(jsonObject.getString("RACNO"));
                                                beneficiary.setStatus(jsonObject.getInt("ASTATUS"));
                                                beneficiaries.add(beneficiary);
                                            }
                                        } else if (json instanceof JSONObject) {
                                            JSONObject jsonObject = msg.getJSONObject("STMSG");
                                            Beneficiary beneficiary = new Beneficiary();
                                            beneficiary.setRecipientNo(jsonObject.getString("RNO"));
                                            beneficiary.setRecipientId(jsonObject.getString("RID"));
                                            beneficiary.setRecipientName(jsonObject.getString("RNM"));
                                            beneficiary.setRecipientMobile(jsonObject.getString("RMNO"));
                                            beneficiary.setBankName(jsonObject.getString("RBNM"));
                                            beneficiary.setIfsc(jsonObject.getString("RIFSC"));
                                            beneficiary.setAccountNo(jsonObject.getString("RACNO"));
                                            beneficiary.setStatus(jsonObject.getInt("ASTATUS"));
                                            beneficiaries.add(beneficiary);
                                        }
                                        // Clears the form and the OTP, closes the OTP dialog and
                                        // shows a non-cancelable success dialog. Its OK button
                                        // returns RESULT_OK without the beneficiary extra and
                                        // closes the screen.
                                        bankInput.setText("");
                                        accountNoInput.setText("");
                                        ifscInput.setText("");
                                        mobileInput.setText("");
                                        recipientNameInput.setText("");
                                        otpInput.setText("");
                                        otpDialog.dismiss();
                                        new AwesomeSuccessDialog(DPPAddRecipient.this)
                                                .setTitle(AppSettings.getAppName())
                                                .setMessage("Beneficiary added successfully").setColoredCircle(R.color.dialogSuccessBackgroundColor).setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                                                .setCancelable(false).setPositiveButtonText(getString(R.string.dialog_ok_button)).setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor).setPositiveButtonTextColor(R.color.white).setPositiveButtonClick(new Closure() {
                                            @Override
                                            public void exec() {
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }).show();
                                    } else {
                                        // A wrong OTP keeps the dialog open with its text, so the
                                        // user can retry or resend.
                                        showErrorMessage(DPPAddRecipient.this, msg.getString("STMSG"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                                }
                            } else {
                                BasePage.closeProgressDialog();
                                showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                            }
                        }
                    });

                }
            }
        });

        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BasePage.showProgressDialog(DPPAddRecipient.this);
                // Resend reuses the same reference and sends an empty OTP.
                String apiRequest = RequestBuilder.buildOtpRequest("NROTP", sessionStore.getValue(SessionStore.MOBILE_NO, ""), otpReference, "");
                String soapRequest = BasePage.buildSoapRequest(apiRequest, "DPP_ResendROTP");

                AndroidNetworking.post(AppSettings.getBaseUrl() + "DMRService.asmx").setContentType("application/soap+xml").addByteBody(soapRequest.getBytes()).setTag("DPP_ResendROTP").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        if (anError.getErrorCode() != 0) {
                            Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                            Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                        }
                        Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                        BasePage.closeProgressDialog();
                        showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(tag, response);
                        if (!response.isEmpty()) {
                            try {
                                BasePage.closeProgressDialog();
                                response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                JSONObject jo = new JSONObject(response);
                                Log.d(tag, jo + "");
                                JSONObject msg = jo.getJSONObject("MRRESP");
                                int result = msg.getInt("STCODE");
                                if (result == 0) {
                                    // After one successful resend the link is disabled, and
                                    // nothing in this class enables it again.
                                    resendOtpText.setEnabled(false);
                                }
                                // The server message is shown as a toast whatever the status code,
                                // so failures are reported here too.
                                Toast.makeText(DPPAddRecipient.this, msg.getString("STMSG"), Toast.LENGTH_LONG).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                            }
                        } else {
                            BasePage.closeProgressDialog();
                            showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                        }
                    }
                });
            }
        });
    } catch (Exception e) {
        e.printStackTrace();
        // If building the OTP view fails, the rest of onCreate still attaches the other handlers.
        showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
    }

        updateBankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user force a fresh bank list, which also rewrites the cached table.
                loadBankList();
            }
        });

        // Verify needs bank text, a picked bank id, an account number and an IFSC, in that order.
        // The recipient name may be blank and is sent as it is.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountNo = accountNoInput.getText().toString();
                String ifsc = ifscInput.getText().toString();
                String recipientName = recipientNameInput.getText().toString();
                if (bankInput.getText().toString().isEmpty()) {
                    showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankInput.requestFocus();
                    return;
                }

                if (selectedBankId == 0) {
                    showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankInput.requestFocus();
                    return;
                }

                if (accountNo.length() <= 0) {
                    showErrorMessage(DPPAddRecipient.this, "Please Enter Account No");
                    accountNoInput.requestFocus();
                    return;
                }

                if (ifsc.length() <= 0) {
                    showErrorMessage(DPPAddRecipient.this, "Please Enter IFSC Code");
                    ifscInput.requestFocus();
                    return;
                }

                try {
                    if (BasePage.isInternetConnected(DPPAddRecipient.this)) {
                        BasePage.showProgressDialog(DPPAddRecipient.this);
                        String apiRequest = RequestBuilder.buildVerifyRequest("NVB", sessionStore.getValue(SessionStore.MOBILE_NO, ""), recipientName, selectedBankId, accountNo, ifsc);
                        String soapRequest = BasePage.buildSoapRequest(apiRequest, "DPP_VerifyBeneficiary");

                        // This call alone gets its own client with three-minute connect, read and
                        // write timeouts. The other calls use the library's default client.
                        OkHttpClient client = new OkHttpClient().newBuilder()
                                .connectTimeout(3, TimeUnit.MINUTES)
                                .readTimeout(3, TimeUnit.MINUTES)
                                .writeTimeout(3, TimeUnit.MINUTES)
                                .build();

                        AndroidNetworking.post(AppSettings.getBaseUrl() + "DMRService.asmx").setContentType("application/soap+xml").addByteBody(soapRequest.getBytes()).setTag("DPP_VerifyBeneficiary").setOkHttpClient(client).setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                                    Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                                }
                                Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                                BasePage.closeProgressDialog();
                                showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(tag, response);
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.closeProgressDialog();
                                        response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jo = new JSONObject(response);
                                        Log.d(tag, jo + "");
                                        JSONObject msg = jo.getJSONObject("MRRESP");
                                        int result = msg.getInt("STCODE");
                                        if (result == 0) {
                                            showSuccessMessage(DPPAddRecipient.this, msg.getString("STMSG"));
                                            // On success the name the server returns replaces the
                                            // typed one, which also satisfies submit's non-empty
                                            // name check.
                                            recipientNameInput.setText(msg.getString("RNM"));
                                        } else {
                                            showErrorMessage(DPPAddRecipient.this, msg.getString("STMSG"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.closeProgressDialog();
                                        showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                                    }
                                } else {
                                    BasePage.closeProgressDialog();
                                    showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Submit checks, in order: bank text, picked bank id, account number, recipient name, a
        // mobile of exactly 10 characters, then IFSC. The mobile check counts characters only, so
        // "98765" (5) fails while any 10 characters pass.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountNo = accountNoInput.getText().toString();
                String ifsc = ifscInput.getText().toString();
                String recipientName = recipientNameInput.getText().toString();
                String recipientNumber = mobileInput.getText().toString();
                if (bankInput.getText().toString().isEmpty()) {
                    showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankInput.requestFocus();
                    return;
                }

                if (selectedBankId == 0) {
                    showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankInput.requestFocus();
                    return;
                }

                if (accountNo.length() <= 0) {
                    showErrorMessage(DPPAddRecipient.this, "Please Enter Account No");
                    accountNoInput.requestFocus();
                    return;
                }

                if (recipientName.length() <= 0) {
                    showErrorMessage(DPPAddRecipient.this, "Please Enter Recepient Name");
                    recipientNameInput.requestFocus();
                    return;
                }

                if (recipientNumber.length() != 10) {
                    showErrorMessage(DPPAddRecipient.this, "Please Enter Recepient Mobile No");
                    mobileInput.requestFocus();
                    return;
                }

                if (ifsc.length() <= 0) {
                    showErrorMessage(DPPAddRecipient.this, "Please Enter IFSC Code");
                    ifscInput.requestFocus();
                    return;
                }

                try {
                    if (BasePage.isInternetConnected(DPPAddRecipient.this)) {
                        BasePage.showProgressDialog(DPPAddRecipient.this);
                        // Sends the session mobile as the customer, plus the recipient details and
                        // the bank id picked from the popup.
                        String apiRequest = RequestBuilder.buildAddBeneficiaryRequest("NAB", sessionStore.getValue(SessionStore.MOBILE_NO, ""), recipientName, recipientNumber, accountNo, ifsc, selectedBankId);
                        String soapRequest = BasePage.buildSoapRequest(apiRequest, "DPP_AddBeneficiary");

                        AndroidNetworking.post(AppSettings.getBaseUrl() + "DMRService.asmx").setContentType("application/soap+xml").addByteBody(soapRequest.getBytes()).setTag("DPP_AddBeneficiary").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                                    Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                                }
                                Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                                BasePage.closeProgressDialog();
                                showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                            }

                            @Override
                            public void onResponse(String response) {
                                // The response may carry the OTP, so it is not written to the log
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.closeProgressDialog();
                                        response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jo = new JSONObject(response);
                                        JSONObject msg = jo.getJSONObject("MRRESP");
                                        int result = msg.getInt("STCODE");

                                        if (result == 0) {
                                            // OTPREQ 1 means the add waits for an OTP. Any other
                                            // value is treated as a completed add carrying the
                                            // beneficiary list.
                                            int isOtpRequired = msg.getInt("OTPREQ");
                                            if (isOtpRequired == 1) {
                                                // RNO is kept as the reference that both the OTP
                                                // submit and the resend handlers send back.
                                                otpReference = msg.getString("RNO");
                                                otpInput.setText("");
                                                // Built non-cancelable, so only the cancel button or
                                                // a successful OTP submit closes it.
                                                otpDialog = new BottomDialog.Builder(DPPAddRecipient.this).setTitle("Add Beneficiary OTP").setIcon(AppSettings.getAppIcon()).setCancelable(false).setCustomView(otpDialogView).build();
                                                otpDialog.show();
                                            } else {
                                                // "0" marks that no OTP step is pending for this
                                                // add.
                                                otpReference = "0";
                                                beneficiaries.clear();
                                                Object json = msg.get("STMSG");
                                                if (json instanceof JSONArray) {
                                                    JSONArray jsonArray = msg.getJSONArray("STMSG");
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                        Beneficiary beneficiary = new Beneficiary();
                                                        beneficiary.setRecipientNo(jsonObject.getString("RNO"));
                                                        beneficiary.setRecipientId(jsonObject.getString("RID"));
                                                        beneficiary.setRecipientName(jsonObject.getString("RNM"));
                                                        beneficiary.setRecipientMobile(jsonObject.getString("RMNO"));
                                                        beneficiary.setBankName(jsonObject.getString("RBNM"));
                                                        beneficiary.setIfsc(jsonObject.getString("RIFSC"));
                                                        beneficiary.setAccountNo(jsonObject.getString("RACNO"));
                                                        beneficiary.setStatus(jsonObject.getInt("ASTATUS"));
                                                        beneficiaries.add(beneficiary);
                                                    }
                                                } else if (json instanceof JSONObject) {
                                                    JSONObject jsonObject = msg.getJSONObject("STMSG");
                                                    Beneficiary beneficiary = new Beneficiary();
                                                    beneficiary.setRecipientNo(jsonObject.getString("RNO"));
                                                    beneficiary.setRecipientId(jsonObject.getString("RID"));
                                                    beneficiary.setRecipientName(jsonObject.getString("RNM"));
                                                    beneficiary.setRecipientMobile(jsonObject.getString("RMNO"));
                                                    beneficiary.setBankName(jsonObject.getString("RBNM"));
                                                    beneficiary.setIfsc(jsonObject.getString("RIFSC"));
                                                    beneficiary.setAccountNo(jsonObject.getString("RACNO"));
                                                    beneficiary.setStatus(jsonObject.getInt("ASTATUS"));
                                                    beneficiaries.add(beneficiary);
                                                }
                                                // Same ending as the OTP path: clear the form, then
                                                // show the success dialog whose OK returns RESULT_OK
                                                // and closes the screen.
                                                bankInput.setText("");
                                                accountNoInput.setText("");
                                                ifscInput.setText("");
                                                mobileInput.setText("");
                                                recipientNameInput.setText("");
                                                otpInput.setText("");
                                                new AwesomeSuccessDialog(DPPAddRecipient.this)
                                                        .setTitle(AppSettings.getAppName())
                                                        .setMessage("Beneficiary added successfully").setColoredCircle(R.color.dialogSuccessBackgroundColor).setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                                                        .setCancelable(false).setPositiveButtonText(getString(R.string.dialog_ok_button)).setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor).setPositiveButtonTextColor(R.color.white).setPositiveButtonClick(new Closure() {
                                                    @Override
                                                    public void exec() {
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }).show();
                                            }
                                        } else {
                                            // A rejected add shows the server's STMSG and keeps
                                            // the form filled for correction.
                                            showErrorMessage(DPPAddRecipient.this, msg.getString("STMSG"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                                    }
                                } else {
                                    BasePage.closeProgressDialog();
                                    showErrorMessage(DPPAddRecipient.this, getResources().getString(R.string.common_error));
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
