/*
 * Robolectric test that drives the set-days screens for ring, patch and injection pills through
 * the helpers of PillSetDaysActivityTest. For each type a new pill row is stored, its screen
 * opened as new, a day row tapped, the picker dialog set and confirmed, and Done pressed from the
 * menu. The saved row is then reread through PillDao and wrapped in the matching type class to
 * check what was stored. So each screen's Done handler is what moves the dialog values into the
 * database.
 */
package com.jalravia.period.pill.notification;

import static com.jalravia.period.pill.notification.PillSetDaysActivityTest.confirm;
import static com.jalravia.period.pill.notification.PillSetDaysActivityTest.newPill;
import static com.jalravia.period.pill.notification.PillSetDaysActivityTest.open;
import static com.jalravia.period.pill.notification.PillSetDaysActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillInjection;
import com.jalravia.period.pill.PillPatch;
import com.jalravia.period.pill.PillVRing;
import com.period.tracker.pinkpad.calendar.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContraceptiveSetDaysActivityTest {

    /** Ring in/out days and remove text, the patch's break, the injection's interval: each saved with Done. */
    @Test
    public void ringPatchAndInjectionSettingsAreSaved() throws Exception {
        long ringId = newPill(5);
        // Model 0 with isNew true opens the screen in the same mode used for a freshly stored
        // pill.
        VRingSetDaysActivity ring = open(VRingSetDaysActivity.class, ringId, 0, true);
        AppStart.screenshot(ring, new File("target/t13-vring-set-days.png"));
        // On the ring screen days_1 sets the days the ring stays in and days_2 the days it stays
        // out; each opens a picker dialog that confirm() accepts.
        ring.findViewById(R.id.days_1).performClick();
        pick(R.id.numberPicker, 24);
        confirm();
        ring.findViewById(R.id.days_2).performClick();
        pick(R.id.numberPicker, 4);
        confirm();
        ((EditText) ring.findViewById(R.id.remove_text)).setText("Out now");
        shadowOf(ring).clickMenuItem(R.id.menu_done);
        Pill saved = AppSettings.PillDao.getPill(ring, ringId, true);
        PillVRing vRing = new PillVRing(ring, saved);
        assertEquals(24, vRing.getContinueDays());
        assertEquals(4, vRing.getBreakDays());
        assertEquals("Out now", vRing.getRemoveTip());
        // The ring count is expected to be one after saving, so the row created by newPill counts
        // once.
        assertEquals(1, AppSettings.getVRingCount(ring));

        long patchId = newPill(7);
        PatchSetDaysActivity patch = open(PatchSetDaysActivity.class, patchId, 0, true);
        patch.findViewById(R.id.days_1).performClick();
        pick(R.id.numberPicker, 6);
        confirm();
        shadowOf(patch).clickMenuItem(R.id.menu_done);
        // The patch screen's first day row holds the break length, saved here as 6.
        assertEquals(6, new PillPatch(patch, AppSettings.PillDao.getPill(patch, patchId, true)).getBreakDays());

        long injectionId = newPill(9);
        InjectionSetDaysActivity injection = open(InjectionSetDaysActivity.class, injectionId, 0, true);
        // the untouched default reminder follows the new name
        ((EditText) injection.findViewById(R.id.pill_name)).setText("Depo 1");
        // The injection interval dialog has two pickers: the number on numberPicker and the unit
        // on numberPicker_right, where 0 means weeks.
        injection.findViewById(R.id.days_1).performClick();
        pick(R.id.numberPicker, 3);
        pick(R.id.numberPicker_right, 0);   // weeks
        confirm();
        // The row label is rebuilt from both picker values when the dialog is confirmed, before
        // anything is saved.
        assertEquals("3 " + injection.getString(R.string.set_days_unit_weeks),
                ((TextView) injection.findViewById(R.id.days_1)).getText().toString());
        shadowOf(injection).clickMenuItem(R.id.menu_done);
        PillInjection every = new PillInjection(injection, AppSettings.PillDao.getPill(injection, injectionId, true));
        assertEquals(3, every.getWeek());
        assertEquals(0, every.getUnit());
        // The reminder text was never edited, so the saved description is expected to be the
        // default text formatted with the new name rather than the stored one.
        assertEquals(injection.getString(R.string.set_days_injection_default, "Depo 1"),
                AppSettings.PillDao.getPill(injection, injectionId, true).getDescribe());
    }
}
