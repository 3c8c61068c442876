/*
 * Robolectric test of the period reminder from end to end: open the reminder list, add a period
 * reminder through the menu and dialog, set its days and time on the reminder screen, save it, and
 * switch it off again in the list. What is saved is read back from AppSettings as JSON and as an
 * alert-mode value. The list's activity controller is kept so the list can be paused and resumed,
 * which rebuilds its rows. Rows are found by their title text with the recursive row helper.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.notification.CycleSetDaysActivity;
import com.period.tracker.pinkpad.calendar.R;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CycleReminderTest {

    /**
     * Runs everything posted to the main looper, so click handlers, dialogs and popups have
     * finished before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the reminder list whose title is the given text. */
    private static View row(View root, String title) {
        // Depth-first search: the first TextView whose whole text equals the title wins, so a
        // duplicate title further down is never reached.
        if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void periodReminderIsSetOnItsScreenAndSwitchedOffInTheList() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // A period logged 20 days ago gives the list a next period to count down to.
        CycleCalculator.insertDate(c, AppSettings.databaseUtils, CycleCalculator.addDays(CycleCalculator.getTodayStart(), -20));
        // The controller is kept, not just the activity, so the list can be paused and resumed
        // after the reminder is saved.
        ActivityController<ReminderActivity> controller = Robolectric.buildActivity(ReminderActivity.class).setup();
        ReminderActivity list = controller.get();
        idle();
        AppStart.screenshot(list, new File("target/t12-reminders-off.png"));

        // + → "Period" in the menu → "Period reminder" in the dialog
        list.findViewById(R.id.btn_add).performClick();
        // The add button opens a popup window, not a dialog, so its content is taken from the
        // application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.period_layout).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.period_layout).performClick();
        idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        // Extra "model" 1 selects the period reminder; the default 0 would mean no model was
        // passed.
        assertEquals(1, next.getIntExtra("model", 0));

        CycleSetDaysActivity screen = Robolectric.buildActivity(CycleSetDaysActivity.class, next).setup().get();
        screen.findViewById(R.id.data).performClick();
        idle();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) days.findViewById(R.id.date_pick)).setValue(3);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.notification_time).performClick();
        idle();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) time.findViewById(R.id.timePicker)).setHour(21);
        ((TimePicker) time.findViewById(R.id.timePicker)).setMinute(5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both texts are read after the two dialogs' positive buttons, so they reflect the picked
        // values.
        assertEquals("3 days before", ((TextView) screen.findViewById(R.id.data)).getText().toString());
        // the default text follows the picked days
        assertEquals("Your period is expected in 3 days.", ((TextView) screen.findViewById(R.id.notification_text)).getText().toString());
        AppStart.screenshot(screen, new File("target/t12-period-reminder.png"));
        screen.findViewById(R.id.add).performClick();
        idle();
        // Saving finishes the reminder screen.
        assertTrue(screen.isFinishing());

        // The reminder is stored as JSON holding the day count, hour and minute picked above.
        JSONObject saved = new JSONObject(AppSettings.getPeriodAlert(c));
        assertEquals(3, saved.getInt("day"));
        assertEquals(21, saved.getInt("hour"));
        assertEquals(5, saved.getInt("minute"));
        // Alert mode 1 marks the period reminder on; switching it off below brings it back to 0.
        assertEquals(1, AppSettings.getAlertMode(c));

        // back on the list the reminder is active and counts down to the next period
        controller.pause().resume();
        idle();
        View period = row(list.getWindow().getDecorView(), "Period reminder");
        ViewGroup item = (ViewGroup) period.getParent();
        // Started 20 days ago, with 8 days left, the next period falls 28 days after the logged
        // start.
        assertEquals("Next period - 8 days left", ((TextView) item.findViewById(R.id.item_detail_key)).getText().toString());
        AppStart.screenshot(list, new File("target/t12-reminders-on.png"));

        // switching it off clears its bit and its notification channel
        View box = ((View) item.getParent()).findViewById(R.id.item_checkbox);
        assertTrue(box.getVisibility() == View.VISIBLE);
        box.performClick();
        idle();
        assertEquals(0, AppSettings.getAlertMode(c));
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        // Channel "1" is deleted when the reminder is switched off, so the lookup returns null.
        assertEquals(null, nm.getNotificationChannel("1"));
    }
}
