/*
 * Computes what one day's summary shows: a prediction type and level, a day offset, a hint date, a
 * reminder kind and text, and pregnancy week and day. The constructor and reset restore the
 * computed fields, fetch today's cell, then run computeDayState. That method reads today's date,
 * the period list and the lazily loaded period cache from AppSettings. It picks a state from where
 * today falls against the latest and next periods, then may set hint and reminder fields.
 * applyReminder is the fallback reminder rule based on the next period alone.
 */
package com.jalravia.period.model_compat;

import android.view.View;

import com.jalravia.period.BaseActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;

import java.util.ArrayList;

public class DayViewModel {

    public Cell   cell;
    public View   view;
    /**
     * Field defaults repeat what reset assigns: predictionLevel and dotLevel start at 1, the rest
     * at zero, false or empty.
     */
    public int    predictionType      = 0;
    public int    dayOffset           = 0;
    public int    weekNumber          = 0;
    public int    weekDay             = 0;
    public boolean hasHint             = false;
    public String hintText            = "";
    public int    reminderType        = 0;
    public String reminderText        = "";
    public int    predictionLevel     = 1;
    public boolean highlighted         = false;
    public String label               = "";
    public int    dotLevel            = 1;

    /**
     * Passed to every AppSettings and dateUtils lookup, so it is assigned before reset runs.
     */
    private BaseActivity activity;

    public DayViewModel( BaseActivity activity, View view ) {
        this.activity = activity;
        // reset runs before view is assigned, so view is still null while the state is computed;
        // nothing reset calls here reads view.
        reset();
        this.view = view;
    }

    /**
     * Calling this again refreshes the whole model for the current day; cell is replaced by
     * loadCell and view is kept.
     */
    public void reset() {
        this.predictionType = 0;
        this.dayOffset = 0;
        this.weekNumber = 0;
        this.weekDay = 0;
        this.hasHint = false;
        this.hintText = "";
        this.reminderType = 0;
        this.reminderText = "";
        this.predictionLevel = 1;
        this.highlighted = false;
        this.dotLevel = 1;
        this.label = "";
        loadCell();
        computeDayState();
    }

