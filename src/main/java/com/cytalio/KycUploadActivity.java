/*
 * Lets a user enter KYC document numbers, attach a photo of each document and send them all to the
 * server in one SOAP call. onCreate wires the views: a member picker shown only at one user level,
 * five image pickers that each store an encoded image and its extension in fields, and a submit
 * button that validates the typed numbers. submitKycUpload then reads those fields together with
 * selectedMemberId and posts the request. On a zero status code it resets every image, stored
 * field and input, so the next upload starts empty. The image fields are shared state between the
 * picker callbacks and the upload, so a picture is sent only if it was picked before submit.
 */
package com.cytalio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.allmodulelib.BasePage;
import com.allmodulelib.GlobalVariables;
import com.allmodulelib.RequestBuilder;
import com.allmodulelib.ImagePickerNew.ImagePicker;
import com.allmodulelib.model.MemberItem;
import com.allmodulelib.common.AppSettings;
import com.allmodulelib.data.SessionDetails;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.cytalio.adapter.MemberSuggestionAdapter;
import com.cytalio.crash.CrashHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class KycUploadActivity extends BaseActivity {

    private TextInputEditText panNumberInput, aadhaarNumberInput, drivingLicenseInput, electionNumberInput, gstNumberInput;
    private ImageView panCardImage, aadhaarCardImage, drivingCardImage, electionCardImage, gstImage;
    private AutoCompleteTextView autoCompleteMember;
    private RadioButton selfRadioButton;
    private LinearLayout memberLayout;
    /**
     * Encoded image strings written by the picker callbacks. Each stays null until its picture is
     * chosen and is set back to null after a successful upload.
     */
    private String panCardImageData, aadhaarCardImageData, drivingCardImageData, electionCardImageData;
    private String gstImageData;
    /**
     * Extensions paired with the image data above. The value is "png" when the picked URI contains
     * ".png" and "jpg" otherwise, which includes ".jpeg" URIs.
     */
    private String panCardImageExtension, aadhaarCardImageExtension, drivingCardImageExtension, electionCardImageExtension, gstImageExtension;
    private MemberSuggestionAdapter memberAdapter;
    private Button submitButton;
    /**
     * Stays null unless the user is at the member-picking level. The member adapter and listeners
     * are attached only when getMemberList returns a non-null list.
     */
    private ArrayList<MemberItem> memberList = null;

    /**
     * Member whose KYC is uploaded. onCreate starts it at the session's own member id, and only
     * the radio and suggestion callbacks change it afterwards.
     */
    private String selectedMemberId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_kycupload);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is set as HTML so that its text shows in white over the status-bar colour
        // background set on the line above.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.kyc_upload) + "</font>"));

        panNumberInput = findViewById(R.id.proof_pancard_no);
        aadhaarNumberInput = findViewById(R.id.proof_aadhaarcard_no);
        drivingLicenseInput = findViewById(R.id.proof_driving_no);
        electionNumberInput = findViewById(R.id.proof_election_no);
        gstNumberInput = findViewById(R.id.proof_gst_no);
        panCardImage = findViewById(R.id.proof_pancard_image);
        aadhaarCardImage = findViewById(R.id.proof_aadhaarcard_image);
        drivingCardImage = findViewById(R.id.proof_driving_image);
        electionCardImage = findViewById(R.id.proof_election_image);
        gstImage = findViewById(R.id.proof_gst_image);
        selfRadioButton = findViewById(R.id.rdbSelf);
        autoCompleteMember = findViewById(R.id.autoCompleteMember);
        memberLayout = findViewById(R.id.memberLayou);
        submitButton = findViewById(R.id.submitBtn);

        // Uploads go to the signed-in member by default. This is also the value used when the
        // member layout stays hidden.
        selectedMemberId = SessionDetails.getMemberId();

        // Member selection is offered only one level above the retailer level
        if (GlobalVariables.userLevel == GlobalVariables.retailerLevel - 1) {
            memberLayout.setVisibility(View.VISIBLE);
            // getMemberList is called with an empty second argument. If it yields null, the layout
            // is still shown but no adapter or listeners are set.
            memberList = getMemberList(this, "");
            if (memberList != null) {
                memberAdapter = new MemberSuggestionAdapter(this, R.layout.autocompletetextview_layout, memberList);
                // Suggestions open only after three characters have been typed.
                autoCompleteMember.setThreshold(3);
                autoCompleteMember.setAdapter(memberAdapter);
                selfRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checking Self hides the search box and restores the session member id.
                        // Unchecking shows the box and clears the id, so only a later suggestion
                        // click sets another member.
                        if (b) {
                            autoCompleteMember.setVisibility(View.GONE);
                            selectedMemberId = SessionDetails.getMemberId();
                        } else {
                            autoCompleteMember.setVisibility(View.VISIBLE);
                            selectedMemberId = "";
                        }
                    }
                });

                autoCompleteMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked position is looked up in the adapter, so getCount guards
                        // against a click on a list that has since become empty.
                        if (memberAdapter.getCount() > 0) {
                            try {
                                hideKeyboard(KycUploadActivity.this);
                                final MemberItem selectedItem = memberAdapter.getMember(position);
                                assert selectedItem != null;
                                selectedMemberId = selectedItem.getMemberId();


                            } catch (Exception ex) {
                                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(KycUploadActivity.this));
                            }

                        }
                    }
                });
            }
        } else {
            memberLayout.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    String panNo = panNumberInput.getText().toString();
                    String aadhaarNo = aadhaarNumberInput.getText().toString();
                    String electionNo = electionNumberInput.getText().toString();
                    String gstNo = gstNumberInput.getText().toString();
                    String drivingNo = drivingLicenseInput.getText().toString();

                    // PAN is checked first. Only once it is present is the rule checked that at
                    // least one of the other four numbers is filled. Example: PAN "ABC" with all
                    // others empty gives the second message and focuses the Aadhaar box. Lengths
                    // are of the raw text, so a single space counts as entered.
                    if (panNo.length() <= 0) {
                        BasePage.showMessage(KycUploadActivity.this, "Enter Pan Number", R.drawable.error);
                        panNumberInput.requestFocus();
                    } else if (aadhaarNo.length() <= 0 && electionNo.length() <= 0 && gstNo.length() <= 0 && drivingNo.length() <= 0) {
                        BasePage.showMessage(KycUploadActivity.this, "Please Enter Details Of Aadhaar Card OR Driving License OR Election Card OR GST No.", R.drawable.error);
                        aadhaarNumberInput.requestFocus();
                    } else {
                        // Images are not checked here; their fields are sent as they stand.
                        // Arguments go in the order PAN, Aadhaar, election, GST, driving, which
                        // matches submitKycUpload's parameters.
                        submitKycUpload(panNo, aadhaarNo, electionNo, gstNo, drivingNo);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        panCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new ImagePicker is built on every tap. The chain sets an image name, a folder
                // name and a colour, then show() opens it.
                new ImagePicker(KycUploadActivity.this, 0).setOnImagePickedListener(new ImagePicker.OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        // The type is judged by substrings of the whole URI string, not by a MIME
                        // type. For example, ".../pan.png" passes. A URI without any of the three
                        // substrings is rejected with a message and leaves the stored data and
                        // extension untouched.
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            panCardImage.setImageURI(uri);
                            Bitmap bm = BasePage.getBitmapFromUri(KycUploadActivity.this, uri);
                            // PNG is tested first, so a URI containing both ".jpg" and ".png" is
                            // stored as png. Both ".jpg" and ".jpeg" end up compressed as JPEG
                            // with extension "jpg".
                            if (uri.toString().contains(".png")) {
                                panCardImageExtension = "png";
                                // Both branches pass 40 as the third argument to
                                // encodeBitmapToBase64; only the compress format and the stored
                                // extension differ.
                                panCardImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                panCardImageExtension = "jpg";
                                panCardImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.JPEG, 40);
                            }

                        } else {
                            BasePage.showMessage(KycUploadActivity.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setImageName("PanCard").setFolderName("SampleKYCFolder")
                        .setColor(Color.CYAN)
                        .setOnDismissListener(new ImagePicker.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        }).show();
            }
        });
        // Same flow as the PAN picker, writing the Aadhaar view, data and extension instead.
        aadhaarCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ImagePicker(KycUploadActivity.this, 0).setOnImagePickedListener(new ImagePicker.OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            aadhaarCardImage.setImageURI(uri);
                            Bitmap bm = BasePage.getBitmapFromUri(KycUploadActivity.this, uri);
                            if (uri.toString().contains(".png")) {
                                aadhaarCardImageExtension = "png";
                                aadhaarCardImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                aadhaarCardImageExtension = "jpg";
                                aadhaarCardImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } else {
                            BasePage.showMessage(KycUploadActivity.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setImageName("AadharCard").setFolderName("SampleKYCFolder")
                        .setColor(Color.CYAN)
                        .setOnDismissListener(new ImagePicker.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        }).show();
            }
        });
        // Same flow as the PAN picker, writing the driving licence view, data and extension
        // instead.
        drivingCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new ImagePicker(KycUploadActivity.this, 0).setOnImagePickedListener(new ImagePicker.OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            drivingCardImage.setImageURI(uri);
                            Bitmap bm = BasePage.getBitmapFromUri(KycUploadActivity.this, uri);
                            if (uri.toString().contains(".png")) {
                                drivingCardImageExtension = "png";
                                drivingCardImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                drivingCardImageExtension = "jpg";
                                drivingCardImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } else {
                            BasePage.showMessage(KycUploadActivity.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setImageName("DrivingCard").setFolderName("SampleKYCFolder")
                        .setColor(Color.CYAN)
                        .setOnDismissListener(new ImagePicker.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        }).show();
            }
        });
        // Same flow as the PAN picker, writing the election card view, data and extension instead.
        electionCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ImagePicker(KycUploadActivity.this, 0).setOnImagePickedListener(new ImagePicker.OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            electionCardImage.setImageURI(uri);
                            Bitmap bm = BasePage.getBitmapFromUri(KycUploadActivity.this, uri);
                            if (uri.toString().contains(".png")) {
                                electionCardImageExtension = "png";
                                electionCardImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                electionCardImageExtension = "jpg";
                                electionCardImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } else {
                            BasePage.showMessage(KycUploadActivity.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setImageName("ElectionCard").setFolderName("SampleKYCFolder")
                        .setColor(Color.CYAN)
                        .setOnDismissListener(new ImagePicker.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        }).show();
            }
        });

        // Same flow as the PAN picker, writing the GST view, data and extension instead.
        gstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ImagePicker(KycUploadActivity.this, 0).setOnImagePickedListener(new ImagePicker.OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
                            gstImage.setImageURI(uri);
                            Bitmap bm = BasePage.getBitmapFromUri(KycUploadActivity.this, uri);
                            if (uri.toString().contains(".png")) {
                                gstImageExtension = "png";
                                gstImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                gstImageExtension = "jpg";
                                gstImageData = BasePage.encodeBitmapToBase64(bm, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } else {
                            BasePage.showMessage(KycUploadActivity.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    }
                }).setImageName("GSTNO").setFolderName("SampleKYCFolder")
                        .setColor(Color.CYAN)
                        .setOnDismissListener(new ImagePicker.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        }).show();
            }
        });
    }


    /*
    Submits the KYC details and images to the server
    */

    private void submitKycUpload(String proofpanno, String proofaadharno, String proofvoterno, String proofgstno, String proofdrivingno) {
        // Runs only after onCreate's validation has passed. The builder call below takes the
        // driving values before the election values, unlike this method's parameter order, so a
        // new field must be placed by position in both places.
        try {
            // With no connection the method shows a message and returns before any progress dialog
            // opens, so neither callback has a dialog to close in that case.
            if (!BasePage.isInternetConnected(this)) {
                showMessage(this, getResources().getString(R.string.checkinternet), R.drawable.error);

            } else {
                // The dialog opened here is closed on every path through the two callbacks below.
                BasePage.showProgressDialog(this);

                // "MKU" and the member id come first. Each document then contributes its number,
                // image data and extension in that order, with null for any picture not picked.
                final String reqXML = RequestBuilder.buildKycUploadRequest("MKU",
                        selectedMemberId,
                        proofpanno,
                        panCardImageData,
                        panCardImageExtension,
                        proofaadharno,
                        aadhaarCardImageData,
                        aadhaarCardImageExtension,
                        proofdrivingno,
                        drivingCardImageData,
                        drivingCardImageExtension,
                        proofvoterno,
                        electionCardImageData,
                        electionCardImageExtension,
                        proofgstno,
                        gstImageData,
                        gstImageExtension);
                // The built XML is wrapped as a SOAP body for the MemberKYCUpload operation.
                final String request = BasePage.buildSoapRequest(reqXML, "MemberKYCUpload");

                // The request is posted as raw bytes with a SOAP content type to Service.asmx
                // under the configured base URL. getBytes() here uses the platform default
                // charset.
                AndroidNetworking.post(AppSettings.getBaseUrl() + "Service.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(request.getBytes())
                        .setTag("MemberKYCUpload")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                // An empty body skips parsing and shows the generic error after
                                // closing the dialog.
                                if (!response.isEmpty()) {
                                    JSONObject jsonObj, resJsonObj;
                                    BasePage.closeProgressDialog();
                                    // Everything from the first "{" to the last "}" inclusive is
                                    // parsed. A body with no braces makes indexOf return -1, so
                                    // substring throws and the catch below shows the generic
                                    // error.
                                    try {
                                        // The JSON payload is wrapped in the SOAP response
                                        jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                        Log.d("DevLog", "" + jsonObj);
                                        // Status and message are read from the MRRESP object. A
                                        // missing key throws into the same catch.
                                        resJsonObj = jsonObj.getJSONObject("MRRESP");


                                        int statusCode = resJsonObj.getInt("STCODE");
                                        // Only status code 0 counts as success. Any other code
                                        // shows the server's STMSG as an error and leaves all
                                        // inputs and images in place for another try.
                                        if (statusCode == 0) {
                                            BasePage.showMessage(KycUploadActivity.this, resJsonObj.getString("STMSG"), R.drawable.success);

                                            // getDrawable with a theme argument exists only from
                                            // API 21, so older devices use the one-argument form.
                                            // Both branches set the stock gallery icon on all five
                                            // views.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                panCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                                aadhaarCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                                drivingCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                                electionCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                                gstImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                            } else {
                                                panCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                                aadhaarCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                                drivingCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                                electionCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                                gstImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                            }
                                            // The encoded images and their extensions are cleared
                                            // with the views. selectedMemberId keeps its value
                                            // until a new selection changes it.
                                            panCardImageData = aadhaarCardImageData = drivingCardImageData = electionCardImageData = gstImageData = null;
                                            panCardImageExtension = aadhaarCardImageExtension = drivingCardImageExtension = electionCardImageExtension = gstImageExtension = null;
                                            // Because the inputs are cleared along with the data,
                                            // a new submit fails validation until a PAN is typed
                                            // again.
                                            panNumberInput.setText("");
                                            aadhaarNumberInput.setText("");
                                            drivingLicenseInput.setText("");
                                            electionNumberInput.setText("");
                                            gstNumberInput.setText("");

                                        } else {
                                            BasePage.showMessage(KycUploadActivity.this, resJsonObj.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        BasePage.showMessage(KycUploadActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                    }
                                } else {
                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(KycUploadActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                BasePage.closeProgressDialog();
                                // A non-zero code is logged with its body and detail; with code 0
                                // only the detail is logged. Either way the user sees the generic
                                // error.
                                if (anError.getErrorCode() != 0) {
                                    Log.d("DevLog", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("DevLog", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("DevLog", "onError errorDetail : " + anError.getErrorDetail());
                                } else {
                                    Log.d("DevLog", "onError errorDetail : " + anError.getErrorDetail());
                                }
                                BasePage.showMessage(KycUploadActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        });
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception es) {
                es.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // drawerLayout comes from the base class and may be null. An open drawer is closed first,
        // so Back does not leave the screen while the drawer is showing.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            Intent i = new Intent(KycUploadActivity.this, HomePage.class);
            // CLEAR_TOP returns to an existing HomePage in the task instead of stacking another
            // one, and finish() removes this screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Levels at or above retailerLevel get the retailer menu. Every lower level gets the
        // sign-out menu.
        if (GlobalVariables.userLevel >= GlobalVariables.retailerLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only sign-out and recharge status are handled, and other ids fall through. True is
        // returned for every item, so the selection is not passed on.
        switch (item.getItemId()) {
            case R.id.action_signout:
                signOut(this);
                break;
            case R.id.action_recharge_status:
                showRechargeStatus(this);
                break;
        }
        return true;
    }
}
