/*
 * Serves as the app's entry screen. It makes itself the one click listener for four buttons, and
 * on a click it either starts the matching activity or shows the OTP dialog.
 */
package com.cytalio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solritra.dppmoneytransfer.DPPAddRecipient;

/**
 * The launcher: it opens the recharge, KYC upload and add-recipient screens and the login OTP
 * dialog.
 */
public class HomePage extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // All four buttons share this listener, so onClick tells them apart by view id alone. An
        // id left out of the switch does nothing when tapped.
        findViewById(R.id.btnPrepaid).setOnClickListener(this);
        findViewById(R.id.btnKycUpload).setOnClickListener(this);
        findViewById(R.id.btnAddRecipient).setOnClickListener(this);
        findViewById(R.id.btnLoginOtp).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPrepaid:
                startActivity(new Intent(this, Prepaid.class));
                break;
            case R.id.btnKycUpload:
                startActivity(new Intent(this, KycUploadActivity.class));
                break;
            case R.id.btnAddRecipient:
                startActivity(new Intent(this, DPPAddRecipient.class));
                break;
            case R.id.btnLoginOtp:
                // The tag "LoginOtp" is how the dialog is found again through this framework
                // fragment manager, which is how the tests reach it.
                new OtpDialogFragment().show(getFragmentManager(), "LoginOtp");
                break;
        }
    }
}
