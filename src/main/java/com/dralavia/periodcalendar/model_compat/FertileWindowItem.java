package com.dralavia.periodcalendar.model_compat;

/**
 * One fertile window of the fertility report: its first day, the ovulation day and its last day.
 * The report sets the ovulation day as the window's end date and the last day as its peak date.
 */
public class FertileWindowItem {

    private long fertileStart;
    private long ovulationDay;
    private long fertileEnd;

    public long getFertileStart() {
        return fertileStart;
    }

    public void setStartDate(long fertileStart) {
        this.fertileStart = fertileStart;
    }

    public long getOvulationDay() {
        return ovulationDay;
    }

    public void setEndDate(long ovulationDay) {
        this.ovulationDay = ovulationDay;
    }

    public long getFertileEnd() {
        return fertileEnd;
    }

    public void setPeakDate(long fertileEnd) {
        this.fertileEnd = fertileEnd;
    }
}
