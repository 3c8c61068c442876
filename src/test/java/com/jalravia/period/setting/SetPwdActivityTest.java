/*
 * Two tests of the password screen with a security question. One opens it from settings row 13 and
 * tries a mismatch and a missing question before saving. It then checks the stored user, the mail
 * intent carrying the password, the screen closing with RESULT_OK, and that the next launcher
 * start ends on SecurityActivity. The other starts with a PIN lock and a dropped user table,
 * expecting a failure toast and the PIN login mode kept.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.AppStart;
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

/** Setting a password with a security question, from the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPwdActivityTest {

    /**
     * Fills both password fields and picks a question in the spinner that is the last child of the
     * question layout. It then clicks save and idles so any toast or started activity is posted.
     */
    private static void save(SetPwdActivity screen, String password, String again, int question) {
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.repassword)).setText(again);
        LinearLayout questions = screen.findViewById(R.id.question_layout);
        ((Spinner) questions.getChildAt(questions.getChildCount() - 1)).setSelection(question);
        screen.findViewById(R.id.bt_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordFromTheSettingsLocksTheNextStart() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("is_new_user", false).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.setting_list);
        // Row 13 of the settings list is the password row, matching the order checked in
        // SettingsActivityTest.
        rows.performItemClick(null, 13, 13);
        Intent started = shadowOf(settings).getNextStartedActivity();
        SetPwdActivity screen = Robolectric.buildActivity(SetPwdActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText("me@mail.example");
        ((EditText) screen.findViewById(R.id.answer)).setText("Tom");

        // Different entries are rejected with the repeat-password toast.
        save(screen, "secret", "secrets", 2);
        assertEquals(screen.getString(R.string.repassword_wrong), ShadowToast.getTextOfLatestToast());
        // Spinner position 0 counts as no question and is rejected with its toast; neither failure
        // starts an activity.
        save(screen, "secret", "secret", 0);
        assertEquals(screen.getString(R.string.question_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        AppStart.screenshot(screen, new File("target/setpwd.png"));

        // Position 2 stores the first-pet question with the typed answer, under user 0.
        save(screen, "secret", "secret", 2);
        UserCompat user = AppSettings.passwordStore.loadUser(screen, 0);
        assertEquals("secret", user.getPassword());
        assertEquals("What was the name of your first pet?", user.getQuestion());
        assertEquals("Tom", user.getAnswer());
        // The password goes to the mail composer; its return closes the screen.
        Intent mail = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("secret"));
        // Even a cancelled mail result closes the screen with RESULT_OK, so saving does not depend
        // on the mail being sent.
        shadowOf(screen).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        assertEquals(SecurityActivity.class, AppStart.follow(AppStart.launcherIntent(), 10).getClass());
    }

    @Test
    public void aPasswordThatCannotBeStoredLeavesThePinLock() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        AppSettings.initSettings(c);
        // Lock type 1 is set before the failing store, so the test can check that the earlier lock
        // survives: the login mode stays 1.
        AppSettings.setLockType(c, 1); // a PIN is set
        new com.dralavia.periodcalendar.db.MainDbHelper(c).getWritableDatabase().execSQL("DROP TABLE user"); // the store fails
        SetPwdActivity screen = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText("me@mail.example");
        ((EditText) screen.findViewById(R.id.answer)).setText("Tom");
        save(screen, "secret", "secret", 2);
        assertEquals(screen.getString(R.string.add_password_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppSettings.getLoginMode(c));
    }
}
