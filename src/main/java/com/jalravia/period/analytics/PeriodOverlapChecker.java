package com.jalravia.period.analytics;

import com.jalravia.period.database.CycleCalculator;

/**
 * Whether a new period start comes too soon after another period: after its bleeding days but
 * before a cycle of the shortest normal length (21 days) has passed. Callers then ask before they
 * save ("only N days since your last period").
 */
public class PeriodOverlapChecker {

    private static final int SHORTEST_CYCLE = 21;

    private static PeriodOverlapChecker instance;

    public static synchronized PeriodOverlapChecker getInstance() {
        if (instance == null) {
            instance = new PeriodOverlapChecker();
        }
        return instance;
    }

    /** start: the earlier period's start; date: the later start; length: the earlier bleeding days. */
    public boolean overlaps(long start, long date, int length) {
        int days = CycleCalculator.daysBetween(start, date);
        return days > length && days < SHORTEST_CYCLE;
    }
}
