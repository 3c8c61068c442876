/*
 * Shows reminder settings as a RecyclerView of cards chosen by integer row types. Type 1 lists
 * symptom and then mood records, type 2 lists note records under the pill reminder title when the
 * pill reminder setting is on, and type 3 lists period records under the cycle reminder title.
 * Each card and each row inside it is inflated from a right-to-left or a left-to-right layout,
 * depending on the activity locale. Rows are built from DayInfo items whose fields pick the icon,
 * the control (image button or checkbox) and what a tap does, and taps call back into
 * ReminderActivity for dialogs and navigation.
 */
package com.jalravia.period.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.setting.ReminderActivity;

import java.util.ArrayList;

public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ReminderActivity activity;
    /**
     * Row types in display order; values other than 1, 2 and 3 bind to an empty card.
     */
    private ArrayList<Integer> types;
    /**
     * Source of every card's items and of the pill list that row taps index into.
     */
    private com.jalravia.period.model_compat.DayRecords data;

    public ReminderAdapter(ReminderActivity activity, ArrayList<Integer> types, com.jalravia.period.model_compat.DayRecords data) {
        this.activity = activity;
        this.types = types;
        this.data = data;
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
        return new ReminderParentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout rootLayout = ((ReminderParentHolder) holder).getParentLayout();
        if (rootLayout == null) {
            return;
        }

        // Recycled holders still carry the previous card's children, so they are cleared before
        // this type's card is added.
        rootLayout.removeAllViews();
        int type = getItemViewType(position);

        switch (type) {
            case 1:
                // The active card is skipped when both the mood and symptom lists are empty, which
                // leaves an empty base card in the row.
                if (data.getMoodRecords().size() > 0 || data.getSymptomRecords().size() > 0) {
                    View v = buildActiveCard();
                    if (v != null) {
                        rootLayout.addView(v);
                    }
                }
                break;
            case 2:
                // This card depends only on the setting; with no note records it still shows its
                // title above an empty list.
                if (com.jalravia.period.database.AppSettings.isPillReminderEnabled(activity)) {
                    View v = buildPillCard();
                    if (v != null) {
                        rootLayout.addView(v);
                    }
                }
                break;
            case 3:
                // Skipped when there are no period records.
                if (data.getPeriodRecords().size() > 0) {
                    View v = buildCycleCard();
                    if (v != null) {
                        rootLayout.addView(v);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Symptom rows are added first, then mood rows, each through buildItemView. The casts expect
     * every list element to be a DayInfo. A failure is reported with code 1 and returns null, so
     * the row stays empty.
     */
    private View buildActiveCard() {
        try {
            View cardView;
            if (com.jalravia.period.database.AppSettings.isRtl(activity.locale)) {
                cardView = LayoutInflater.from(activity).inflate(R.layout.npc_ldrtl_reminder_card, null);
            } else {
                cardView = LayoutInflater.from(activity).inflate(R.layout.npc_reminder_card, null);
            }

            TextView listTitle = (TextView) cardView.findViewById(R.id.list_title);
            listTitle.setText(activity.getString(R.string.active));

            LinearLayout itemLayout = (LinearLayout) cardView.findViewById(R.id.list_layout);
            itemLayout.removeAllViews();

            for (int i = 0; i < data.getSymptomRecords().size(); i++) {
                com.dralavia.periodcalendar.model.DayInfo dayInfo = (com.dralavia.periodcalendar.model.DayInfo) data.getSymptomRecords().get(i);
                itemLayout.addView(buildItemView(dayInfo));
            }
            for (int i = 0; i < data.getMoodRecords().size(); i++) {
                com.dralavia.periodcalendar.model.DayInfo dayInfo = (com.dralavia.periodcalendar.model.DayInfo) data.getMoodRecords().get(i);
                itemLayout.addView(buildItemView(dayInfo));
            }
            return cardView;
        } catch (Exception e) {
            com.jalravia.period.analytics.AnalyticsHelper.getInstance().reportError(activity, "ReminderAdapter", 1, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same card layout as the active card, titled for pill reminders and filled from the note
     * records; errors are reported with code 2.
     */
    private View buildPillCard() {
        try {
            View cardView;
            if (com.jalravia.period.database.AppSettings.isRtl(activity.locale)) {
                cardView = LayoutInflater.from(activity).inflate(R.layout.npc_ldrtl_reminder_card, null);
            } else {
                cardView = LayoutInflater.from(activity).inflate(R.layout.npc_reminder_card, null);
            }

            TextView listTitle = (TextView) cardView.findViewById(R.id.list_title);
            listTitle.setText(activity.getString(R.string.pill_birth_control_reminder_title));

            LinearLayout itemLayout = (LinearLayout) cardView.findViewById(R.id.list_layout);
            itemLayout.removeAllViews();

            for (int i = 0; i < data.getNoteRecords().size(); i++) {
                com.dralavia.periodcalendar.model.DayInfo dayInfo = (com.dralavia.periodcalendar.model.DayInfo) data.getNoteRecords().get(i);
                itemLayout.addView(buildItemView(dayInfo));
            }
            return cardView;
        } catch (Exception e) {
            com.jalravia.period.analytics.AnalyticsHelper.getInstance().reportError(activity, "ReminderAdapter", 2, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cycle reminder card filled from the period records; errors are reported with code 3.
     */
    private View buildCycleCard() {
        try {
            View cardView;
            if (com.jalravia.period.database.AppSettings.isRtl(activity.locale)) {
                cardView = LayoutInflater.from(activity).inflate(R.layout.npc_ldrtl_reminder_card, null);
            } else {
                cardView = LayoutInflater.from(activity).inflate(R.layout.npc_reminder_card, null);
            }

            TextView listTitle = (TextView) cardView.findViewById(R.id.list_title);
            listTitle.setText(activity.getString(R.string.cycle_reminder_title));

            LinearLayout itemLayout = (LinearLayout) cardView.findViewById(R.id.list_layout);
            itemLayout.removeAllViews();

            for (int i = 0; i < data.getPeriodRecords().size(); i++) {
                com.dralavia.periodcalendar.model.DayInfo dayInfo = (com.dralavia.periodcalendar.model.DayInfo) data.getPeriodRecords().get(i);
                itemLayout.addView(buildItemView(dayInfo));
            }
            return cardView;
        } catch (Exception e) {
            com.jalravia.period.analytics.AnalyticsHelper.getInstance().reportError(activity, "ReminderAdapter", 3, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Title and subtitle fill the text views, a nonzero getDayIndex() becomes the icon's image
     * resource, and getCount() picks the control type. The row's own tap is routed by
     * getPosition(), which is compared against string resource ids and otherwise used as a pill
     * index. This method has no try block, so an exception here reaches the calling card builder,
     * which then drops the whole card.
     */
    private View buildItemView(final com.dralavia.periodcalendar.model.DayInfo item) {
        View itemView;
        if (com.jalravia.period.database.AppSettings.isRtl(activity.locale)) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.npc_ldrtl_reminder_list_item, null);
        } else {
            itemView = LayoutInflater.from(activity).inflate(R.layout.npc_reminder_list_item, null);
        }

        TextView itemName = (TextView) itemView.findViewById(R.id.item);
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
        TextView itemKey = (TextView) itemView.findViewById(R.id.item_detail_key);
        CheckBox itemCb = (CheckBox) itemView.findViewById(R.id.item_checkbox);
        ImageButton itemBtn = (ImageButton) itemView.findViewById(R.id.item_button);

        itemName.setText(item.getTitle());
        String key = item.getSubtitle();
        // getSubtitle must not return null, or equals throws. An empty detail hides its line.
        if (!key.equals("")) {
            itemKey.setText(key);
        } else {
            itemKey.setVisibility(View.GONE);
        }

        // Zero means no icon, and the ImageView keeps the visibility set in the layout.
        if (item.getDayIndex() != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(item.getDayIndex());
        }

        int type = item.getCount();
        // Type 4 shows an image button, type 1 a checkbox
        switch (type) {
            default:
                break;
            case 4:
                itemBtn.setVisibility(View.VISIBLE);
                itemBtn.setClickable(item.isEnabled());
                // getWeekIndex() supplies the button's image resource id.
                itemBtn.setImageResource(item.getWeekIndex());
                itemBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no header set, the tap does nothing.
                        if (item.getHeader() != null) {
                            item.getHeader().onClick();
                        }
                    }
                });
                break;
            case 1:
                itemCb.setVisibility(View.VISIBLE);
                itemCb.setClickable(item.isEnabled());
                if (item.getListener() != null) {
                    itemCb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener gets the new state before the item is toggled, so
                            // item.isSelected() still returns the old value inside the callback.
                            item.getListener().onStateChanged(!item.isSelected(), item);
                            item.setSelected(!item.isSelected());
                        }
                    });
                }
                // The checked state is set after the listener is attached, which is safe because a
                // click listener does not fire on a programmatic setChecked.
                itemCb.setChecked(item.isSelected());
                break;
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fixed reminder rows store a string resource id here, and the comparisons below
                // depend on that.
                int type = item.getPosition();
                // The period, fertility, ovulation and input reminders all need prediction turned
                // on first. Fertility and ovulation also need ovulation turned on, and show the
                // tip dialog with argument 1 when it is off.
                if (type == R.string.period_alert) {
                    if (!com.jalravia.period.database.AppSettings.isPredictionEnabled(activity)) {
                        activity.showEnableTipDialog(0);
                    } else {
                        activity.openCycleSetDays(1);
                    }
                } else if (type == R.string.fertility_alert) {
                    if (!com.jalravia.period.database.AppSettings.isPredictionEnabled(activity)) {
                        activity.showEnableTipDialog(0);
                    } else if (!com.jalravia.period.database.AppSettings.isOvulationEnabled(activity)) {
                        activity.showEnableTipDialog(1);
                    } else {
                        activity.openCycleSetDays(2);
                    }
                } else if (type == R.string.ovulation_alert) {
                    if (!com.jalravia.period.database.AppSettings.isPredictionEnabled(activity)) {
                        activity.showEnableTipDialog(0);
                    } else if (!com.jalravia.period.database.AppSettings.isOvulationEnabled(activity)) {
                        activity.showEnableTipDialog(1);
                    } else {
                        activity.openCycleSetDays(4);
                    }
                } else if (type == R.string.period_input_reminder_title) {
                    if (!com.jalravia.period.database.AppSettings.isPredictionEnabled(activity)) {
                        activity.showEnableTipDialog(0);
                    } else {
                        activity.openCycleSetDays(64);
                    }
                } else if (type == R.string.add_pill_title) {
                    activity.showAddPillDialog();
                } else {
                    // Any other id is an index into the pill list
                    if (type < 0 || type >= data.getPills().size()) {
                        // Ids outside the pill list, including negative ones, are ignored instead
                        // of indexing the list.
                        return;
                    }
                    Pill pill = (Pill) data.getPills().get(type);
                    activity.openSetDaysActivity(pill, 0, false);
                }
            }
        });

        return itemView;
    }

    /**
     * Holds the card's inner LinearLayout with id parent; if it is missing, binding returns
     * without adding anything.
     */
    public static class ReminderParentHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        public ReminderParentHolder(View itemView) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }
}
