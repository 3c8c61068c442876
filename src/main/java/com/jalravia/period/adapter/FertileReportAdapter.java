/*
 * Renders a report screen as a RecyclerView whose rows come from a caller-supplied list of integer
 * types: type 0 becomes a period summary card and type 1 a fertile-window list card. Each card is
 * built fresh and placed inside a shared base card layout. The holder's parent LinearLayout is
 * emptied and refilled on every bind, so recycled rows never keep stale children. The CycleStats
 * object is shared and changed by click handlers: the icon flips its enabled flag and calls
 * notifyDataSetChanged, and the more button raises its cycle count before calling the registered
 * OnMoreClickListener. A card that fails to build is reported to analytics and leaves an empty
 * row.
 */
package com.jalravia.period.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model_compat.FertileWindowItem;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.theme.ThemeColors;
import com.jalravia.period.view.ReportPeriodView;

import java.util.ArrayList;
import java.util.Calendar;

public class FertileReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    /**
     * Each entry is one row's view type. Its size is the item count, and its values pick which
     * card is built.
     */
    private ArrayList<Integer> types;
    /**
     * Shared with the click handlers, which change it in place; the next rebind reads the new
     * values.
     */
    private com.jalravia.period.model_compat.CycleStats reportData;

    private OnMoreClickListener moreListener;

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    public FertileReportAdapter(BaseActivity activity, ArrayList<Integer> types, com.jalravia.period.model_compat.CycleStats reportData) {
        this.activity = activity;
        this.types = types;
        this.reportData = reportData;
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
        // Every view type inflates the same base card and the content is added during binding, so
        // one holder class serves all rows.
        View view = LayoutInflater.from(activity).inflate(R.layout.npc_base_cardview, null);
        return new FertileParentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout rootLayout = ((FertileParentHolder) holder).getParentLayout();
        if (rootLayout == null) {
            return;
        }

        // Holders are recycled across positions and types, so children from an earlier binding are
        // removed first.
        rootLayout.removeAllViews();
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                // When the period report is hidden in settings, the row stays an empty card.
                if (com.jalravia.period.database.AppSettings.isPeriodReportHidden(activity)) {
                    break;
                }
                // A zero for any of the three dates skips the card, so ReportPeriodView is only
                // built when all three are set.
                if (reportData.getLastPeriodDate() != 0
                        && reportData.getNextPeriodDate() != 0
                        && reportData.getEstimateDate() != 0) {
                    View v = buildPeriodCard();
                    if (v != null) {
                        rootLayout.addView(v);
                    }
                }
                break;
            case 1:
                View v = buildFertileCard();
                if (v != null) {
                    rootLayout.addView(v);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Inflates the period card and fills its container with a ReportPeriodView built from the
     * last, next and estimated dates plus the shortest, longest and average cycle values. Any
     * exception is reported with code 1 and null is returned, which onBindViewHolder treats as
     * nothing to add.
     */
    private View buildPeriodCard() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_report_card_period_view, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.log_period_view);
            layout.removeAllViews();
            ReportPeriodView periodView = new ReportPeriodView(activity, reportData.getLastPeriodDate(), reportData.getNextPeriodDate(),
                    reportData.getEstimateDate(), reportData.getShortestCycle(), reportData.getLongestCycle(), reportData.getAverageCycle());
            layout.addView(periodView);
            return view;
        } catch (Exception e) {
            com.jalravia.period.analytics.AnalyticsHelper.getInstance().reportError(activity, "ReportFertileAdapter", 1, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The enabled flag on reportData picks the mode. Enabled shows getRecords() under the history
     * title, with the icon labelled prediction. Disabled shows getArchivedRecords() under the
     * prediction title, with the icon labelled history. Errors are reported with code 2 and return
     * null.
     */
    private View buildFertileCard() {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_report_card_fertile_list, null);
            final TextView listTitle = (TextView) view.findViewById(R.id.list_title);
            final TextView icon = (TextView) view.findViewById(R.id.list_icon);
            icon.setTextColor(ThemeColors.getThemeColor(activity));
            LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.log_list);
            LinearLayout btnLayout = (LinearLayout) view.findViewById(R.id.btn_layout);
            TextView btnMore = (TextView) view.findViewById(R.id.btn_more);
            btnMore.setTextColor(ThemeColors.getThemeColor(activity));

            // Hidden by default; it only appears in enabled mode when reportData.isRegular() is
            // true.
            btnLayout.setVisibility(View.GONE);
            btnMore.setText(activity.getString(R.string.more).toUpperCase());

            // The mode toggle is only offered when prediction is on in settings; otherwise the
            // card stays in whatever mode reportData already holds.
            if (com.jalravia.period.database.AppSettings.isPredictionEnabled(activity)) {
                icon.setVisibility(View.VISIBLE);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reportData.setEnabled(!reportData.isEnabled());
                        // Rebinding every row rebuilds this card in the other mode, because the
                        // card reads isEnabled() each time it is built.
                        notifyDataSetChanged();
                    }
                });
            } else {
                icon.setVisibility(View.GONE);
            }

            listLayout.removeAllViews();
            ArrayList<FertileWindowItem> items = new ArrayList<>();
            if (reportData.isEnabled()) {
                listTitle.setText(activity.getString(R.string.history));
                icon.setText(activity.getString(R.string.prediction));

                items.addAll(reportData.getRecords());

                if (reportData.isRegular()) {
                    btnLayout.setVisibility(View.VISIBLE);
                    btnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.jalravia.period.analytics.AnalyticsHelper.getInstance().sendEventByMode(activity, "报告受孕期页面",
                                    "点击更多", "", null);
                            // The count is raised before the listener runs, so a listener that
                            // reloads data sees the incremented value.
                            reportData.setCycleCount(reportData.getCycleCount() + 1);

                            if (moreListener != null) {
                                moreListener.onMoreClick();
                            }
                        }
                    });
                }
            } else {
                listTitle.setText(activity.getString(R.string.prediction));
                icon.setText(activity.getString(R.string.history));
                items.addAll(reportData.getArchivedRecords());
            }

            for (int i = 0; i < items.size(); i++) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.npc_fertile_list_item, null);
                TextView start = (TextView) itemView.findViewById(R.id.fertile_start);
                TextView day = (TextView) itemView.findViewById(R.id.ovulation_day);
                TextView end = (TextView) itemView.findViewById(R.id.fertile_end);
                TextView year = (TextView) itemView.findViewById(R.id.year);
                FertileWindowItem item = items.get(i);

                start.setText(AppSettings.dateUtils.formatDate(activity, item.getFertileStart(), activity.locale));
                day.setText(AppSettings.dateUtils.formatDate(activity, item.getOvulationDay(), activity.locale));
                end.setText(AppSettings.dateUtils.formatDate(activity, item.getFertileEnd(), activity.locale));

                // Calendar.getInstance() uses the device's default time zone and locale, so the
                // year label follows those rather than the locale passed to the date formatter.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(item.getFertileStart());
                int currentItemYear = calendar.get(Calendar.YEAR);
                year.setVisibility(View.GONE);

                // Show the year on the last item and wherever the next item falls in another year
                if (i == items.size() - 1) {
                    year.setVisibility(View.VISIBLE);
                    year.setText(String.valueOf(currentItemYear));
                } else {
                    // Reuses the same Calendar to read the next item's year. With two items in one
                    // year followed by one in the next year, the second item shows the first year
                    // and the last item shows the next year, while the first item shows no year.
                    calendar.setTimeInMillis(items.get(i + 1).getFertileStart());
                    int nextItemYear = calendar.get(Calendar.YEAR);
                    if (nextItemYear != currentItemYear) {
                        year.setVisibility(View.VISIBLE);
                        year.setText(String.valueOf(currentItemYear));
                    }
                }

                listLayout.addView(itemView);
            }

            return view;
        } catch (Exception e) {
            com.jalravia.period.analytics.AnalyticsHelper.getInstance().reportError(activity, "ReportFertileAdapter", 2, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the card's inner LinearLayout with id parent. If the inflated layout lacks it, the
     * getter returns null and binding leaves the row untouched.
     */
    public static class FertileParentHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        public FertileParentHolder(View itemView) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }
}
