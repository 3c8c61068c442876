/*
 * Bean of cycle statistics: two lists of fertile-window items, three dates held as long values, a
 * regular flag, a cycle count, shortest, longest and average cycle lengths, and an enabled flag.
 * It only stores values through getters and setters and computes none of them, so whoever fills it
 * must keep the fields consistent. Each list setter keeps the caller's list itself rather than a
 * copy.
 */
package com.jalravia.period.model_compat;

import com.dralavia.periodcalendar.model_compat.FertileWindowItem;

import java.util.ArrayList;

public class CycleStats {

    /**
     * Starts as an empty list, so getRecords returns null only after setRecords is given null;
     * later changes to a list passed to the setter show through here.
     */
    private ArrayList<FertileWindowItem> records = new ArrayList<FertileWindowItem>();

    private ArrayList<FertileWindowItem> archivedRecords = new ArrayList<FertileWindowItem>();

    private long lastPeriodDate;

    private long nextPeriodDate;

    private long estimateDate;

    private boolean regular;

    /**
     * Starts at 1, not 0, on a freshly built instance.
     */
    private int cycleCount = 1;

    /**
     * The three lengths start at -1, so an unset value can be told apart from any real length of
     * zero or more.
     */
    private int shortestCycle = -1;

    private int longestCycle = -1;

    private int averageCycle = -1;

    /**
     * Starts true, while regular defaults to false.
     */
    private boolean enabled = true;

    public ArrayList<FertileWindowItem> getRecords() {
        return this.records;
    }

    public void setRecords(final ArrayList<FertileWindowItem> records) {
        this.records = records;
    }

    public ArrayList<FertileWindowItem> getArchivedRecords() {
        return this.archivedRecords;
    }

    public void setArchivedRecords(final ArrayList<FertileWindowItem> archivedRecords) {
        this.archivedRecords = archivedRecords;
    }

    public long getLastPeriodDate() {
        return this.lastPeriodDate;
    }

    public void setLastPeriodDate(final long lastPeriodDate) {
        this.lastPeriodDate = lastPeriodDate;
    }

    public long getNextPeriodDate() {
        return this.nextPeriodDate;
    }

    public void setNextPeriodDate(final long nextPeriodDate) {
        this.nextPeriodDate = nextPeriodDate;
    }

    public long getEstimateDate() {
        return this.estimateDate;
    }

    public void setEstimateDate(final long estimateDate) {
        this.estimateDate = estimateDate;
    }

    public int getShortestCycle() {
        return this.shortestCycle;
    }

    public void setShortestCycle(final int shortestCycle) {
        this.shortestCycle = shortestCycle;
    }

    public int getLongestCycle() {
        return this.longestCycle;
    }

    public void setLongestCycle(final int longestCycle) {
        this.longestCycle = longestCycle;
    }

    public int getAverageCycle() {
        return this.averageCycle;
    }

    public void setAverageCycle(final int averageCycle) {
        this.averageCycle = averageCycle;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRegular() {
        return this.regular;
    }

    public void setRegular(final boolean regular) {
        this.regular = regular;
    }

    public int getCycleCount() {
        return this.cycleCount;
    }

    public void setCycleCount(final int cycleCount) {
        this.cycleCount = cycleCount;
    }
}
