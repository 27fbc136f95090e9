/*
 * Drives the DPPAddRecipient screen against ServiceStandIn's money-transfer data, with the sender
 * and session set up by StandInTest. The tests cover how the bank list is loaded and cached, how a
 * picked bank sets its IFSC and the verify button, the field checks done before verify and add,
 * the OTP path for an unverified account, and the result the screen returns on back. Most steps
 * start network work, so each test waits on the main looper for a dialog, a toast, an adapter or a
 * cleared field before asserting.
 */
package com.solritra.dppmoneytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.HelperLib.DbConstants;
import com.cytalio.StandInTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.refactor.kmpautotextview.KMPAutoComplTextView;

public class DPPAddRecipientTest extends StandInTest {

    /**
     * A screen counts as ready only once its bank field has an adapter, which is set when the bank
     * list has arrived, whether from the service or from the stored table.
     */
    private static DPPAddRecipient open() {
        final DPPAddRecipient screen = Robolectric.buildActivity(DPPAddRecipient.class).setup().get();
        waitFor(() -> bankInput(screen).getAdapter() != null);
        return screen;
    }

    private static KMPAutoComplTextView bankInput(Activity screen) {
        return screen.findViewById(R.id.autoCompleteBank);
    }

    private static void fill(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Gives the text of the message dialog raised by the click. If the click shows no new dialog,
     * it fails after the 15-second wait in waitFor.
     */
    private static String click(final View view) {
        return awaitMessage(view::performClick);
    }

    /** Types the start of a bank's name and picks it from the suggestions. */
    private static void pickBank(Activity screen, String name) {
        final KMPAutoComplTextView bank = bankInput(screen);
        // The first four letters ("Stat", "HDFC", "Axis") each match exactly one of the three
        // banks. A name shorter than four characters would throw here.
        bank.setText(name.substring(0, 4));
        // Filtering runs asynchronously, so the count is polled until the adapter has narrowed the
        // list to the single match.
        waitFor(() -> bank.getAdapter().getCount() == 1);
        bank.showDropDown();
        // Running the looper lets the popup lay out its list before it is checked and a row is
        // selected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bank.isPopupShowing());
        bank.setListSelection(0);
        // performCompletion with row 0 selected puts that bank's name in the field and fires the
        // item-click listener, which reaches the app's popup listener through
        // KMPAutoComplTextView.
        bank.performCompletion();
        assertEquals(name, bank.getText().toString());
    }

    /**
     * Counts the rows of the bank table, the copy the screen falls back on when the service cannot
     * be reached. The cursor is closed by the try block.
     */
    private static int storedBanks() {
        try (Cursor banks = new DatabaseHelper(RuntimeEnvironment.getApplication())
                .query(DbConstants.BANK_TABLE, null, null, null, null)) {
            return banks.getCount();
        }
    }

    /** Presses the button of the success dialog's that reads OK. */
    private static void pressOk(View view) {
        // The view tree is searched depth-first and every Button reading OK is clicked. A dialog
        // with more than one such button would have all of them pressed.
        if (view instanceof Button && ((Button) view).getText().toString().equals("OK")) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pressOk(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void banksComeFromTheServiceThenFromTheTableAndUpdateReplacesThem() {
        final DPPAddRecipient screen = open();
        // Three is the length of ServiceStandIn's bank list. The second assertion shows the
        // fetched list was also stored in the table.
        assertEquals(3, bankInput(screen).getAdapter().getCount());
        assertEquals(3, storedBanks());
        final ListAdapter before = bankInput(screen).getAdapter();
        screen.findViewById(R.id.updateBank).performClick();
        // The update counts as finished when the field gets a new adapter instance, so the wait
        // keys on identity rather than on the count, which stays the same.
        waitFor(() -> bankInput(screen).getAdapter() != before);
        // Still three after a second fetch means the update replaces the stored banks; appending
        // would have given six.
        assertEquals(3, storedBanks());
        // With the server stopped, a newly opened screen can get its three banks only from the
        // table.
        standIn.stop();
        assertEquals(3, bankInput(open()).getAdapter().getCount());
    }

    @Test
    public void pickedBankSetsItsIfscAndAllowsVerifyOnlyWhereTheBankDoes() {
        DPPAddRecipient screen = open();
        pickBank(screen, "State Bank of India");
        // ServiceStandIn gives State Bank of India the master IFSC SBIN0000001 and an ACCVERIFY of
        // 1, while Axis Bank has 0. Picking a second bank must therefore both replace the IFSC and
        // turn verify off.
        assertEquals("SBIN0000001", text(screen, R.id.ifsc));
        assertTrue(screen.findViewById(R.id.btnVerify).isEnabled());
        pickBank(screen, "Axis Bank");
        assertEquals("UTIB0000001", text(screen, R.id.ifsc));
        assertFalse(screen.findViewById(R.id.btnVerify).isEnabled());
    }

    @Test
    public void verifyChecksItsFieldsThenFillsTheHoldersName() {
        DPPAddRecipient screen = open();
        View verify = screen.findViewById(R.id.btnVerify);
        String selectBank = screen.getString(R.string.plsselectbank);
        // The checks run in the order bank, account number, IFSC, and each click reports only the
        // first one that fails.
        assertEquals(selectBank, click(verify));
        fill(screen, R.id.autoCompleteBank, "Some Bank");
        // Text typed into the bank field that was never picked from the list still counts as no
        // bank chosen.
        assertEquals(selectBank, click(verify));
        pickBank(screen, "State Bank of India");
        assertEquals("Please Enter Account No", click(verify));
        fill(screen, R.id.acno, "999");
        fill(screen, R.id.ifsc, "");
        // Picking a bank fills the IFSC, so it is cleared here to reach the IFSC check.
        assertEquals("Please Enter IFSC Code", click(verify));
        fill(screen, R.id.ifsc, "SBIN0000001");
        // Account 999 is not in the server's account table, so its own "not found" message is
        // shown as sent.
        assertEquals("Account 999 not found", click(verify));
        fill(screen, R.id.acno, "12345678901");
        // 12345678901 belongs to Asha Verma at bank 1, which matches the picked State Bank of
        // India. The server also records this sender/account pair as verified.
        assertEquals("Account verified", click(verify));
        assertEquals("Asha Verma", text(screen, R.id.rec_name));
    }

    @Test
    public void addChecksItsFieldsThenAddsAVerifiedAccountAtOnce() {
        DPPAddRecipient screen = open();
        View add = screen.findViewById(R.id.btnSubmit);
        // Add checks, in order, bank, account number, recipient name, recipient mobile and IFSC,
        // and reports the first one that fails.
        assertEquals(screen.getString(R.string.plsselectbank), click(add));
        pickBank(screen, "State Bank of India");
        assertEquals("Please Enter Account No", click(add));
        fill(screen, R.id.acno, "12345678901");
        assertEquals("Please Enter Recepient Name", click(add));
        // Verifying here both fills the name field from the server's answer and marks the account
        // verified on the server, which decides how the add below is handled.
        click(screen.findViewById(R.id.btnVerify));
        fill(screen, R.id.rec_mobno, "98765");
        // A five-digit mobile number is rejected on the screen; the server would also refuse
        // anything but ten digits.
        assertEquals("Please Enter Recepient Mobile No", click(add));
        fill(screen, R.id.rec_mobno, "9123456789");
        fill(screen, R.id.ifsc, "");
        assertEquals("Please Enter IFSC Code", click(add));
        fill(screen, R.id.ifsc, "SBIN0000001");
        // The account was verified earlier, so the server adds the beneficiary at once with OTPREQ
        // 0 and no OTP dialog appears.
        add.performClick();
        // The account field being cleared is taken as the sign that the add has completed and the
        // success dialog is up.
        waitFor(() -> text(screen, R.id.acno).isEmpty());
        pressOk(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(screen.isFinishing());
        // Pressing OK on the success dialog finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void otpAddsTheBeneficiaryAndResendIssuesANewOne() {
        final DPPAddRecipient screen = open();
        // This HDFC account was never verified, so the server answers the add with OTPREQ 1, a
        // reference such as R1 and an OTP, instead of adding the beneficiary.
        pickBank(screen, "HDFC Bank");
        fill(screen, R.id.acno, "50100012345");
        fill(screen, R.id.rec_name, "Karan Mehta");
        screen.findViewById(R.id.btnSubmit).performClick();
        // The OTP dialog is recognised by its benOTP field, because other dialogs may be the
        // latest one while the request is in flight.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.benOTP) != null);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        TextView otp = otpDialog.findViewById(R.id.benOTP);
        View submit = otpDialog.findViewById(R.id.bottomDialog_submit);
        final View resend = otpDialog.findViewById(R.id.resendOTPTxt);
        assertEquals("", otp.getText().toString());
        // An empty OTP is refused before anything is sent, with the screen's own message.
        assertEquals("Kindly Enter OTP", click(submit));
        otp.setText("000000");
        // Server OTPs run from 100000 to 999999, so 000000 can never match and the server answers
        // "Invalid OTP".
        assertEquals("Invalid OTP", click(submit));
        resend.performClick();
        // The resend link is disabled once the answer has been handled, which is used here as the
        // signal that the toast has been shown.
        waitFor(() -> !resend.isEnabled());
        String message = ShadowToast.getTextOfLatestToast();
        // The new OTP is the six digits after the prefix. For example, "New OTP 482913 sent to
        // 9876543210" gives 482913; the next assertion then checks the whole message has that
        // form.
        String newOtp = message.substring("New OTP ".length(), "New OTP ".length() + 6);
        assertEquals("New OTP " + newOtp + " sent to 9876543210", message);
        otp.setText(newOtp);
        submit.performClick();
        // A correct OTP makes the server add the beneficiary, as RNO 1 and RID B1001 on this
        // server's empty list, and the OTP dialog closes.
        waitFor(() -> !otpDialog.isShowing());
        // Some other dialog, shown after the add, is the latest and still open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The sender's list starts empty on every new server, so exactly one beneficiary comes
        // back in the result.
        assertEquals(1, ((ArrayList<?>) shadowOf(screen).getResultIntent().getSerializableExtra("Beneficiary")).size());
    }

    @Test
    public void backWithNoBeneficiaryCancels() {
        DPPAddRecipient screen = open();
        screen.onBackPressed();
        // With no beneficiary added, back ends the screen as cancelled rather than RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
