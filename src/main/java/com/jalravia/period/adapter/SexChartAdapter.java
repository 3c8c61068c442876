/*
 * Draws a horizontal chart of ReminderConfig entries in a RecyclerView, one cell per entry with a
 * level marker and a date label. isEnabled() decides whether any marker shows, getCount() picks
 * high, medium or low, and getInterval() is read as epoch milliseconds for the date. The date
 * shows only the day number, except on the first of a month, when the short month name is added;
 * formatting uses the host activity's locale, so the context must be a BaseActivity.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.dralavia.periodcalendar.model_compat.ReminderConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the caller's list by reference; changes show after the usual RecyclerView notify calls.
 */
public class SexChartAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ReminderConfig> items;

    public SexChartAdapter(Context context, ArrayList<ReminderConfig> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty chart instead of an exception.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder2, int pos) {
        // The cast holds because onCreateViewHolder only ever builds ChartViewHolder instances.
        ChartViewHolder holder = (ChartViewHolder) viewHolder2;
        ImageView high = holder.getHighLevel();
        ImageView medium = holder.getMediumLevel();
        ImageView low = holder.getLowLevel();
        TextView date = holder.getDate();

        ReminderConfig config = items.get(pos);
        // Disabled entries hide all three markers but still show their date.
        if (config.isEnabled()) {
            switch (config.getCount()) {
                // Count 1 shows the medium marker and count 2 the high one.
                case 1:
                    high.setVisibility(View.GONE);
                    medium.setVisibility(View.VISIBLE);
                    low.setVisibility(View.GONE);
                    break;
                case 2:
                    high.setVisibility(View.VISIBLE);
                    medium.setVisibility(View.GONE);
                    low.setVisibility(View.GONE);
                    break;
                // Count 0 and any other value, such as 3 or -1, show the low marker.
                case 0:
                default:
                    high.setVisibility(View.GONE);
                    medium.setVisibility(View.GONE);
                    low.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            high.setVisibility(View.GONE);
            medium.setVisibility(View.GONE);
            low.setVisibility(View.GONE);
        }
        // Calendar and SimpleDateFormat both use the default time zone, so the day checked here is
        // the day that gets printed.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(config.getInterval());
        // the first day of a month also shows the month name
        String dateFormat = "dd";
        // For example, a timestamp on the first of March formats as "Mar 01" in an English locale,
        // while the second formats as just "02".
        if (c.get(Calendar.DAY_OF_MONTH) == 1) {
            dateFormat = "MMM dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, ((BaseActivity) context).locale);
        Date dd = new Date();
        dd.setTime(config.getInterval());
        date.setText(sdf.format(dd));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int p2) {
        // With a null parent the root's layout_ attributes are dropped and the RecyclerView
        // supplies default layout params; the viewType argument is ignored because every cell uses
        // this one layout.
        View v = LayoutInflater.from(context).inflate(
                R.layout.npc_sex_chart_item, null);
        return new ChartViewHolder(v);
    }

    /**
     * Static, so it holds no reference to the adapter; it looks up the four child views once per
     * created cell.
     */
    public static class ChartViewHolder extends RecyclerView.ViewHolder {
        private ImageView highLevel;
        private ImageView mediumLevel;
        private ImageView lowLevel;
        private TextView date;

        public ChartViewHolder(View itemView) {
            super(itemView);
            highLevel = (ImageView) itemView.findViewById(R.id.high_level);
            mediumLevel = (ImageView) itemView.findViewById(R.id.medium_level);
            lowLevel = (ImageView) itemView.findViewById(R.id.low_level);
            date = (TextView) itemView.findViewById(R.id.date);
        }

        public ImageView getHighLevel() {
            return highLevel;
        }

        public ImageView getMediumLevel() {
            return mediumLevel;
        }

        public ImageView getLowLevel() {
            return lowLevel;
        }

        public TextView getDate() {
            return date;
        }

    }
}
