/*
 * Pairs a pill with an alarm time and an on/off flag; the constructor sets only the pill and time,
 * so every new alarm starts disabled until setEnabled(true) is called.
 */
package com.jalravia.period.pill;

public class PillAlarm {
    private boolean enabled;
    private Pill pill;
    private long time;

    public PillAlarm( Pill pill, long time ) {
        setPill(pill);
        setTime(time);
    }

    public Pill getPill() {
        return pill;
    }

    public void setPill(Pill pill) {
        this.pill = pill;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
