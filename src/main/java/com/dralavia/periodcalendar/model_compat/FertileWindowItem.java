package com.dralavia.periodcalendar.model_compat;

/**
 * One fertile window of the fertility report: its first day, the ovulation day and its last day.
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

    public void setPeakDate(long ovulationDay) {
        this.ovulationDay = ovulationDay;
    }

    public long getFertileEnd() {
        return fertileEnd;
    }

    public void setEndDate(long fertileEnd) {
        this.fertileEnd = fertileEnd;
    }
}
