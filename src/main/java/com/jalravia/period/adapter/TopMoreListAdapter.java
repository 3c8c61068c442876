/*
 * Shows DayInfo items as list rows with a title, an optional detail line, a divider and a check
 * mark. The divider and check mark are chosen from the item's count value. The row layout is
 * mirrored for right-to-left locales, decided once from the BaseActivity that the context must be.
 * Each row's child views are cached in its tag and reused when the row is recycled.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model.DayInfo;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.database.AppSettings;

import java.util.ArrayList;

public class TopMoreListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DayInfo> items;
    private boolean rtl;

    public TopMoreListAdapter(Context context, ArrayList<DayInfo> items) {
        this.context = context;
        this.items = items;
        rtl = AppSettings.isRtl(((BaseActivity) context).locale);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopMoreViewHolder viewHolder;
        // Views are inflated only when none is recycled; since rtl never changes, every recycled
        // row already has the right layout.
        if (convertView == null) {
            if (rtl) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.npc_ldrtl_top_more_list_item, null);
            } else {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.npc_top_more_list_item, null);
            }
            viewHolder = new TopMoreViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.item_detail_key);
            viewHolder.divider = (ImageView) convertView.findViewById(R.id.item_devider);
            viewHolder.checked = (ImageView) convertView.findViewById(R.id.item_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopMoreViewHolder) convertView.getTag();
        }
        DayInfo dayInfo = items.get(position);
        viewHolder.title.setText(dayInfo.getTitle());
        // An empty subtitle removes the detail line from the layout; the other branch shows it
        // again on a recycled row that had it hidden.
        if (dayInfo.getSubtitle().equals("")) {
            viewHolder.detail.setVisibility(View.GONE);
        } else {
            viewHolder.detail.setVisibility(View.VISIBLE);
            viewHolder.detail.setText(dayInfo.getSubtitle());
        }
        // Count 0 shows the divider only, 1 shows the divider and the check mark, and 3 shows
        // neither. A count of 2 or any other value falls to the default, divider only.
        switch (dayInfo.getCount()) {
            case 0:
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.checked.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.checked.setVisibility(View.VISIBLE);
                break;
            case 3:
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.checked.setVisibility(View.GONE);
                break;

            default:
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.checked.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Child views of one row, found once when the row is inflated.
     */
    class TopMoreViewHolder {
        TextView title;
        TextView detail;
        ImageView divider;
        ImageView checked;
    }
}
