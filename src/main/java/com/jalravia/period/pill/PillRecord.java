package com.jalravia.period.pill;

/**
 * One insert or remove of a ring or patch (a row of pill_record): the pill, the action (1 inserted
 * or taken, -1 removed) and its day.
 */
public class PillRecord {

    private long pillId;
    private int status;
    private long date;

    public PillRecord() {
    }

    public long getPillId() {
        return pillId;
    }

    public void setPillId(long pillId) {
        this.pillId = pillId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return status;
    }

    public int getAction() {
        return status;
    }

    public int type() {
        return status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getTime() {
        return date;
    }

    public long time() {
        return date;
    }
}
