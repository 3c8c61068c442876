/*
 * Holder for period list state: current periods, a pending list, a config object, an enabled flag,
 * a count and a dirty flag. Everything is read and replaced through getters and setters without
 * copying, so lists passed in stay shared with the caller.
 */
package com.jalravia.period.model_compat;

import java.util.ArrayList;

public class PeriodListState {
    private ArrayList<PeriodCompat> periods = new ArrayList<PeriodCompat>();

    private ArrayList<PeriodCompat> pendingPeriods = new ArrayList<PeriodCompat>();

    /**
     * The config type has this class's simple name but lives in the adapter package, so it is
     * fully qualified to avoid resolving to this class.
     */
    private com.jalravia.period.adapter.PeriodListState config;

    /**
     * enabled starts true and count at 1; dirty starts false and nothing here sets it, so callers
     * must mark and clear it.
     */
    private boolean enabled = true;

    private int count = 1;

    private boolean dirty;

    public com.jalravia.period.adapter.PeriodListState getConfig() {
        return this.config;
    }

    public void setConfig(final com.jalravia.period.adapter.PeriodListState config) {
        this.config = config;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    public ArrayList<PeriodCompat> getPeriods() {
        return this.periods;
    }

    public void setPeriods(final ArrayList<PeriodCompat> periods) {
        this.periods = periods;
    }

    public ArrayList<PeriodCompat> getPendingPeriods() {
        return this.pendingPeriods;
    }

    public void setPendingPeriods(final ArrayList<PeriodCompat> pendingPeriods) {
        this.pendingPeriods = pendingPeriods;
    }
}
