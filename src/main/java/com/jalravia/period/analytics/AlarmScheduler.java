/*
 * A lazily created singleton whose four boolean methods are interchangeable names for one check:
 * each passes its arguments unchanged to PeriodOverlapChecker.overlaps and returns that answer, so
 * all four agree on the same input.
 */
package com.jalravia.period.analytics;

/**
 * The check of a new period start against its neighbours, under the names the period screens use
 * (see PeriodOverlapChecker).
 */
public class AlarmScheduler {

    private static AlarmScheduler instance;

    /**
     * Synchronized so that concurrent first calls create only one instance; the object keeps no
     * state of its own.
     */
    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    public boolean isPeriodConflict(long start, long date, int length) {
        return PeriodOverlapChecker.getInstance().overlaps(start, date, length);
    }

    public boolean hasConflict(long start, long date, int length) {
        return PeriodOverlapChecker.getInstance().overlaps(start, date, length);
    }

    public boolean isInRange(long start, long date, int length) {
        return PeriodOverlapChecker.getInstance().overlaps(start, date, length);
    }

    public boolean isTwoPeriods(long start, long date, int length) {
        return PeriodOverlapChecker.getInstance().overlaps(start, date, length);
    }
}
