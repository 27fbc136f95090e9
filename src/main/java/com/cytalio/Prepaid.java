/*
 * Screen for recharging a prepaid mobile number: it fills an operator spinner from getOperatorList
 * and a circle spinner from a GCRL request, checks the form, and after a confirmation dialog
 * passes number, amount, recharge type and operatorCode to doRecharge or doRechargeByMode. Typing
 * a 10-character number sends a MOPRCH lookup whose OPER and CIRC values preselect both spinners;
 * the operator listener then sets operatorCode, operatorName, planLink and serviceId, which later
 * requests read. The R-offer and simple-plan buttons send GPROD and GSPLAN requests and show the
 * answers as a pickable list or an HTML page. Each of the four requests built here posts SOAP XML
 * to OtherService.asmx and cuts a JSON object out of the reply text. btnRecharge is made
 * unclickable on submit and becomes clickable again through cancel, enableRechargeButton or
 * resetForm.
 */
package com.cytalio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.allmodulelib.AppController;
import com.allmodulelib.GlobalVariables;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.common.AppSettings;
import com.allmodulelib.data.OperatorDetail;
import com.allmodulelib.data.PlanDetail;
import com.allmodulelib.data.SessionDetails;
import com.allmodulelib.models.CircleItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.cytalio.adapters.CircleAdapter;
import com.cytalio.adapters.OperatorAdapter;
import com.cytalio.adapters.PlanAdapter;
import com.cytalio.callbacks.RechargeCallback;
import com.cytalio.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <h1>Prepaid Activity</h1>
 *
 * <p>
 * This activity is used for mobile recharge
 *
 */
public class Prepaid extends BaseActivity implements RechargeCallback {

    Spinner operatorSpinner, circleSpinner;
    AlertDialog.Builder confirmDialogBuilder, alertDialogBuilder;
    DatabaseHelper databaseHelper;
    EditText pAmount, pCustomermobile, pPin;
    Button btnRecharge, btnsimpleplan, btnRoffer;
    CircleAdapter circleAdapter;
    String CircleName;
    ArrayList<OperatorDetail> operatorList;
    OperatorAdapter operatorAdapter;
    ArrayList<CircleItem> circleList;
    TextInputLayout txtlayoutpin;
    LinearLayout radioLayout;
    RadioButton radioTopUp, radioScheme;
    /**
     * "0" for top-up and "1" for scheme; set on each Recharge tap and passed on to doRecharge or
     * doRechargeByMode.
     */
    String RechargeType;
    /**
     * Parsed from pAmount on a Recharge tap only when the field is non-empty, so with an empty
     * field it keeps the previous value; the empty-field check returns before that value is
     * tested.
     */
    int amount;
    Integer selectedCircleId;
    /**
     * Compared with the selected operator's getOperatorId(), not its service id; a match hides the
     * Top-up/Scheme radios and sends the recharge as type "0".
     */
    public static String[] excludedServiceIds = new String[]
    {"1","4","3","5",
            "6","9","17","18"};
    /**
     * True while the selected operator's id is in excludedServiceIds; it is only set and read when
     * rechargeTypeEnabled is true.
     */
    boolean hideRechargeTypeLayout;
    /**
     * Service id of the selected operator, copied by the operator listener and sent as SERID in
     * the GPROD and GSPLAN requests; empty until an operator is selected.
     */
    String serviceId = "";

    String TAG = "555";
    /**
     * Last number sent for operator lookup. Typing 9876543210 sends one request; deleting the last
     * digit and typing 0 again gives the same string, so no second request is sent.
     */
    String lastCheckedMobile = "";

    @Override
    public void enableRechargeButton(int callbackId) {
        btnRecharge.setClickable(true);
    }

    public static boolean containsValue(String[] array, String value) {
        // Compares with equals over the whole array. For example, "17" gives true and "2" gives
        // false.
        return Arrays.asList(array).contains(value);
    }

    /**
     * Overrides a parent onCreate method.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepaid);

        // Installs a CrashHandler only when the current default handler is not already one, so
        // recreating this activity does not replace it with a new instance each time.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(Prepaid.this));
        }

        assert getSupportActionBar() != null;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_prepaidrecharge) + "</font>"));

        databaseHelper = new DatabaseHelper(this);

        /**
         * Getting the Radio Buttons to Check Topup and Scheme.
         */
        prepaidServiceId = getResources().getString(R.string.prepaidserviceid);
        radioTopUp = findViewById(R.id.radio0);
        radioScheme = findViewById(R.id.radio1);
        pCustomermobile = findViewById(R.id.pCustomermobile);
        pAmount = findViewById(R.id.pAmount);
        pPin = findViewById(R.id.pPin);
        btnsimpleplan = findViewById(R.id.btnsimpleplan);
        txtlayoutpin = findViewById(R.id.pin);
        operatorSpinner = findViewById(R.id.oprList);
        circleSpinner = findViewById(R.id.circlelist);
        radioLayout = findViewById(R.id.rtypeRadio);
        btnRoffer = findViewById(R.id.btnRoffer);

