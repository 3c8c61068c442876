package com.jalravia.period.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalravia.period.database.CycleCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A later start is too close to a period after its bleeding days and before 21 days. */
@RunWith(RobolectricTestRunner.class)
public class PeriodOverlapCheckerTest {

    @Test
    public void onlyAStartPastTheBleedingButWithin21DaysIsTooClose() {
        long start = CycleCalculator.toMillis(2025, 2, 1);
        PeriodOverlapChecker checker = PeriodOverlapChecker.getInstance();
        // inside: the last bleeding day of a period of length 5
        assertFalse(checker.overlaps(start, CycleCalculator.addDays(start, 5), 5));
        // too close: the day after it, up to day 20
        assertTrue(checker.overlaps(start, CycleCalculator.addDays(start, 6), 5));
        assertTrue(AlarmScheduler.getInstance().isTwoPeriods(start, CycleCalculator.addDays(start, 20), 5));
        // apart: a cycle of 21 days or more
        assertFalse(AlarmScheduler.getInstance().isInRange(start, CycleCalculator.addDays(start, 21), 5));
    }
}
