/*
 * Shows a list of consecutive days, one item per day for count days from startDate, for editing a
 * period's start and end. Each day is drawn as the start marker, the end marker, inside the
 * period, or outside it. A day is clickable and colored only within the allowed range, and a click
 * reports its position to OnDateClickListener. All dates are reduced to the start of their day, so
 * days can be compared by equality. Context must be a BaseActivity, whose locale formats the
 * labels.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.database.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PeriodEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The day shown at position 0; item n is startDate plus n days.
     */
    private long startDate;
    private long periodStart;
    private long periodEnd;
    /**
     * Inclusive bounds of the days that can be clicked.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * The position drawn in the darkest text color.
     */
    private int selectedPosition;
    private int count;
    private int itemWidth;

    public interface OnDateClickListener{
        void onDateClick(int position);
    }

    private PeriodEditAdapter.OnDateClickListener listener;

    public void setListener(PeriodEditAdapter.OnDateClickListener listener) {
        this.listener = listener;
    }

    /**
     * These setters do not notify the adapter; callers must refresh the list for a change to show.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }
    public void setCount(int count){
        this.count = count;
    }
    public void setItemWidth(int itemWidth){this.itemWidth = itemWidth;}

    public PeriodEditAdapter(Context context, long startDate, int selectedPosition, int itemWidth, long periodStart, long periodEnd, long rangeStart, long rangeEnd, int count) {
        this.context = context;
        // Normalized so that the addDays results in onBindViewHolder equal periodStart and
        // periodEnd exactly on matching days.
        this.startDate = AppSettings.DateUtils.startOfDay(startDate, 0);
        this.itemWidth = itemWidth;
        this.periodStart = AppSettings.DateUtils.startOfDay(periodStart,0);
        this.periodEnd = AppSettings.DateUtils.startOfDay(periodEnd,0);
        this.rangeStart = AppSettings.DateUtils.startOfDay(rangeStart,0);
        this.rangeEnd = AppSettings.DateUtils.startOfDay(rangeEnd,0);
        setCount(count);
        setSelectedPosition(selectedPosition);
    }


    @Override
    public int getItemCount() {
        return count;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //设置加载的视图
        View dateView = LayoutInflater.from(context).inflate(R.layout.npc_period_edit_date_item, null);
        //通过自定义 DateViewHolder 返回
        return new PeriodEditAdapter.DateViewHolder(dateView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // For example, with startDate on the 1st, position 4 is the 5th.
        final long dateTime = AppSettings.DateUtils.addDays(startDate,position);

        PeriodEditAdapter.DateViewHolder vh = (PeriodEditAdapter.DateViewHolder) holder;
        View root = vh.getRoot();
        TextView dateText = vh.getDayText();
        TextView weekText = vh.getWeekText();

        ImageView bg = vh.getBgView();
        ImageView note = vh.getNoteView();

        note.setVisibility(View.INVISIBLE);
        // Order matters: when start and end fall on the same day, only the start marker shows.
        // Days strictly between them get the filled background with no marker.
        if(dateTime == periodStart){
            note.setVisibility(View.VISIBLE);
            note.setImageResource(R.drawable.npc_period_edit_start);
            bg.setImageResource(R.drawable.npc_period_edit_date_bg);
        }else if(dateTime == periodEnd){
            note.setVisibility(View.VISIBLE);
            note.setImageResource(R.drawable.npc_period_edit_end);
            bg.setImageResource(R.drawable.npc_period_edit_date_bg);
        }else if(dateTime >= periodStart && dateTime <= periodEnd){
            note.setVisibility(View.INVISIBLE);
            bg.setImageResource(R.drawable.npc_period_edit_date_bg);
        }else {
            bg.setImageResource(R.drawable.npc_period_edit_date_bg_null);
            note.setVisibility(View.INVISIBLE);
        }


        // Day of the month only, for example "5", in the activity's locale.
        SimpleDateFormat date = new SimpleDateFormat("d", ((BaseActivity) context).locale);
        Date openDate = new Date();
        openDate.setTime(dateTime);
        dateText.setText(date.format(openDate));

        // isToday is true only when the day exactly equals getToday(); today then shows the
        // "today" string instead of the date label.
        boolean isToday = (dateTime == AppSettings.DateUtils.getToday());
        if (isToday) {
            weekText.setText(context.getString(R.string.today));
        } else {
            weekText.setText(AppSettings.DateUtils.getDateLabel(context, dateTime, ((BaseActivity) context).locale));
        }

        if(dateTime >= rangeStart && dateTime <= rangeEnd){
            //选中状态
            if (position == selectedPosition) {
                dateText.setTextColor(context.getResources().getColor(R.color.black_87));
                weekText.setTextColor(context.getResources().getColor(R.color.black_87));
            }else{
                if(isToday){
                    dateText.setTextColor(Color.parseColor("#2196F3"));
                    weekText.setTextColor(Color.parseColor("#2196F3"));
                }else{
                    dateText.setTextColor(context.getResources().getColor(R.color.black_54));
                    weekText.setTextColor(context.getResources().getColor(R.color.black_54));
                }
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDateClick(position);
                    }
                }
            });
        }else{
            // Days outside the range are greyed out and lose their click listener.
            dateText.setTextColor(Color.parseColor("#42000000"));
            weekText.setTextColor(Color.parseColor("#42000000"));
            // Clearing the listener is needed because a recycled holder keeps the one set for an
            // earlier in-range position.
            root.setOnClickListener(null);
        }

        // The width comes from itemWidth because the item view was inflated without a parent.
        root.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setTag(position);
    }


    /**
     * Caches the root and its four child views, so binding needs no lookups.
     */
    class DateViewHolder extends RecyclerView.ViewHolder{

        private View root;
        private TextView dayText;
        private TextView weekText;
        private ImageView bgView;
        private ImageView noteView;

        public TextView getDayText(){ return dayText;}
        public TextView getWeekText(){ return weekText;}
        public ImageView getBgView(){ return bgView;}
        public ImageView getNoteView(){ return noteView;}
        public View getRoot(){return root;}

        public DateViewHolder(View root) {
            super(root);
            this.root = root;
            this.dayText = (TextView)root.findViewById(R.id.date);
            this.weekText = (TextView)root.findViewById(R.id.week);
            this.bgView = (ImageView) root.findViewById(R.id.bg);
            this.noteView = (ImageView) root.findViewById(R.id.note);
        }
    }
}
