/*
 * Lays out one symptom's report as cards in a RecyclerView. Type 0 is an intro card with icon,
 * name, count and a ReportItemSympView. Type 1 stacks three time-range charts, with an optional
 * caller-supplied header view placed after the first. Each chart reads its own pair of timestamps
 * and two data sets from the shared SympCompat, and sizes the chart by the inclusive day count
 * between them. setHeaderView refreshes every row, so type 1 rows pick up the header on their next
 * bind.
 */
package com.jalravia.period.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.model_compat.SympCompat;
import com.jalravia.period.view.ReportItemSympView;
import com.jalravia.period.view.ReportSympChartView;

import java.util.ArrayList;

public class SympChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private ArrayList<Integer> types;
    private SympCompat sympData;

    /**
     * Supplied by the caller. A view can have only one parent, so binding moves it into whichever
     * type 1 row was bound last.
     */
    private View headerView;

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Rebinds all rows so the header is added, replaced or dropped without the caller having
        // to notify.
        notifyDataSetChanged();
    }

    public SympChartAdapter(BaseActivity activity, ArrayList<Integer> types, SympCompat sympData) {
        this.activity = activity;
        this.types = types;
        this.sympData = sympData;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.npc_base_cardview, null);
        return new ChartParentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout rootLayout = ((ChartParentHolder) holder).getParentLayout();
        if (rootLayout == null) {
            return;
        }

        // Clearing here also detaches a header view left from an earlier bind of this row before
        // it may be added again.
        rootLayout.removeAllViews();
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                View vIntro = buildIntroCard();
                if (vIntro != null) {
                    rootLayout.addView(vIntro);
                }
                break;
            case 1:
                View vChart1 = buildChartCard(0);
                if (vChart1 != null) {
                    rootLayout.addView(vChart1);
                }
                if (headerView != null) {
                    // Detach the header from its previous parent before adding it here
                    ViewGroup parent = (ViewGroup) headerView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    // Width is the full screen width in pixels and height wraps the content.
                    headerView.setLayoutParams(buildFullWidthParams());
                    rootLayout.addView(headerView);
                }
                View vChart2 = buildChartCard(1);
                if (vChart2 != null) {
                    rootLayout.addView(vChart2);
                }
                View vChart3 = buildChartCard(2);
                if (vChart3 != null) {
                    rootLayout.addView(vChart3);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sized from the display metrics, so the width is the screen width in pixels rather than the
     * parent's measured width.
     */
    private ViewGroup.LayoutParams buildFullWidthParams() {
        return new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * getLevel() is used as the icon resource id. getStatus() is the count, shown as text and also
     * passed to ReportItemSympView along with 6 and 12. Errors are reported with code 1 and return
     * null.
     */
    private View buildIntroCard() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_report_card_symp_intro, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView countView = (TextView) view.findViewById(R.id.value);
            LinearLayout symp5View = (LinearLayout) view.findViewById(R.id.symp_view);

            icon.setImageResource(sympData.getLevel());
            nameView.setText(sympData.getName());

            int count = sympData.getStatus();
            countView.setText(String.valueOf(count));

            symp5View.addView(new ReportItemSympView(activity, count, 6, 12));

            return view;
        } catch (Exception e) {
            com.jalravia.period.analytics.AnalyticsHelper.getInstance().reportError(activity, "ReportSympChartAdapter", 1, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Index 0, 1 or 2 picks a pair of timestamps, shown as "start - end", and two data sets, which
     * are passed with the day count and the start time to ReportSympChartView. Any other index
     * returns a card with an empty time label and no chart. Errors are reported with code 2.
     */
    private View buildChartCard(int type) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_report_card_symp_chart, null);
            TextView timeView = (TextView) view.findViewById(R.id.time);
            LinearLayout chartView = (LinearLayout) view.findViewById(R.id.chart_view);
            int days = 0;
            chartView.removeAllViews();
            switch (type) {
                case 0:
                    timeView.setText(com.jalravia.period.database.AppSettings.dateUtils.formatDate(activity, sympData.getStartTime(), activity.locale)
                            + " - "
                            + com.jalravia.period.database.AppSettings.dateUtils.formatDate(activity, sympData.getUpdateTime(), activity.locale));
                    // Adding one counts both ends of the range, so a daysBetween result of 3 gives
                    // a 4-day chart.
                    days = com.jalravia.period.database.AppSettings.dateUtils.daysBetween(sympData.getStartTime(), sympData.getUpdateTime()) + 1;
                    chartView.addView(new ReportSympChartView(activity, sympData.getSymptomValues(), sympData.getSymptomCounts(), days, sympData.getStartTime()));
                    break;
                case 1:
                    timeView.setText(com.jalravia.period.database.AppSettings.dateUtils.formatDate(activity, sympData.getEndTime(), activity.locale)
                            + " - "
                            + com.jalravia.period.database.AppSettings.dateUtils.formatDate(activity, sympData.getSyncTime(), activity.locale));
                    days = com.jalravia.period.database.AppSettings.dateUtils.daysBetween(sympData.getEndTime(), sympData.getSyncTime()) + 1;
                    chartView.addView(new ReportSympChartView(activity, sympData.getSymptomNotes(), sympData.getSymptomTags(), days, sympData.getEndTime()));
                    break;
                case 2:
                    timeView.setText(com.jalravia.period.database.AppSettings.dateUtils.formatDate(activity, sympData.getCreateTime(), activity.locale)
                            + " - "
                            + com.jalravia.period.database.AppSettings.dateUtils.formatDate(activity, sympData.getUserId(), activity.locale));
                    days = com.jalravia.period.database.AppSettings.dateUtils.daysBetween(sympData.getCreateTime(), sympData.getUserId()) + 1;
                    chartView.addView(new ReportSympChartView(activity, sympData.getSymptomLevels(), sympData.getSymptomExtras(), days, sympData.getCreateTime()));
                    break;

                default:
                    break;
            }


            return view;
        } catch (Exception e) {
            com.jalravia.period.analytics.AnalyticsHelper.getInstance().reportError(activity, "ReportSympChartAdapter", 2, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the card's inner LinearLayout with id parent; if it is missing, binding returns
     * without adding anything.
     */
    public static class ChartParentHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        public ChartParentHolder(View itemView) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }
}
