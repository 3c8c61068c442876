/*
 * Drives an endless pager of week cards: page position p is centred on baseDate plus 7·p days and
 * shows the three days before, that day and the three after. Page views are pooled in holders;
 * instantiateItem takes a free holder (or inflates a new one) and tags its view with the position,
 * and destroyItem finds the holder by that tag, removes the view and frees it. bindCard loads
 * calendar cell markers and notes for an eleven-day window around the centre day and binds the
 * seven day slots through bindDay. Tapping a slot stores it as selectedDate, rebinds every card in
 * use so only one highlight remains, then tells the listener.
 */
package com.jalravia.period.adapter;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CalendarCellBuilder;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.theme.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EntryDateAdapter extends PagerAdapter {

    /**
     * Compared by exact millisecond equality to each slot's time, so it only highlights when it
     * carries the same time of day as baseDate, since slots are whole-day offsets from it.
     */
    private long selectedDate;
    private DateSelectListener listener;

    public void setSelectedDate(long date) {
        this.selectedDate = date;
    }

    /**
     * Pool of page views; it grows whenever no holder is free and is never trimmed.
     */
    private ArrayList<EntryCardHolder> holders;

    /**
     * Linear search by the position tag; freed holders carry a null tag and so never match, and
     * null is returned when no card in use has this position.
     */
    public EntryCardHolder findHolder(int position) {
        for (EntryCardHolder holder : holders) {
            if (holder.view != null && holder.view.getTag() != null &&
                    (int) holder.view.getTag() == position) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object object) {
        EntryCardHolder holder = findHolder(position);
        container.removeView(holder.view);
        // Clearing the tag before freeing keeps findHolder and rebindCards from treating this
        // recycled view as still showing the old page.
        holder.view.setTag(null);
        holder.free = true;
    }

    /**
     * Pairs a reusable card view with a flag saying whether it is available to a new page.
     */
    public class EntryCardHolder {
        public View view;
        public boolean free = true;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        EntryCardHolder holder = obtainHolder();
        View view = holder.view;
        // Marked in use before binding, so a nested obtainHolder call cannot hand out the same
        // holder twice.
        holder.free = false;
        // The position tag is what findHolder and rebindCards later use to recover the page; for
        // example a tag of 3 gives a centre day 21 days after baseDate.
        holder.view.setTag(position);
        if (view != null) {
            view.setId(position);
            // each page shows one week around its centre day
            long d = AppSettings.DateUtils.addDays(baseDate, position * 7);
            bindCard(view, d);
            container.addView(view);
        }
        // The view itself is returned as the page key, which is what the identity test in
        // isViewFromObject expects.
        return view;
    }

    /**
     * Returns the first free holder in list order; otherwise it inflates a new card, appends it,
     * and returns it still marked free for the caller to claim.
     */
    private EntryCardHolder obtainHolder() {
        Log.e("ViewHolderList", holders.size() + "");
        for (EntryCardHolder holder : holders) {
            if (holder.free) {
                return holder;
            }
        }
        EntryCardHolder holder = new EntryCardHolder();
        holder.view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_card_date_item, null);
        holder.free = true;
        holders.add(holder);
        return holder;
    }

    private BaseActivity activity;
    private long baseDate;


    public EntryDateAdapter(BaseActivity a, long baseDate, long selectedDate, DateSelectListener l) {
        this.activity = a;
        this.baseDate = baseDate;
        this.selectedDate = selectedDate;
        listener = l;
        holders = new ArrayList<>();
    }

    /** Rebinds every card in use, so cached cards follow the selected day. */
    public void rebindCards() {
        // Recomputes each in-use card's centre day with the same position·7 formula as
        // instantiateItem; free holders are skipped.
        for (EntryCardHolder h : holders) {
            if (!h.free && h.view != null && h.view.getTag() != null) {
                bindCard(h.view, AppSettings.DateUtils.addDays(baseDate, (int) h.view.getTag() * 7));
            }
        }
    }

    /**
     * The baseDate parameter here is the card's centre day and shadows the field; cell and note
     * data are re-queried on every bind.
     */
    public void bindCard(final View card, final long baseDate) {

        try {
            // The ±5-day query window covers the ±3 days the slots display.
            long startDate = AppSettings.DateUtils.addDays(baseDate, -5);
            long endDate = AppSettings.DateUtils.addDays(baseDate, 5);

            CalendarCellBuilder calendarCellBuilder = new CalendarCellBuilder();
            //获得当前日历布局显示的所有日期意事件标记
            final HashMap<String, Cell> cellMap = calendarCellBuilder.buildCellMap(activity, AppSettings.DateUtils, AppSettings.PasswordStore, startDate, endDate);
            final LinkedHashMap<String, NoteCompat> noteMap = AppSettings.PasswordStore.queryNotes(activity, startDate, endDate);

            LinearLayout i1 = (LinearLayout) card.findViewById(R.id.item_1);
            TextView tv1 = (TextView) card.findViewById(R.id.card_item_date_1);
            ImageView flow1 = (ImageView) card.findViewById(R.id.card_item_flow_1);
            ImageView note1 = (ImageView) card.findViewById(R.id.card_item_note_1);
            ImageView circle1 = (ImageView) card.findViewById(R.id.card_item_today_1);
            // The calendar is reset to the centre day before each slot's offset so offsets never
            // add up, and Calendar.DATE arithmetic carries across month and year ends, e.g. a
            // centre on the 2nd puts slot 1 in the previous month.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(baseDate);
            calendar.add(Calendar.DATE, -3);
            bindDay(card, baseDate, cellMap, noteMap, calendar.getTimeInMillis(), i1, tv1, flow1, note1, circle1);


            LinearLayout i2 = (LinearLayout) card.findViewById(R.id.item_2);
            TextView tv2 = (TextView) card.findViewById(R.id.card_item_date_2);
            ImageView flow2 = (ImageView) card.findViewById(R.id.card_item_flow_2);
            ImageView note2 = (ImageView) card.findViewById(R.id.card_item_note_2);
            ImageView circle2 = (ImageView) card.findViewById(R.id.card_item_today_2);
            calendar.setTimeInMillis(baseDate);
            calendar.add(Calendar.DATE, -2);
            bindDay(card, baseDate, cellMap, noteMap, calendar.getTimeInMillis(), i2, tv2, flow2, note2, circle2);


            LinearLayout i3 = (LinearLayout) card.findViewById(R.id.item_3);
            TextView tv3 = (TextView) card.findViewById(R.id.card_item_date_3);
            ImageView flow3 = (ImageView) card.findViewById(R.id.card_item_flow_3);
            ImageView note3 = (ImageView) card.findViewById(R.id.card_item_note_3);
            ImageView circle3 = (ImageView) card.findViewById(R.id.card_item_today_3);
            calendar.setTimeInMillis(baseDate);
            calendar.add(Calendar.DATE, -1);
            bindDay(card, baseDate, cellMap, noteMap, calendar.getTimeInMillis(), i3, tv3, flow3, note3, circle3);


            LinearLayout i4 = (LinearLayout) card.findViewById(R.id.item_4);
            TextView tv4 = (TextView) card.findViewById(R.id.card_item_date_4);
            ImageView flow4 = (ImageView) card.findViewById(R.id.card_item_flow_4);
            ImageView note4 = (ImageView) card.findViewById(R.id.card_item_note_4);
            ImageView circle4 = (ImageView) card.findViewById(R.id.card_item_today_4);
            calendar.setTimeInMillis(baseDate);
            // Slot 4 is the centre day itself, with no offset.
            bindDay(card, baseDate, cellMap, noteMap, calendar.getTimeInMillis(), i4, tv4, flow4, note4, circle4);


            LinearLayout i5 = (LinearLayout) card.findViewById(R.id.item_5);
            TextView tv5 = (TextView) card.findViewById(R.id.card_item_date_5);
            ImageView flow5 = (ImageView) card.findViewById(R.id.card_item_flow_5);
            ImageView note5 = (ImageView) card.findViewById(R.id.card_item_note_5);
            ImageView circle5 = (ImageView) card.findViewById(R.id.card_item_today_5);
            calendar.setTimeInMillis(baseDate);
            calendar.add(Calendar.DATE, 1);
            bindDay(card, baseDate, cellMap, noteMap, calendar.getTimeInMillis(), i5, tv5, flow5, note5, circle5);


            LinearLayout i6 = (LinearLayout) card.findViewById(R.id.item_6);
            TextView tv6 = (TextView) card.findViewById(R.id.card_item_date_6);
            ImageView flow6 = (ImageView) card.findViewById(R.id.card_item_flow_6);
            ImageView note6 = (ImageView) card.findViewById(R.id.card_item_note_6);
            ImageView circle6 = (ImageView) card.findViewById(R.id.card_item_today_6);
            calendar.setTimeInMillis(baseDate);
            calendar.add(Calendar.DATE, 2);
            bindDay(card, baseDate, cellMap, noteMap, calendar.getTimeInMillis(), i6, tv6, flow6, note6, circle6);


            LinearLayout i7 = (LinearLayout) card.findViewById(R.id.item_7);
            TextView tv7 = (TextView) card.findViewById(R.id.card_item_date_7);
            ImageView flow7 = (ImageView) card.findViewById(R.id.card_item_flow_7);
            ImageView note7 = (ImageView) card.findViewById(R.id.card_item_note_7);
            ImageView circle7 = (ImageView) card.findViewById(R.id.card_item_today_7);
            calendar.setTimeInMillis(baseDate);
            calendar.add(Calendar.DATE, 3);
            bindDay(card, baseDate, cellMap, noteMap, calendar.getTimeInMillis(), i7, tv7, flow7, note7, circle7);


        } catch (Exception e) {
            // Any failure while loading or binding is logged and reported, and the card keeps
            // whatever slots were bound before the error.
            e.printStackTrace();
            AnalyticsHelper.getInstance().reportError(activity, "EntryDateAdapter", 0, e, "");
        }
    }

    private void bindDay(final View card, final long baseDate, HashMap<String, Cell> cellMap, HashMap<String, NoteCompat> noteMap, final long time, LinearLayout layout, TextView tv_date, ImageView flow, ImageView note, ImageView circle) {
        // Both the cell map and the note map are looked up with the same dateKey string for this
        // slot.
        String key = AppSettings.DateUtils.dateKey(time);
        final Cell cellDay = cellMap.get(key);
        final NoteCompat noteDay = noteMap.get(key);

        // Markers are hidden first because card views are reused, so markers from a previous
        // binding must not carry over.
        flow.setVisibility(View.INVISIBLE);
        note.setVisibility(View.INVISIBLE);
        circle.setVisibility(View.INVISIBLE);
        // Only the day of the month is shown, formatted in the activity's locale.
        SimpleDateFormat sdf = new SimpleDateFormat("d", activity.locale);
        Date date = new Date();
        date.setTime(time);
        tv_date.setText(sdf.format(date));
        tv_date.setTextColor(Color.parseColor("#99FFFFFF"));
        if (cellDay != null) {
            // Only recorded period days, not predicted ones, get the flow background and white
            // text.
            if (cellDay.isMensesDay() && !cellDay.isPrediction()) {
                flow.setImageResource(R.drawable.npc_entry_date_bg_flow);
                flow.setVisibility(View.VISIBLE);
                tv_date.setTextColor(activity.getResources().getColor(R.color.white));
            }
        }

        // The selected day overrides the period styling: its flow background is hidden and its
        // text takes the theme colour, even on a period day.
        if (time == selectedDate) {
            flow.setVisibility(View.INVISIBLE);
            tv_date.setTextColor(ThemeColors.getThemeColor(activity));
        }

        // The note icon appears only when the day's note actually holds data.
        if (noteDay != null && noteDay.hasAnyData()) {
            note.setVisibility(View.VISIBLE);
        }

        // A tap stores the day as selected and rebinds every card in use, so cached cards drop
        // their old highlight.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate = time;
                rebindCards();
                // The listener is optional and is called after the cards are redrawn.
                if (listener != null) {
                    listener.onDateSelected(time);
                }
            }
        });
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by view identity because instantiateItem returns the card view as the
        // page key.
        return view == object;
    }

    @Override
    public int getCount() {
        // The count is effectively unbounded, so every position maps to a week offset from
        // baseDate.
        return Integer.MAX_VALUE;
    }


    /**
     * Receives the tapped slot's time in milliseconds, the same value stored as selectedDate.
     */
    public interface DateSelectListener {

        void onDateSelected(long date);
    }
}
