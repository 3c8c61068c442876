/*
 * Feeds a ListView of settings rows from a list of DayInfo entries whose getCount() value picks
 * the row kind: titles, plain items, checkboxes, radios, image buttons or text values. One
 * inflated layout holds the widgets for every kind, and getView shows or hides sections per row;
 * DayInfo fields are reused as content, with getWeekIndex and getDayIndex as drawable ids,
 * getLevel as a new-badge flag and getHint as an HTML description. Layout direction and density
 * are read once in the constructor and steer layout choice, badge sides and pixel sizes. Checkbox
 * taps reach the entry's listener before the selected flag flips, and a footer callback is wired
 * to a tip icon or the sub title text.
 */
package com.jalravia.period.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.database.AppSettings;
import com.dralavia.periodcalendar.model.DayInfo;

import java.util.ArrayList;

/**
 * Keeps the caller's list by reference, so edits to that list show up only after
 * notifyDataSetChanged is called on this adapter.
 */
public class SettingListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DayInfo> items;
    private boolean rtl;

    /**
     * The context must be a BaseActivity because its locale is read through a cast; any other
     * Context throws ClassCastException here.
     */
    public SettingListAdapter(Context context, ArrayList<DayInfo> items) {
        this.context = context;
        this.items = items;
        // Direction is fixed at construction, so a locale change needs a new adapter before badges
        // and icons switch sides.
        rtl = AppSettings.isRtl(((BaseActivity) context).locale);
        // Density turns dp into pixels, e.g. at density 2.0 the 4 dp badge padding becomes 8 px.
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so every position passed to getView and isEnabled
        // indexes a real entry.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the stored entry itself; a position past the list end throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries are inserted or
        // removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        DayInfo item = items.get(position);
        // sub title rows (5) and empty title rows (7) are not selectable
        if (item.getCount() == 5
                || item.getCount() == 7) {
            // Returning false also stops the ListView from drawing a pressed selector on these
            // rows.
            return false;
        }
        return true;
    }

    /**
     * Set once in the constructor and read in getView for every dp-to-pixel size.
     */
    private float density;

    /**
     * Caches the child views of one inflated row so findViewById runs once per row view; unlike
     * the item divider, titleDivider sits under sub title rows.
     */
    class SettingViewHolder {
        private RelativeLayout subTitleLayout;
        private TextView subTitle;
        private RelativeLayout itemLayout;
        private TextView item;
        private ImageView itemTip;
        private TextView itemDetailKey;
        private TextView itemDetailDescription;
        private RelativeLayout itemButtonLayout;
        private RadioButton itemRadio;
        private CheckBox itemCheckbox;
        private ImageButton itemButton;
        private ImageView itemDivider;
        private ImageView titleDivider;
        private TextView itemText;
        private ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingViewHolder holder;
        // Only inflates when the ListView has no recycled row to offer; with a null parent the
        // root's layout_ attributes are dropped and the ListView supplies default layout params.
        if (convertView == null) {
            if (rtl) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ldrtl_setting_list_item_subtitle, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.setting_list_item_subtitle, null);
            }
            holder = new SettingViewHolder();
            holder.subTitleLayout = (RelativeLayout) convertView
                    .findViewById(R.id.sub_title_layout);
            holder.subTitle = (TextView) convertView
                    .findViewById(R.id.sub_title);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.item_layout);
            holder.item = (TextView) convertView
                    .findViewById(R.id.item);
            holder.itemTip = (ImageView) convertView
                    .findViewById(R.id.item_tip);
            holder.itemDetailKey = (TextView) convertView
                    .findViewById(R.id.item_detail_key);
            holder.itemDetailDescription = (TextView) convertView
                    .findViewById(R.id.item_detail_description);
            holder.itemButtonLayout = (RelativeLayout) convertView
                    .findViewById(R.id.item_button_layout);
            holder.itemRadio = (RadioButton) convertView
                    .findViewById(R.id.item_radio);
            holder.itemCheckbox = (CheckBox) convertView
                    .findViewById(R.id.item_checkbox);
            holder.itemButton = (ImageButton) convertView
                    .findViewById(R.id.item_button);
            holder.itemText = (TextView) convertView
                    .findViewById(R.id.item_text);
            holder.itemDivider = (ImageView) convertView
                    .findViewById(R.id.item_devider);
            holder.titleDivider = (ImageView) convertView
                    .findViewById(R.id.title_devider);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.icon);
            // Storing the holder as the tag lets a recycled view skip all the lookups in the
            // branch below.
            convertView.setTag(holder);
        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every branch must set each widget it relies on; anything left
        // unset keeps whatever the previous row put there.
        final DayInfo info = items.get(position);
        int count = info.getCount();
        switch (count) {
            case 5: // sub title row
                holder.subTitleLayout.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
                holder.subTitle.setText(info.getTitle());
                // For sub title rows, isVisible() governs the title divider; for item rows it
                // governs the item divider.
                if (info.isVisible()) {
                    holder.titleDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.titleDivider.setVisibility(View.GONE);
                }
                break;
            case 7: // empty title row
                holder.subTitleLayout.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
                holder.subTitle.setText("");
                // Empty title rows always hide the divider, whatever isVisible() returns.
                holder.titleDivider.setVisibility(View.GONE);
                break;
            default:
                holder.subTitleLayout.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);
                if (info.isVisible()) {
                    holder.itemDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.itemDivider.setVisibility(View.GONE);
                }
                // Focusable children inside a ListView row stop the row itself from receiving
                // clicks, so the radio, checkbox and button all give up focus and the row stays
                // tappable.
                holder.itemRadio.setClickable(false);
                holder.itemRadio.setFocusable(false);
                holder.itemRadio.setFocusableInTouchMode(false);
                // The entry's enabled flag only governs the checkbox and image button; the row as
                // a whole stays enabled through isEnabled.
                boolean enable = info.isEnabled();
                holder.itemCheckbox.setClickable(enable);
                holder.itemButton.setClickable(enable);
                holder.itemCheckbox.setFocusable(false);
                holder.itemCheckbox.setFocusableInTouchMode(false);
                holder.itemButton.setFocusable(false);
                holder.itemButton.setFocusableInTouchMode(false);
                // The title is parsed as HTML, so markup inside it renders as styled text.
                holder.item.setText(Html.fromHtml(info.getTitle()));
                // getSubtitle and getHint must not return null, since equals is called on each.
                String key = info.getSubtitle();
                // Here any item kind shows a non-empty subtitle as a detail line; text value rows
                // hide it again below and show it as value text instead.
                if (!key.equals("")) {
                    holder.itemDetailKey.setVisibility(View.VISIBLE);
                    holder.itemDetailKey.setText(key);
                } else {
                    holder.itemDetailKey.setVisibility(View.GONE);
                }
                String des = info.getHint();
                // The description is also HTML, and it is hidden when empty so the row collapses
                // to the title and key.
                if (!des.equals("")) {
                    holder.itemDetailDescription.setVisibility(View.VISIBLE);
                    holder.itemDetailDescription
                            .setText(Html.fromHtml(des));
                } else {
                    holder.itemDetailDescription.setVisibility(View.GONE);
                }
                int level = info.getLevel();
                // level 0 marks a new item
                if (level == 0) {
                    // setCompoundDrawablesWithIntrinsicBounds takes left, top, right, bottom, so
                    // the new badge goes on the left in RTL and on the right otherwise, trailing
                    // the text in reading order.
                    if (rtl) {
                        holder.item
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.icon_new, 0, 0,
                                        0);
                    } else {
                        holder.item
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                        R.drawable.icon_new, 0);
                    }
                    holder.item.setCompoundDrawablePadding((int) (4 * density));
                } else {
                    if (info.isLocked()) {
                        // The video icon is placed on the side opposite the new badge, so it leads
                        // the text in reading order.
                        if (rtl) {
                            holder.item
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            0, 0,
                                            R.drawable.icon_video, 0);
                        } else {
                            holder.item
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.icon_video, 0,
                                            0, 0);
                        }
                        holder.item.setCompoundDrawablePadding((int) (8 * density));

                    } else {
                        // Clearing the drawables and padding removes a badge a recycled row may
                        // still carry.
                        holder.item.setCompoundDrawablesWithIntrinsicBounds(0,
                                0, 0, 0);
                        holder.item.setCompoundDrawablePadding(0);
                    }
                }
                // Only item kinds reach this inner switch; counts 5 and 7 were handled by the
                // outer switch.
                switch (count) {
                    case 0: // plain item
                        holder.itemButtonLayout.setVisibility(View.GONE);
                        break;
                    case 1: // check box item
                        holder.itemButtonLayout.setVisibility(View.VISIBLE);
                        holder.itemCheckbox.setVisibility(View.VISIBLE);
                        // The old listener is removed first because it may belong to a different
                        // entry from the row's previous use; if this entry has no listener,
                        // tapping the box changes only the widget.
                        holder.itemCheckbox.setOnClickListener(null);
                        // setChecked does not fire a click listener, so restoring the state here
                        // never calls the entry's listener.
                        holder.itemCheckbox.setChecked(info.isSelected());
                        if (info.getListener() != null) {
                            // The CheckBox toggles its own checked state on a tap; this listener
                            // keeps the entry's selected flag in step with it.
                            holder.itemCheckbox
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The listener receives the new state before the item
                                            // is flipped, so isSelected() still returns the old
                                            // value while onStateChanged runs.
                                            info.getListener().onStateChanged(
                                                    !info.isSelected(), info);
                                            // After the flip, isSelected() matches the checked
                                            // state passed to onStateChanged.
                                            info.setSelected(!info.isSelected());
                                        }
                                    });
                        }
                        holder.itemCheckbox.setClickable(enable);
                        holder.itemRadio.setVisibility(View.GONE);
                        holder.itemButton.setVisibility(View.GONE);
                        holder.itemText.setVisibility(View.GONE);
                        break;
                    case 4: // image button item
                        holder.itemButtonLayout.setVisibility(View.VISIBLE);
                        holder.itemCheckbox.setVisibility(View.GONE);
                        holder.itemRadio.setVisibility(View.GONE);
                        holder.itemButton.setVisibility(View.VISIBLE);
                        // getWeekIndex is used as a drawable resource id for the button image.
                        holder.itemButton.setImageResource(info.getWeekIndex());
                        // A listener is attached only when the entry is enabled; getHeader must
                        // then be non-null or the tap throws.
                        if (enable) {
                            holder.itemButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            info.getHeader().onClick();
                                        }
                                    });
                        }
                        holder.itemText.setVisibility(View.GONE);
                        break;
                    case 6: // text value item
                        holder.itemButtonLayout.setVisibility(View.VISIBLE);
                        holder.itemCheckbox.setVisibility(View.GONE);
                        holder.itemRadio.setVisibility(View.GONE);
                        holder.itemButton.setVisibility(View.GONE);
                        // The detail line shown earlier is hidden again so the subtitle appears
                        // only once, as the value text on the end side.
                        holder.itemDetailKey.setVisibility(View.GONE);
                        if (!key.equals("")) {
                            holder.itemText.setVisibility(View.VISIBLE);
                            holder.itemText.setText(key);
                        } else {
                            holder.itemText.setVisibility(View.GONE);
                        }
                        break;
                    case 2: // radio button item
                        holder.itemButtonLayout.setVisibility(View.VISIBLE);
                        holder.itemCheckbox.setVisibility(View.GONE);
                        holder.itemRadio.setVisibility(View.VISIBLE);
                        // The radio only mirrors isSelected(); it is neither clickable nor
                        // focusable, so a tap goes to the row and its click handler.
                        holder.itemRadio.setChecked(info.isSelected());
                        holder.itemButton.setVisibility(View.GONE);
                        holder.itemText.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;
        }

        // getDayIndex is a drawable id for the leading icon, with 0 meaning no icon; this runs for
        // every row kind, titles included.
        if (info.getDayIndex() != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(info.getDayIndex());
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // A footer callback turns into a tip icon on item and empty title rows, and into an info
        // icon with a tap action on the sub title text of sub title rows.
        DayInfo.Callback callback = info.getFooter();
        if (callback != null) {
            if (count != 5) {
                // The sub title is reset here because a recycled view may have been a sub title
                // row carrying the info icon and tap action.
                holder.subTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.subTitle.setCompoundDrawablePadding(0);
                holder.subTitle.setOnClickListener(null);
                holder.itemTip.setVisibility(View.VISIBLE);
                holder.itemTip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        callback.onComplete();
                    }
                });
            } else {
                // The info icon goes on the left in RTL and on the right otherwise, so it always
                // trails the title text in reading order.
                if (rtl) {
                    holder.subTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_info, 0, 0, 0);
                } else {
                    holder.subTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_info, 0);
                }
                // 4 dp gap between the sub title text and the info icon.
                holder.subTitle.setCompoundDrawablePadding((int) (4 * density));
                holder.subTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        callback.onComplete();
                    }
                });
                // The tip icon is hidden so a sub title row shows only the info icon.
                holder.itemTip.setVisibility(View.GONE);
                holder.itemTip.setOnClickListener(null);
            }

        } else {
            // With no footer, both the sub title and the tip are reset so no earlier row's
            // callback survives recycling.
            holder.subTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.subTitle.setCompoundDrawablePadding(0);
            holder.subTitle.setOnClickListener(null);
            holder.itemTip.setVisibility(View.GONE);
            holder.itemTip.setOnClickListener(null);
        }

        return convertView;
    }
}
