/*
 * Per-day bundle of record lists: period, note, symptom and mood entries as DayInfo lists, pills,
 * a day index and a loaded flag. Every list starts empty and non-null. Each setter swaps in the
 * caller's list reference rather than copying it, so edits made through a getter change the shared
 * list.
 */
package com.jalravia.period.model_compat;

import com.dralavia.periodcalendar.model.DayInfo;
import com.jalravia.period.pill.Pill;

import java.util.ArrayList;

public class DayRecords {

    private ArrayList<DayInfo> periodRecords = new ArrayList<DayInfo>();
    private ArrayList<DayInfo> noteRecords = new ArrayList<DayInfo>();
    private ArrayList<DayInfo> symptomRecords = new ArrayList<DayInfo>();
    private ArrayList<DayInfo> moodRecords = new ArrayList<DayInfo>();
    /**
     * Defaults to 0 until setDayIndex is called.
     */
    private int dayIndex;
    private ArrayList<Pill> pills = new ArrayList<>();
    /**
     * Starts false, and nothing in this class sets it, so it changes only through setDataLoaded.
     */
    private boolean dataLoaded = false;

    public ArrayList<DayInfo> getPeriodRecords() {
        return this.periodRecords;
    }

    public void setPeriodRecords(final ArrayList<DayInfo> periodRecords) {
        this.periodRecords = periodRecords;
    }

    public ArrayList<DayInfo> getNoteRecords() {
        return this.noteRecords;
    }

    public void setNoteRecords(final ArrayList<DayInfo> noteRecords) {
        this.noteRecords = noteRecords;
    }

    public ArrayList<DayInfo> getSymptomRecords() {
        return this.symptomRecords;
    }

    public void setSymptomRecords(final ArrayList<DayInfo> symptomRecords) {
        this.symptomRecords = symptomRecords;
    }

    public ArrayList<DayInfo> getMoodRecords() {
        return this.moodRecords;
    }

    public void setMoodRecords(final ArrayList<DayInfo> moodRecords) {
        this.moodRecords = moodRecords;
    }

    public ArrayList<Pill> getPills() {
        return this.pills;
    }

    public void setPills(final ArrayList<Pill> pills) {
        this.pills = pills;
    }

    public boolean isDataLoaded() {
        return this.dataLoaded;
    }

    public void setDataLoaded(final boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public int getDayIndex() {
        return this.dayIndex;
    }

    public void setDayIndex(final int dayIndex) {
        this.dayIndex = dayIndex;
    }
}
