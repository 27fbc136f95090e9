/*
 * Exercises the KYC upload screen under Robolectric. Each test fills numbers and picked images
 * into the form, presses Submit, and compares the message the screen shows with the expected
 * answer. The helpers build the activity, type into fields, submit, write small PNG files and
 * drive the image picker from the card tap through to the returned result. Unless a test logs in,
 * the expected replies name the default session member. Native graphics mode lets real bitmap
 * encoding and decoding happen.
 */
package com.cytalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allmodulelib.data.SessionDetails;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Needed so Bitmap.compress writes real PNG bytes and the screen can decode the picked file into a
 * BitmapDrawable.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KycUploadActivityTest extends StandInTest {

    private static KycUploadActivity open() {
        // setup runs the activity through to resumed, so each call returns a fresh, independent
        // screen.
        return Robolectric.buildActivity(KycUploadActivity.class).setup().get();
    }

    /**
     * Casting to TextView lets one helper serve both EditText and AutoCompleteTextView fields.
     */
    private static void fill(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the text of the message shown after the tap, whether it comes from the screen's own
     * checks or from the service's reply.
     */
    private static String submit(final Activity activity) {
        return awaitMessage(() -> activity.findViewById(R.id.submitBtn).performClick());
    }

    private static File image(String name) throws Exception {
        // The file always holds a 4x4 PNG whatever the name's extension, so "scan.jpeg" and
        // "scan.gif" differ from "scan.png" only by name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // try-with-resources closes the stream, so the file is complete before the screen reads
        // it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps a card's image, chooses the gallery and hands back the file as the picked image. */
    private static void pick(KycUploadActivity kyc, int imageId, File file) {
        kyc.findViewById(imageId).performClick();
        // Item 0 of the chooser is taken as the gallery. The ACTION_GET_CONTENT assertion below
        // fails if that order changes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(kyc).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Returns the file's URI with RESULT_OK, as a gallery pick would.
        shadowOf(kyc).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling the main looper lets any work posted by the result handler finish before the
        // caller checks the saved file or the image view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submitFilesTheKycForTheSessionMemberAndClearsTheFields() {
        KycUploadActivity kyc = open();
        // The default session does not show the member row, so the filing is for the session
        // member.
        assertEquals(View.GONE, kyc.findViewById(R.id.memberLayou).getVisibility());
        fill(kyc, R.id.proof_pancard_no, "ABCDE1234F");
        fill(kyc, R.id.proof_aadhaarcard_no, "123412341234");
        // PAN plus Aadhaar satisfies the rule of PAN and one more number.
        assertEquals("KYC details received for Ravi Retail (M1001): PAN, AADHAAR", submit(kyc));
        // A successful submit clears the number fields.
        assertEquals("", ((TextView) kyc.findViewById(R.id.proof_pancard_no)).getText().toString());
    }

    @Test
    public void submitNeedsPanAndOneMoreNumber() {
        KycUploadActivity kyc = open();
        // An empty form fails on PAN first. Only after PAN is filled does the one-more-number rule
        // report.
        assertEquals("Enter Pan Number", submit(kyc));
        fill(kyc, R.id.proof_pancard_no, "ABCDE1234F");
        assertEquals("Please Enter Details Of Aadhaar Card OR Driving License OR Election Card OR GST No.", submit(kyc));
    }

    @Test
    public void refusalShowsTheServiceMessageAndKeepsTheFields() {
        // A changed SMS password makes the service refuse the login.
        SessionDetails.setSmsPwd("0000");
        KycUploadActivity kyc = open();
        fill(kyc, R.id.proof_pancard_no, "ABCDE1234F");
        fill(kyc, R.id.proof_gst_no, "22ABCDE1234F1Z5");
        assertEquals("Invalid login details", submit(kyc));
        // After a refusal the fields keep their values, so the user can retry.
        assertEquals("ABCDE1234F", ((TextView) kyc.findViewById(R.id.proof_pancard_no)).getText().toString());
    }

    @Test
    public void pickedImagesAreSavedShownAndSentWithTheirType() throws Exception {
        KycUploadActivity kyc = open();
        // The PAN pick is saved as PanCard.png under the screen's external files folder, which the
        // next assertions read back.
        pick(kyc, R.id.proof_pancard_image, image("scan.png"));
        // This file holds PNG bytes, yet the expected reply below calls it a jpg image, so the
        // reported type follows the file name.
        pick(kyc, R.id.proof_driving_image, image("scan.jpeg"));
        File saved = new File(kyc.getExternalFilesDir(null), "SampleKYCFolder/PanCard.png");
        assertTrue(saved.exists());
        assertTrue(((ImageView) kyc.findViewById(R.id.proof_pancard_image)).getDrawable() instanceof BitmapDrawable);
        // A .gif name is turned away with the formats message.
        assertEquals("Support Only Image Formats(JPG,PNG)", awaitMessage(() -> pick(kyc, R.id.proof_gst_image, imageUnchecked("scan.gif"))));
        fill(kyc, R.id.proof_pancard_no, "ABCDE1234F");
        fill(kyc, R.id.proof_driving_no, "DL0420110012345");
        // The first submit carries both picked images together with their types.
        assertEquals("KYC details received for Ravi Retail (M1001): PAN with png image, DL with jpg image", submit(kyc));
        fill(kyc, R.id.proof_pancard_no, "ABCDE1234F");
        fill(kyc, R.id.proof_driving_no, "DL0420110012345");
        // The same numbers sent again go without images, so a submit also clears the picked
        // images.
        assertEquals("KYC details received for Ravi Retail (M1001): PAN, DL", submit(kyc));
    }

    /**
     * Wraps image for use inside the .gif lambda, which cannot throw a checked exception. Any
     * failure ends the test as an AssertionError.
     */
    private static File imageUnchecked(String name) {
        try {
            return image(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void distributorFilesForAPickedMemberOrForSelf() {
        // Logging in with 3 as the last argument makes the screen show the member row, which the
        // default session keeps hidden.
        login("M2001", "9800000002", "5678", 3);
        final KycUploadActivity kyc = open();
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.memberLayou).getVisibility());
        ((RadioButton) kyc.findViewById(R.id.rdbOther)).setChecked(true);
        final AutoCompleteTextView member = kyc.findViewById(R.id.autoCompleteMember);
        assertEquals(View.VISIBLE, member.getVisibility());
        // Typing the start of a name filters the suggestions; the wait ends once exactly one
        // member is left.
        member.setText("Sit");
        waitFor(() -> member.getAdapter().getCount() == 1);
        // The listener is called directly with a null parent and view, so the screen must pick the
        // member by position alone.
        member.getOnItemClickListener().onItemClick(null, null, 0, 0);
        fill(kyc, R.id.proof_pancard_no, "ABCDE1234F");
        fill(kyc, R.id.proof_election_no, "XYZ1234567");
        // The filing goes to the picked member, not to the member who is logged in.
        assertEquals("KYC details received for Sita Stores (M1002): PAN, VOTER", submit(kyc));
        ((RadioButton) kyc.findViewById(R.id.rdbSelf)).setChecked(true);
        // Switching back to Self hides the search field, and the next filing is for the logged-in
        // member.
        assertEquals(View.GONE, member.getVisibility());
        fill(kyc, R.id.proof_pancard_no, "FGHIJ5678K");
        fill(kyc, R.id.proof_election_no, "XYZ7654321");
        assertEquals("KYC details received for Dev Distributor (M2001): PAN, VOTER", submit(kyc));
    }

    @Test
    public void menuShowsRechargeStatusSignsOutAndBackGoesHome() {
        final KycUploadActivity kyc = open();
        // With no recharges made, the status item shows the empty message.
        assertEquals("No recharges found", awaitMessage(() -> shadowOf(kyc).clickMenuItem(R.id.action_recharge_status)));
        // A second screen takes the Back press, so the first stays live for the sign-out step.
        KycUploadActivity other = open();
        other.onBackPressed();
        // Back starts HomePage rather than only closing the screen.
        assertEquals(HomePage.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        shadowOf(kyc).clickMenuItem(R.id.action_signout);
        assertTrue(kyc.isFinishing());
        // Signing out finishes the screen and clears the session's member id.
        assertEquals("", SessionDetails.getMemberId());
    }
}
