/*
 * Builds the cards of a period report list, one per entry in a list of view types: type 0 is a
 * period list that switches between recorded history and predicted periods, type 1 shows period
 * and cycle length figures that open their settings screens, and type 3 shows a day-by-day status
 * strip that can be dragged sideways. Every row inflates the same base card and rebuilds its
 * content on each bind. Edits, additions and deletions go through dialogs and end in
 * OnChangeListener.onChanged, which the owner uses to reload. Dates picked from the add button
 * pass through addPeriodOnDate, which decides whether to shift a nearby period, extend one, warn,
 * or add a new period. Touch handlers toggle paging of the host activity's ViewPager and change
 * the RecyclerView's touch slop through reflection while the status strip is dragged.
 */
package com.jalravia.period.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.analytics.AlarmScheduler;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.UndoSnackbar;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.dialog.Callbacks;
import com.jalravia.period.dialog.LogPeriodEditDialog;
import com.jalravia.period.dialog.PeriodDatePickerDialog;
import com.jalravia.period.dialog.PeriodExistDialog;
import com.jalravia.period.dialog.PeriodUpdater;
import com.jalravia.period.dialog.PregnancyEditDialog;
import com.jalravia.period.dialog.PregnancyModelDialog;
import com.jalravia.period.dialog.TwoPeriodDialog;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.model_compat.PeriodListState;
import com.jalravia.period.setting.MensesPredictionActivity;
import com.jalravia.period.setting.PeriodPredictionActivity;
import com.jalravia.period.setting.PregnancyActivity;
import com.jalravia.period.theme.ThemeColors;
import com.jalravia.period.view.LogItemPeriodView;
import com.jalravia.period.view.PeriodStatusView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportPeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host screen. The touch listeners cast it to ReportActivity to reach its viewPager, so any
     * other BaseActivity subclass fails with ClassCastException at the first touch. Its public
     * dialogShowing flag is set before a row opens a dialog, which blocks a second tap from
     * stacking another dialog while the flag is still set.
     */
    private BaseActivity activity;
    /**
     * One entry per row, holding that row's view type. Only 0, 1 and 3 produce content. Any other
     * value leaves the card empty. The list is kept by reference, so the owner's changes appear
     * after a notify call.
     */
    private ArrayList<Integer> itemTypes;
    /**
     * Source of the list card's rows. getPeriods feeds history mode and getPendingPeriods feeds
     * prediction mode. isEnabled selects the mode, isDirty shows the More button, getCount is
     * raised by More, and getConfig is passed on to the dialogs and row views.
     */
    private PeriodListState reportData;
    /**
     * Optional. Every call site checks it for null, so events that happen before
     * setOnChangeListener are dropped rather than failing.
     */
    private OnChangeListener changeListener;
    /**
     * May be null. Only the touch-slop changes made while the status strip is dragged use it, and
     * each of those checks for null first.
     */
    private RecyclerView recyclerView;
    /**
     * Set to the tapped row's index before any edit dialog opens. The pregnancy removal
     * confirmation reads it later to find the period at index clickedPosition + 1.
     */
    private int clickedPosition;

    public ReportPeriodAdapter(BaseActivity activity, ArrayList<Integer> itemTypes,
            PeriodListState reportData, RecyclerView recyclerView) {
        this.activity = activity;
        this.itemTypes = itemTypes;
        this.reportData = reportData;
        this.recyclerView = recyclerView;
        // Height in pixels, read once. It is later written into RecyclerView's touch slop during a
        // sideways drag, which is large enough that a vertical list scroll should not begin while
        // the drag lasts.
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * May be called at any time after construction. It replaces any earlier listener.
     */
    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the type list itself, not the number of periods.
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored value is returned unchanged, so the type list's values double as the switch
        // labels in onBindViewHolder.
        return itemTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Every view type gets the same base card, and its content is built later during bind.
        // With a null root, the layout_ attributes of the card's root element are not applied
        // against the RecyclerView.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.npc_base_cardview, null);
        RecyclerView.ViewHolder viewHolder = new CardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            final int position) {
        // The holder's child container is cleared and refilled on every bind, so a recycled holder
        // never shows content left over from a card of another type.
        LinearLayout parentLayout = ((CardViewHolder) holder).getParentLayout();
        if (parentLayout != null) {
            parentLayout.removeAllViews();
            View view = null;
            switch (getItemViewType(position)) {
                case 0:
                    view = buildPeriodListCard();
                    // Each builder returns null when it catches an exception, and in that case the
                    // card stays empty instead of crashing the list.
                    if (view != null) {
                        parentLayout.addView(view);
                    }
                    break;
                case 1:
                    view = buildCycleStatusCard();
                    if (view != null) {
                        parentLayout.addView(view);
                    }
                    break;
                case 3:
                    // The status strip is only added when the shared period list has at least one
                    // entry and pregnancy mode is off. Otherwise a row of type 3 stays blank.
                    if (AppSettings.periodList != null && AppSettings.periodList.size() > 0 && !AppSettings.isPregnancyMode(activity)) {
                        view = buildPeriodStatusCard();
                        if (view != null) {
                            parentLayout.addView(view);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns the period list card, or null if building it throws. reportData.isEnabled chooses
     * between recorded history, whose rows open edit dialogs and which has the More and Add
     * buttons, and predicted periods, which are shown read-only.
     */
    private View buildPeriodListCard() {
        try {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.npc_report_card_period_list, null);
            // Any touch on this card turns ViewPager paging back on, which undoes a block the
            // status card may have left. Returning false lets the touch continue to child views.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ((ReportActivity) activity).viewPager.setNoScroll(false);
                    return false;
                }
            });

            final TextView icon = (TextView) view.findViewById(R.id.list_icon);
            icon.setTextColor(ThemeColors.getThemeColor(activity));
            TextView title = (TextView) view.findViewById(R.id.list_title);
            LinearLayout logList = (LinearLayout) view.findViewById(R.id.log_list);
            LinearLayout btnLayout = (LinearLayout) view.findViewById(R.id.btn_layout);
            TextView btnMore = (TextView) view.findViewById(R.id.btn_more);
            btnMore.setTextColor(ThemeColors.getThemeColor(activity));
            TextView btnAdd = (TextView) view.findViewById(R.id.btn_add);
            btnAdd.setTextColor(ThemeColors.getThemeColor(activity));
            // Everything that depends on content starts hidden. The history branch shows the
            // buttons again, and the list is shown only once at least one row is added.
            logList.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
            btnMore.setVisibility(View.GONE);
            if (AppSettings.isPregnancyMode(activity)) {
                btnAdd.setVisibility(View.GONE);
            }
            // toUpperCase() without arguments uses the device's default locale for case mapping.
            btnAdd.setText(activity.getString(R.string.add_period).toUpperCase());
            btnMore.setText(activity.getString(R.string.more).toUpperCase());

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the mode and rebinding all rows rebuilds this card with the other
                    // list. The icon's text always names the mode that a tap switches to.
                    reportData.setEnabled(!reportData.isEnabled());
                    ReportPeriodAdapter.this.notifyDataSetChanged();
                }
            });

            logList.removeAllViews();
            // History mode shows the recorded periods, with edit dialogs, More and Add.
            if (reportData.isEnabled()) {
                btnLayout.setVisibility(View.VISIBLE);
                title.setText(activity.getString(R.string.history));
                icon.setText(activity.getString(R.string.prediction));
                for (int i = 0; i < reportData.getPeriods()
                        .size(); i++) {
                    // Set inside the loop, so an empty period list leaves the list hidden.
                    logList.setVisibility(View.VISIBLE);
                    final PeriodCompat p = (PeriodCompat) reportData.getPeriods()
                            .get(i);
                    // Absolute length of the row's period. The row view below receives this value
                    // plus one. When the length is Integer.MAX_VALUE, Math.abs returns it
                    // unchanged.
                    final int length = Math.abs(p.getPeriodLength(true));
                    // A final copy of the loop index, so each click listener keeps its own row
                    // number.
                    final int position = i;
                    View periodView = LayoutInflater.from(activity).inflate(R.layout.npc_log_list_item_96, null);
                    TextView menseStart = (TextView) periodView.findViewById(R.id.menses_start);
                    TextView periodLength = (TextView) periodView.findViewById(R.id.length);
                    periodLength.setTextColor(ThemeColors.getThemeColor(activity));
                    LinearLayout itemPeriodView = (LinearLayout) periodView.findViewById(R.id.item_period_view);
                    ImageView arrow = (ImageView) periodView.findViewById(R.id.arrow);
                    TextView date = (TextView) periodView.findViewById(R.id.date);
                    LinearLayout spaceView = (LinearLayout) periodView.findViewById(R.id.space_view);
                    TextView yearText = (TextView) periodView.findViewById(R.id.year);
                    // Each row starts with only the arrow shown. The branches below reveal the
                    // parts their case needs.
                    menseStart.setVisibility(View.GONE);
                    periodLength.setVisibility(View.GONE);
                    itemPeriodView.setVisibility(View.GONE);
                    arrow.setVisibility(View.VISIBLE);
                    date.setVisibility(View.GONE);
                    yearText.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);

                    // Pregnancy rows show the calendar year of their start date, taken from the
                    // default time zone Calendar.
                    if (p.isPregnant()) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(p.getStartDate2());
                        int year = c.get(Calendar.YEAR);
                        yearText.setText(String.valueOf(year));
                        yearText.setVisibility(View.VISIBLE);
                    } else {
                        yearText.setVisibility(View.GONE);
                    }

                    if (p.isPredicted()) {
                        // A predicted row whose period length is Integer.MAX_VALUE is drawn as a
                        // pregnancy row. It shows the pregnant label and no date range.
                        if (p.getPeriodLength(true) == Integer.MAX_VALUE) {
                            periodLength.setVisibility(View.VISIBLE);
                            periodLength.setText("");
                            //不显示日期
                            periodView.findViewById(R.id.date_layout).setVisibility(View.GONE);
                            // In pregnancy mode the first row opens the edit or remove menu, and
                            // its length text stays blank. Every other pregnancy row opens
                            // PregnancyEditDialog for its own index and shows its length as a
                            // number of days.
                            if (AppSettings.isPregnancyMode(activity) && i == 0) {
                                periodLength.setText("");
                                periodView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only the first row reaches this listener, so 0 matches
                                        // the row index. The removal path then reads the entry at
                                        // index 1.
                                        clickedPosition = 0;

                                        // showPregnancyDialog clears this flag again when a menu
                                        // item is picked or the menu is cancelled.
                                        if (!activity.dialogShowing) {
                                            activity.dialogShowing = true;
                                            showPregnancyDialog();
                                        }
                                    }
                                });
                            } else {
                                periodLength
                                        .setText(p.getPeriodLength() + " " + activity
                                                .getString(R.string.days));

                                periodView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickedPosition = position;

                                        if (!activity.dialogShowing) {
                                            activity.dialogShowing = true;
                                            PregnancyEditDialog dialog
                                                    = new PregnancyEditDialog(activity, reportData.getConfig(), position);
                                            dialog.setOnFinishListener(new Callbacks.Callback() {
                                                @Override
                                                public void onConfirm() {
                                                    if (changeListener != null) {
                                                        // A value of true tells the owner that data was
                                                        // edited and not just paged.
                                                        changeListener.onChanged(true);
                                                    }
                                                }
                                            });
                                            dialog.show();

                                            AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "弹出编辑经期对话框", "怀孕编辑", null);
                                        }
                                    }
                                });

                            }

                            menseStart.setVisibility(View.VISIBLE);
                            menseStart.setText(activity.getString(R.string.pregnant));

                        } else {
                            // A predicted period that is not a pregnancy shows a date range and a
                            // bar. The range ends the absolute cycle length in days after the
                            // start.
                            itemPeriodView.setVisibility(View.VISIBLE);
                            date.setVisibility(View.VISIBLE);
                            spaceView.setVisibility(View.VISIBLE);
                            long endDate = AppSettings.DateUtils.addDays(p.getStartDate2(), Math.abs(p.getCycleLength()));
                            date.setText(
                                    AppSettings.DateUtils.formatDate(activity, p.getStartDate2(), activity.locale) + "-" + AppSettings.DateUtils.formatDate(activity, endDate, activity.locale));
                            // The third argument is -1 for predicted rows, -2 for the first
                            // recorded row and 0 for the later recorded rows, so the row view can
                            // tell these cases apart.
                            itemPeriodView.addView(new LogItemPeriodView(activity, length + 1, p.getPeriodLength(), -1, reportData.getConfig().getPosition()));
                            periodView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clickedPosition = position;

                                    if (!activity.dialogShowing) {
                                        activity.dialogShowing = true;
                                        LogPeriodEditDialog dialog
                                                = new LogPeriodEditDialog(activity,
                                                reportData.getConfig(), position, true);
                                        // The edit dialog can only be closed through its own
                                        // controls, not by tapping outside it.
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setFinishListener(new Callbacks.Callback() {
                                            @Override
                                            public void onConfirm() {
                                                if (changeListener != null) {
                                                    changeListener.onChanged(true);
                                                }
                                            }
                                        });
                                        dialog.show();

                                        AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "弹出编辑经期对话框", "经期编辑", null);
                                    }
                                }
                            });
                        }

                    } else {
                        // A recorded period row shows its date range, a bar whose third argument
                        // depends on whether it is the first row, and a click listener that opens
                        // the period edit dialog.
                        itemPeriodView.setVisibility(View.VISIBLE);
                        date.setVisibility(View.VISIBLE);
                        spaceView.setVisibility(View.VISIBLE);
                        long endDate = AppSettings.DateUtils.addDays(p.getStartDate2(), Math.abs(p.getCycleLength()));
                        date.setText(
                                AppSettings.DateUtils.formatDate(activity, p.getStartDate2(), activity.locale) + "-" + AppSettings.DateUtils.formatDate(activity, endDate, activity.locale));

                        LogItemPeriodView periodItemView;
                        if (i == 0) {
                            periodItemView = new LogItemPeriodView(activity, length + 1, p.getPeriodLength(),
                                    -2, reportData.getConfig().getPosition());
                        } else {
                            periodItemView = new LogItemPeriodView(activity, length + 1, p.getPeriodLength(), 0, reportData.getConfig().getPosition());
                        }
                        itemPeriodView.addView(periodItemView);
                        periodView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                clickedPosition = position;

                                if (!activity.dialogShowing) {
                                    activity.dialogShowing = true;
                                    LogPeriodEditDialog dialog
                                            = new LogPeriodEditDialog(activity,
                                            reportData.getConfig(), position, true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setFinishListener(new Callbacks.Callback() {
                                        @Override
                                        public void onConfirm() {
                                            if (changeListener != null) {
                                                changeListener.onChanged(true);
                                            }
                                        }
                                    });
                                    dialog.show();

                                    AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "弹出编辑经期对话框", "经期编辑", null);
                                }
                            }
                        });
                    }

                    logList.addView(periodView);
                }

                // The More button appears only when the data reports more entries. Its tap raises
                // the count by one and passes false, so the owner can tell paging apart from an
                // edit.
                if (reportData.isDirty()) {
                    btnMore.setVisibility(View.VISIBLE);
                    btnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "点击更多", "", null);
                            reportData.setCount(reportData.getCount() + 1);
                            if (changeListener != null) {
                                changeListener.onChanged(false);
                            }
                        }
                    });
                }

                // Add behaves differently by mode. In pregnancy mode it opens
                // PregnancyModelDialog, which refreshes the list when pregnancy mode is turned
                // off. Otherwise it opens a date picker that starts on today, and the picked date
                // reaches addPeriodOnDate through datePickedListener.
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "点击添加", "", null);
                        if (AppSettings.isPregnancyMode(activity)) {
                            PregnancyModelDialog dialog = new PregnancyModelDialog();
                            dialog.setListener(new PregnancyModelDialog.TurnOffListener() {
                                @Override
                                public void onTurnOff() {
                                    if (changeListener != null) {
                                        changeListener.onChanged(true);
                                    }
                                }
                            });
                            dialog.show(activity, 0);
                        } else {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(System.currentTimeMillis());

                            // The picker's two long arguments are 0L and one day after the current
                            // time.
                            PeriodDatePickerDialog datePickerDialog
                                    = new PeriodDatePickerDialog(activity, datePickedListener,
                                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE),
                                    0L, AppSettings.DateUtils.addDays(System.currentTimeMillis(), 1),
                                    com.dralavia.periodcalendar.config.AppConfig.getInstance().locale);
                            datePickerDialog.setLabels(activity.getString(R.string.period_start_date),
                                    activity.getString(R.string.main_period_start),
                                    activity.getString(R.string.cancel));
                            datePickerDialog.setInputState(7);
                            datePickerDialog.show();
                        }
                    }
                });

            } else {
                // Prediction mode lists pending periods read-only. Its rows get no click listeners
                // and the button row stays hidden.
                title.setText(activity.getString(R.string.prediction));
                icon.setText(activity.getString(R.string.history));
                for (int i = 0; i < reportData.getPendingPeriods()
                        .size(); i++) {
                    logList.setVisibility(View.VISIBLE);
                    final PeriodCompat p = (PeriodCompat) reportData.getPendingPeriods()
                            .get(i);
                    final int length = Math.abs(p.getPeriodLength(true));
                    View periodView = LayoutInflater.from(activity).inflate(R.layout.npc_log_list_item_96, null);
                    TextView menseStart = (TextView) periodView.findViewById(R.id.menses_start);
                    TextView periodLength = (TextView) periodView.findViewById(R.id.length);
                    periodLength.setTextColor(ThemeColors.getThemeColor(activity));
                    LinearLayout itemPeriodView = (LinearLayout) periodView.findViewById(R.id.item_period_view);
                    ImageView arrow = (ImageView) periodView.findViewById(R.id.arrow);
                    TextView date = (TextView) periodView.findViewById(R.id.date);
                    LinearLayout spaceView = (LinearLayout) periodView.findViewById(R.id.space_view);
                    TextView yearText = (TextView) periodView.findViewById(R.id.year);
                    menseStart.setVisibility(View.GONE);
                    periodLength.setVisibility(View.GONE);
                    itemPeriodView.setVisibility(View.GONE);
                    arrow.setVisibility(View.VISIBLE);
                    date.setVisibility(View.GONE);
                    yearText.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);

                    if (p.isPregnant()) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(p.getStartDate2());
                        int year = c.get(Calendar.YEAR);
                        yearText.setText(String.valueOf(year));
                        yearText.setVisibility(View.VISIBLE);
                    } else {
                        yearText.setVisibility(View.GONE);
                    }

                    itemPeriodView.setVisibility(View.VISIBLE);
                    itemPeriodView.setVisibility(View.VISIBLE);
                    date.setVisibility(View.VISIBLE);
                    spaceView.setVisibility(View.VISIBLE);
                    long endDate = AppSettings.DateUtils.addDays(p.getStartDate2(), Math.abs(p.getCycleLength()));
                    date.setText(
                            AppSettings.DateUtils.formatDate(activity, p.getStartDate2(), activity.locale) + "-" + AppSettings.DateUtils.formatDate(activity, endDate, activity.locale));
                    LogItemPeriodView periodItemView;
                    // The first predicted row gets -2 and later rows get 0, the same as in the
                    // history list.
                    if (i == 0) {
                        periodItemView = new LogItemPeriodView(activity, length + 1, p.getPeriodLength(),
                                -2, reportData.getConfig().getPosition());
                    } else {
                        periodItemView
                                = new LogItemPeriodView(activity, length + 1, p.getPeriodLength(),
                                0, reportData.getConfig().getPosition());
                    }
                    itemPeriodView.addView(periodItemView);
                    logList.addView(periodView);
                }
            }

            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "ReportPeriodAdapter", 1, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the card showing period length and cycle length, or null on failure. Each figure
     * opens its settings screen. The figures are read fresh from settings on every bind, so a
     * rebind after returning from those screens shows new values.
     */
    private View buildCycleStatusCard() {
        try {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.npc_report_card_cycle_status, null);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ((ReportActivity) activity).viewPager.setNoScroll(false);
                    return false;
                }
            });

            // Both value views and both unit views are tinted with the theme color. The space
            // views get the unit text but no tint.
            LinearLayout reportMenseLayout = (LinearLayout) view.findViewById(R.id.report_mense_layout);
            TextView reportMenseValue = (TextView) view.findViewById(R.id.report_mense_value);
            reportMenseValue.setTextColor(ThemeColors.getThemeColor(activity));
            TextView reportMenseUnit = (TextView) view.findViewById(R.id.report_mense_unit);
            reportMenseUnit.setTextColor(ThemeColors.getThemeColor(activity));
            TextView reportMenseUnitSpace = (TextView) view.findViewById(R.id.report_mense_unit_space);
            LinearLayout reportCycleLayout = (LinearLayout) view.findViewById(R.id.report_cycle_layout);
            TextView reportCycleValue = (TextView) view.findViewById(R.id.report_cycle_value);
            reportCycleValue.setTextColor(ThemeColors.getThemeColor(activity));
            TextView reportCycleUnit = (TextView) view.findViewById(R.id.report_cycle_unit);
            reportCycleUnit.setTextColor(ThemeColors.getThemeColor(activity));
            TextView reportCycleUnitSpace = (TextView) view.findViewById(R.id.report_cycle_unit_space);

            //cycle与经期平均时长
            int menseLength = AppSettings.DateUtils.getPeriodLength(
                    activity) + 1;
            // The period length setting is shown plus one: a stored 4 is shown as 5. The cycle
            // length is read against a new, empty PeriodCompat rather than any stored period.
            int averageCycle = AppSettings.DateUtils.getCycleLength(activity, new PeriodCompat());
            reportMenseValue.setText(String.valueOf(menseLength));
            // The unit string is computed from the number, so singular and plural forms can differ
            // between the two figures. The spaced and plain unit views get the same text.
            reportMenseUnitSpace.setText(CycleFormatter.getDayUnit(menseLength, activity));
            reportMenseUnit.setText(CycleFormatter.getDayUnit(menseLength, activity));
            reportCycleValue.setText(String.valueOf(averageCycle));
            reportCycleUnitSpace.setText(CycleFormatter.getDayUnit(averageCycle, activity));
            reportCycleUnit.setText(CycleFormatter.getDayUnit(averageCycle, activity));

            reportMenseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "点击经期设置", "", null);
                    Intent intent = new Intent(activity, MensesPredictionActivity.class);
                    // Both settings screens use request code 4, so the activity's onActivityResult
                    // cannot tell from the code alone which one returned.
                    activity.startActivityForResult(intent, 4);
                }
            });
            reportCycleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "点击周期设置", "", null);
                    Intent intent = new Intent(activity, PeriodPredictionActivity.class);
                    activity.startActivityForResult(intent, 4);
                }
            });
            return view;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(activity, "ReportPeriodAdapter", 2, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows an Edit / Remove menu for the current pregnancy row. dialogShowing is cleared when an
     * item is picked or the menu is cancelled, so the row can be tapped again.
     */
    private void showPregnancyDialog() {
        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
        builder.setItems(new String[]{activity.getString(R.string.edit), activity.getString(R.string.remove_pregnancy)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The flag is cleared before either item runs, so the row can open a
                        // dialog again even when the removal confirmation is then cancelled.
                        activity.dialogShowing = false;
                        switch (which) {
                            case 0:
                                AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "点击编辑孕期", "", null);
                                Intent intent = new Intent(activity, PregnancyActivity.class);
                                // "from" = 3 is passed to PregnancyActivity, and the report
                                // activity closes itself right after starting it.
                                intent.putExtra("from", 3);
                                activity.startActivity(intent);
                                dialog.dismiss();
                                activity.finish();
                                break;
                            case 1:
                                AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "点击删除孕期", "弹出dialog", null);
                                AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
                                builder.setTitle(activity.getString(R.string.tip));
                                builder.setMessage(
                                        activity.getString(R.string.delete_pregnancy_tip));
                                builder.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AnalyticsHelper.getInstance().sendEventByMode(activity, "报告经期页面", "点击删除孕期", "确认删除", null);
                                        // On confirm, pregnancy mode is switched off and the data
                                        // is marked changed. Then the period after the tapped row,
                                        // at index clickedPosition + 1 (1 when the first row
                                        // opened the menu), stops being predicted, takes the
                                        // current cycle length as its period length, and is saved
                                        // before the list reloads.
                                        if (reportData.getPeriods() != null
                                                && reportData.getPeriods().size() > 0) {
                                            AppSettings.setPregnancyMode(activity, false);
                                            AppSettings.setDataChanged(activity, true);
                                            PeriodCompat p
                                                    = (PeriodCompat) reportData.getPeriods().get(
                                                    clickedPosition + 1);
                                            p.setPredicted(false);
                                            p.setPeriodLength(AppSettings.DateUtils.getCycleLength(activity, p));
                                            com.jalravia.period.database.AppSettings.DateUtils.updatePeriod(activity, p);
                                            if (changeListener != null) {
                                                changeListener.onChanged(true);
                                            }
                                        }
                                    }
                                });
                                // A null listener means Cancel only closes the confirmation and
                                // changes nothing.
                                builder.setNegativeButton(activity.getString(R.string.cancel), null);
                                builder.create().show();
                                // The item menu is dismissed after the confirmation is shown, so
                                // only the confirmation stays on screen.
                                dialog.dismiss();
                                break;
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.dialogShowing = false;
            }
        });
        builder.create().show();
    }

    /**
     * Takes a day's timestamp from the date picker and decides what to record. It returns early if
     * the date is already a period start, shifts a period that starts within three days, refuses
     * or extends when the date meets an existing period, asks through TwoPeriodDialog when two
     * periods would sit too close together, and otherwise adds a new period. Every path that
     * writes data sets AppState.source to "Log" first and refreshes the list afterwards.
     */
    private void addPeriodOnDate(long dateStamp) {

        // Stays true only while no earlier rule has handled the date. In pregnancy mode, or with
        // no stored periods, every check is skipped and a new period is added directly.
        boolean isAdd = true;

        if (!AppSettings.isPregnancyMode(activity) && AppSettings.periodList != null
                && AppSettings.periodList
                .size() > 0) {
            PeriodCompat p
                    = AppSettings.DateUtils.findPeriodNear(activity, dateStamp);
            // When no nearby period is found, MAX_VALUE keeps turnDays away from both 0 and the
            // shift window, so the checks further down still run.
            int turnDays = Integer.MAX_VALUE;
            if (p != null) {
                turnDays = AppSettings.DateUtils.daysBetween(p.getStartDate2(), dateStamp);
            }

            // A difference of exactly 0 days means the date is already a start, and nothing is
            // done. A difference of 1 to 3 days either way moves the nearby period by that many
            // days instead of adding one. For example, a start two days away gives abs(turnDays) =
            // 2, so the period is shifted. A start five days away goes on to the checks below.
            if (turnDays != 0) {
                if (Math.abs(turnDays) < 4) {
                    isAdd = false;
                    AppState.getInstance().source = "Log";
                    PeriodUpdater updater = new PeriodUpdater();
                    updater.updatePeriod(activity,
                            p, turnDays,
                            com.dralavia.periodcalendar.config.AppConfig.getInstance().locale);
                    if (changeListener != null) {
                        changeListener.onChanged(true);
                    }
                }
            } else {
                return;
            }


            if (isAdd) {
                PeriodCompat previous = null;
                PeriodCompat next = null;

                // Stops at the first listed period whose start of day is before dateStamp. That
                // entry becomes next, and the entry just before it in the list becomes previous.
                // When periodList is ordered newest first, next is the nearest period starting
                // before the date and previous is the nearest one starting after it.
                for (int i = 0; i < AppSettings.periodList.size(); i++) {
                    next = (PeriodCompat) AppSettings.periodList.get(i);
                    long days = AppSettings.DateUtils.startOfDay(
                            next.getStartDate2());
                    if (days < dateStamp) {
                        if (i != 0) {
                            previous = (PeriodCompat) AppSettings.periodList.get(i - 1);
                        }

                        break;
                    } else {
                        next = null;
                    }
                }

                // When no previous was found, the last entry in the list is tried. It is kept only
                // if the date comes before its start. This covers a date earlier than every listed
                // period, while a date at or after that entry's start clears previous again.
                if (previous == null && AppSettings.periodList.size() > 0) {
                    previous = (PeriodCompat) AppSettings.periodList.get(
                            AppSettings.periodList.size() - 1);
                    if (dateStamp >= previous.getStartDate2()) {
                        previous = null;
                    }
                }


                if (next != null) {

                    // nextEnd is next's start plus its absolute period length in days. For
                    // example, a start on the 1st with length 5 gives the 6th. A date up to the
                    // 6th opens the already-exists dialog, the 7th or 8th extends that period, and
                    // the 9th or later goes on to the closeness check.
                    long nextEnd = AppSettings.DateUtils.addDays(
                            next.getStartDate2(),
                            Math.abs(next.getPeriodLength(true))
                    );

                    //经期内
                    if (dateStamp <= nextEnd) {
                        new PeriodExistDialog().showPeriodExistDialog(activity, com.dralavia.periodcalendar.config.AppConfig.getInstance().locale,
                                next.getStartDate2(), Math.abs(next.getPeriodLength(true)), dateStamp);
                        isAdd = false;
                    } else if (dateStamp <= AppSettings.DateUtils.addDays(nextEnd, 2)) {// 紧跟下次经期,自动延长本经期时间
                        // This branch changes the period store and refreshes the list, and it does
                        // not create a new period.
                        AppSettings.DateUtils.extendPeriod(activity, AppSettings.periodStore, dateStamp);
                        if (changeListener != null) {
                            changeListener.onChanged(true);
                        }
                        isAdd = false;
                    } else if (AlarmScheduler.getInstance()
                            .isTwoPeriods(next.getStartDate2(), dateStamp,
                                    Math.abs(next.getPeriodLength(true)))) {
                        // The close-periods dialog only adds the period if the user continues. The
                        // callback then saves it, shows an undo snackbar, and logs it. isAdd is
                        // cleared right away, so the plain add at the end never runs a second
                        // time.
                        final long finalPeriodStart = dateStamp;
                        int days = AppSettings.DateUtils.daysBetween(
                                next.getStartDate2(), dateStamp);
                        new TwoPeriodDialog().showTwoPeriodDialog(activity, com.dralavia.periodcalendar.config.AppConfig.getInstance().locale,
                                next.getStartDate2(), Math.abs(next.getPeriodLength(true)), days, new TwoPeriodDialog.ContinueCallback() {
                                    @Override
                                    public void onContinue() {
                                        final PeriodCompat periodCompat = new PeriodCompat();
                                        periodCompat.setStartDate(finalPeriodStart);
                                        AppState.getInstance().source = "Log";
                                        if (AppSettings.DateUtils.addPeriod(activity, AppSettings.periodStore, periodCompat)) {
                                            if (changeListener != null) {
                                                changeListener.onChanged(true);
                                            }
                                            UndoSnackbar snackbar = new UndoSnackbar();
                                            snackbar.setSavedPeriod(periodCompat);
                                            snackbar.showUndoSnackbar(activity, R.id.snackbarCoordinatorLayout,

                                                    R.string.period_added,
                                                    new UndoSnackbar.UndoListener() {
                                                        @Override
                                                        public void onUndo() {
                                                            if (changeListener != null) {
                                                                changeListener.onChanged(true);
                                                            }
                                                        }
                                                    }
                                            );
                                            PeriodLogger.getInstance().addPeriod(activity, finalPeriodStart, 0L);
                                        }
                                    }
                                }, finalPeriodStart);
                        isAdd = false;
                    }
                }

                // This check runs only if no next branch above already matched. Here the
                // default period length from settings is used, not a stored period's length.
                if (isAdd && previous != null) {
                    if (AlarmScheduler.getInstance()
                            .isTwoPeriods(
                                    dateStamp,
                                    previous.getStartDate2(),
                                    AppSettings.DateUtils.getPeriodLength(
                                            activity))) {
                        int days = AppSettings.DateUtils.daysBetween(
                                dateStamp, previous.getStartDate2());

                        final long finalPeriodStart = dateStamp;

                        new TwoPeriodDialog().showTwoPeriodDialog(activity, com.dralavia.periodcalendar.config.AppConfig.getInstance().locale,
                                dateStamp, AppSettings.DateUtils.getPeriodLength(
                                        activity), days, new TwoPeriodDialog.ContinueCallback() {
                                    @Override
                                    public void onContinue() {
                                        final PeriodCompat periodCompat = new PeriodCompat();
                                        periodCompat.setStartDate(finalPeriodStart);
                                        AppState.getInstance().source = "Log";
                                        if (AppSettings.DateUtils.addPeriod(activity, AppSettings.periodStore, periodCompat)) {
                                            if (changeListener != null) {
                                                changeListener.onChanged(true);
                                            }
                                            UndoSnackbar snackbar = new UndoSnackbar();
                                            snackbar.setSavedPeriod(periodCompat);
                                            snackbar.showUndoSnackbar(activity, R.id.snackbarCoordinatorLayout,
                                                    R.string.period_added,
                                                    new UndoSnackbar.UndoListener() {
                                                        @Override
                                                        public void onUndo() {
                                                            if (changeListener != null) {
                                                                changeListener.onChanged(true);
                                                            }
                                                        }
                                                    }
                                            );
                                            PeriodLogger.getInstance().addPeriod(activity, finalPeriodStart, 0L);

                                        }
                                    }
                                }, finalPeriodStart);
                        isAdd = false;
                    }
                }
            }
        }

        // Reached when no rule above has handled the date. The snackbar needs a view with id
        // snackbarCoordinatorLayout in the host layout. PeriodLogger only records the start when
        // addPeriod reports success.
        if (isAdd) {
            PeriodCompat periodCompat = new PeriodCompat();
            periodCompat.setStartDate(dateStamp);
            AppState.getInstance().source = "Log";
            if (AppSettings.DateUtils.addPeriod(activity, AppSettings.periodStore, periodCompat)) {
                if (changeListener != null) {
                    changeListener.onChanged(true);
                }
                UndoSnackbar snackbar = new UndoSnackbar();
                snackbar.setSavedPeriod(periodCompat);
                snackbar.showUndoSnackbar(activity, R.id.snackbarCoordinatorLayout,

                        R.string.period_added,
                        new UndoSnackbar.UndoListener() {
                            @Override
                            public void onUndo() {
                                if (changeListener != null) {
                                    changeListener.onChanged(true);
                                }
                            }
                        }
                );
                PeriodLogger.getInstance().addPeriod(activity, dateStamp, 0L);

            }
        }
    }

    /**
     * Gesture state kept on the adapter rather than on each card. Any status strip that is bound
     * shares it, and each ACTION_DOWN resets it.
     */
    int touchDownX = 0, touchDownY = 0;
    boolean isScrolling = false;
    long touchDownTime = 0;
    /**
     * Set in the constructor and only read by the drag handler below.
     */
    int screenHeight;

    /**
     * Returns the status card, or null on failure. Its strip consumes every touch and decides when
     * a drag is sideways. The day it reports is written into date, status and pregnancy chance
     * texts, each sized to fit the width it reports.
     */
    private View buildPeriodStatusCard() {
        try {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.npc_mainpage_card_period_status, null);
            // Paging of the pager is blocked from the moment a finger lands on this card until it
            // lifts or the touch is cancelled. Returning false lets child views still handle the
            // touch.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ReportActivity) activity).viewPager.setNoScroll(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ((ReportActivity) activity).viewPager.setNoScroll(false);
                            break;
                    }
                    return false;
                }
            });

            final TextView dateText = (TextView) view.findViewById(R.id.date);
            final TextView statusText = (TextView) view.findViewById(R.id.period_status_text);
            final TextView rateText = (TextView) view.findViewById(R.id.pregnancy_rate);
            final PeriodStatusView statusView = (PeriodStatusView) view.findViewById(R.id.period_status_view);

            // Read once per bind. Turning the setting on later only shows the rate text after the
            // card is rebuilt.
            final boolean hasRate = AppSettings.isPregnancyChanceEnabled(activity);
            if (!hasRate) {
                rateText.setVisibility(View.GONE);
            }

            // Touch points are rounded to the nearest pixel by adding 0.5f before truncating. A
            // move counts as a sideways drag once it passes 14 px in either direction and its
            // horizontal distance is the larger one. For example, a move of 20 px across and 5 px
            // down counts, while 10 px across stays below the threshold. Only MOVE events are
            // passed to the strip, and only once a drag has started or more than 200 ms have
            // passed since the finger went down. Returning true keeps every event from reaching
            // other handlers.
            statusView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int actionMasked = motionEvent.getAction();
                    switch (actionMasked) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = (int) (motionEvent.getX() + 0.5f);
                            touchDownY = (int) (motionEvent.getY() + 0.5f);
                            isScrolling = false;
                            touchDownTime = System.currentTimeMillis();
                            ((ReportActivity) activity).viewPager.setNoScroll(true);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int x = (int) (motionEvent.getX() + 0.5f);
                            int y = (int) (motionEvent.getY() + 0.5f);
                            int distanceX = Math.abs(x - touchDownX);
                            int distanceY = Math.abs(y - touchDownY);
                            boolean canScrollHorizontally = distanceX > 14 || distanceY > 14;
                            if (canScrollHorizontally && distanceX > distanceY) {
                                // The drag keeps raising RecyclerView's slop to the screen height,
                                // so the list does not start a vertical scroll under the finger.
                                // ACTION_UP and ACTION_CANCEL restore the default slop.
                                setTouchSlop(screenHeight);
                                isScrolling = true;
                            }
                            if (isScrolling || System.currentTimeMillis() - touchDownTime > 200) {
                                statusView.onTouchEvent(motionEvent);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (recyclerView != null) {
                                // Passing TOUCH_SLOP_PAGING makes RecyclerView
                                // reset its slop from ViewConfiguration. This replaces the
                                // screen-height value set during the drag.
                                recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
                            }
                            isScrolling = false;
                            ((ReportActivity) activity).viewPager.setNoScroll(false);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (recyclerView != null) {
                                recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
                            }
                            isScrolling = false;
                            ((ReportActivity) activity).viewPager.setNoScroll(false);
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });

            // 设置控件的事件监听
            statusView.setUpdateTextListener(new PeriodStatusView.OnDaySelectedListener() {
                @Override
                public void onDaySelected(PeriodStatusView.DayStatus dayStatus, float width) {
                    // Both texts are set to the 17sp maximum first, so measureText measures them
                    // at full size. When their combined width reaches 90% of the given width, they
                    // shrink in proportion, minus 1sp. For example, a width of 300 with a combined
                    // 400 gives 17 × 300 / 400 − 1 = 11.75sp, while a combined 250 (below 270)
                    // stays at 17sp.
                    float maxTextSize = 17;
                    dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
                    statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);

                    String date = AppSettings.DateUtils.formatFullDate(activity, dayStatus.dayStamp, activity.getResources().getConfiguration().locale);
                    float dateWidth = dateText.getPaint().measureText(date);
                    String status = "";
                    // Only the first matching label is used, in this order: predicted, period day,
                    // ovulation, fertile. A day that matches none gets an empty status.
                    if (dayStatus.isPredicted) {
                        status = activity.getString(R.string.main_next_period);
                    } else if (dayStatus.isPeriod) {
                        status = activity.getString(R.string.period_day, dayStatus.dayNumber);
                    } else if (dayStatus.isOvulationDay) {
                        status = activity.getString(R.string.ovulation_day);
                    } else if (dayStatus.isFertile) {
                        status = activity.getString(R.string.fertile_active);
                    }
                    dateText.setText(date);
                    statusText.setText(status);
                    float statusWidth = statusText.getPaint().measureText(status);
                    float textWidth = dateWidth + statusWidth;
                    float targetTextSize = (textWidth >= width * 0.9f) ? maxTextSize * width / textWidth - 1 : maxTextSize;
                    dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, targetTextSize);
                    statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, targetTextSize);

                    //更新怀孕率
                    if (hasRate) {
                        String rateString = "";
                        // Types 0, 1 and 2 map to low, medium and high chance. Type -1 and any
                        // other value leave the text empty.
                        switch (dayStatus.type) {
                            case -1:
                                rateString = "";
                                break;
                            case 0:
                                rateString = activity.getString(R.string.low).toUpperCase() + " - "
                                        + activity.getString(R.string.pregnancy_chance);
                                break;

                            case 1:
                                rateString = activity.getString(R.string.medium).toUpperCase() + " - "
                                        + activity.getString(R.string.pregnancy_chance);
                                break;

                            case 2:
                                rateString = activity.getString(R.string.high).toUpperCase() + " - "
                                        + activity.getString(R.string.pregnancy_chance);
                                break;
                            default:
                                break;
                        }

                        // The same fitting rule as above, applied to the rate alone. An empty
                        // string measures 0 and stays at 17sp for any positive width.
                        rateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
                        float rateWidth = rateText.getPaint().measureText(rateString);
                        targetTextSize = (rateWidth >= width * 0.9f) ? maxTextSize * width / rateWidth - 1 : maxTextSize;
                        rateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, targetTextSize);
                        rateText.setText(rateString);
                    }

                }
            });
            return view;
        } catch (Exception e) {
            // Failures on this card are reported with code 4. The other two cards use codes 1 and
            // 2.
            AnalyticsHelper.getInstance().reportError(activity, "ReportPeriodAdapter", 4, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the argument, truncated to int, into RecyclerView's private mTouchSlop field through
     * reflection, then turns accessibility back off. If the field cannot be found or written, the
     * exception is only printed and the slop stays as it was.
     */
    private void setTouchSlop(float scrollVelocityY) {
        if (recyclerView != null) {
            try {
                Field touchSlop = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlop.setAccessible(true);
                int mTouchSlop = (int) scrollVelocityY;
                touchSlop.set(recyclerView, mTouchSlop);
                touchSlop.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Owner callback for data changes. isForce is true after edits, additions, undos and pregnancy
     * changes, and false after the More button raises the count.
     */
    public interface OnChangeListener {

        void onChanged(boolean isForce);
    }

    /**
     * Holds the card's inner container, which each bind empties and refills.
     */
    public static class CardViewHolder
            extends RecyclerView.ViewHolder {

        private final LinearLayout parentLayout;

        public CardViewHolder(View itemView) {
            super(itemView);
            // If the base layout has no view with id parent, this is null, and onBindViewHolder
            // then leaves the row untouched.
            this.parentLayout = (LinearLayout) itemView
                    .findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }

    /**
     * Receives the date chosen from Add in history mode. It is declared as a field initializer, so
     * it exists before the constructor body runs.
     */
    private PeriodDatePickerDialog.DateSetListener datePickedListener = new PeriodDatePickerDialog.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear arrives zero-based, as DatePicker reports it, and is passed on
            // unchanged. The resulting millis become the dateStamp that addPeriodOnDate compares
            // against period starts.
            long date = AppSettings.DateUtils.getDateMillis(year, monthOfYear, dayOfMonth);
            addPeriodOnDate(date);
        }
    };
}
