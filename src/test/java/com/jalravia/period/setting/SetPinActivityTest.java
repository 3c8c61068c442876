/*
 * Two tests of setting a PIN. One starts from the launcher on an existing install and scrolls the
 * home card list to the PIN card's tip. It enters a mismatching then a matching PIN, saves, and
 * expects the next launcher start to end on SecurityActivity. The other drops the user table so
 * storing fails, and expects a failure toast with the login mode left at 0.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;
import com.jalravia.period.SecurityActivity;
import com.jalravia.period.database.AppSettings;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Setting a PIN from the home's PIN card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPinActivityTest {

    @Test
    public void pinFromTheHomeCardLocksTheNextStart() throws Exception {
        // A set-up install on a disk with room (Robolectric reports none by default).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Marking the install as not new makes the launcher start end on the home screen, which
        // the next assert checks; commit writes before the start reads it.
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("is_new_user", false).commit();
        Activity home = AppStart.follow(AppStart.launcherIntent(), 10);
        assertEquals(MainActivity.class, home.getClass());
        RecyclerView cards = home.findViewById(R.id.main_list);
        // The card at position 8 must be scrolled in and laid out, otherwise
        // findViewHolderForAdapterPosition returns null.
        cards.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        cards.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.tip).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;

        SetPinActivity pin = Robolectric.buildActivity(SetPinActivity.class, started).setup().get();
        EditText input = pin.findViewById(R.id.input_text);
        // The field is filled twice per attempt: the first entry is the PIN, the second its
        // confirmation, and a mismatch shows the tip text.
        input.setText("1234");
        input.setText("9999");
        assertEquals(pin.getString(R.string.lockpassword_confirm_pins_dont_match),
                ((TextView) pin.findViewById(R.id.pin_tip)).getText().toString());
        // A fresh pair of matching entries sets the PIN.
        input.setText("1234");
        input.setText("1234");
        ((EditText) pin.findViewById(R.id.email)).setText("me@mail.example");
        // The screen is settled before the screenshot so pending layout is done.
        AppStart.settle(pin);
        AppStart.screenshot(pin, new File("target/setpin.png"));
        pin.findViewById(R.id.btn_right).performClick();
        // Saving returns RESULT_OK to the home card, and the PIN is stored as user 0's password.
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("1234", AppSettings.passwordStore.loadUser(pin, 0).getPassword());

        // The row's lock-type key is a hidden string left blank, so the start takes the lock as a
        // password: SecurityActivity, where the PIN unlocks.
        Activity next = AppStart.follow(AppStart.launcherIntent(), 10);
        assertEquals(SecurityActivity.class, next.getClass());
    }

    @Test
    public void aPinThatCannotBeStoredLeavesTheLockAsItWas() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        AppSettings.initSettings(c);
        new com.dralavia.periodcalendar.db.MainDbHelper(c).getWritableDatabase().execSQL("DROP TABLE user"); // the store fails
        SetPinActivity pin = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        EditText input = pin.findViewById(R.id.input_text);
        input.setText("1234");
        input.setText("1234");
        ((EditText) pin.findViewById(R.id.email)).setText("me@mail.example");
        pin.findViewById(R.id.btn_right).performClick();
        assertEquals(pin.getString(R.string.add_pin_fail), ShadowToast.getTextOfLatestToast());
        // The failed store leaves the login mode at 0.
        assertEquals(0, AppSettings.getLoginMode(c));
    }
}
