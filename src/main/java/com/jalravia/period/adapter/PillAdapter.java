/*
 * Builds a card-style pill list in a RecyclerView from a list of maps, where each map's "type"
 * picks a section title, a pill row or a footer. Every row shares one card layout, and on each
 * bind its inner container is emptied and refilled by createTitleView, createPillView or
 * createButtonView. Pill rows and their popup menu choose which action to offer from PillSchedule
 * checks and the alarm's isEnabled flag. Taps go back to the three optional listeners set by the
 * host. A failure while building a piece is reported through AnalyticsHelper, and that piece is
 * left out instead of crashing the list.
 */
package com.jalravia.period.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.pill.PillAlarm;
import com.jalravia.period.pill.PillBirthControl;
import com.jalravia.period.pill.PillInjection;
import com.jalravia.period.pill.PillPatch;
import com.jalravia.period.pill.PillSchedule;
import com.jalravia.period.pill.PillVRing;
import com.jalravia.period.theme.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the caller's item list by reference rather than a copy, so the caller's later changes
 * appear only after the caller notifies the adapter.
 */
public class PillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Only the popup menu uses cycleStart, as the date for its injection, ring and patch checks;
     * pill rows use each alarm's own time for every check.
     */
    private long cycleStart;

    // 定义一个接口，用于传递删除事件
    public interface OnPillDeleteListener {
        void onPillDelete(PillAlarm pillAlarm);
    }

    public interface OnPillTakeListener {
        // takeType 为按钮的 tag：默认为 1，V 环时为 getVRingStatus 的结果
        void onPillTake(PillAlarm pillAlarm, int takeType);
    }

    public interface OnPillSettingListener {
        void onPillSetting(PillAlarm pillAlarm);
    }

    /**
     * Each listener may stay null. The click handlers check first, so an unset listener makes its
     * button do nothing, though popup entries still close the menu.
     */
    private OnPillDeleteListener deleteListener;
    private OnPillTakeListener takeListener;
    private OnPillSettingListener settingListener;

    // 设置删除事件的监听器
    public void setDeleteListener(OnPillDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setTakeListener(OnPillTakeListener listener) {
        this.takeListener = listener;
    }

    public void setSettingListener(OnPillSettingListener listener) {
        this.settingListener = listener;
    }


    public PillAdapter(BaseActivity activity, ArrayList<HashMap<String, Object>> items, long cycleStart) {
        this.activity = activity;
        this.items = items;
        this.cycleStart = cycleStart;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxes the map's "type" value, so every item must carry an Integer under that key or
        // this throws; onBindViewHolder draws only 2, 3 and 4.
        return (int) items.get(position).get("type");
    }

    /**
     * Ignores viewType and gives every row the same base card, with the content built later in
     * onBindViewHolder, so a recycled holder of any type can serve any item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载 npc_base_cardview 布局
        View baseView = LayoutInflater.from(activity).inflate(R.layout.npc_base_cardview, null);
        return new PillViewHolder(baseView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PillViewHolder pillHolder = (PillViewHolder) holder;
        LinearLayout parentLayout = pillHolder.getParentLayout();

        // A card without the R.id.parent container binds nothing. Clearing the container first
        // matters because holders are recycled across all types; without it a reused card would
        // keep the previous item's views above the new ones.
        if (parentLayout != null) {
            parentLayout.removeAllViews(); // 清除之前的视图

            int type = getItemViewType(position);
            // Any other type value leaves the card empty.
            switch (type) {
                case 2:
                    // 添加标题视图
                    int titleResId = (int) items.get(position).get("title");
                    // The map's "title" entry must be a string resource id; a null view from a
                    // failed build is skipped below.
                    View titleView = createTitleView(titleResId);
                    if (titleView != null) {
                        parentLayout.addView(titleView);
                    }
                    break;
                case 3:
                    // 添加服药视图
                    PillAlarm pill = (PillAlarm) items.get(position).get("pill");
                    View pillView = createPillView(pill);
                    if (pillView != null) {
                        parentLayout.addView(pillView);
                    }
                    break;
                case 4:
                    // 添加底部视图
                    View buttonView = createButtonView();
                    if (buttonView != null) {
                        parentLayout.addView(buttonView);
                    }
                    break;
            }
        }
    }

    /**
     * Inflates the title layout and sets its text from the resource id; any exception, such as an
     * unknown id, is reported with code 1 and gives null.
     */
    private View createTitleView(int titleResId) {
        try {
            // 加载 npc_entry_pill_title 布局
            View view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_pill_title, null);
            TextView title = view.findViewById(R.id.title);
            title.setText(activity.getString(titleResId));
            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "PillAdapter", 1, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one pill row with the name, an optional detail line, a reminder tag and an action
     * button. The button's label, visibility and tag come from the alarm's classify value, pill
     * type, schedule and isEnabled flag. The row stays visible even when the button is hidden;
     * errors are reported with code 2 and give null.
     */
    private View createPillView(PillAlarm pill) {
        try {
            // 加载 npc_entry_pill_content 布局
            final View view = LayoutInflater.from(activity).inflate(R.layout.npc_entry_pill_content, null);
            ImageView icon = view.findViewById(R.id.item_icon);
            TextView title = view.findViewById(R.id.item_title);
            TextView detail = view.findViewById(R.id.item_detail);
            TextView takePill = view.findViewById(R.id.btn_take);
            takePill.setTextColor(ThemeColors.getThemeColor(activity));

            TextView dateTv = view.findViewById(R.id.date);
            // Only classify 1 shows the reminder tag. Notification switch 0 shows the off text on
            // the off background; any other value shows the alarm's hour and minute as formatted
            // by CycleCalculator.
            if (pill.getPill().getClassify() == 1) {
                dateTv.setVisibility(View.VISIBLE);
                if (pill.getPill().getNotificationSwitch() == 0) {
                    dateTv.setText(activity.getString(R.string.reminder_off));
                    dateTv.setBackgroundResource(R.drawable.npc_bg_tag_off);
                } else {
                    dateTv.setText(CycleCalculator.formatTime(activity, pill.getPill().getHour(), pill.getPill().getMinute()));
                    dateTv.setBackgroundResource(R.drawable.npc_bg_tag);
                }
            } else {
                dateTv.setVisibility(View.GONE);
            }
            // 设置 tag 的默认值
            takePill.setTag(1);
            // 根据 pill 的数据设置视图
            title.setText(pill.getPill().getName());

            // The detail line is hidden when describeFor returns an empty string. It is computed a
            // second time to set the text.
            if (pill.getPill().describeFor(activity, pill.getTime()).equals("")) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setVisibility(View.VISIBLE);
                detail.setText(pill.getPill().describeFor(activity, pill.getTime()));
            }


            // For classify 1 the button appears only when the schedule for that pill type says the
            // alarm's time is an action day. In every case, isEnabled true swaps the label to undo
            // while the click still goes to onPillTake.
            if (pill.getPill().getClassify() ==
                    1) {
                switch (pill.getPill().getPillType()) {
                    case 9:
                        if (PillSchedule.isInjectionDay(
                                new PillInjection(activity, pill.getPill()), pill.getTime())) {
                            takePill.setVisibility(View.VISIBLE);
                            if (pill.isEnabled()) {
                                takePill.setText(activity.getString(R.string.undo).toUpperCase());
                            } else {
                                takePill.setText(activity.getString(R.string.take_injeciton).toUpperCase());
                            }
                        } else {
                            takePill.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        // Status 1 offers insertion, -1 offers removal and any other value hides
                        // the button; the tag set here is what the click later passes on.
                        int takeState = PillSchedule.getVRingStatus(activity, new PillVRing(activity, pill.getPill()), pill.getTime());
                        takePill.setTag(takeState);
                        switch (takeState) {
                            case 1:
                                takePill.setVisibility(View.VISIBLE);
                                if (pill.isEnabled()) {
                                    takePill.setText(activity.getString(R.string.undo).toUpperCase());
                                } else {
                                    takePill.setText(activity.getString(R.string.insert_ring).toUpperCase());
                                }
                                break;
                            case -1:
                                takePill.setVisibility(View.VISIBLE);
                                if (pill.isEnabled()) {
                                    takePill.setText(activity.getString(R.string.undo).toUpperCase());
                                } else {
                                    takePill.setText(activity.getString(R.string.v_rings_remove_tip).toUpperCase());
                                }
                                break;
                            default:
                                takePill.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case 7:
                        if (PillSchedule.isPatchDay(new PillPatch(activity, pill.getPill()), pill.getTime())) {
                            takePill.setVisibility(View.VISIBLE);
                            if (pill.isEnabled()) {
                                takePill.setText(activity.getString(R.string.undo).toUpperCase());
                            } else {
                                takePill.setText(activity.getString(R.string.apply_patch).toUpperCase());
                            }
                        } else {
                            takePill.setVisibility(View.GONE);
                        }
                        break;
                    // Every pill type other than 9, 5 and 7 falls back to the birth-control
                    // schedule check.
                    default:
                        if (PillSchedule.shouldTakeBirthControl(
                                new PillBirthControl(activity, pill.getPill()), pill.getTime())) {
                            takePill.setVisibility(View.VISIBLE);
                            if (pill.isEnabled()) {
                                takePill.setText(activity.getString(R.string.undo).toUpperCase());
                            } else {
                                takePill.setText(activity.getString(R.string.take_pill).toUpperCase());
                            }
                        } else {
                            takePill.setVisibility(View.GONE);
                        }
                        break;
                }

            } else {
                // Alarms whose classify is not 1 skip the schedule checks and always show the
                // button.
                takePill.setVisibility(View.VISIBLE);
                if (pill.isEnabled()) {
                    takePill.setText(activity.getString(R.string.undo).toUpperCase());
                } else {
                    takePill.setText(activity.getString(R.string.take_pill).toUpperCase());
                }
            }


            takePill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takeListener != null) {
                        // Reads and unboxes the tag at click time, so it must stay an Integer; it
                        // is 1 unless the ring branch replaced it.
                        takeListener.onPillTake(pill, (int) takePill.getTag());
                    }
                }
            });

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anchors the popup to the row's R.id.dialog_position view, not to the icon
                    // that was tapped.
                    showPopupMenu(view.findViewById(R.id.dialog_position), pill);
                }
            });


            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "PillAdapter", 2, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inflates the footer layout as is; a failure is reported with code 3 and the footer is
     * skipped.
     */
    private View createButtonView() {
        try {
            // 加载 npc_entry_pill_buttom 布局
            return LayoutInflater.from(activity).inflate(R.layout.npc_entry_pill_buttom, null);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "PillAdapter", 3, e, "");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the card's inner container once per holder; it is null if the layout lacks
     * R.id.parent.
     */
    public static class PillViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;

        public PillViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }

    /**
     * Shows a drop-down menu for one pill with take, undo, delete and setting entries. Take and
     * undo start hidden, and at most one of them is turned on, using the same kind of schedule
     * checks as createPillView but with cycleStart as the date for injection, ring and patch.
     * Delete is never hidden here. Any exception is reported with code 4 and no menu appears.
     */
    private void showPopupMenu(View anchorView, PillAlarm pill) {
        try {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.npc_dialog_menu_pill, null);
            RelativeLayout take_layout = contentView.findViewById(R.id.take_layout);
            final TextView take = contentView.findViewById(R.id.take);
            // The default takeType of 1 is replaced only for the ring status below, the same rule
            // the row button follows.
            take.setTag(1);
            RelativeLayout edit_layout = contentView.findViewById(R.id.undo_layout);
            RelativeLayout delete_layout = contentView.findViewById(R.id.delete_layout);

            final RelativeLayout setting_layout = contentView.findViewById(R.id.setting_layout);

            final PopupWindow popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable with a non-null background lets the popup take focus and close on a
            // tap outside it; the transparent drawable keeps the menu layout's own look.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popupWindow.setAnimationStyle(R.style.popup_animation);

            take_layout.setVisibility(View.GONE);
            edit_layout.setVisibility(View.GONE);

            // show take button depending on the type of pill/take method
            switch (pill.getPill().getClassify()) {
                case 1:
                    // With classify 1 and a notification switch other than 1, neither take nor
                    // undo is shown, leaving only delete and setting.
                    if (pill.getPill().getNotificationSwitch() == 1) {
                        switch (pill.getPill().getPillType()) {
                            case 9:
                                if (PillSchedule.isInjectionDay(
                                        new PillInjection(activity, pill.getPill()), cycleStart)) {
                                    if (pill.isEnabled()) {
                                        edit_layout.setVisibility(View.VISIBLE);
                                    } else {
                                        take_layout.setVisibility(View.VISIBLE);
                                        take.setText(activity.getString(R.string.take_injeciton));
                                    }
                                }
                                break;
                            case 5:
                                // Statuses other than 1 and -1 leave both entries hidden, but the
                                // status is still stored as the tag.
                                int takeState = PillSchedule.getVRingStatus(activity, new PillVRing(activity, pill.getPill()), cycleStart);
                                take.setTag(takeState);
                                switch (takeState) {
                                    case 1:
                                        if (pill.isEnabled()) {
                                            edit_layout.setVisibility(View.VISIBLE);
                                        } else {
                                            take_layout.setVisibility(View.VISIBLE);
                                            take.setText(activity.getString(R.string.insert_ring));
                                        }
                                        break;
                                    case -1:
                                        if (pill.isEnabled()) {
                                            edit_layout.setVisibility(View.VISIBLE);
                                        } else {
                                            take_layout.setVisibility(View.VISIBLE);
                                            take.setText(activity.getString(R.string.v_rings_remove_tip));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 7:
                                if (PillSchedule.isPatchDay(new PillPatch(activity, pill.getPill()), cycleStart)) {
                                    if (pill.isEnabled()) {
                                        edit_layout.setVisibility(View.VISIBLE);
                                    } else {
                                        take_layout.setVisibility(View.VISIBLE);
                                        take.setText(activity.getString(R.string.apply_patch));
                                    }
                                }
                                break;
                            default:
                                // Unlike the three cases above, this check uses the alarm's own
                                // time, as the row button does.
                                if (PillSchedule.shouldTakeBirthControl(
                                        new PillBirthControl(activity, pill.getPill()), pill.getTime())) {
                                    if (pill.isEnabled()) {
                                        edit_layout.setVisibility(View.VISIBLE);
                                    } else {
                                        take_layout.setVisibility(View.VISIBLE);
                                        take.setText(activity.getString(R.string.take_pill));
                                    }
                                } else {
                                    edit_layout.setVisibility(View.GONE);
                                    take_layout.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                    break;
                default:
                    // Alarms whose classify is not 1 always offer exactly one of take or undo,
                    // chosen by isEnabled.
                    if (pill.isEnabled()) {
                        edit_layout.setVisibility(View.VISIBLE);
                    } else {
                        take_layout.setVisibility(View.VISIBLE);
                        take.setText(activity.getString(R.string.take_pill));
                    }
                    break;
            }

            // show setting
            if (pill.getPill().getClassify() ==
                    1) {
                // Settings are offered only for classify 1 alarms.
                setting_layout.setVisibility(View.VISIBLE);
            } else {
                setting_layout.setVisibility(View.GONE);
            }

            take_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takeListener != null) {
                        takeListener.onPillTake(pill, (int) take.getTag());
                    }
                    popupWindow.dismiss();
                }
            });

            // Undo reports through onPillTake with the same tag as take; there is no separate undo
            // callback.
            edit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takeListener != null) {
                        takeListener.onPillTake(pill, (int) take.getTag());
                    }
                    popupWindow.dismiss();
                }
            });

            // Each entry dismisses the popup after calling its listener, even when that listener
            // is null.
            delete_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onPillDelete(pill);
                    }
                    popupWindow.dismiss();
                }
            });

            setting_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingListener != null) {
                        settingListener.onPillSetting(pill);
                    }
                    popupWindow.dismiss();
                }
            });

            // Zero offsets place the menu directly below the anchor's bottom-left corner.
            popupWindow.showAsDropDown(anchorView, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.getInstance().reportError(activity, "PillAdapter", 4, e, "");
        }
    }

}
