/*
 * Fills a LinearLayout with one horizontal row per week and one DayView per cell, for the month
 * that begins at timeMillis. buildCalendar counts the leading blank cells from the first day's
 * weekday and the week start, then sizes square cells from the screen width. It marks today,
 * disables days more than a week ahead, and looks up each day's DisplayFlags in dayDataMap. In
 * editable mode a tap hands the day to PeriodEditUtil, whose change callback rebuilds the whole
 * grid.
 */
package com.jalravia.period.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.analytics.PeriodEditUtil;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.DisplayFlags;

import java.util.Calendar;
import java.util.HashMap;

public class MonthGrid {
    private Context context;
    private LinearLayout container;
    /**
     * Keyed by day start: timeMillis plus whole days. A key at any other time of day is never
     * found. The same map is passed to PeriodEditUtil on every tap.
     */
    private HashMap<Long, DisplayFlags> dayDataMap;
    private boolean editable;

    /**
     * Treated as the first day of the month: its weekday fixes the offset, and day d is found by
     * adding d - 1 days to it.
     */
    private long timeMillis;

    /**
     * The container must already have LayoutParams, because buildCalendar edits them.
     */
    public MonthGrid( Context context, LinearLayout container, long timeInMillis, HashMap<Long, DisplayFlags>
            dayDataMap, boolean editable ) {
        this.context = context;
        this.container = container;
        this.timeMillis = timeInMillis;
        this.dayDataMap = dayDataMap;
        this.editable = editable;
        buildCalendar();
    }

    private void buildCalendar() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( timeMillis );

        // Weekday on a 0 (Sunday) to 6 (Saturday) scale; weekStart is compared against it
        // directly.
        int dow = calendar.get( Calendar.DAY_OF_WEEK ) - 1;

        int weekStart = AppSettings.getWeekStart( context );

        int daysInMonth = AppSettings.DateUtils.getDaysInMonth( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ) );

        // (dow - weekStart) mod 7 leading blanks plus the month's days gives the number of cells
        // to fill. For example, a Sunday start with weekStart 1 gives 6 + 31 = 37, so 6 rows; a
        // Wednesday start gives 2 + 31 = 33, so 5 rows.
        int mod = ( dow < weekStart ? dow + 7 - weekStart : dow - weekStart ) + daysInMonth;

        int columns = 7;
        int rows = ( mod % columns == 0 ) ? ( mod / columns ) : ( ( mod / columns ) + 1 );

        int totalWidth = context.getResources().getDisplayMetrics().widthPixels;

        container.removeAllViews();
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        int gridWidth = totalWidth;
        // Square cells with side round(screenWidth / 7); for example, 1080 px gives 154. Each row
        // keeps the full width, and the container height becomes side × rows.
        int gridHeight = (int) ( totalWidth / (float) columns + 0.5f );
        int gridItemWidth = gridHeight;
        int gridItemHeight = (int) ( gridHeight );

        layoutParams.width = gridWidth;
        layoutParams.height = gridHeight * rows;

        container.setLayoutParams( layoutParams );

        // Current Time
        Calendar current = Calendar.getInstance();
        long currentMillis = current.getTimeInMillis();
        int day = Integer.MIN_VALUE;

        // day stays MIN_VALUE unless now lies in [timeMillis, month end), and no cell number can
        // equal MIN_VALUE.
        if ( this.timeMillis <= currentMillis && currentMillis < AppSettings.DateUtils.getMonthEnd( this.timeMillis ) ) {
            day = current.get( Calendar.DAY_OF_MONTH );
        }

        // 一周后
        current.add( Calendar.DATE, 7 );
        long j7Millis = current.getTimeInMillis();
        int dayAfterWeek = Integer.MIN_VALUE;
        boolean outIn7days = false;
        // Days past now + 7 days cannot be picked. If that moment falls before the month starts,
        // every cell is disabled; if it falls inside the month, days after its day number are
        // disabled; if it falls past the month end, none are. For example, today being the 20th
        // gives 27, so days 28 onward are disabled.
        if ( current.getTimeInMillis() < this.timeMillis ) {
            outIn7days = true;
        } else if ( this.timeMillis <= j7Millis && j7Millis < AppSettings.DateUtils.getMonthEnd( this.timeMillis ) ) {
            dayAfterWeek = current.get( Calendar.DAY_OF_MONTH );
        }

        for ( int y = 0; y < rows; y++ ) {
            LinearLayout linearLayout = new LinearLayout( context );
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( gridWidth, gridHeight );
            linearLayout.setLayoutParams( lp );
            linearLayout.setOrientation( LinearLayout.HORIZONTAL );
            for ( int x = 0; x < columns; x++ ) {
                int d;
                // d = cell index + 1 - leading blanks. For example, 2 blanks make row 0 read -1,
                // 0, 1, 2…; values outside 1..daysInMonth leave the cell blank.
                if ( dow < weekStart ) {
                    d = ( y * columns + 1 + x ) - dow - ( 7 - weekStart );
                } else {
                    d = ( y * columns + 1 + x ) - dow + weekStart;
                }

                DayInfo info = new DayInfo();
                if ( d > 0 && d <= daysInMonth ) {
                    info.dayNumber = d;
                }

                if ( day == d ) {
                    info.today = true;
                }

                if ( dayAfterWeek != Integer.MIN_VALUE && d > dayAfterWeek ) {
                    info.enabled = false;
                }

                if ( outIn7days ) {
                    info.enabled = false;
                }

                if ( x == columns - 1 ) {
                    info.lastColumn = true;
                }

                if ( y == rows - 1 ) {
                    info.lastRow = true;
                }

                DisplayFlags dayData = null;
                // The calendar is reset before adding days because it is reused for every cell;
                // blank cells get null dayData.
                if ( info.dayNumber > 0 ) {
                    calendar.setTimeInMillis( timeMillis );
                    calendar.add( Calendar.DATE, info.dayNumber - 1 );
                    long dayTime = calendar.getTimeInMillis();
                    if ( dayDataMap.containsKey( dayTime ) ) {
                        dayData = dayDataMap.get( dayTime );
                    }
                }
                final DayView dayView = new DayView( context, gridItemWidth, gridItemHeight, info, dayData, editable );
                // dayStart reads the calendar set above for this cell, and active is captured
                // before any edit.
                if ( info.dayNumber > 0 && info.enabled && editable ) {
                    final boolean active = dayData != null && dayData.getActive();
                    final long dayStart = calendar.getTimeInMillis();
                    dayView.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            PeriodEditUtil periodEditUtil = new PeriodEditUtil( context, dayDataMap, AppConfig.getInstance().editSettings, new PeriodEditUtil.ChangeListener() {
                                @Override
                                public void onChanged( boolean changed ) {
                                    // A day that was not active and did change is rebuilt only
                                    // after its animation ends; every other result rebuilds at
                                    // once. Rebuilding replaces all DayViews and reads dayDataMap
                                    // again.
                                    if ( !active && changed ) {
                                        dayView.setAnimationListener( new DayView.AnimationListener() {
                                            @Override
                                            public void onAnimationEnd() {
                                                buildCalendar();
                                            }
                                        } );
                                        dayView.startAnimation();
                                    } else {
                                        buildCalendar();
                                    }
                                }
                            } );
                            // info.enabled is always true here, because only enabled cells get the
                            // listener.
                            periodEditUtil.setChecked( dayStart, info.enabled );
                        }
                    } );
                }
                dayView.setTag( info );
                linearLayout.addView( dayView );
            }
            container.addView( linearLayout );
        }
    }
}
