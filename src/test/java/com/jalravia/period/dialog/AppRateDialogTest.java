/*
 * Drives the rating prompt across repeated home launches. The first four launches show nothing,
 * and the fifth asks the question. After a like, a review request follows, its confirmation opens
 * the store, and later launches stay quiet. A preset rate count of 9 makes the next launch ask,
 * and a dislike leads through a feedback form to a mail intent carrying the typed text. launch and
 * dialog are kept apart so a test can act between opening the home and checking a dialog.
 */
package com.jalravia.period.dialog;

import static com.jalravia.period.adapter.ReportPeriodAdapterTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;
import com.jalravia.period.database.AppSettings;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The rating prompt of the home, opened from the splash with showRate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRateDialogTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppStart.returningUser(c);
    }

    /** Opens the home as the splash does; the dialog it shows, if any. */
    private MainActivity launch() {
        // Launches count up across calls within a test, so each call is one more launch; the reset
        // only clears the dialog record.
        ShadowDialog.reset();
        Intent intent = new Intent(c, MainActivity.class).putExtra("showRate", true).putExtra("open_app", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static AlertDialog dialog(String message) {
        // Idles the main looper first so that dialogs posted during start-up or by the last button
        // press are shown before the check.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    @Test
    public void fifthLaunchAsksAndALikeOpensTheStore() throws Exception {
        for (int i = 1; i < 5; i++) {
            launch();
            // A dialog may exist on these launches as long as it is not showing.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }
        MainActivity home = launch();
        AlertDialog ask = dialog("Do you enjoy " + c.getString(R.string.pc_name) + "?");
        AppStart.screenshot(ask.getWindow().getDecorView(), new File("target/rate.png"));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        press(dialog(c.getString(R.string.rate_review_message)), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        // rated: the tenth launch asks no more
        for (int i = 6; i <= 10; i++) {
            launch();
            // Null because launch resets the record and, once rated, no dialog is created at all.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void tenthLaunchDislikeSendsTheFeedbackByMail() throws Exception {
        // With the count at 9, this launch is the tenth, which asks again.
        AppSettings.setRateCount(c, 9);
        MainActivity home = launch();
        press(dialog("Do you enjoy " + c.getString(R.string.pc_name) + "?"), DialogInterface.BUTTON_NEGATIVE);
        press(dialog(c.getString(R.string.rate_feedback_message)), DialogInterface.BUTTON_POSITIVE);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback)).setText("More colours please");
        press(feedback, DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(home).getNextStartedActivity();
        // The mail intent's extras, turned to text, must hold the feedback; if they don't, the
        // intent is printed in the failure.
        assertTrue(mail.toString(), String.valueOf(mail.getExtras()).contains("More colours please"));
    }
}
