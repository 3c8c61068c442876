/*
 * Robolectric tests of PillSetDaysActivity, plus static helpers that the other set-days tests
 * import. newPill stores a bare pill row, and open starts a screen on it with chosen extras. pick
 * and confirm work a picker dialog the way a user would, and idle drains the main looper. The
 * tests check four things: a new oral pill's dialog values reach the database and re-arm
 * reminders; the close switch turns the reminder off and goes to the note screen; Back drops an
 * unsaved new pill; and the ringtone row is offered below the notification-channel API level.
 */
package com.jalravia.period.pill.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillBirthControl;
import com.jalravia.period.subnote.NotePillActivity;
import com.period.tracker.pinkpad.calendar.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PillSetDaysActivityTest {

    /** A new pill row as the reminder screen stores it before opening this screen. */
    static long newPill(int type) {
        // Only uid, classify, type and name are set; every other setting is left for the screen
        // under test to fill.
        Pill pill = new Pill();
        pill.setUid(AppSettings.getCurrentUid(RuntimeEnvironment.getApplication()));
        pill.setClassify(1);
        pill.setPillType(type);
        pill.setName("Mine");
        return AppSettings.PillDao.addPill(RuntimeEnvironment.getApplication(), pill);
    }

    static <T extends Activity> T open(Class<T> screen, long id, int model, boolean isNew) {
        // pill_id, pill_model and isNew are passed together so each test chooses between new and
        // existing mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("pill_id", id).putExtra("pill_model", model).putExtra("isNew", isNew);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks value on the dialog's picker as a user's scroll does, then confirms. */
    static void pick(int pickerId, int value) {
        // Always works on the most recent dialog, so callers must open the dialog first and pick
        // before confirming it.
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(pickerId);
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not call the value-change listener, so the listener is
        // invoked by hand with the old and new values, as a real scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work the screen posts after the button click runs only once the main looper is drained.
        idle();
    }

    @Test
    public void settingsOfANewPillAreSaved() throws Exception {
        long id = newPill(3);
        PillSetDaysActivity screen = open(PillSetDaysActivity.class, id, 0, true);
        TextView today = screen.findViewById(R.id.start_date);
        // A new pill starts today, so the start row reads day 1.
        assertEquals(screen.getString(R.string.day_x, 1), today.getText().toString());
        AppStart.screenshot(screen, new File("target/t13-pill-set-days.png"));

        screen.findViewById(R.id.no_pill_days).performClick();
        pick(R.id.numberPicker_left, 1);   // placebo pills instead of a break
        pick(R.id.numberPicker, 5);
        confirm();
        screen.findViewById(R.id.start_date).performClick();
        // Saying today is pill 3 moves the start date two days back, which is what the saved start
        // date is checked against.
        pick(R.id.numberPicker, 3);        // today is pill 3
        confirm();
        screen.findViewById(R.id.notification_time).performClick();
        TimePicker time = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
        time.setCurrentHour(21);
        time.setCurrentMinute(15);
        confirm();
        ((EditText) screen.findViewById(R.id.notification_text)).setText("Take it");
        screen.findViewById(R.id.add).performClick();

        assertTrue(screen.isFinishing());
        Pill pill = AppSettings.PillDao.getPill(screen, id, true);
        PillBirthControl saved = new PillBirthControl(screen, pill);
        // Continue days were never touched, so 21 is the screen's default.
        assertEquals(21, saved.getContinueDays());
        assertEquals(5, saved.getBreakDays());
        assertTrue(saved.isPlaceboSwitch());
        assertEquals(AppSettings.DateUtils.addDays(AppSettings.DateUtils.today(), -2), pill.getStartDate());
        assertEquals(21, pill.getHour());
        assertEquals(15, pill.getMinute());
        assertEquals("Take it", pill.getDescribe());
        assertEquals(1, AppSettings.getPillCount(screen));
        // The alarm cache is expected to hold pills after saving, which shows that the save path
        // reschedules.
        assertFalse(AlarmScheduler.getInstance().getCachedPill(screen).isEmpty());   // reminders re-armed
    }

    @Test
    public void closeTurnsTheReminderOffAndBackDropsANewPill() {
        long id = newPill(3);
        // Model 1 with from 1 opens the screen as if reached from the note screen, which is where
        // the close action is expected to lead.
        Intent fromNote = new Intent(RuntimeEnvironment.getApplication(), PillSetDaysActivity.class)
                .putExtra("pill_id", id).putExtra("pill_model", 1).putExtra("from", 1);
        PillSetDaysActivity screen = Robolectric.buildActivity(PillSetDaysActivity.class, fromNote).setup().get();
        screen.findViewById(R.id.notification_state_layout).performClick();
        // The switch change is expected to be written at once, without pressing Done.
        assertEquals(0, AppSettings.PillDao.getPill(screen, id, false).getNotificationSwitch());
        assertEquals(NotePillActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        long fresh = newPill(3);
        PillSetDaysActivity added = open(PillSetDaysActivity.class, fresh, 0, true);
        added.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(added.isFinishing());
        // An id of 0 from the lookup means the new row was deleted when Back left without saving.
        assertEquals(0, AppSettings.PillDao.getPill(added, fresh, false).getId());
    }

    @Test
    public void withoutChannelsTheDefaultRingtoneCanBeChanged() {
        // N_MR1 is one level below the API that added notification channels, the case where the
        // screen offers its own ringtone row.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            PillSetDaysActivity screen = open(PillSetDaysActivity.class, newPill(3), 0, true);
            TextView ringtone = screen.findViewById(R.id.ringtone_name);
            assertEquals(screen.getString(R.string.system_default), ringtone.getText().toString());
            assertTrue(ringtone.isShown());
            ringtone.performClick();
            // Tapping the row is expected to start the system ringtone picker.
            assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadowOf(screen).getNextStartedActivity().getAction());
        } finally {
            // SDK_INT is a static field, so it is reset in finally so that later tests in the same
            // process do not run at the lowered level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }
}
