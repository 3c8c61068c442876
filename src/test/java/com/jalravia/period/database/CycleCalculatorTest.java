package com.jalravia.period.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the jobs rest on: cycle computations, period writes, notes against the schema. */
@RunWith(RobolectricTestRunner.class)
public class CycleCalculatorTest {
    private Context ctx;
    private DatabaseUtils db;
    private long first;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = AppSettings.databaseUtils;
        AppSettings.reloadPeriods(ctx);
        first = CycleCalculator.toMillis(2026, 0, 1);
    }

    private boolean add(long start, int bleedingOffset) {
        PeriodCompat p = new PeriodCompat();
        p.setStartDate(start);
        p.setCycleLength(bleedingOffset);
        return CycleCalculator.addPeriod(ctx, db, p);
    }

    @Test
    public void periodWritesLinkCyclesAndRefuseASecondStartOnADay() {
        assertTrue(add(first, 4));
        assertTrue(add(CycleCalculator.addDays(first, 60), 4));
        // a start between two others: both neighbours' cycles follow it
        assertTrue(add(CycleCalculator.addDays(first, 30), 4));
        // a second start on a stored start's day is refused
        assertFalse(add(CycleCalculator.addDays(first, 30), 4));
        AppSettings.reloadPeriods(ctx);
        assertEquals(3, AppSettings.periods.size());
        assertEquals(30, AppSettings.periods.get(1).getPeriodLength());
        assertEquals(30, AppSettings.periods.get(2).getPeriodLength());
        assertEquals(4, AppSettings.periods.get(2).getCycleLength());

        assertTrue(CycleCalculator.deleteDate(ctx, db, CycleCalculator.addDays(first, 30)));
        AppSettings.reloadPeriods(ctx);
        assertEquals(60, AppSettings.periods.get(1).getPeriodLength());
    }

    @Test
    public void cycleLengthIsAveragedAsTheSettingsSay() {
        add(first, 4);
        add(CycleCalculator.addDays(first, 30), 4);
        add(CycleCalculator.addDays(first, 56), 4);
        AppSettings.reloadPeriods(ctx);
        AppSettings.setCycleLength(ctx, 33);
        AppSettings.setAverageType(ctx, 0); // the last cycle
        assertEquals(26, CycleCalculator.getCycleLength(ctx));
        AppSettings.setAverageType(ctx, 3); // three months: both cycles
        assertEquals(28, CycleCalculator.getCycleLength(ctx));
        AppSettings.setAverageType(ctx, 4); // fixed
        assertEquals(33, CycleCalculator.getCycleLength(ctx));
        // a recorded cycle is the days to the next start, whatever the setting
        assertEquals(30, CycleCalculator.calcCycleLength(ctx, AppSettings.periods.get(2)));
    }

    @Test
    public void nextPeriodAndFertileWindowFollowTheCycle() {
        AppSettings.setAverageType(ctx, 4);
        AppSettings.setCycleLength(ctx, 28);
        add(first, 4);
        AppSettings.reloadPeriods(ctx);
        PeriodCompat latest = AppSettings.periods.get(0);
        assertEquals(28, latest.getPeriodLength());

        // 40 days on, the cycle in force is the predicted one that started on day 28
        PeriodCompat next = CycleCalculator.findLatestPeriod(ctx, CycleCalculator.addDays(first, 40));
        assertEquals(CycleCalculator.addDays(first, 28), next.getStartDate());

        // ovulation 14 days before the next start; the window five days before to one after
        assertEquals(Arrays.asList(10, 15, 16), CycleCalculator.getOvulationDays(ctx, latest));
        latest.setPeriodLength(20);
        assertEquals(Arrays.asList(-1, -1, -1), CycleCalculator.getOvulationDays(ctx, latest));
    }

    @Test
    public void noteOfADayIsStoredAndFoundAgain() {
        long day = CycleCalculator.addDays(first, 3);
        NoteCompat note = CycleCalculator.getCell(ctx, db, day).getNote();
        note.setTitle("cramps after lunch");
        note.setRatio(61.5);
        assertTrue(CycleCalculator.updateNote(ctx, db, note));
        NoteCompat stored = CycleCalculator.getCell(ctx, db, day).getNote();
        assertEquals("cramps after lunch", stored.getTitle());
        assertEquals(61.5, stored.getRatio(), 0.01);
    }
}
