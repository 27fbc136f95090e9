/*
 * Tests the login OTP dialog as HomePage opens it. A right code must store the mobile number once
 * and start HomePage again. An empty code must be refused inside the dialog, and a wrong one must
 * show the service's message. A check sent just before the dialog is dismissed must still report
 * its answer. storedRows counts the database rows for the test mobile number, which shows whether
 * that number was saved.
 */
package com.cytalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.allmodulelib.AppController;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.data.SessionDetails;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class OtpDialogFragmentTest extends StandInTest {

    /**
     * Set by openDialog so each test can inspect the activities this HomePage starts.
     */
    private HomePage home;

    /** Opens the OTP dialog from HomePage, as the app does. */
    private OtpDialogFragment openDialog() {
        home = Robolectric.setupActivity(HomePage.class);
        home.findViewById(R.id.btnLoginOtp).performClick();
        waitFor(() -> home.getFragmentManager().findFragmentByTag("LoginOtp") != null);
        return (OtpDialogFragment) home.getFragmentManager().findFragmentByTag("LoginOtp");
    }

    private static int storedRows() {
        // try-with-resources closes the cursor after counting, so repeated calls leave no cursor
        // open.
        try (Cursor rows = new DatabaseHelper(RuntimeEnvironment.getApplication())
                .getRows(DatabaseHelper.mobileNumberTable, "MobileNumber", "9800000001")) {
            return rows.getCount();
        }
    }

    @Test
    public void rightOtpStoresTheNumberOnceAndOpensHomePage() {
        // Two passes prove that a second right code adds no second row: the count stays at 1.
        for (int attempt = 0; attempt < 2; attempt++) {
            OtpDialogFragment dialog = openDialog();
            dialog.otpInput.setText("111111");
            dialog.acceptButton.performClick();
            // The reply arrives asynchronously. peekNextStartedActivity waits without removing the
            // intent, leaving it for getNextStartedActivity on the next line.
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals(HomePage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals("0", SessionDetails.getStatusCode());
            assertEquals(1, storedRows());
        }
    }

    @Test
    public void wrongOtpShowsTheMessageAndEmptyOneSendsNothing() {
        final OtpDialogFragment dialog = openDialog();
        // An empty code is caught inside the dialog: the input layout shows the error and no alert
        // appears, so nothing was sent.
        dialog.acceptButton.performClick();
        assertEquals("Enter OTP", dialog.otpInputLayout.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        dialog.otpInput.setText("999999");
        assertEquals("Invalid OTP", awaitMessage(dialog.acceptButton::performClick));
        // A wrong code stores nothing and starts no activity.
        assertEquals(0, storedRows());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rejectDismissesTheDialogAndAPendingCheckStillAnswers() {
        final OtpDialogFragment dialog = openDialog();
        assertTrue(dialog.getDialog().isShowing());
        // The queue holds the check back until the dialog is gone, as a slow network would.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.stop();
        dialog.otpInput.setText("999999");
        dialog.acceptButton.performClick();
        // Reject dismisses the dialog while the accept request is still held in the stopped queue.
        dialog.rejectButton.performClick();
        waitFor(() -> !dialog.isAdded());
        // Restarting the queue sends the held request. Its message must still appear even though
        // the fragment is no longer added.
        assertEquals("Invalid OTP", awaitMessage(queue::start));
    }
}
