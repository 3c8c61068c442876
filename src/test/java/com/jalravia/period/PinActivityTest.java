/*
 * Checks the PIN lock screen. open writes a PIN and an e-mail into user 0's row and starts
 * PinActivity with a plain intent, and type presses the on-screen digit keys. The right PIN starts
 * MainActivity with open_app set and finishes the screen. Wrong PINs show a toast until the third,
 * which offers a reset that posts to a LocalServer. waitForDialog is shared with
 * SecurityActivityTest for answers that arrive from a background request.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.period.tracker.pinkpad.calendar.R;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The PIN screen AdActivity opens when the current user has a PIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinActivityTest {

    /**
     * Indexed by digit, so KEYS[7] is the key for 7; type relies on that order.
     */
    private static final int[] KEYS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    /** The current user's row with PIN 1234, and the PIN screen as AdActivity starts it. */
    private static PinActivity open() {
        ContentValues values = new ContentValues();
        values.put("password", "1234");
        values.put("email", "me@mail.example");
        // Runs before updateUser, which writes only the listed columns into the row of user 0.
        CycleCalculator.ensureUserData(RuntimeEnvironment.getApplication(), AppSettings.dbUtils);
        AppSettings.dbUtils.updateUser(RuntimeEnvironment.getApplication(), values, 0);
        return Robolectric.buildActivity(PinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PinActivity.class)).setup().get();
    }

    private static void type(PinActivity pin, String digits) {
        for (char c : digits.toCharArray()) {
            // For '3', c - '0' is 3 and picks R.id.num_3; a non-digit character would fall outside
            // the array.
            pin.findViewById(KEYS[c - '0']).performClick();
        }
        // A single idle after the last key runs whatever the presses queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightPinOpensHome() throws Exception {
        PinActivity pin = open();
        AppStart.screenshot(pin, new File("target/pin.png"));
        type(pin, "1234");
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("open_app", false));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void threeWrongPinsOfferTheResetWhichAsksTheServer() throws Exception {
        PinActivity pin = open();
        type(pin, "0000");
        type(pin, "1111");
        // After two wrong PINs only a toast appears; the reset waits for the third.
        assertEquals(pin.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(pin, "2222");
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) reset.findViewById(android.R.id.message)).getText().toString().contains("me@mail.example"));

        // The server starts only once the reset dialog is up, and it is stopped in finally so a
        // failed assertion does not leave it running.
        LocalServer server = LocalServer.start(new File("target/localserver-pin"));
        try {
            reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Dialog answer = waitForDialog(reset);
            // The request's e-mail field is a hidden string left blank, so the server answers "fail".
            assertTrue(server.received.contains("POST /forgot.php"));
            assertEquals(pin.getString(R.string.retrieve_password_failed),
                    ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until a dialog other than the one given (and its progress dialog) shows. */
    static Dialog waitForDialog(Dialog before) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 seconds; the sleep gives the request thread time and
        // the idle delivers what it posted to the main thread.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // Skips the dialog passed in, any dialog that is not an AlertDialog, such as the
            // progress one, and any dialog not showing.
            if (latest != before && latest instanceof AlertDialog && latest.isShowing()) {
                return latest;
            }
        }
        // Reached only after about 15 seconds with no new dialog.
        throw new AssertionError("no dialog");
    }
}
