/*
 * Base class for the app's Robolectric tests. Each test gets a new ServiceStandIn server on a free
 * loopback port, and AppSettings' base URL is pointed at it; the server stops after the test.
 * login resets SessionDetails, GlobalVariables and the member table so they match one member of
 * the server's data. The two static helpers pump the main looper while the app's HTTP calls are
 * answered on other threads, until a condition holds or a new message dialog appears.
 */
package com.cytalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.allmodulelib.GlobalVariables;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.common.AppSettings;
import com.allmodulelib.data.SessionDetails;
import com.solritra.dppmoneytransfer.SessionStore;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ServiceStandIn;

/**
 * Starts the service stand-in for each test, points the app at it and fills the session and the
 * members below the user as login would, with the stand-in's retailer M1001 and the money-transfer
 * sender 9876543210.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    /**
     * Replaced before every test, so server state such as added beneficiaries, pending OTPs and
     * verified accounts never carries over between tests.
     */
    protected ServiceStandIn standIn;


    @Before
    public void startStandIn() throws Exception {
        // Port 0 lets the system pick a free port. getPort then reports the one actually bound,
        // which is why the URL is built from it and not from a fixed number.
        standIn = ServiceStandIn.start(0);
        // The path must end in /mRechargeWSA/ because that is the only context ServiceStandIn
        // registers; a request outside it gets a 404 from the HTTP server.
        AppSettings.setBaseUrl("http://127.0.0.1:" + standIn.getPort() + "/mRechargeWSA/");
        // These values match ServiceStandIn's member M1001 (mobile 9800000001, SMS password 1234).
        // Every request the server answers is checked against a member's mobile and SMS password,
        // so a mismatch would turn every call into "Invalid login details".
        login("M1001", "9800000001", "1234", 4);
        // 9876543210 is the only sender for whom the server holds a beneficiary list; any other
        // sender is answered "Sender ... is not registered". commit writes synchronously, so the
        // values are there before a test opens a screen.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionStore.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(SessionStore.MOBILE_NO, "9876543210").putString(SessionStore.VERIFY_CHARGE, "3").commit();
    }

    @After
    public void stopStandIn() {
        // stop(0) closes the server at once without waiting for exchanges still in progress.
        standIn.stop();
    }

    /**
     * Rebuilds the logged-in state for any member. The mobile number and SMS password must match
     * that member on the server, since they, and not memberId, are what the server checks. The
     * member table is then refilled with the members whose parent is memberId.
     */
    protected void login(String memberId, String mobileNo, String smsPwd, int level) {
        // SessionDetails is reached through static methods, so its values outlive a test; clearing
        // first keeps fields from an earlier login out of this one.
        SessionDetails.clear();
        SessionDetails.setMemberId(memberId);
        SessionDetails.setMobileNo(mobileNo);
        SessionDetails.setSmsPwd(smsPwd);
        SessionDetails.setUserLevel(String.valueOf(level));
        SessionDetails.setLevelThreshold("3");
        // The same level and threshold are also kept as ints in GlobalVariables, so both copies
        // must be set together or code reading one would see stale values.
        GlobalVariables.userLevel = level;
        GlobalVariables.levelThreshold = 3;
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The table is emptied before filling, so it holds only this member's children. For M1001
        // the server lists none, so the table stays empty; for M2001 it would hold M1001 and
        // M1002.
        db.clearTable(DatabaseHelper.memberTable);
        for (String[] member : standIn.membersBelow(memberId)) {
            ContentValues values = new ContentValues();
            values.put("MemberId", member[0]);
            values.put("MemberName", member[1]);
            db.getWritableDatabase().insert(DatabaseHelper.memberTable, null, values);
        }
        // Each insert opens its writable database through the same helper, and closing it here
        // releases that database before the screen under test opens its own helper.
        db.close();
    }

    /**
     * Runs the main looper until the condition holds, while the app's calls are answered.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The 15-second deadline bounds every wait. A response that never comes, or a condition
        // that is never met, fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the looper is run, so a condition that already holds
        // returns at once without running any queued main-thread work.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            // Runs everything posted to the main looper so far, including the listener callbacks
            // that ANRequest posts there from OkHttp's threads. Without it, answers would arrive
            // but never reach the app.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the server and OkHttp threads time to answer before the
                // looper is run again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the action, then waits for a new message dialog and gives its text.
     */
    protected static String awaitMessage(Runnable action) {
        // The dialog already showing is remembered, so an older message is not taken as the answer
        // to this action.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog too, so it is skipped; otherwise the waiting
            // spinner would be taken for the answer. If the app reshows the very same dialog
            // object, the wait times out.
            return latest != null && latest != before && !(latest instanceof ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
