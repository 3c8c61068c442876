package com.jalravia.period.calendar;

/**
 * One grid position of a MonthGrid month: the day it shows (0 or less for an empty position) and
 * how DayView draws it.
 */
public class DayInfo {

    public int dayNumber;
    public boolean today;
    public boolean enabled = true;
    public boolean lastColumn;
    public boolean lastRow;
}
