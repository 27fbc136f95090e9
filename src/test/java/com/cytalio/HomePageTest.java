/*
 * Drives HomePage under Robolectric. Each of three buttons must start its screen's activity, and
 * that started intent must be able to build the screen. The OTP button must then add a dialog
 * fragment that has a dialog.
 */
package com.cytalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solritra.dppmoneytransfer.DPPAddRecipient;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomePageTest extends StandInTest {

    @Test
    public void opensEachScreenAndTheOtpDialog() {
        HomePage home = Robolectric.setupActivity(HomePage.class);
        // buttons and screens are parallel arrays: entry i of one belongs with entry i of the
        // other, so edit them together.
        int[] buttons = {R.id.btnPrepaid, R.id.btnKycUpload, R.id.btnAddRecipient};
        List<Class<? extends Activity>> screens = Arrays.asList(Prepaid.class, KycUploadActivity.class, DPPAddRecipient.class);
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns from the recorded queue, so
            // each loop pass sees only the intent from its own click.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            assertNotNull(Robolectric.buildActivity(screens.get(i), started).setup().get());
        }
        home.findViewById(R.id.btnLoginOtp).performClick();
        // Showing a dialog fragment commits asynchronously, so the test waits until the tag can be
        // found before reading the fragment.
        waitFor(() -> home.getFragmentManager().findFragmentByTag("LoginOtp") != null);
        assertNotNull(((OtpDialogFragment) home.getFragmentManager().findFragmentByTag("LoginOtp")).getDialog());
    }
}
