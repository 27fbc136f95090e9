/*
 * Tests the prepaid recharge screen under Robolectric. It covers loading operators, circles and
 * recharge types, looking up a number's operator and circle, and checking the form in a fixed
 * order. It also covers confirming and sending a recharge, the two plan lookups, picking a contact
 * and the options menu. The helpers open the screen with storage granted, select spinner items,
 * type a number and wait for its lookup, tap a field's right-hand icon, and run a whole recharge
 * up to the service's reply. The service answers against a running balance, so a recharge early in
 * a test changes what later steps in the same test see.
 */
package com.cytalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.allmodulelib.data.SessionDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PrepaidTest extends StandInTest {

    /**
     * Granted before opening so the screen need not wait on a request. The denial test hands back
     * this same array with a denied result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Prepaid open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        final Prepaid prepaid = Robolectric.buildActivity(Prepaid.class).setup().get();
        // Circles arrive asynchronously after setup, so open waits until the circle spinner has an
        // adapter.
        waitFor(() -> prepaid.circleSpinner.getAdapter() != null);
        return prepaid;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The spinner delivers its selection callback through the main looper, so idling runs the
        // callback before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a number and waits for the operator lookup to select the given operator. */
    private static void typeNumber(final Prepaid prepaid, String number, final int operatorPosition) {
        prepaid.pCustomermobile.setText(number);
        // The operator lookup is asynchronous, so this waits for the spinner position instead of
        // sleeping.
        waitFor(() -> prepaid.operatorSpinner.getSelectedItemPosition() == operatorPosition);
    }

    private static void touchRightIcon(EditText field) {
        // An ACTION_UP near the field's right edge is how these tests reach the icon on the right
        // of a field.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 1, 1, 0));
    }

    private static String text(int id) {
        // Reads the app's own string resources, so the expectations follow the real message texts.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Fills the form, presses Recharge and CONFIRM, and gives the service's answer. */
    private static String recharge(Prepaid prepaid, String number, String amount) {
        // Position 1 is AIRTEL, as the confirmation text in rechargeChecksItsFieldsInOrder shows.
        typeNumber(prepaid, number, 1);
        prepaid.pAmount.setText(amount);
        prepaid.btnRecharge.performClick();
        // Held in a local so the lambda below can press its positive button.
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        return awaitMessage(() -> confirm.getButton(Dialog.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void opensWithOperatorsCirclesAndRechargeTypes() {
        Prepaid prepaid = open();
        // The operator spinner holds five entries once the screen opens.
        assertEquals(5, prepaid.operatorSpinner.getCount());
        assertEquals("Select", prepaid.circleSpinner.getItemAtPosition(0).toString());
        assertEquals("Delhi", prepaid.circleSpinner.getItemAtPosition(1).toString());
        // The PIN field stays hidden while the session requires no PIN.
        assertEquals(View.GONE, prepaid.txtlayoutpin.getVisibility());
        select(prepaid.operatorSpinner, 2);
        // Operator 2 hides the recharge-type radio group and operator 1 shows it, so the group
        // follows the selected operator.
        assertEquals(View.GONE, prepaid.radioLayout.getVisibility());
        select(prepaid.operatorSpinner, 1);
        assertEquals(View.VISIBLE, prepaid.radioLayout.getVisibility());
    }

    @Test
    public void operatorsDoNotWaitForTheStoragePermission() {
        // Built without granting storage, then the denial is delivered by hand. Operators must
        // already be loaded, and the form's first check must still run.
        Prepaid prepaid = Robolectric.buildActivity(Prepaid.class).setup().get();
        prepaid.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(5, prepaid.operatorSpinner.getCount());
        assertEquals(text(R.string.plsselectoperatoroption), awaitMessage(prepaid.btnRecharge::performClick));
    }

    @Test
    public void pinFieldShowsWhenTheSessionNeedsIt() {
        SessionDetails.setPinRequired(true);
        // With the session flag set before opening, the PIN field shows on open.
        assertEquals(View.VISIBLE, open().txtlayoutpin.getVisibility());
    }

    @Test
    public void tenDigitNumberSelectsItsOperatorAndCircle() {
        Prepaid prepaid = open();
        // A ten-digit number triggers the lookup, which selects operator 4 and the Mumbai circle
        // for this number.
        typeNumber(prepaid, "7010000001", 4);
        assertEquals("Mumbai", prepaid.circleSpinner.getSelectedItem().toString());
    }

    @Test
    public void rechargeChecksItsFieldsInOrder() {
        Prepaid prepaid = open();
        // Each step fixes only the field the previous message named, which pins the order:
        // operator, mobile, ten digits, amount, a non-zero amount, then PIN.
        assertEquals(text(R.string.plsselectoperatoroption), awaitMessage(prepaid.btnRecharge::performClick));
        select(prepaid.operatorSpinner, 1);
        assertEquals(text(R.string.plsentermobileno), awaitMessage(prepaid.btnRecharge::performClick));
        // Five digits fail the ten-digit check.
        prepaid.pCustomermobile.setText("98000");
        assertEquals(text(R.string.plsenterdigitmobno), awaitMessage(prepaid.btnRecharge::performClick));
        typeNumber(prepaid, "9800000005", 1);
        assertEquals(text(R.string.plsenteramnt), awaitMessage(prepaid.btnRecharge::performClick));
        // Zero counts as a wrong amount, not a missing one.
        prepaid.pAmount.setText("0");
        assertEquals(text(R.string.plsentercrectamnt), awaitMessage(prepaid.btnRecharge::performClick));
        // Turning the PIN requirement on makes PIN the next check, and two digits fail its
        // four-digit rule.
        SessionDetails.setPinRequired(true);
        prepaid.pAmount.setText("20");
        prepaid.pPin.setText("12");
        assertEquals("PIN must be 4 digits", awaitMessage(prepaid.btnRecharge::performClick));
        prepaid.pPin.setText("1234");
        // With every field valid, the message is the confirmation summary built from operator,
        // type, number and amount.
        String confirm = awaitMessage(prepaid.btnRecharge::performClick);
        assertEquals("Operator : AIRTEL\nType : Top-up\nMobile No : 9800000005\nAmount : 20", confirm);
        // Recharge stays unclickable while the confirmation is open and becomes clickable again
        // after Cancel.
        assertFalse(prepaid.btnRecharge.isClickable());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prepaid.btnRecharge.isClickable());
    }

    @Test
    public void rechargeDebitsTheBalanceAndRefusesMoreThanItHolds() {
        Prepaid prepaid = open();
        // The reply shows Rs. 450 left after this Rs. 50 recharge, so the balance stood at Rs. 500
        // before it.
        assertEquals("Recharge of Rs. 50.00 to 9800000005 is successful. Balance Rs. 450.00", recharge(prepaid, "9800000005", "50"));
        // Success clears the mobile field and makes the button clickable again.
        assertEquals("", prepaid.pCustomermobile.getText().toString());
        assertTrue(prepaid.btnRecharge.isClickable());
        // Rs. 1000 is more than the Rs. 450 left, so the service refuses. The number stays in the
        // field for a retry.
        assertEquals("Insufficient balance: Rs. 450.00", recharge(prepaid, "9800000006", "1000"));
        assertEquals("9800000006", prepaid.pCustomermobile.getText().toString());
        assertTrue(prepaid.btnRecharge.isClickable());
    }

    @Test
    public void userAboveTheThresholdWithModeOneRechargesByMode() {
        SessionDetails.setRechargeMode("1");
        // With recharge mode "1" set on the session, the reply names the mode used.
        assertTrue(recharge(open(), "9800000005", "10").contains("in mode 1"));
    }

    @Test
    public void rOfferPutsThePickedPlanInTheAmount() {
        Prepaid prepaid = open();
        prepaid.pCustomermobile.setText("12345");
        // Five digits are not a full number, so R-Offer asks for the mobile number first.
        assertEquals(text(R.string.plsentermobileno), awaitMessage(prepaid.btnRoffer::performClick));
        typeNumber(prepaid, "9800000005", 1);
        prepaid.btnRoffer.performClick();
        // The offers list opens in a dialog once the lookup returns, so the test waits for its
        // list view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.product_listview) != null);
        ListView plans = ShadowDialog.getLatestDialog().findViewById(R.id.product_listview);
        assertEquals(2, plans.getAdapter().getCount());
        // Picking row 1 puts that plan's amount, 299, into the amount field.
        plans.performItemClick(null, 1, 1);
        assertEquals("299", prepaid.pAmount.getText().toString());
    }

    @Test
    public void simplePlansOfTheCircleShowDecoded() {
        Prepaid prepaid = open();
        select(prepaid.operatorSpinner, 1);
        // Simple plans need a circle as well as an operator.
        assertEquals(text(R.string.plsselectcircle), awaitMessage(prepaid.btnsimpleplan::performClick));
        // Circle 3 is Karnataka, the name the loaded page is expected to contain.
        select(prepaid.circleSpinner, 3);
        prepaid.btnsimpleplan.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webview) != null);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // The page is loaded as HTML data through loadDataWithBaseURL, and the check looks for
        // readable plan text in it.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Plans for Karnataka, 18% GST included"));
    }

    @Test
    public void amountIconOpensTheOperatorsPlanPage() {
        Prepaid prepaid = open();
        select(prepaid.operatorSpinner, 2);
        // Operator 2 has no plan page, so the icon tap shows a message instead of starting
        // ViewPlans.
        assertEquals("URL Not Available", awaitMessage(() -> touchRightIcon(prepaid.pAmount)));
        select(prepaid.operatorSpinner, 1);
        touchRightIcon(prepaid.pAmount);
        // Operator 1 has a plan page: the tap starts ViewPlans with it as the link extra, and the
        // built screen loads exactly that address.
        Intent started = shadowOf(prepaid).getNextStartedActivity();
        ViewPlans plans = Robolectric.buildActivity(ViewPlans.class, started).setup().get();
        assertEquals("https://www.topupservice.example/plans/airtel.html",
                shadowOf((WebView) plans.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** One contact, whose number is written as people write it. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor needs each row to match the column count, so this one-value row works
            // only with a single-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The screen must strip the country code, space and dash from this number, leaving
            // 7010000001.
            cursor.addRow(new Object[]{"+91 70100-00001"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsTheNumberAndLooksItUp() {
        // Registers the provider under the contacts authority, so the screen's query for the
        // picked URI reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Prepaid prepaid = open();
        // Tapping the mobile field's icon starts an ACTION_PICK for a contact.
        touchRightIcon(prepaid.pCustomermobile);
        Intent pick = shadowOf(prepaid).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(prepaid).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("7010000001", prepaid.pCustomermobile.getText().toString());
        // The cleaned number is then looked up like a typed one and selects operator 4.
        waitFor(() -> prepaid.operatorSpinner.getSelectedItemPosition() == 4);
    }

    @Test
    public void menuShowsRechargeStatusSignsOutAndBackGoesHome() {
        Prepaid prepaid = open();
        // Before any recharge, the status list is empty.
        assertEquals("No recharges found", awaitMessage(() -> shadowOf(prepaid).clickMenuItem(R.id.action_recharge_status)));
        recharge(prepaid, "9800000005", "50");
        // After one Rs. 50 recharge, the status line carries that number, amount and SUCCESS.
        assertEquals("AT 9800000005 Rs. 50.00 : SUCCESS",
                awaitMessage(() -> shadowOf(prepaid).clickMenuItem(R.id.action_recharge_status)));
        // A second screen takes the Back press, so the first stays open for sign-out; Back starts
        // HomePage.
        Prepaid other = open();
        other.onBackPressed();
        assertEquals(HomePage.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        shadowOf(prepaid).clickMenuItem(R.id.action_signout);
        assertTrue(prepaid.isFinishing());
        // Signing out finishes the screen and clears the session's mobile number.
        assertEquals("", SessionDetails.getMobileNo());
    }

    @Test
    public void usersBelowTheThresholdGetOnlySignOut() {
        // Logging in with 2 as the last argument gives the below-threshold user this test names.
        login("M1001", "9800000001", "1234", 2);
        Prepaid prepaid = open();
        // A PopupMenu supplies a real Menu, so onCreateOptionsMenu can be called on it directly.
        Menu menu = new PopupMenu(prepaid, prepaid.btnRecharge).getMenu();
        prepaid.onCreateOptionsMenu(menu);
        // For this user the recharge-status item is never added to the menu.
        assertNull(menu.findItem(R.id.action_recharge_status));
    }
}
