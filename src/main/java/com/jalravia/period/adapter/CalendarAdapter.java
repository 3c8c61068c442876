/*
 * Supplies a RecyclerView with one month per item, 612 months from January 1980 through December
 * 2030. Each position is turned into that month's local start time, and getMonthIndex turns a time
 * back into a position. Binding tags the row with that start time and sets its month labels. It
 * then builds a MonthGrid into the row's layout with the shared records map and the current label
 * setting. getMonthStartMillis and getMonthIndex use the same 1980-based rule and must stay
 * inverse to each other.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.calendar.MonthGrid;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.DisplayFlags;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private boolean showHeaders;
    /**
     * Day records keyed by long, passed unchanged to every MonthGrid; the adapter itself never
     * reads or changes the map.
     */
    private HashMap<Long, DisplayFlags> records;
    /**
     * Read only at bind time, so a change affects rows bound afterwards.
     */
    private boolean showLabels = true;

    public CalendarAdapter(Context context, boolean showHeaders, HashMap<Long, DisplayFlags> records) {
        this.context = context;
        this.showHeaders = showHeaders;
        this.records = records;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.npc_calendar_view, null);
        return new CalendarViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CalendarViewHolder holder_ = (CalendarViewHolder) holder;

        // Calculate month start from position
        long monthStart = getMonthStartMillis(position);

        // Tag the view with its month start
        holder_.view.setTag(monthStart);

        // Hide headers initially
        holder_.dateTop.setVisibility(View.GONE);
        // Both labels are reset first because a recycled holder may still show the labels of the
        // month it displayed before.
        holder_.dateBottom.setVisibility(View.GONE);

        // With headers on, the label below each grid names the following month, so headings fall
        // between grids. The first item also gets a top label for its own month, and the last gets
        // none because no month follows it.
        if (showHeaders) {
            // Case: Headers are shown

            // First month: top label
            if (position == 0) {
                holder_.dateTop.setVisibility(View.VISIBLE);
                holder_.dateTop.setText(AppSettings.DateUtils.formatMonth(context, monthStart, context.getResources().getConfiguration().locale));

                // Also, set date for next month (bottom)
                holder_.dateBottom.setVisibility(View.VISIBLE);
                holder_.dateBottom.setText(AppSettings.DateUtils.formatMonth(context, AppSettings.DateUtils.nextMonth(monthStart), context.getResources().getConfiguration().locale));
            } else if (position == getItemCount() - 1) {
                // Last month: no bottom label
            } else {
                // All other months: bottom label only
                holder_.dateBottom.setVisibility(View.VISIBLE);
                holder_.dateBottom.setText(AppSettings.DateUtils.formatMonth(context, AppSettings.DateUtils.nextMonth(monthStart), context.getResources().getConfiguration().locale));
            }

            // Draw grid
            new MonthGrid(context, holder_.calendarLayout, monthStart, records, showLabels);
        } else {
            // Case: Headers are hidden
            holder_.dateTop.setVisibility(View.VISIBLE);
            holder_.dateTop.setText(AppSettings.DateUtils.formatMonth(context, monthStart, context.getResources().getConfiguration().locale));
            new MonthGrid(context, holder_.calendarLayout, monthStart, records, showLabels);
        }
    }

    // Start of the month at the given position, counted from January 1980
    private long getMonthStartMillis(int position) {
        // Calendar.getInstance uses the default time zone, so the result is local midnight on the
        // first of the month.
        Calendar calendar = Calendar.getInstance();
        // Example: position 25 gives year 1980 + 2 = 1982 and month 25 % 12 = 1, which is February
        // because Calendar months start at 0.
        int year = 1980 + (position / 12);
        int month = position % 12;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // The day and every time field are set so that values left over from the current time
        // cannot shift the result.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Example: March 1985 gives (1985 - 1980) * 12 + 2 = 62. The result is not clamped, so dates
     * before 1980 give negative values and dates after 2030 give values at or past getItemCount().
     */
    public int getMonthIndex(long sMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(sMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        return (year - 1980) * 12 + month;
    }

    @Override
    public int getItemCount() {
        // 612 items, positions 0 to 611, the last being December 2030.
        return 51 * 12;
    }

    /**
     * Keeps the root view and the child views found once at creation, so binding does not search
     * the view tree again.
     */
    class CalendarViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView dateTop;
        public TextView dateBottom;
        public LinearLayout calendarLayout;

        public CalendarViewHolder(View v) {
            super(v);
            view = v;
            dateTop = (TextView) v.findViewById(R.id.date_top);
            dateBottom = (TextView) v.findViewById(R.id.date_bottom);
            calendarLayout = (LinearLayout) v.findViewById(R.id.calendar_layout);
        }
    }
}
