/*
 * Tests the pill page: taking and undoing a dose, refusing a dose far in the future, adding a
 * vaginal ring, and snoozing from a reminder. `savedPill` inserts a pill with its reminder on
 * straight into the database and returns it with its stored id. `open` builds the page from the
 * given intent and drains the main looper. `takeButton` lays the list out by hand so its rows
 * exist, then finds a row by title. Each test compares what the page shows or starts against the
 * pill records, the record JSON or the snooze table.
 */
package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.PillRecordStore;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillBirthControl;
import com.jalravia.period.pill.SnoozeTable;
import com.jalravia.period.pill.notification.VRingSetDaysActivity;
import com.period.tracker.pinkpad.calendar.R;

import java.io.File;

/**
 * Unlike the entry tests, this class sets no screen qualifiers, because `takeButton` measures the
 * list to a fixed size itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotePillActivityTest {

    /** An oral pill started today with its reminder on, as its settings screen saves it. */
    static Pill savedPill(Context context) {
        Pill pill = new Pill();
        pill.setUid(AppSettings.getUserId(context));
        pill.setClassify(1);
        pill.setPillType(3);
        pill.setName("Mine");
        // Insert returns the new id, and reading the pill back gives it that id, which later
        // record and snooze checks use.
        pill = AppSettings.PillDao.getPill(context, AppSettings.PillDao.insertPill(context, pill), false);
        pill.setNotificationSwitch(1);
        // The reminder switch is turned on after insert and saved through a `PillBirthControl`
        // built from the pill.
        AppSettings.PillDao.updatePill(context, new PillBirthControl(context, pill));
        return pill;
    }

    static NotePillActivity open(Intent intent) {
        NotePillActivity page = Robolectric.buildActivity(NotePillActivity.class, intent).setup().get();
        // Idling after setup lets the page finish loading its rows and show any dialog it opens at
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The take button of the row named name, after laying the list out. */
    static TextView takeButton(NotePillActivity page, String name) {
        RecyclerView list = page.findViewById(R.id.pill_recycler_view);
        // Without an explicit measure and layout the `RecyclerView` has no child rows to search,
        // and only rows that fit in the 2000-pixel height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.btn_take);
            }
        }
        // Reaching here means no laid-out row carries that title.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void takeUndoAndAddAnother() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Pill pill = savedPill(context);
        NotePillActivity page = open(new Intent());
        AppStart.screenshot(page, new File("target/t13-note-pill.png"));

        takeButton(page, "Mine").performClick();
        // Taking creates exactly one record for the pill, and the record JSON must name the pill's
        // id.
        assertEquals(1, new PillRecordStore().getRecords(context, pill.getId(), true).size());
        assertTrue(AppSettings.getPillRecordJson(context).contains("\"id\":" + pill.getId()));
        TextView undo = takeButton(page, "Mine");
        // After taking, the same button becomes the undo action, shown in upper case.
        assertEquals(page.getString(R.string.undo).toUpperCase(), undo.getText().toString());
        undo.performClick();
        assertEquals(0, new PillRecordStore().getRecords(context, pill.getId(), true).size());

        page.findViewById(R.id.add_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.contraceptive_medicine_layout).performClick();
        // Each tap opens a new dialog, so the latest dialog is read again before each click.
        ShadowDialog.getLatestDialog().findViewById(R.id.vring_layout).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(VRingSetDaysActivity.class.getName(), started.getComponent().getClassName());
        // The ring screen gets the id of a newly created pill through `pill_id`, and that pill has
        // type 5, while `savedPill` uses type 3.
        assertEquals(5, AppSettings.PillDao.getPill(context, started.getLongExtra("pill_id", 0), false).getPillType());
    }

    @Test
    public void takingMoreThanAWeekAheadIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        Pill pill = savedPill(context);
        // Eight days ahead is one day past a week, so the take must be refused.
        long ahead = AppSettings.DateUtils.addDays(AppSettings.DateUtils.today(), 8);
        NotePillActivity page = open(new Intent().putExtra("cell",
                AppSettings.DateUtils.getCell(context, AppSettings.cellTable, ahead)));
        takeButton(page, "Mine").performClick();
        assertEquals(0, new PillRecordStore().getRecords(context, pill.getId(), true).size());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refusal message starts with `future_taken_tip` and may carry more text after it.
        assertTrue(message.getText().toString().startsWith(page.getString(R.string.future_taken_tip)));
    }

    /** Opened from the reminder (pill_id is minus the pill's id): "later" snoozes that reminder. */
    @Test
    public void laterFromTheReminderSnoozesIt() {
        Context context = RuntimeEnvironment.getApplication();
        Pill pill = savedPill(context);
        // The negated id is cast to `int` to match the extra type the page reads.
        open(new Intent().putExtra("pill_id", (int) -pill.getId()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a pill id of 7, the key checked is 20000007.
        assertTrue(new SnoozeTable(context).isSnoozed((int) pill.getId() + 20000000));
    }
}