    /**
     * Sets predictionType 0 to 5, predictionLevel 0 to 4, dayOffset, and the hint and reminder
     * fields, in that order of overriding, with the pregnancy block last.
     */
    public void computeDayState() {
        long today     = AppSettings.dateUtils.today();
        ArrayList<PeriodCompat> periods = AppSettings.getPeriods();
        int     list       = periods.size();

        if ( list > 0 ) {
            // load the user's periods on first use
            if ( AppSettings.periodCache == null ) {
                // Loaded once and kept in AppSettings.periodCache; its first entry is read below,
                // both as the reference period and by the pregnancy block.
                AppSettings.periodCache = AppSettings.dbHelper.queryPeriods( activity , "uid=" + AppSettings.getUid( activity ) , "" , true );
            }

            PeriodCompat latest = AppSettings.dateUtils.findLatestPeriod( activity , today );
            PeriodCompat current    = AppSettings.dateUtils.findNextPeriod( activity , today );

            // Returning here skips everything below, including the pregnancy block, so the fields
            // keep the defaults reset gave them.
            if ( current == null ) { return; }

            PeriodCompat reference;
            // When the latest period found for today starts after the first entry of the period
            // list, that first entry wins: type 1, with dayOffset counting from its start plus
            // getPeriodLength() days to today.
            if ( latest.getStartDate() > periods.get( 0 ).getStartDate() ) {
                reference = periods.get( 0 );
                long visibleDate = AppSettings.dateUtils.addDays( reference.getStartDate() , reference.getPeriodLength() );
                this.predictionType = 1;
                this.dayOffset = AppSettings.dateUtils.daysBetween( AppSettings.dateUtils.startOfDay( visibleDate ) , today );
                this.predictionLevel = 1;
            } else {
                // getPeriodLength(false) is the raw cycle length; a non-negative value takes this
                // branch, a negative one the else branch below.
                if ( latest.getPeriodLength( false ) >= 0 ) {
                    long visibleDate = AppSettings.dateUtils.addDays( latest.getStartDate() , latest.getPeriodLength( true ) );
                    long day         = AppSettings.dateUtils.startOfDay( visibleDate );
                    this.predictionLevel = 1;
                    // The level 4 window is getPeriodDays plus 2 days after the visible end, never
                    // under 6; for example 3 period days give 6 and 5 give 7.
                    int size = AppSettings.dateUtils.getPeriodDays( activity ) + 2;
                    if ( 6 > size ) { size = 6; }
                    if ( today <= AppSettings.dateUtils.addDays( day , size ) ) {
                        this.predictionLevel = 4;
                    }
                    // Up to and including the visible end day, type 2 with dayOffset one more than
                    // the days from the start day to today, so it counts from 1 rather than 0.
                    if ( today <= day ) {
                        this.dayOffset = AppSettings.dateUtils.daysBetween( AppSettings.dateUtils.startOfDay( latest.getStartDate() ) , today ) + 1;
                        this.predictionType = 2;
                    } else {
                        // Past the visible end, type 3 with dayOffset counting days from today to
                        // the next period's start.
                        long nextStart = current.getStartDate();
                        long pred        = AppSettings.dateUtils.startOfDay( nextStart );
                        this.predictionType = 3;
                        this.dayOffset = AppSettings.dateUtils.daysBetween( today , AppSettings.dateUtils.startOfDay( pred ) );

                        // Cycle lengths of 3 or less use start plus 3 as the end for the level 4
                        // window, otherwise the visible end day; level 4 lasts until 2 days after
                        // it.
                        if ( latest.getPeriodLength( false ) <= 3 ) {
                            visibleDate = AppSettings.dateUtils.addDays( latest.getStartDate() , 3 );
                        } else {
                            visibleDate = day;
                        }

                        if ( today <= AppSettings.dateUtils.addDays( visibleDate , 2 ) ) {
                            this.predictionLevel = 4;
                        }
                    }
                } else {
                    // Negative cycle length: getPeriodLength(true) maps Integer.MIN_VALUE to 0, so
                    // its Math.abs here is never negative.
                    this.predictionLevel = 2;
                    long visibleDate = AppSettings.dateUtils.addDays( latest.getStartDate() , Math.abs( latest.getPeriodLength( true ) ) );
                    long day = AppSettings.dateUtils.startOfDay( visibleDate );
                    int  offset     = AppSettings.dateUtils.daysBetween( AppSettings.dateUtils.startOfDay( latest.getStartDate() ) , today ) + 1;

                    // Type 2 only when the latest period is also the first cached one and today
                    // has not passed its end.
                    if ( AppSettings.periodCache.get( 0 ).getStartDate() == latest.getStartDate() && today <= day ) {
                        this.predictionType = 2;
                        this.dayOffset = offset;
                    } else {
                        // Here getPeriodLength(true) is negative, so it subtracts; for example
                        // offset 15 with -4 gives 11, dropping the level from 2 to 1.
                        if ( offset + latest.getPeriodLength( true ) >= 11 ) {
                            this.predictionLevel = 1;
                        }
                        long pred = AppSettings.dateUtils.startOfDay( current.getStartDate() );
                        this.predictionType = 3;
                        this.dayOffset = AppSettings.dateUtils.daysBetween( today , AppSettings.dateUtils.startOfDay( pred ) );
                    }
                }

                // Runs after both branches above and overrides them: if the last entry of the
                // period list still lies ahead of today, type 3 counts days until that entry
                // instead.
                long nextStart = AppSettings.dateUtils.startOfDay( periods.get( list - 1 ).getStartDate() );
                if ( today < nextStart ) {
                    this.predictionType = 3;
                    this.dayOffset = AppSettings.dateUtils.daysBetween( today , AppSettings.dateUtils.startOfDay( nextStart ) );
                }
            }

            // Hints and reminders are set only for a latest period not marked predicted; the
            // pregnancy block below runs either way.
            if ( ! latest.isPredicted() ) {
                if ( AppSettings.isPeriodPredictionOn( activity ) ) {
                    long pred = AppSettings.dateUtils.startOfDay( current.getStartDate() );
                    this.hasHint = true;
                    this.hintText = AppSettings.dateUtils.formatDisplayDate( activity , pred , activity.locale );
                }

                // diff's sign is dropped for size but kept for the type 4 check below; for example
                // getPeriodLength() 28 with diff 14 gives size 14.
                int diff = AppSettings.dateUtils.getOvulationOffset( activity , AppSettings.dbHelper , latest );
                int offset = Math.abs( diff );
                int size = latest.getPeriodLength() - offset;

                if ( current != null && AppSettings.isOvulationPredictionOn( activity ) && AppSettings.isPeriodPredictionOn( activity ) ) {
                    // Under 21 days applyReminder decides, which sets type 3 unless the next
                    // period's offset is negative.
                    if ( latest.getPeriodLength() < 21 ) {
                        applyReminder( current );
                    } else {
                        // Needs size at least 6 past |getPeriodLength(true)|. With size 14 and 5:
                        // days before start plus 9 show type 1 with that date, the window runs to
                        // start plus 15, and start plus 14 is type 4 when diff is positive,
                        // otherwise type 2.
                        if ( size >= Math.abs( latest.getPeriodLength( true ) ) + 5 + 1 ) {
                            long threeDay = AppSettings.dateUtils.addDays( latest.getStartDate() , size - 5 );
                            long threePred = AppSettings.dateUtils.startOfDay( threeDay );
                            long remindDay = AppSettings.dateUtils.addDays( latest.getStartDate() , size + 1 );
                            long remindPred = AppSettings.dateUtils.startOfDay( remindDay );

                            if ( today < threePred ) {
                                this.reminderText = AppSettings.dateUtils.formatDisplayDate( activity , threePred , activity.locale );
                                this.reminderType = 1;
                            } else if ( today <= remindPred ) {
                                long limit = AppSettings.dateUtils.addDays( latest.getStartDate() , size );
                                if ( today == AppSettings.dateUtils.startOfDay( limit ) && diff > 0 ) {
                                    this.reminderType = 4;
                                    this.reminderText = "";
                                } else {
                                    this.reminderType = 2;
                                    this.reminderText = "";
                                }
                            } else {
                                // After that window the reminder comes from the next period.
                                applyReminder( current );
                            }
                        } else {
                            // Narrower case, size at least 1 past |getPeriodLength(true)|. With
                            // size 7 and 5: start plus 7 is type 4, days before start plus 6 show
                            // type 1 with that date, start plus 6 and start plus 8 are type 2, and
                            // later days fall to applyReminder.
                            if ( size >= Math.abs( latest.getPeriodLength( true ) ) + 1 ) {
                                long threeDay = AppSettings.dateUtils.addDays( latest.getStartDate() , size );
                                long threePred = AppSettings.dateUtils.startOfDay( threeDay );
                                long remindDay = AppSettings.dateUtils.addDays( latest.getStartDate() , Math.abs( latest.getPeriodLength( true ) ) + 1 );
                                long remindPred = AppSettings.dateUtils.startOfDay( remindDay );
                                long cancelDay   = AppSettings.dateUtils.startOfDay( AppSettings.dateUtils.addDays( latest.getStartDate() , size + 1 ) );

                                if ( today == threePred ) {
                                    this.reminderType = 4;
                                    this.reminderText = "";
                                } else if ( today < remindPred ) {
                                    this.reminderText = AppSettings.dateUtils.formatDisplayDate( activity , remindPred , activity.locale );
                                    this.reminderType = 1;
                                } else if ( today <= cancelDay ) {
                                    this.reminderType = 2;
                                    this.reminderText = "";
                                } else {
                                    applyReminder( current );
                                }
                            } else {
                                applyReminder( current );
                            }
                        }
                    }
                }
            }
        } else {
            // Empty period list: level and type 0, and no hint or reminder is set.
            this.predictionLevel = 0;
            this.predictionType = 0;
        }

        // Overrides the level, type and offset set above, using the first cached period.
        if ( AppSettings.isPregnancyMode( activity ) && AppSettings.periodCache.size() > 0 ) {
            this.predictionLevel = 3;
            int periodStart = AppSettings.dateUtils.daysBetween( AppSettings.periodCache.get( 0 ).getStartDate() , today );
            int cycleLength = AppSettings.periodCache.get( 0 ).getPeriodLength();

            if ( periodStart < cycleLength ) {
                // Example with getPeriodLength() 280: 100 days in gives offset 179 and type 4; 285
                // days in gives 6 and type 5, counting days past the end.
                this.dayOffset = cycleLength - periodStart - 1;
                this.predictionType = 4;
            } else {
                this.dayOffset = - ( cycleLength - periodStart - 1 );
                this.predictionType = 5;
            }

            // weeks and days counted from the pregnancy date
            periodStart = AppSettings.dateUtils.daysBetween(
                AppSettings.dateUtils.addDays(
                    AppSettings.periodCache.get( 0 ).getStartDate() ,
                    AppSettings.periodCache.get( 0 ).getPregnancyDate()
                ) ,
                today
            ) + 1;

            // Integer division: day 45 gives week 6 and day 3; a negative count truncates toward
            // zero, so -3 gives week 0 and day -3.
            this.weekNumber = periodStart / 7;
            this.weekDay = periodStart - this.weekNumber * 7;
        }
    }

