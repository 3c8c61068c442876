/*
 * Walks the reminder screen's add button, then the contraceptive row of its popup, then one type
 * row of the dialog, once per contraceptive type. Each pass checks that the matching settings
 * screen starts with isNew set. It then loads the stored Pill by the id the intent carries and
 * checks its type and classify values. Each getNextStartedActivity call takes the intent off the
 * queue, so every pass sees only the intent its own clicks produced.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.notification.InjectionSetDaysActivity;
import com.jalravia.period.pill.notification.PatchSetDaysActivity;
import com.jalravia.period.pill.notification.PillSetDaysActivity;
import com.jalravia.period.pill.notification.VRingSetDaysActivity;
import com.period.tracker.pinkpad.calendar.R;

@RunWith(RobolectricTestRunner.class)
public class ReminderAddPillTest {

    /** The add button, "contraceptive" in its menu, then a type: the pill is stored and its settings screen opens. */
    @Test
    public void addButtonStoresEachTypeAndOpensItsSettings() {
        // Parallel arrays: index i pairs a dialog row with the pill type it must store and the
        // screen it must open.
        int[] rows = {R.id.pill_layout, R.id.vring_layout, R.id.patch_layout, R.id.injection_layout};
        int[] types = {3, 5, 7, 9};
        Class<?>[] screens = {PillSetDaysActivity.class, VRingSetDaysActivity.class, PatchSetDaysActivity.class, InjectionSetDaysActivity.class};
        ReminderActivity reminders = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        for (int i = 0; i < rows.length; i++) {
            reminders.findViewById(R.id.btn_add).performClick();
            // Idling after each click lets the popup, the dialog and the started activity be
            // posted before the next lookup.
            shadowOf(Looper.getMainLooper()).idle();
            // The popup window is found through the application shadow, since the latest popup is
            // tracked there rather than on the activity.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.contracptive_pill_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent started = shadowOf(reminders).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("isNew", false));
            // The pill is read back from the database by the id from the intent, so the asserts
            // check what was stored, not what the screen holds.
            Pill pill = AppSettings.PillDao.getPill(reminders, started.getLongExtra("pill_id", 0), false);
            assertEquals(types[i], pill.getPillType());
            assertEquals(1, pill.getClassify());
        }
    }
}
