/*
 * Drives the first-launch onboarding end to end under Robolectric. The home activity starts
 * NewUserActivity, whose choice dialog leads to restore, to a cancel that keeps the defaults, or
 * to a form of period and cycle lengths with an optional start date. Each test clears AppState and
 * AppSettings in setUp and reaches the onboarding through openOnboarding. It then checks what
 * reached AppSettings and what result the activity set. Clicks post their work to the main looper,
 * so every step is followed by idle before anything is read or asserted.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.setting.BackupActivity;
import com.period.tracker.pinkpad.calendar.R;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** New-user onboarding, opened by the home on a first launch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class NewUserActivityTest {

    private Application app;
    /**
     * Kept after openOnboarding so the first test can hand the onboarding result back to this home
     * and then pause and resume it.
     */
    private ActivityController<MainActivity> home;
    /**
     * The intent the home started; passing it back in receiveResult lets the home match the result
     * to its own request.
     */
    private Intent onboarding;
    /**
     * Kept so the rotation test can call recreate on the running onboarding.
     */
    private ActivityController<NewUserActivity> newUserController;
    private NewUserActivity newUser;
    /**
     * Decor view of the form dialog, read from the fragment tagged dialog; after a recreate it has
     * to be read again from the restored fragment.
     */
    private View form;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static state outlives a test, so both are cleared to start every test as a fresh install
        // with default lengths and no user.
        AppState.clearState();
        AppSettings.clearSettings(app);
        // Gives the data directory 1<<20 blocks with half of them free and available, for any code
        // that asks StatFs how much room is left.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @Test
    public void newUserEntersHerCycleAndTheHomeShowsIt() throws Exception {
        // Starts from the launcher intent, so firstLaunch is whatever the AdActivity start left;
        // settle yields the intent used to build the home.
        Intent homeIntent = AppStart.settle(Robolectric.buildActivity(AdActivity.class, AppStart.launcherIntent()).setup().get());
        openOnboarding(homeIntent);
        AppStart.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new File("target/new_user_choice.png"));
        openForm();
        // The stored period length the tests assert is one below the number typed into the form: 5
        // gives 4 here, 6 gives 5 and 4 gives 3 below.
        setForm("5", "30");
        form.findViewById(R.id.dialog_edittext_date).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.screenshot(picker.getWindow().getDecorView(), new File("target/new_user_picker.png"));
        NumberPicker wheel = picker.findViewById(R.id.date_pick);
        // Ten steps back on the wheel; with the 30-day cycle the home later shows 20, the cycle
        // less these ten.
        wheel.setValue(wheel.getValue() - 10);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        AppStart.screenshot(form, new File("target/new_user_form.png"));
        form.findViewById(R.id.btn_start).performClick();
        idle();

        // Only the onboarding's own result is recorded here; the home gets it through the
        // receiveResult call below.
        assertEquals(Activity.RESULT_OK, shadowOf(newUser).getResultCode());
        assertEquals(30, AppSettings.getCycleLength(app, 0));
        assertEquals(4, AppSettings.getPeriodLength(app));
        assertNotNull(AppSettings.databaseUtils.getUser(app, 0));
        // Robolectric does not route a finished activity's result to its caller, so it is
        // delivered by hand with the saved onboarding intent.
        shadowOf(home.get()).receiveResult(onboarding, Activity.RESULT_OK, null);
        // The home goes through pause and resume after the onboarding has written its settings,
        // and days_value is read only after that and an idle.
        home.pause().resume();
        idle();
        assertTrue(AppSettings.getPrefs(app).contains("is_new_user"));
        assertEquals("20", ((TextView) home.get().findViewById(R.id.days_value)).getText().toString());
    }

    @Test
    public void restoreOpensBackupAfterTheStoragePermission() throws Exception {
        openOnboarding(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_index_restore).performClick();
        idle();
        // Restore first asks for storage; Robolectric only records the request, so its code is
        // checked here and the answer is given by hand next.
        assertEquals(9999, shadowOf(newUser).getLastRequestedPermission().requestCode);

        // Sends the grant with the request code recorded above, as the system would after the user
        // allows it.
        newUser.onRequestPermissionsResult(9999, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent backup = shadowOf(newUser).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals(1, backup.getIntExtra("type", 0));
        assertTrue(newUser.isFinishing());
    }

    @Test
    public void cancelKeepsTheDefaults() throws Exception {
        openOnboarding(null);
        // Cancelling the choice dialog is the path that leaves every setting at its default.
        ShadowDialog.getLatestDialog().cancel();
        idle();

        // Even a cancel reports RESULT_OK; the defaults asserted below are a 28-day cycle, a
        // period length of 4, user id 0 and an empty period list.
        assertEquals(Activity.RESULT_OK, shadowOf(newUser).getResultCode());
        assertEquals(28, AppSettings.getCycleLength(app, 0));
        assertEquals(4, AppSettings.getPeriodLength(app));
        assertEquals(0, AppSettings.getPrefs(app).getInt("uid", -1));
        assertEquals(0, AppSettings.periods.size());
    }

    @Test
    public void formWarnsOfOutOfRangeValuesAndAsksTheDateOnce() throws Exception {
        openOnboarding(null);
        openForm();
        // Both numbers draw a warning, so each Start press below meets one dialog at a time, the
        // period one first.
        setForm("12", "40");
        form.findViewById(R.id.btn_start).performClick();
        idle();
        // The negative answer to the period warning resets the field to 4 instead of keeping 12.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("4", ((EditText) form.findViewById(R.id.dialog_edittext_period)).getText().toString());

        // With the period fixed, the second press raises the warning for the 40-day cycle.
        form.findViewById(R.id.btn_start).performClick();
        idle();
        AlertDialog cycleWarning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(cycleWarning.isShowing());
        // Its positive answer keeps 40, as the stored cycle length at the end shows.
        click(cycleWarning, DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.btn_start).performClick();
        idle();
        // The third press shows one more dialog, answered with its negative button as in the
        // rotation test where that means no date; the fourth press then finishes without asking
        // again.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        form.findViewById(R.id.btn_start).performClick();
        idle();

        assertTrue(newUser.isFinishing());
        assertEquals(40, AppSettings.getCycleLength(app, 0));
        // The field's 4 is stored as 3, and with no date given no period is recorded.
        assertEquals(3, AppSettings.getPeriodLength(app));
        assertEquals(0, AppSettings.periods.size());
        assertEquals(1, AppSettings.getFirstTrackStatus(app));
    }

    @Test
    public void aFormRestoredAfterARotationSavesTheEnteredLengths() throws Exception {
        openOnboarding(null);
        openForm();
        // recreate destroys and rebuilds the activity as a rotation does; the old form view is
        // gone, so the restored fragment is looked up again by its tag.
        newUser = newUserController.recreate().get();
        idle();
        DialogFragment restored = (DialogFragment) newUser.getSupportFragmentManager().findFragmentByTag("dialog");
        form = restored.getDialog().getWindow().getDecorView();
        setForm("6", "30");
        form.findViewById(R.id.btn_start).performClick();
        idle();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE); // no date
        form.findViewById(R.id.btn_start).performClick();
        idle();

        assertTrue(newUser.isFinishing());
        assertEquals(30, AppSettings.getCycleLength(app, 0));
        // 6 typed gives 5 stored, so the restored form still saves what is typed into it.
        assertEquals(5, AppSettings.getPeriodLength(app));
    }

    /** The home opens the onboarding on a first launch; homeIntent null means a plain start. */
    private void openOnboarding(Intent homeIntent) {
        // A null intent forces firstLaunch on so a plain MainActivity start still opens the
        // onboarding; otherwise the flag left by the launcher start is kept.
        AppState.getInstance().firstLaunch = homeIntent == null || AppState.getInstance().firstLaunch;
        home = Robolectric.buildActivity(MainActivity.class, homeIntent != null ? homeIntent : new Intent(app, MainActivity.class)).setup();
        // The home's first started activity must be the onboarding; its intent is kept for
        // delivering the result later.
        onboarding = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), onboarding.getComponent().getClassName());
        // Building from the home's own intent gives the onboarding the same extras a real start
        // would.
        newUserController = Robolectric.buildActivity(NewUserActivity.class, onboarding).setup();
        newUser = newUserController.get();
        // Lets the choice dialog show before callers fetch it as the latest dialog.
        idle();
    }

    private void openForm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_new_user).performClick();
        idle();
        // The form is a DialogFragment added under the tag dialog; its decor view holds the fields
        // and the Start button.
        DialogFragment dialog = (DialogFragment) newUser.getSupportFragmentManager().findFragmentByTag("dialog");
        form = dialog.getDialog().getWindow().getDecorView();
    }

    private void setForm(String periodDays, String cycleDays) {
        ((EditText) form.findViewById(R.id.dialog_edittext_period)).setText(periodDays);
        ((EditText) form.findViewById(R.id.dialog_edittext_cycle)).setText(cycleDays);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted click handlers and dialog shows
        // have happened before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