    public void loadCell() {
        // Cell for today's date from dateUtils, replacing any earlier one.
        this.cell = AppSettings.dateUtils.getCell( activity , AppSettings.dbHelper , AppSettings.dateUtils.today() );
    }

    /**
     * Returns without changes when the next period's ovulation offset is negative; otherwise picks
     * a reminder from that period alone.
     */
    private void applyReminder( PeriodCompat current ) {
        int diff  = AppSettings.dateUtils.getOvulationOffset( activity , AppSettings.dbHelper , current );
        if ( diff < 0 ) { return; }

        int size = current.getPeriodLength() - diff;
        // Example: getPeriodLength() 28, offset 14 and |getPeriodLength(true)| 5 give size 14,
        // reduced to 9, so the reminder date is start plus 9. If size is not even 1 past that
        // absolute length, the reminder fields stay as they were.
        if ( current.getPeriodLength() >= 21 ) {
            if ( size >= Math.abs( current.getPeriodLength( true ) ) + 5 + 1 ) {
                size -= 5;
                long offset = AppSettings.dateUtils.addDays( current.getStartDate() , size );
                long threeDay = AppSettings.dateUtils.startOfDay( offset );
                this.reminderText = AppSettings.dateUtils.formatDisplayDate( activity , threeDay , activity.locale );
                this.reminderType = 1;
            } else if ( size >= Math.abs( current.getPeriodLength( true ) ) + 1 ) {
                long offset = AppSettings.dateUtils.addDays( current.getStartDate() , Math.abs( current.getPeriodLength( true ) ) + 1 );
                long threePred = AppSettings.dateUtils.startOfDay( offset );
                this.reminderText = AppSettings.dateUtils.formatDisplayDate( activity , threePred , activity.locale );
                this.reminderType = 1;
            }
        } else {
            this.reminderType = 3;
            this.reminderText = "";
        }
    }
}
