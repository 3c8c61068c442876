/*
 * Robolectric tests of PillSchedule's day rules for the four pill types. Each test builds a Pill
 * from a JSON settings string and a start date relative to today, then asks whether a given day is
 * a take, patch, injection or ring day. The oral, patch and injection answers are arithmetic on
 * days since the start. The ring answers also depend on records written through PillRecordStore,
 * so they change as records are added.
 */
package com.jalravia.period.pill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.PillRecordStore;

import java.util.Calendar;

/** The day rules behind the take buttons of the pills page. */
@RunWith(RobolectricTestRunner.class)
public class PillScheduleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final long today = AppSettings.DateUtils.today();

    private long day(int offset) {
        return AppSettings.DateUtils.addDays(today, offset);
    }

    /**
     * Loads the type settings from json before setting the start date; the type wrapper classes
     * then read both from the same Pill.
     */
    private Pill pill(long id, int type, long start, String json) {
        Pill pill = new Pill();
        pill.setId(id);
        pill.setPillType(type);
        pill.loadFromJson(context, json);
        pill.setStartDate(start);
        return pill;
    }

    @Test
    public void oralPillBreakDays() {
        // With 21 pill days and 7 break days the cycle is 28 days. A start 21 days ago makes
        // yesterday index 20 (pill 21), today index 21 (break day 1), day(6) index 27, and day(7)
        // index 28, which wraps to pill 1.
        PillBirthControl pill = new PillBirthControl(context, pill(1, 3, day(-21), "{\"continue_pill_days\":21,\"break_days\":7}"));
        assertTrue(PillSchedule.shouldTakeBirthControl(pill, day(-1)));    // pill 21
        assertFalse(PillSchedule.shouldTakeBirthControl(pill, today));      // break day 1
        assertFalse(PillSchedule.shouldTakeBirthControl(pill, day(6)));     // break day 7
        assertTrue(PillSchedule.shouldTakeBirthControl(pill, day(7)));      // next pack
        pill.setPlaceboSwitch(true);
        // The placebo switch turns break days into take days, so today, a break day above, now
        // counts.
        assertTrue(PillSchedule.shouldTakeBirthControl(pill, today));
    }

    @Test
    public void patchAndInjectionDays() {
        // Patches fall on days 0, 7 and 14 of the 28-day cycle. Here day(-21) is index 7, day(-20)
        // is index 8, day(-7) is index 21, and today is index 28, which starts a new cycle.
        PillPatch patch = new PillPatch(context, pill(1, 7, day(-28), "{\"break_days\":7}"));
        assertTrue(PillSchedule.isPatchDay(patch, day(-21)));
        assertFalse(PillSchedule.isPatchDay(patch, day(-20)));
        assertFalse(PillSchedule.isPatchDay(patch, day(-7)));      // day 21, the break
        assertTrue(PillSchedule.isPatchDay(patch, today));

        // Unit 0 makes the week field count weeks. With a start 28 days ago, day(-14) is one
        // 2-week step in and day(-7) falls between steps.
        PillInjection weeks = new PillInjection(context, pill(2, 9, day(-28), "{\"week\":2,\"unit\":0}"));
        assertTrue(PillSchedule.isInjectionDay(weeks, day(-14)));
        assertFalse(PillSchedule.isInjectionDay(weeks, day(-7)));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(today);
        start.add(Calendar.MONTH, -3);
        // Unit 1 makes the same field count months, so a start exactly three calendar months back
        // makes today due and yesterday not.
        PillInjection months = new PillInjection(context, pill(3, 9, start.getTimeInMillis(), "{\"week\":3,\"unit\":1}"));
        assertTrue(PillSchedule.isInjectionDay(months, today));
        assertFalse(PillSchedule.isInjectionDay(months, day(-1)));
    }

    /** 1 shows "insert", -1 "remove", 0 nothing; the latest record decides. */
    @Test
    public void ringDays() {
        Pill pill = pill(7, 5, day(-60), "{\"continue_days\":21,\"break_days\":7}");
        PillVRing ring = new PillVRing(context, pill);
        assertEquals(1, PillSchedule.getVRingStatus(context, ring, today));    // no record yet
        PillRecord inserted = new PillRecord();
        inserted.setPillId(7);
        inserted.setStatus(1);
        inserted.setDate(day(-21));
        new PillRecordStore().insertRecord(context, inserted);
        // An insert 21 days ago has used up the 21 in-days, so removal is now due.
        assertEquals(-1, PillSchedule.getVRingStatus(context, ring, today));
        PillRecord removed = new PillRecord();
        removed.setPillId(7);
        removed.setStatus(-1);
        removed.setDate(day(-3));
        new PillRecordStore().insertRecord(context, removed);
        // A removal 3 days ago leaves the ring 3 days into its 7 out-days, so no action is due
        // today.
        assertEquals(0, PillSchedule.getVRingStatus(context, ring, today));
        assertEquals(-1, PillSchedule.getVRingStatus(context, ring, day(-3)));    // removed that day
        assertEquals(0, PillSchedule.getVRingStatus(context, ring, day(1)));     // the future
    }
}