        if ("https://www.topupservice.example/mRechargeWSA/".toLowerCase().contains("www.partnerwallet.example")) {
            // hide your view or do other operations...
            operatorSpinner.setVisibility(View.GONE);
        }

        // The list is loaded and attached straight away; storage permissions are asked for under
        // request code 1, and a grant attaches it again in onRequestPermissionsResult.
        operatorList = getOperatorList(this, prepaidServiceId, "pr", TAG);
        // Request code 1 is the only case handled in onRequestPermissionsResult.
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!hasPermissions(Prepaid.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(Prepaid.this, PERMISSIONS, 1);
        }
        // The "pr" argument matches the one passed to getOperatorList above.
        operatorAdapter = new OperatorAdapter(this, R.layout.spinner_item_row, operatorList, "pr");
        operatorSpinner.setAdapter(operatorAdapter);

        try {
            // Both session values must be non-empty before parsing. A non-numeric value throws
            // NumberFormatException, which is logged and leaves GlobalVariables.userLevel and
            // levelThreshold at their previous values. These two numbers choose the recharge path
            // in the confirm dialog and the menu in onCreateOptionsMenu.
            if (!SessionDetails.getUserLevel().equalsIgnoreCase("") && !SessionDetails.getLevelThreshold().equalsIgnoreCase("")) {
                GlobalVariables.userLevel = Integer.parseInt(SessionDetails.getUserLevel());
                GlobalVariables.levelThreshold = Integer.parseInt(SessionDetails.getLevelThreshold());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        confirmDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder = new AlertDialog.Builder(this);

        // Sets the first visibility of the radios; the operator listener can hide or show them
        // again for each operator.
        if (rechargeTypeEnabled) {
            radioLayout.setVisibility(View.VISIBLE);
        } else {
            radioLayout.setVisibility(View.GONE);
        }

        pCustomermobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Looks up the operator only when the text is exactly 10 characters and differs
                // from lastCheckedMobile. Shorter input and a repeat of the last checked number
                // send nothing.
                if (!pCustomermobile.getText().toString().isEmpty()) {
                    if (pCustomermobile.getText().toString().length() == 10 &&
                            !Prepaid.this.lastCheckedMobile.equals(pCustomermobile.getText().toString())) {
                        lastCheckedMobile = pCustomermobile.getText().toString();
                        checkMobileOperator(pCustomermobile.getText().toString());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {

                // Copies the operator's code, name, plan link and service id into the fields that
                // the recharge, plan and R-offer requests read. This also runs when
                // checkMobileOperator calls setSelection, so a lookup updates the fields too.
                OperatorDetail operator = operatorAdapter.getOperator(pos);
                operatorCode = operator.getOperatorCode();
                operatorName = operator.getOperatorName();
                planLink = operator.getPlanLink();
                serviceId = operator.getServiceId();

                if(rechargeTypeEnabled) {
                    // When recharge types are off, the radios stay hidden and
                    // hideRechargeTypeLayout is left unchanged.
                    if (containsValue(excludedServiceIds,operator.getOperatorId())) {
                        hideRechargeTypeLayout = true;
                        radioLayout.setVisibility(View.GONE);
                    } else {
                        hideRechargeTypeLayout = false;
                        radioLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        pCustomermobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand drawable, in the order left, top, right, bottom that
                // getCompoundDrawables returns.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release within the right drawable's width of the field's right edge counts
                    // as a tap on the icon. It opens the contact picker with request code 3, which
                    // onActivityResult handles.
                    if (event.getRawX() >= (pCustomermobile.getRight() - pCustomermobile.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent cintent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        cintent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(cintent, 3);
                        // Resets the circle to the "Select" placeholder at position 0, so a circle
                        // chosen for the old number is not kept for the picked one.
                        circleSpinner.setSelection(0);
                        return true;
                    }
                }
                return false;
            }
        });

        pAmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (pAmount.getRight() - pAmount.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // planLink comes from the selected operator. When it is empty, the message
                        // asks for an operator if the spinner is on the placeholder or has no
                        // selection; otherwise it says no URL is available.
                        if (planLink != null && !planLink.isEmpty()) {
                            Intent myIntent = new Intent(Prepaid.this, ViewPlans.class);
                            myIntent.putExtra("link", planLink);
                            startActivity(myIntent);
                        } else {
                            String msg = "URL Not Available";
                            if (operatorSpinner.getSelectedItemPosition() <= 0)
                                msg = getResources().getString(R.string.plsselectoperatoroption);
                            showMessage(Prepaid.this, msg, R.drawable.error);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // The PIN field and its layout are shown only when the session requires a PIN, and the
        // same flag decides whether the PIN is checked on submit.
        if (SessionDetails.isPinRequired()) {
            txtlayoutpin.setVisibility(View.VISIBLE);
            pPin.setVisibility(View.VISIBLE);
        } else {
            txtlayoutpin.setVisibility(View.GONE);
            pPin.setVisibility(View.GONE);
        }

        btnRecharge = findViewById(R.id.button4);

        circleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             * On selecting a spinner item
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // On selecting a spinner item
                if (circleAdapter.getCount() > 0) {

                    // Keeps the chosen circle's name and id. The "Select" placeholder at position
                    // 0 gives id 0.
                    CircleItem circle = circleAdapter.getCircle(position);
                    CircleName = circle.getCircleName();
                    selectedCircleId = circle.getCircleId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        /**
         * Clicking on Recharge Button;
         */
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer parsing happens before validation so that the amount <= 0 check below
                // can use the number.
                if (pAmount.getText().toString().length() != 0) {
                    amount = Integer.parseInt(pAmount.getText().toString());
                }

                // Checks run in a fixed order (operator, empty number, 10-character number, empty
                // amount, positive amount, PIN), and the first failure shows its message and stops
                // the submit.
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    showMessage(Prepaid.this, getResources().getString(R.string.plsselectoperatoroption),
                            R.drawable.error);
                    return;
                }
                if (pCustomermobile.getText().toString().length() == 0) {
                    showMessage(Prepaid.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    pCustomermobile.requestFocus(0);
                    return;
                }

                // Only the length is checked here, so "98765" is rejected; the digits themselves
                // are not checked, unlike the pattern in fetchRofferPlans.
                if (pCustomermobile.getText().toString().length() != 10) {
                    showMessage(Prepaid.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
                    return;
                }

                if (pAmount.getText().toString().length() == 0) {
                    showMessage(Prepaid.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    return;
                }

                if (amount <= 0) {
                    showMessage(Prepaid.this, getResources().getString(R.string.plsentercrectamnt),
                            R.drawable.error);
                    return;
                }

                if (SessionDetails.isPinRequired()) {
                    String Mpin = pPin.getText().toString();
                    // isValidPin and pinErrorMessage come from the base class; focus moves to the
                    // PIN field so the user can correct it.
                    if (!isValidPin(Prepaid.this, Mpin)) {
                        showMessage(Prepaid.this, pinErrorMessage, R.drawable.error);
                        pPin.requestFocus();
                        return;
                    }
                }


                // Later taps do nothing until cancel, enableRechargeButton or resetForm makes the
                // button clickable again.
                btnRecharge.setClickable(false);

                String rcharge_type = null;
                // When recharge types are off, or hidden for this operator, the recharge is always
                // a top-up with RechargeType "0". Otherwise the checked radio decides: Top-up
                // gives "0" and Scheme gives "1".
                if (rechargeTypeEnabled && !hideRechargeTypeLayout) {
                    if (radioTopUp.isChecked()) {
                        RechargeType = "0";
                        rcharge_type = getResources().getString(R.string.lbl_topup);
                    }
                    if (radioScheme.isChecked()) {
                        RechargeType = "1";
                        rcharge_type = getResources().getString(R.string.lbl_scheme);
                    }
                } else {
                    RechargeType = "0";
                    rcharge_type = getResources().getString(R.string.lbl_topup);
                }

                try {
                    // Builds the four-line text shown in the confirmation dialog, one line each
                    // for operator, type, mobile number and amount as typed.
                    confirmMessage = "Operator : " + operatorName + "\n" +
                            "Type : " + rcharge_type + "\n" +
                            "Mobile No : " + pCustomermobile.getText().toString() + "\n" +
                            "Amount : " + pAmount.getText().toString();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    showMessage(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    btnRecharge.setClickable(true);
                }

                confirmDialogBuilder.setTitle(R.string.app_name);
                confirmDialogBuilder.setIcon(R.drawable.confirmation);
                confirmDialogBuilder.setMessage(confirmMessage);

                confirmDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final AlertDialog alertDialog = (AlertDialog) dialog;

                        // Making the confirm button unclickable before dismissing stops a fast
                        // second tap from starting a second recharge.
                        alertDialog.getButton(Dialog.BUTTON_POSITIVE).setClickable(false);
                        dialog.dismiss();
                        // Example: userLevel 3, levelThreshold 2 and recharge mode "1" go to
                        // doRechargeByMode; a userLevel equal to the threshold, or any other mode,
                        // goes to doRecharge. The amount is read again from the text as a double,
                        // not taken from the int field.
                        if (GlobalVariables.userLevel > GlobalVariables.levelThreshold && SessionDetails.getRechargeMode().equals("1")) {
                            doRechargeByMode(Prepaid.this, pCustomermobile.getText().toString(), Double.parseDouble(pAmount.getText().toString()), RechargeType, "MobileRecharge",
                                    operatorCode);
                        } else {
                            doRecharge(Prepaid.this, pCustomermobile.getText().toString(), Double.parseDouble(pAmount.getText().toString()), RechargeType, "MobileRecharge",
                                    operatorCode);
                        }
                    }
                });

                confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling re-enables Recharge, since no request was sent.
                        btnRecharge.setClickable(true);
                        dialog.dismiss();
                    }
                });

                // The dialog can close only through its two buttons, and each of them either
                // re-enables Recharge or starts the recharge.
                confirmDialogBuilder.setCancelable(false);
                confirmDialogBuilder.show();
            }
        });

        btnRoffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               fetchRofferPlans();
            }
        });

        btnsimpleplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    showMessage(Prepaid.this, getResources().getString(R.string.plsselectoperatoroption),
                            R.drawable.error);
                    return;
                }
                // Position 0 is the "Select" placeholder, and -1 means the list has not loaded.
                if (circleSpinner.getSelectedItemPosition() <= 0) {
                    showMessage(Prepaid.this, getResources().getString(R.string.plsselectcircle), R.drawable.error);
                    return;
                }
                // The selected circle item's string form is sent as the CIRCLE value of the GSPLAN
                // request.
                String selectedCircle = circleSpinner.getSelectedItem().toString();
                fetchSimplePlans(selectedCircle);
            }
        });

        loadCircleList();

    }

    /**
     * Checks the customer number, then the operator, then connectivity, before showing progress
     * and posting a GPROD request. The number must be 10 digits starting with 6 to 9, so
     * 9876543210 passes and 5876543210 is rejected.
     */
    private void fetchRofferPlans() {
        try {
            if (pCustomermobile.getText().toString().length() == 0 ||
                    !pCustomermobile.getText().toString().matches("^[6-9][0-9]{9}$")) {
                pCustomermobile.requestFocus();
                showMessage(Prepaid.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                return;
            }

            if (operatorSpinner.getSelectedItemPosition() == 0) {
                showMessage(Prepaid.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                return;
            }

            if (!isInternetConnected(Prepaid.this)) {
                showMessage(Prepaid.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            showProgressDialog(Prepaid.this);

            // The GPROD payload carries the session's mobile number and SMS password (both
            // trimmed), the selected operator's serviceId and the customer number;
            // buildSoapRequest also receives the operation name GetPrepaidROffer_Dynamic.
            String inputXML = buildSoapRequest("<MRREQ><REQTYPE>GPROD</REQTYPE><MOBILENO>" + SessionDetails.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
                    + SessionDetails.getSmsPwd().trim() + "</SMSPWD><SERID>" + serviceId + "</SERID><MOBILE>"
                    + pCustomermobile.getText().toString() + "</MOBILE></MRREQ>", "GetPrepaidROffer_Dynamic");

            AndroidNetworking.post(AppSettings.getBaseUrl() + "OtherService.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(inputXML.getBytes())
                    .setTag("GetPrepaidROffer_Dynamic")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {

                            if (anError.getErrorCode() != 0) {
                                // received ANError from server
                                // error.getErrorCode() - the ANError code from server
                                // error.getErrorBody() - the ANError body from server
                                // error.getErrorDetail() - just an ANError detail
                                Log.d(TAG, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                            } else {
                                // ANError.getErrorDetail() : connectionError, parseError, requestCancelledError
                                Log.d(TAG, anError.getErrorDetail());
                            }

                            // Whatever the error kind, the progress dialog is closed and the same
                            // generic error message is shown.
                            closeProgressDialog();
                            String error_occured = getResources().getString(R.string.error_occured);
                            showMessage(Prepaid.this, error_occured, R.drawable.error);
                        }

                        @Override
                        public void onResponse(String response) {
                            // An empty reply closes progress and shows the generic error without
                            // parsing.
                            if (!response.isEmpty()) {
                                try {
                                    String startTag = "{";
                                    String endTag = "}";

                                    // The JSON runs from the first "{" to the last "}" of the
                                    // reply text, which cuts an embedded object out of the
                                    // surrounding markup. With no "{" in the reply, substring gets
                                    // -1 and throws, and the catch below shows the generic error.
                                    int nFirstLeft = response.indexOf(startTag);
                                    int nLastRight = response.lastIndexOf(endTag);

                                    String substringData = response.substring(nFirstLeft, nLastRight + 1);
                                    JSONObject jsonobject = new JSONObject(substringData);
                                    JSONObject mrresp = jsonobject.getJSONObject("MRRESP");
                                    // STCODE 0 means success and STMSG holds the plans; any other
                                    // code shows STMSG as the error text.
                                    int statusCode = mrresp.getInt("STCODE");
                                    String statusMsg = mrresp.getString("STMSG");
                                    if (statusCode == 0) {
                                        Object checkJsonArr = mrresp.get("STMSG");
                                        ArrayList<PlanDetail> planList = new ArrayList<PlanDetail>();
                                        // STMSG may be an array of plans or a single plan object;
                                        // both become a list of PlanDetail with RS as the amount
                                        // and DESC as the description.
                                        if (checkJsonArr instanceof JSONArray) {
                                            JSONArray planArray = mrresp.getJSONArray("STMSG");
                                            for (int j = 0; j < planArray.length(); j++) {
                                                JSONObject planJson = planArray.getJSONObject(j);
                                                PlanDetail planObj = new PlanDetail();
                                                planObj.setAmount(planJson.getString("RS"));
                                                planObj.setDescription(planJson.getString("DESC"));
                                                planList.add(planObj);
                                            }
                                        } else {
                                            JSONObject planJson = mrresp.getJSONObject("STMSG");
                                            PlanDetail planObj = new PlanDetail();
                                            planObj.setAmount(planJson.getString("RS"));
                                            planObj.setDescription(planJson.getString("DESC"));
                                            planList.add(planObj);
                                        }

                                        showPlanList(planList);
                                    } else {
                                        showMessage(Prepaid.this, statusMsg, R.drawable.error);
                                    }
                                    // Progress is closed after the list dialog or the message has
                                    // been shown.
                                    closeProgressDialog();
                                } catch (Exception e) {
                                    closeProgressDialog();
                                    e.printStackTrace();
                                    String error_occured = getResources().getString(R.string.error_occured);
                                    showMessage(Prepaid.this, error_occured, R.drawable.error);
                                }
                            } else {
                                closeProgressDialog();
                                showMessage(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }


                    });
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressDialog();
            showMessage(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
        }
    }

    void showPlanHtml(String planData) {
        // Shows decoded plan HTML in a WebView inside a cancellable dialog without a title.
        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_plans_layout);
        dialog.setCancelable(true);

        WebView webView = dialog.findViewById(R.id.webview);
        // The HTML is loaded with no base URL and read as UTF-8.
        webView.loadDataWithBaseURL(null, planData, "text/html", "UTF-8", null);

        dialog.show();
    }

    void showPlanList(final ArrayList<PlanDetail> planList) {
        // Lists the R-offer plans in a dialog; choosing one fills the amount field and closes the
        // dialog.
        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The window is transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.product_fragment_layout);

        dialog.setCancelable(true);

        ListView list = dialog.findViewById(R.id.product_listview);
        list.setDividerHeight(1);

        PlanAdapter adapter = new PlanAdapter(this, R.layout.roffer_plan_row, planList);

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Copies the plan's RS text into pAmount; the Recharge button parses it again on
                // submit.
                pAmount.setText(planList.get(i).getAmount());

                // Dismiss dialog
                dialog.dismiss();
            }
        });

        // Enables typed filtering on the list; the filtering itself depends on PlanAdapter.
        list.setTextFilterEnabled(true);

        dialog.show();
    }

    public void fetchSimplePlans(String circleName) {
        // Posts a GSPLAN request for the selected operator's serviceId and the given circle name,
        // then shows the returned page in showPlanHtml.
        try {

            showProgressDialog(Prepaid.this);

            String inputXML = buildSoapRequest("<MRREQ><REQTYPE>GSPLAN</REQTYPE><MOBILENO>" + SessionDetails.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
                    + SessionDetails.getSmsPwd().trim() + "</SMSPWD><SERID>" + serviceId + "</SERID><CIRCLE>"
                    + circleName + "</CIRCLE></MRREQ>", "GetSimplePlan");

            AndroidNetworking.post(AppSettings.getBaseUrl() + "OtherService.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(inputXML.getBytes())
                    .setTag("GetSimplePlan")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {

                            if (anError.getErrorCode() != 0) {
                                // received ANError from server
                                // error.getErrorCode() - the ANError code from server
                                // error.getErrorBody() - the ANError body from server
                                // error.getErrorDetail() - just an ANError detail
                                Log.d(TAG, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                            } else {
                                // ANError.getErrorDetail() : connectionError, parseError, requestCancelledError
                                Log.d(TAG, anError.getErrorDetail());
                            }

                            closeProgressDialog();
                            String error_occured = getResources().getString(R.string.error_occured);
                            showMessage(Prepaid.this, error_occured, R.drawable.error);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (!response.isEmpty()) {
                                try {
                                    String startTag = "{";
                                    String endTag = "}";

                                    int nFirstLeft = response.indexOf(startTag);
                                    int nLastRight = response.lastIndexOf(endTag);

                                    String substringData = response.substring(nFirstLeft, nLastRight + 1);
                                    JSONObject jsonobject = new JSONObject(substringData);
                                    JSONObject mrresp = jsonobject.getJSONObject("MRRESP");
                                    int statusCode = mrresp.getInt("STCODE");
                                    String statusMsg = mrresp.getString("STMSG");

                                    if (statusCode == 0) {
                                        // On success STMSG holds Base64 text, which is decoded as
                                        // UTF-8 into the HTML that showPlanHtml displays.
                                        byte[] responseBytes = Base64.decode(statusMsg, Base64.DEFAULT);
                                        String responseStr = new String(responseBytes, "UTF-8");
                                        showPlanHtml(responseStr);
                                    } else {
                                        showMessage(Prepaid.this, statusMsg, R.drawable.error);
                                    }
                                    closeProgressDialog();
                                } catch (Exception e) {
                                    closeProgressDialog();
                                    e.printStackTrace();
                                    String error_occured = getResources().getString(R.string.error_occured);
                                    showMessage(Prepaid.this, error_occured, R.drawable.error);
                                }
                            } else {
                                closeProgressDialog();
                                showMessage(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    });
        } catch (Exception e) {
            // This outer catch only closes the progress dialog and shows no message.
            e.printStackTrace();
            closeProgressDialog();
        }
    }

    public void checkMobileOperator(String mobile) {
        // Called from the number's TextWatcher. It posts a MOPRCH request for the number and, on
        // success, selects the operator and circle whose names contain the returned codes.
        try {

            showProgressDialog(Prepaid.this);
            String inputXML = buildSoapRequest("<MRREQ><REQTYPE>MOPRCH</REQTYPE><MOBILENO>" + SessionDetails.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
                    + SessionDetails.getSmsPwd().trim() + "</SMSPWD><MOBNO>" + mobile + "</MOBNO></MRREQ>", "MobileOperatorCheck");
            AndroidNetworking.post(AppSettings.getBaseUrl() + "OtherService.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(inputXML.getBytes())
                    .setTag("MobileOperatorCheck")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {

                            if (anError.getErrorCode() != 0) {
                                // received ANError from server
                                // error.getErrorCode() - the ANError code from server
                                // error.getErrorBody() - the ANError body from server
                                // error.getErrorDetail() - just an ANError detail
                                Log.d(TAG, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                            } else {
                                // ANError.getErrorDetail() : connectionError, parseError, requestCancelledError
                                Log.d(TAG, anError.getErrorDetail());
                            }

                            closeProgressDialog();
                            String error_occured = getResources().getString(R.string.error_occured);
                            showMessage(Prepaid.this, error_occured, R.drawable.error);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (!response.isEmpty()) {
                                try {
                                    String startTag = "{";
                                    String endTag = "}";

                                    int nFirstLeft = response.indexOf(startTag);
                                    int nLastRight = response.lastIndexOf(endTag);

                                    String substringData = response.substring(nFirstLeft, nLastRight + 1);
                                    JSONObject jsonobject = new JSONObject(substringData);
                                    JSONObject mrresp = jsonobject.getJSONObject("MRRESP");
                                    int statusCode = mrresp.getInt("STCODE");
                                    String statusMsg = mrresp.getString("STMSG");

                                    if (statusCode == 0) {
                                        // On success STMSG is an object whose OPER and CIRC fields
                                        // hold the detected operator and circle codes.
                                        JSONObject planDetail = mrresp.getJSONObject("STMSG");
                                        String opCode = planDetail.getString("OPER");
                                        String circleCode = planDetail.getString("CIRC");

                                        // Setting a new adapter returns the spinner to position 0,
                                        // so if no name matches below, the operator stays on the
                                        // first entry.
                                        operatorAdapter = new OperatorAdapter(Prepaid.this, R.layout.spinner_item_row, operatorList, "pr");
                                        operatorSpinner.setAdapter(operatorAdapter);

                                        // Matching runs only when both lists have loaded;
                                        // otherwise only the rebuilt operator adapter remains.
                                        if (operatorList.size() > 0 && circleList != null && circleList.size() > 0) {
                                            for (int i = 0; i < operatorSpinner.getCount(); i++) {
                                                operatorAdapter.getOperator(1);
                                                OperatorDetail object = operatorAdapter.getOperator(i);

                                                // The code is upper-cased and matched as a substring
                                                // of the operator name, and the first match wins.
                                                // For example, OPER "xyz" selects the first operator
                                                // whose name contains "XYZ".
                                                if (object.getOperatorName().contains(opCode.toUpperCase())) {
                                                    operatorSpinner.setSelection(i);
                                                    break;
                                                }
                                            }

                                            for (int i = 0; i < circleSpinner.getCount(); i++) {
                                                circleAdapter.getCircle(1);
                                                CircleItem object = circleAdapter.getCircle(i);

                                                // The circle code is matched as given,
                                                // case-sensitive, against each name in list order,
                                                // starting with the "Select" placeholder at position
                                                // 0.
                                                if (object.getCircleName().contains(circleCode)) {
                                                    circleSpinner.setSelection(i);
                                                    break;
                                                }
                                            }
                                        }

                                    } else {
                                        showMessage(Prepaid.this, statusMsg, R.drawable.error);

                                        // On a failed lookup, the operator adapter is rebuilt as
                                        // well, which puts the spinner back on the first entry.
                                        operatorAdapter = new OperatorAdapter(Prepaid.this, R.layout.spinner_item_row, operatorList, "pr");
                                        operatorSpinner.setAdapter(operatorAdapter);
                                    }
                                    closeProgressDialog();
                                } catch (Exception e) {
                                    closeProgressDialog();
                                    e.printStackTrace();
                                    String error_occured = getResources().getString(R.string.error_occured);
                                    showMessage(Prepaid.this, error_occured, R.drawable.error);
                                }
                            } else {
                                closeProgressDialog();
                                showMessage(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    });
        } catch (Exception e) {
            closeProgressDialog();
            e.printStackTrace();
            String error_occured = getResources().getString(R.string.error_occured);
            showMessage(Prepaid.this, error_occured, R.drawable.error);
        }
    }

    public void loadCircleList() {
        // Fetches the circle list with Volley and attaches a CircleAdapter whose position 0 is
        // always a "Select" placeholder with id 0.
        try {

            String inputXML = buildSoapRequest(RequestBuilder.buildRequest("GCRL"), "GetMplanCircleList");

            String url = AppSettings.getBaseUrl()
                    + "OtherService.asmx";

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // A null or empty reply is ignored, and the spinner keeps any adapter it
                    // already had.
                    if (response == null || response.isEmpty()) {

                        return;
                    }
                    String startTag = "{";
                    String endTag = "}";

                    try {
                        int nFirstLeft = response.indexOf(startTag);
                        int nLastRight = response.lastIndexOf(endTag);

                        //SUBSTRING
                        String substringData = response.substring(nFirstLeft,
                                nLastRight + 1);

                        JSONObject jsonObject = new JSONObject(substringData);

                        Log.d("jsonObject  group2", "" + jsonObject);

                        JSONObject mrresp = jsonObject.getJSONObject("MRRESP");
                        String stcode = mrresp.getString("STCODE");

                        // The raw STCODE is stored in SessionDetails before it is checked.
                        SessionDetails.setStatusCode(stcode);
                        Object checkJsonArr = mrresp.get("STMSG");
                        if (stcode.equals("0")) {
                            circleList = new ArrayList<CircleItem>();
                            if (checkJsonArr instanceof JSONArray) {
                                JSONArray circleArray = mrresp.getJSONArray("STMSG");
                                // The placeholder is added before the first real circle. For
                                // example, a three-item array gives four entries, "Select" then
                                // the three CIRNM names. An empty array makes getJSONObject(0)
                                // throw, and the catch shows the error toast.
                                int j = 0;
                                do {
                                    if (j == 0) {
                                        CircleItem SelectCircle = new CircleItem();
                                        SelectCircle.setCircleId(0);
                                        SelectCircle.setCircleName("Select");
                                        circleList.add(SelectCircle);
                                    }
                                    JSONObject circleJson = circleArray.getJSONObject(j);

                                    CircleItem circle = new CircleItem();
                                    circle.setCircleName(circleJson.getString("CIRNM"));
                                    circleList.add(circle);
                                    j++;
                                } while (j < circleArray.length());
                            } else if (checkJsonArr instanceof JSONObject) {
                                JSONObject circleJson = mrresp.getJSONObject("STMSG");
                                CircleItem SelectCircle = new CircleItem();
                                SelectCircle.setCircleId(0);
                                SelectCircle.setCircleName("Select");
                                circleList.add(SelectCircle);
                                CircleItem circle = new CircleItem();
                                circle.setCircleName(circleJson.getString("CIRNM"));
                                circleList.add(circle);
                            }
                        } else {

                            // On a non-zero status, STMSG is shown in a toast, a "Select" entry is
                            // added to the existing list or to a new one, and the adapter is
                            // attached before returning.
                            String Msg = mrresp.getString("STMSG");
                            Toast.makeText(Prepaid.this, "571 " + Msg, Toast.LENGTH_LONG).show();

                            if (circleList == null) {
                                circleList = new ArrayList<CircleItem>();
                            }
                            CircleItem SelectCircle = new CircleItem();
                            SelectCircle.setCircleId(0);
                            SelectCircle.setCircleName("Select");
                            circleList.add(SelectCircle);

                            circleAdapter = new CircleAdapter(Prepaid.this, R.layout.spinner_item_row, circleList, "");
                            circleSpinner.setAdapter(circleAdapter);
                            return;
                        }

                        circleAdapter = new CircleAdapter(Prepaid.this, R.layout.spinner_item_row, circleList, "");
                        circleSpinner.setAdapter(circleAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Prepaid.this, "571 " + getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("571", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    Toast.makeText(Prepaid.this,
                            "571 " + getVolleyErrorMessage(Prepaid.this, "571", error),
                            Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public byte[] getBody() {
                    return inputXML.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };

            // Adding request to volley request queue

            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(retryPolicy);
            String tag_json_obj = "CircleList_Req";

            // The request is added to the shared Volley queue under the CircleList_Req tag.
            AppController.getInstance().addToRequestQueue(stringRequest, tag_json_obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only request code 1, sent from onCreate, is handled, and only the first result is
        // checked, which belongs to WRITE_EXTERNAL_STORAGE, the first permission in that array.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        // The operator list loaded in onCreate is attached again in a new adapter;
                        // this also resets the selection to position 0.
                        operatorAdapter = new OperatorAdapter(Prepaid.this, R.layout.spinner_item_row, operatorList, "pr");
                        operatorSpinner.setAdapter(operatorAdapter);
                    } catch (Exception e) {
                        String error_occured = TAG + " - " + getResources().getString(R.string.error_occured);
                        showMessage(Prepaid.this, error_occured, R.drawable.error);
                        e.printStackTrace();
                    }
                } else {
                    // Any refusal, including an empty result when the request was interrupted,
                    // shows this message and leaves the operator list as it was.
                    showMessage(Prepaid.this, "Permission Compulsary for Image Save", R.drawable.error);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Request code 3 is the contact picker started from the mobile field's right icon.
        switch (reqCode) {
            case (3):
                if (resultCode == Activity.RESULT_OK) {
                    // Setting the text fires the TextWatcher, so a picked number of exactly 10
                    // characters starts an operator lookup.
                    String phoneNumber = getContactNumber(data);

                    pCustomermobile.setText(phoneNumber);
                }
                break;
        }
    }

    /**
     * Overrides a parent onPause method.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open progress dialog when the activity pauses, so it is not left showing
        // while the activity is paused.
        closeProgressDialog();
    }

    @Override
    public void resetForm() {

        // Makes Recharge clickable again and clears the form for a new entry after
        // resetAfterRecharge runs.
        btnRecharge.setClickable(true);
        resetAfterRecharge(this);
        // Reattaching the same adapter returns the operator spinner to position 0.
        operatorSpinner.setAdapter(operatorAdapter);
        pCustomermobile.setText("");
        pAmount.setText("");
        // With planLink empty, the amount icon shows a message instead of opening plans until an
        // operator is selected again.
        planLink = "";
        pPin.setText("");
        pCustomermobile.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Closes an open navigation drawer first. Otherwise it returns to HomePage, with
        // FLAG_ACTIVITY_CLEAR_TOP removing activities stacked above it, and finishes this one.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(Prepaid.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Plan page link of the selected operator; the amount field's icon opens it in ViewPlans.
     */
    String planLink = "";
    /**
     * Read from resources in onCreate and passed to getOperatorList.
     */
    String prepaidServiceId;
    /**
     * Name of the selected operator, shown on the first line of the confirmation text.
     */
    String operatorName;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A level at or above the threshold gets menu_rt, otherwise menu_signout. For example,
        // level 2 with threshold 2 gets menu_rt, while the recharge path still uses doRecharge,
        // because that path needs a level strictly above the threshold.
        int MenuId = GlobalVariables.userLevel >= GlobalVariables.levelThreshold ? R.menu.menu_rt : R.menu.menu_signout;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuId, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The recharge status and sign-out items call base class helpers, and any other item does
        // nothing here.
        switch (item.getItemId()) {
            case R.id.action_recharge_status:
                showRechargeStatus(Prepaid.this);
                break;
            case R.id.action_signout:
                signOut(Prepaid.this);
                break;
            default:
                break;
        }

        // Returns true for every item, including the ones not handled above.
        return true;
    }

}
