/*
 * Lists symptoms as clickable cards, one per map in the items list. Each map carries an Integer
 * under "type" and, for type 0, a SympCompat under "symp"; other types bind to an empty base card.
 * Tapping a card starts SympChartActivity and passes the symptom in the intent extras under
 * "SympCompat".
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.model_compat.SympCompat;
import com.jalravia.period.report.SympChartActivity;
import com.jalravia.period.view.ReportItemSympView;

import java.util.ArrayList;
import java.util.HashMap;

public class SympReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Every map needs an Integer under "type"; a missing key makes getItemViewType throw when it
     * unboxes null.
     */
    private ArrayList<HashMap<String, Object>> items;

    public SympReportAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((Integer) items.get(position).get("type"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.npc_base_cardview, null);
        return new SympParentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout rootLayout = ((SympParentHolder) holder).getParentLayout();
        if (rootLayout == null) {
            return;
        }

        // Recycled holders keep their previous card, so the parent is emptied before the new card
        // is added.
        rootLayout.removeAllViews();
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                SympCompat symp = (SympCompat) items.get(position).get("symp");
                View v = buildSympCard(symp);
                if (v != null) {
                    rootLayout.addView(v);
                }
                break;

            default:
                break;
        }

    }

    /**
     * getLevel() is the icon resource id and getStatus() the count. Errors are reported with code
     * 1 and return null, so the row stays empty.
     */
    private View buildSympCard(final SympCompat symp) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.npc_report_symp_list_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView countView = (TextView) view.findViewById(R.id.count);
            LinearLayout symp5View = (LinearLayout) view.findViewById(R.id.symp_view);

            icon.setImageResource(symp.getLevel());
            nameView.setText(symp.getName());
            int count = symp.getStatus();
            // The count is shown out of 30, so 12 becomes "12/30", and the same count drives a
            // ReportItemSympView built with 5 and 9.
            countView.setText(count + "/30");
            symp5View.removeAllViews();
            symp5View.addView(new ReportItemSympView(context, count, 5, 9));

            // The card captures this row's symp, so each card opens the chart for its own symptom.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SympChartActivity.class);
                    intent.putExtra("SympCompat", symp);
                    context.startActivity(intent);
                }
            });

            return view;
        } catch (Exception e) {
            com.jalravia.period.analytics.AnalyticsHelper.getInstance().reportError(context, "ReportSympAdapter", 1, e, "");
            e.printStackTrace();
        }
        return null;
    }

    public static class SympParentHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        public SympParentHolder(View itemView) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }
}
