/*
 * Builds and runs a reminder settings screen with three cycle alerts (period, fertility,
 * ovulation), a period-input reminder, and one row per stored contraceptive pill, ring, patch or
 * injection. refreshReminderList reads a saved bit mask of enabled reminders, cached JSON with
 * days-until counts, and the current user's pills. It sorts rows into four DayInfo lists on the
 * shared DayRecords, then notifies the ReminderAdapter. Toggle listeners either clear a bit, save
 * it and delete the notification channel, or open a setup screen. A toolbar action flips
 * DayRecords' dataLoaded flag to switch pill rows into delete mode. When a pill restore is
 * pending, onCreate holds back resume refreshes until uiHandler receives message 0.
 */
package com.jalravia.period.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.model.DayInfo;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.ReminderAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.analytics.NotificationGuide;
import com.jalravia.period.analytics.RestorePillHelper;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.model_compat.DayRecords;
import com.jalravia.period.notification.CycleSetDaysActivity;
import com.jalravia.period.notification.NotificationChannelHelper;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.notification.InjectionSetDaysActivity;
import com.jalravia.period.pill.notification.PatchSetDaysActivity;
import com.jalravia.period.pill.notification.PillSetDaysActivity;
import com.jalravia.period.pill.notification.VRingSetDaysActivity;
import com.jalravia.period.theme.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Uses actionBar, adLayout, adShown, locale and pageName without declaring them, so they come from
 * BaseSettingActivity.
 */
public class ReminderActivity extends BaseSettingActivity {
    private TextView titleView;
    private FloatingActionButton addButton;
    private RecyclerView recyclerView;
    private ReminderAdapter adapter;
    /**
     * The one DayRecords instance given to the adapter in initAdapter and mutated in place
     * afterwards. Its dayIndex holds the reminder bit mask (1 period, 2 fertility, 4 ovulation,
     * 0x40 period input), and its dataLoaded flag marks pill delete mode.
     */
    private DayRecords reminderFlags; //flags值存在这里
    /**
     * Filled once with 1, 2 and 3 in initAdapter and handed to the adapter; nothing in this class
     * changes it later.
     */
    private ArrayList<Integer> typeList;
    /**
     * False only while a pill restore runs, so onResume does not rebuild the list before the
     * restore callback has fired; uiHandler sets it back to true.
     */
    private boolean refreshOnResume = true;
    /**
     * Non-null only while the restore is pending; uiHandler dismisses it and clears the field.
     */
    private ProgressDialog progressDialog;

    public final int typeHeader = 0;
    public final int typeItem = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_reminder);

        // Must be set before setupContent runs, because that is the only place the flag is read.
        if (AutoCheckStore.getInstance().getShowHuaweiDialog(this) && !AutoCheckStore.getInstance().isPermissionFullyGranted(this)) {
            showEnableBanner = true;
        }

        // The flat action bar is set from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }

        // Order matters: initViews looks up recyclerView, titleView and addButton, which
        // initAdapter and setupContent then use.
        initViews();
        initAdapter();
        setupContent();

        // The restore callback only posts message 0, so the dialog dismissal and list rebuild
        // happen in uiHandler on the thread that created it, the main thread.
        if (RestorePillHelper.getInstance().needsRestore(this)) {
            refreshOnResume = false;
            progressDialog = ProgressDialog.show(this, null, getString(R.string.loding));
            RestorePillHelper.getInstance().restoreAsync(this, new RestorePillHelper.RestoreCallback() {
                @Override
                public void onRestored() {
                    uiHandler.sendEmptyMessage(0);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes saved by the setup screens started from here
        // once the user returns.
        if (refreshOnResume) {
            refreshReminderList();
        }

        // One-shot flag set by flagPendingRefresh when a first pill is added without notification
        // permission. It is cleared before use so the guide is offered at most once per setting of
        // the flag.
        if (AppState.getInstance().checkReminderOnResume) {
            AppState.getInstance().checkReminderOnResume = false;
            if (AutoCheckStore.getInstance().getShowHuaweiDialog(this) && !AutoCheckStore.getInstance().isPermissionGranted(this) && NotificationGuide.getInstance().shouldShowReminder(this)) {
                NotificationGuide.getInstance().showFor(this, new NotificationGuide.ResultCallback() {
                    @Override
                    public void onResult(boolean b) {
                        // A positive guide result removes the enable banner; adLayout is null if
                        // showBannerAd has never run.
                        if (b && adLayout != null) {
                            adLayout.removeAllViews();
                        }
                    }
                }, true);
                // Passes true as the show argument that the banner forwards to
                // NotificationGuide.showFor when tapped.
                showBannerAd(true);
            }
        }

        // Another one-shot AppState flag; the banner's show argument is true only while permission
        // is still missing.
        if (AppState.getInstance().refreshBannerOnResume) {
            AppState.getInstance().refreshBannerOnResume = false;
            showBannerAd(!AutoCheckStore.getInstance().isPermissionGranted(this));
        }
    }

    /**
     * Tints the title bar and add button with the theme colour and sets a vertical list. The item
     * animator is removed, so notifyDataSetChanged redraws rows without change animations.
     */
    public void initViews() {
        titleView = findViewById(R.id.title);
        titleView.setBackgroundResource(ThemeColors.getThemeColorResId());
        addButton = findViewById(R.id.btn_add);
        addButton.setBackgroundTintList(ThemeColors.getColorStateList(this));
        recyclerView = findViewById(R.id.recycle_view_layout);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Must run after initViews, since it attaches the adapter to recyclerView; reminderFlags
     * starts empty until refreshReminderList fills it.
     */
    public void initAdapter() {
        reminderFlags = new DayRecords();
        typeList = new ArrayList<>();
        typeList.add(1);
        typeList.add(2);
        typeList.add(3);
        adapter = new ReminderAdapter(this, typeList, reminderFlags); //绑定adapter
        recyclerView.setAdapter(adapter); //设置适配器
    }

    /**
     * Set only in onCreate and read only in setupContent.
     */
    private boolean showEnableBanner;

    /**
     * The add button opens the popup menu anchored on the title bar. The banner is shown here only
     * if onCreate raised showEnableBanner and the guide still wants to remind.
     */
    public void setupContent() {
        setToolbarTitle("");

        titleView.setBackgroundResource(ThemeColors.getThemeColorResId());
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderMenu(titleView);
            }
        });

        if (showEnableBanner && NotificationGuide.getInstance().shouldShowReminder(this)) {
            showBannerAd(false);
            adShown = true;
        }
    }

    /**
     * Re-finds ad_layout and clears it on every call, so repeated calls replace the banner instead
     * of stacking copies. The show argument is passed through to NotificationGuide.showFor when
     * the banner is tapped.
     */
    private void showBannerAd(final boolean show) {
        adLayout = findViewById(R.id.ad_layout);
        if (adLayout != null) {
            adLayout.setVisibility(View.VISIBLE);
            adLayout.removeAllViews();
            ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adLayout.setLayoutParams(layoutParams);
            }

            View bannerView = LayoutInflater.from(this).inflate(R.layout.npc_banner_enable_reminder, null);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationGuide.getInstance().showFor(ReminderActivity.this, new NotificationGuide.ResultCallback() {
                        @Override
                        public void onResult(boolean b) {
                            if (b && adLayout != null) {
                                adLayout.removeAllViews();
                            }
                        }
                    }, show);
                }
            });
            adLayout.addView(bannerView);
        }
    }

    /**
     * Adds a single always-visible item. Id 1 with the discard icon appears in normal mode, and id
     * 2 with the undo icon appears in delete mode; both use the delete title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuItem item;
            if (!reminderFlags.isDataLoaded()) {
                item = menu.add(0, 1, 0, getString(R.string.delete));
                item.setIcon(R.drawable.npc_ic_action_discard);
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                item = menu.add(0, 2, 0, getString(R.string.delete));
                item.setIcon(R.drawable.npc_ic_action_undo);
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Items 1 and 2 set or clear delete mode, invalidate the menu so the icon swaps, and rebuild
     * the list. Pill rows then switch between toggle rows and rows with a delete button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitActivity();
                return true;
            case 1:
                reminderFlags.setDataLoaded(true); //设置Data结果集
                supportInvalidateOptionsMenu(); //开始重绘
                refreshReminderList();
                return true;
            case 2:
                reminderFlags.setDataLoaded(false);
                supportInvalidateOptionsMenu();
                refreshReminderList();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates fresh DayInfo rows and listeners on every call, so no row state survives between
     * refreshes except what is saved in AppSettings or the pill store.
     */
    public void refreshReminderList() {
        int flags = AppSettings.getReminderFlags(this); //返回flags值
        reminderFlags.setDayIndex(flags); //设置flags值

        ArrayList<Pill> pills = new ArrayList<>();
        ArrayList<DayInfo> periodRecords = new ArrayList<>();
        ArrayList<DayInfo> noteRecords = new ArrayList<>();
        ArrayList<DayInfo> symptomRecords = new ArrayList<>();
        ArrayList<DayInfo> moodRecords = new ArrayList<>();

        // Loads only the current user's pills.
        pills.addAll(AppSettings.pillDao.loadPills(this, AppSettings.getCurrentUid(this)));
        for (int i = 0; i < pills.size(); i++) {
            Pill pill = pills.get(i);
        }
        // Ascending by pill type, so the order is 3 pill, 5 ring, 7 patch, 9 injection.
        // Collections.sort is stable, so pills of the same type keep the order the DAO returned.
        Collections.sort(pills, new PillComparator()); //根据类型进行排序

        // All three stay -1 if the cached JSON is absent, unparsable or lacks the key. Any
        // negative count makes the row show its close tip instead of a countdown.
        int ovulationDays = -1;
        int periodDays = -1;
        int fertileDays = -1;
        try {
            JSONObject json = new JSONObject(NotificationHelper.getInstance().getCachedJson(this));
            periodDays = json.optInt("next_period_days", -1);
            ovulationDays = json.optInt("next_ovulation_days", -1);
            fertileDays = json.optInt("next_fertile_days", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //经期设置
        DayInfo guideTip = new DayInfo();
        guideTip.setCount(1);
        guideTip.setPosition(R.string.period_alert);
        guideTip.setTitle(getString(R.string.period_alert, "", ""));
        guideTip.setDayIndex(R.drawable.npc_icon_reminder_period);
        guideTip.setEnabled(true);
        // With notifications off, the tip dialog opens and setSelected(!b) puts the switch back.
        // Switching off clears bit 1, saves the mask and deletes channel "1". Switching on sets no
        // bit here; the row moves lists only when a later refresh reads the saved mask.
        guideTip.setListener(new DayInfo.StateListener() {
            @Override
            public void onStateChanged(boolean b, DayInfo current) {
                if (!AppSettings.isNotificationEnabled(ReminderActivity.this)) { //如果没打开消息框,就给出提醒
                    showEnableTipDialog(0);
                    current.setSelected(!b);
                    return;
                }
                if (!b) { //不选中
                    reminderFlags.setDayIndex(reminderFlags.getDayIndex() & ~1);
                    AppSettings.saveReminderFlags(ReminderActivity.this, reminderFlags.getDayIndex());
                    current.setSubtitle(getString(R.string.period_close_tip));
                    adapter.notifyDataSetChanged();
                    NotificationChannelHelper.getInstance().deleteChannel(ReminderActivity.this, String.valueOf(1));
                } else {
                    openCycleSetDays(1); //选中开启设置面板
                }
            }
        });

        // Enabled cycle rows go into symptomRecords and disabled ones into periodRecords. Example:
        // with mask 5, the period and ovulation rows land in symptomRecords and fertility in
        // periodRecords.
        if ((reminderFlags.getDayIndex() & 1) == 1) { //如果设置了提醒
            guideTip.setSelected(true);
            // A count of 0 shows "today"; for example, periodDays = 3 reads as next period plus
            // "3" and the days-left word, and -1 falls to the close tip.
            if (periodDays == 0) {
                guideTip.setSubtitle(getString(R.string.main_next_period) + " - " + getString(R.string.today));
            } else if (periodDays > 0) {
                String text = "";
                String lang = locale.getLanguage().toLowerCase();
                // In these languages the days-left string takes the count as a format argument.
                // Elsewhere the number is placed before the string, for example "3 " plus the
                // lower-cased text.
                if (lang.equals("ru") || lang.equals("es") || lang.equals("pt") || lang.equals("ja")
                        || lang.equals("th") || lang.equals("hr")) {
                    // CycleFormatter picks one of the three days-left strings for the given count.
                    text = getString(CycleFormatter.getDaysLeftRes(this, periodDays, R.string.main_days_left_1, R.string.main_days_left, R.string.main_days_left_2), String.valueOf(periodDays)).toLowerCase();
                } else {
                    text = periodDays + " " + getString(CycleFormatter.getDaysLeftRes(this, periodDays, R.string.main_days_left_1, R.string.main_days_left, R.string.main_days_left_2)).toLowerCase();
                }
                guideTip.setSubtitle(getString(R.string.main_next_period) + " - " + text);
            } else {
                guideTip.setSubtitle(getString(R.string.period_close_tip));
            }
            symptomRecords.add(guideTip);
        } else {
            guideTip.setSubtitle(getString(R.string.period_close_tip));
            periodRecords.add(guideTip);
        }
        //受孕期设置
        DayInfo conceive = new DayInfo();
        conceive.setCount(1);
        conceive.setPosition(R.string.fertility_alert);
        conceive.setTitle(getString(R.string.fertility_alert, "", ""));
        conceive.setDayIndex(R.drawable.npc_icon_reminder_fertility);
        conceive.setEnabled(true);
        // Same flow as the period row, with one more gate. Without an ovulation setting, tip 1 is
        // shown and the switch is reverted. Switching off clears bit 2 and channel "2".
        conceive.setListener(new DayInfo.StateListener() {
            @Override
            public void onStateChanged(boolean b, DayInfo current) {
                if (!AppSettings.isNotificationEnabled(ReminderActivity.this)) {
                    showEnableTipDialog(0);
                    current.setSelected(!b);
                    return;
                }
                if (!AppSettings.isOvulationSettingSet(ReminderActivity.this)) {
                    showEnableTipDialog(1);
                    current.setSelected(!b);
                    return;
                }
                if (!b) {
                    reminderFlags.setDayIndex(reminderFlags.getDayIndex() & ~2);
                    AppSettings.saveReminderFlags(ReminderActivity.this, reminderFlags.getDayIndex());
                    current.setSubtitle(getString(R.string.fertile_close_tip));
                    adapter.notifyDataSetChanged();
                    NotificationChannelHelper.getInstance().deleteChannel(ReminderActivity.this, String.valueOf(2));
                } else {
                    openCycleSetDays(2);
                }
            }
        });
        // A fertile count of 0 shows "today", a positive count uses the same language split as the
        // period row, and a negative count shows the close tip.
        if ((reminderFlags.getDayIndex() & 2) == 2) {
            conceive.setSelected(true);
            if (fertileDays == 0) {
                conceive.setSubtitle(getString(R.string.main_next_fertile) + " - " + getString(R.string.today));
            } else if (fertileDays > 0) {
                String text = "";
                String lang = locale.getLanguage().toLowerCase();
                if (lang.equals("ru") || lang.equals("es") || lang.equals("pt") || lang.equals("ja")
                        || lang.equals("th") || lang.equals("hr")) {
                    text = getString(CycleFormatter.getDaysLeftRes(this, fertileDays, R.string.main_days_left_1, R.string.main_days_left, R.string.main_days_left_2), String.valueOf(fertileDays)).toLowerCase();
                } else {
                    text = fertileDays + " " + getString(CycleFormatter.getDaysLeftRes(this, fertileDays, R.string.main_days_left_1, R.string.main_days_left, R.string.main_days_left_2)).toLowerCase();
                }
                conceive.setSubtitle(getString(R.string.main_next_fertile) + " - " + text);
            } else {
                conceive.setSubtitle(getString(R.string.fertile_close_tip));
            }
            symptomRecords.add(conceive);
        } else {
            conceive.setSubtitle(getString(R.string.fertile_close_tip));
            periodRecords.add(conceive);
        }
        //排卵设置
        DayInfo ovulation = new DayInfo();
        ovulation.setCount(1);
        ovulation.setPosition(R.string.ovulation_alert);
        ovulation.setTitle(getString(R.string.ovulation_alert, "", ""));
        ovulation.setDayIndex(R.drawable.npc_icon_reminder_ovulation);
        ovulation.setEnabled(true);
        // Identical to the fertility listener but for bit 4 and channel "4".
        ovulation.setListener(new DayInfo.StateListener() {
            @Override
            public void onStateChanged(boolean b, DayInfo current) {
                if (!AppSettings.isNotificationEnabled(ReminderActivity.this)) {
                    showEnableTipDialog(0);
                    current.setSelected(!b);
                    return;
                }
                if (!AppSettings.isOvulationSettingSet(ReminderActivity.this)) {
                    showEnableTipDialog(1);
                    current.setSelected(!b);
                    return;
                }
                if (!b) {
                    reminderFlags.setDayIndex(reminderFlags.getDayIndex() & ~4);
                    AppSettings.saveReminderFlags(ReminderActivity.this, reminderFlags.getDayIndex());
                    current.setSubtitle(getString(R.string.ovulation_close_tip));
                    adapter.notifyDataSetChanged();
                    NotificationChannelHelper.getInstance().deleteChannel(ReminderActivity.this, String.valueOf(4));
                } else {
                    openCycleSetDays(4);
                }
            }
        });
        // The ovulation countdown follows the same rules, driven by next_ovulation_days.
        if ((reminderFlags.getDayIndex() & 4) == 4) {
            ovulation.setSelected(true);
            if (ovulationDays == 0) {
                ovulation.setSubtitle(getString(R.string.next_ovulation) + " - " + getString(R.string.today));
            } else if (ovulationDays > 0) {
                String text = "";
                String lang = locale.getLanguage().toLowerCase();
                if (lang.equals("ru") || lang.equals("es") || lang.equals("pt") || lang.equals("ja")
                        || lang.equals("th") || lang.equals("hr")) {
                    text = getString(CycleFormatter.getDaysLeftRes(this, ovulationDays, R.string.main_days_left_1, R.string.main_days_left, R.string.main_days_left_2), String.valueOf(ovulationDays)).toLowerCase();
                } else {
                    text = ovulationDays + " " + getString(CycleFormatter.getDaysLeftRes(this, ovulationDays, R.string.main_days_left_1, R.string.main_days_left, R.string.main_days_left_2)).toLowerCase();
                }
                ovulation.setSubtitle(getString(R.string.next_ovulation) + " - " + text);
            } else {
                ovulation.setSubtitle(getString(R.string.ovulation_close_tip));
            }
            symptomRecords.add(ovulation);
        } else {
            ovulation.setSubtitle(getString(R.string.ovulation_close_tip));
            periodRecords.add(ovulation);
        }
        //经期输入设置
        DayInfo periodInputTip = new DayInfo();
        periodInputTip.setCount(1);
        periodInputTip.setPosition(R.string.period_input_reminder_title);
        periodInputTip.setTitle(getString(R.string.period_input_reminder_title, "", ""));
        // This row's subtitle is fixed, so switching it off below leaves the subtitle unchanged.
        periodInputTip.setSubtitle(getString(R.string.period_input_tip));
        periodInputTip.setDayIndex(R.drawable.npc_icon_reminder_period_input);
        periodInputTip.setEnabled(true);
        // Only the notification check applies here. Switching off clears bit 0x40 and deletes
        // channel "64", the decimal form of the same bit, matching the id openCycleSetDays(64)
        // creates.
        periodInputTip.setListener(new DayInfo.StateListener() {
            @Override
            public void onStateChanged(boolean b, DayInfo current) {
                if (!AppSettings.isNotificationEnabled(ReminderActivity.this)) { //如果没打开消息框,就给出提醒
                    showEnableTipDialog(0);
                    current.setSelected(!b);
                    return;
                }
                if (!b) { //不选中
                    reminderFlags.setDayIndex(reminderFlags.getDayIndex() & ~0x40);
                    AppSettings.saveReminderFlags(ReminderActivity.this, reminderFlags.getDayIndex());
                    adapter.notifyDataSetChanged();
                    NotificationChannelHelper.getInstance().deleteChannel(ReminderActivity.this, String.valueOf(64));
                } else {
                    openCycleSetDays(64); //选中开启设置面板
                }
            }
        });

        // 0x40 equals 64, so this test is true exactly when the bit is set.
        if ((reminderFlags.getDayIndex() & 0x40) == 64) { //如果设置了提醒
            periodInputTip.setSelected(true);
            symptomRecords.add(periodInputTip);
        } else {
            periodRecords.add(periodInputTip);
        }
        //避孕药设置
        if (AppSettings.isPillFeatureEnabled(this)) {
            for (int i = 0; i < pills.size(); i++) {
                final Pill pill = pills.get(i);
                // Pills with a negative id get no row.
                if (pill.getId() < 0) continue;
                DayInfo dayInfo = new DayInfo();
                // Types other than 3, 5, 7 and 9 get no icon.
                switch (pill.getPillType()) {
                    case 3:
                        dayInfo.setDayIndex(R.drawable.npc_icon_reminder_pill);
                        break;
                    case 5:
                        dayInfo.setDayIndex(R.drawable.npc_icon_reminder_vring);
                        break;
                    case 7:
                        dayInfo.setDayIndex(R.drawable.npc_icon_reminder_patch);
                        break;
                    case 9:
                        dayInfo.setDayIndex(R.drawable.npc_icon_reminder_injection);
                        break;
                }
                String time = CycleCalculator.formatTime(this, pill.getHour(), pill.getMinute());
                // Normal mode makes a toggle row whose state comes from notificationSwitch == 1.
                // Delete mode makes a row with a discard button instead.
                if (!reminderFlags.isDataLoaded()) {
                    dayInfo.setCount(1);
                    dayInfo.setEnabled(true);
                    dayInfo.setSelected(pill.getNotificationSwitch() == 1); //根据是否提醒,选中
                    dayInfo.setListener(new DayInfo.StateListener() {
                        @Override
                        public void onStateChanged(boolean b, DayInfo current) {
                            if (b) {
                                pill.setNotificationSwitch(1);
                            } else {
                                pill.setNotificationSwitch(0);
                            }
                            current.setSubtitle(pill.describeFor(ReminderActivity.this, System.currentTimeMillis()));
                            AppSettings.pillDao.updatePill(ReminderActivity.this, pill);
                            adapter.notifyDataSetChanged();
                            // Pill channel ids are the pill id plus 20000000, added as a long, so
                            // large ids do not overflow int. Pill id 7 maps to channel "20000007".
                            NotificationChannelHelper.getInstance().deleteChannel(ReminderActivity.this, String.valueOf(pill.getId() + 20000000L));
                        }
                    });
                } else {
                    dayInfo.setEnabled(true);
                    dayInfo.setCount(4);
                    dayInfo.setWeekIndex(R.drawable.npc_ic_action_discard_dark);
                    dayInfo.setHeader(new DayInfo.ClickListener() {
                        @Override
                        public void onClick() {
                            confirmDeletePill(pill);
                        }
                    });
                }
                // The index into the sorted pills list, which matches the list passed to setPills
                // below.
                dayInfo.setPosition(i);
                dayInfo.setTitle(time + " " + pill.getName());
                dayInfo.setSubtitle(pill.describeFor(this, System.currentTimeMillis()));
                // Pills with notifications on go into moodRecords; all others go into noteRecords.
                if (pill.getNotificationSwitch() == 1) {
                    moodRecords.add(dayInfo);
                } else {
                    noteRecords.add(dayInfo);
                }
            }
            // The add-pill row is always appended last to noteRecords, after the disabled pills.
            DayInfo dayInfo = new DayInfo();
            dayInfo.setCount(4);
            dayInfo.setWeekIndex(R.drawable.npc_ic_action_new_dark);
            dayInfo.setPosition(R.string.add_pill_title);
            dayInfo.setTitle(getString(R.string.add_pill_title));
            dayInfo.setHeader(new DayInfo.ClickListener() {
                @Override
                public void onClick() {
                    showAddPillDialog();
                }
            });
            noteRecords.add(dayInfo);
        }
        // The lists are attached only after all rows are built, then one notify redraws the whole
        // screen.
        reminderFlags.setMoodRecords(moodRecords);
        reminderFlags.setSymptomRecords(symptomRecords);
        reminderFlags.setNoteRecords(noteRecords);
        reminderFlags.setPeriodRecords(periodRecords);
        reminderFlags.setPills(pills); //药品
        adapter.notifyDataSetChanged();
    }

    /**
     * Deleting sets notificationSwitch to 2 and updates the pill rather than removing it from the
     * store, then rebuilds the list.
     */
    private void confirmDeletePill(final Pill pill) {
        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
        builder.setMessage(getString(R.string.delete_Meds, pill.getName()));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pill.setNotificationSwitch(2);
                AnalyticsHelper.getInstance().sendEventByMode(ReminderActivity.this, pageName, "删除提醒", "", null);
                AppSettings.pillDao.updatePill(ReminderActivity.this, pill);
                refreshReminderList();
            }
        });
        builder.show();
    }

    /**
     * The layout replaces the dialog's content after show(), so the findViewById lookups must come
     * after it. Each option stores a new pill through createPill before opening its setup screen
     * with isNew true.
     */
    public void showAddPillDialog() {
        final AlertDialog dialog = new AppAlertDialog.AppAlertDialogBuilder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.npc_select_pill_dialog);
        dialog.findViewById(R.id.pill_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Type 3 is the pill, 7 the patch, 9 the injection and 5 the ring, matching the
                // icon and activity switches elsewhere.
                openSetDaysActivity(createPill(3), 0, true);
                AnalyticsHelper.getInstance().sendEventByMode(ReminderActivity.this, pageName, "选择添加避孕药", "", null);
            }
        });
        dialog.findViewById(R.id.patch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openSetDaysActivity(createPill(7), 0, true);
                AnalyticsHelper.getInstance().sendEventByMode(ReminderActivity.this, pageName, "选择添加避孕贴", "", null);
            }
        });
        dialog.findViewById(R.id.injection_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openSetDaysActivity(createPill(9), 0, true);
                AnalyticsHelper.getInstance().sendEventByMode(ReminderActivity.this, pageName, "选择添加避孕针", "", null);
            }
        });
        dialog.findViewById(R.id.vring_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openSetDaysActivity(createPill(5), 0, true);
                AnalyticsHelper.getInstance().sendEventByMode(ReminderActivity.this, pageName, "选择添加避孕环", "", null);
            }
        });
    }

    /**
     * Offers the four cycle reminders. The titles pass "<b>" and "</b>" as format arguments so
     * Html.fromHtml bolds part of each, while list rows pass empty strings for plain text.
     */
    private void showPeriodDialog() { //经期弹出框
        final AlertDialog dialog = new AppAlertDialog.AppAlertDialogBuilder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.npc_select_period_dialog);
        final TextView display = dialog.findViewById(R.id.period_title);
        display.setText(Html.fromHtml(getString(R.string.period_alert, "<b>", "</b>")));
        dialog.findViewById(R.id.period_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCycleSetDays(1);
            }
        });
        final TextView display1 = dialog.findViewById(R.id.fertility_title);
        display1.setText(Html.fromHtml(getString(R.string.fertility_alert, "<b>", "</b>")));
        dialog.findViewById(R.id.fertility_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCycleSetDays(2);
            }
        });
        final TextView display2 = dialog.findViewById(R.id.ovulation_title);
        display2.setText(Html.fromHtml(getString(R.string.ovulation_alert, "<b>", "</b>")));
        dialog.findViewById(R.id.ovulation_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCycleSetDays(4);
            }
        });
        final TextView display3 = dialog.findViewById(R.id.period_input_title);
        display3.setText(Html.fromHtml(getString(R.string.period_input_reminder_title, "<b>", "</b>")));
        dialog.findViewById(R.id.period_input_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCycleSetDays(64);
            }
        });
    }

    /**
     * Creates and stores a pill for the current user dated now with classify 1. The name is the
     * type's label plus the per-type count when non-zero: a count of 2 gives the label followed by
     * " 2", and 0 gives the bare label. Unknown types get no name.
     */
    private Pill createPill(int type) {
        Pill pill;
        pill = new Pill();
        pill.setUid(AppSettings.getCurrentUid(this));
        pill.setDate(System.currentTimeMillis());
        pill.setClassify(1);
        pill.setPillType(type);
        switch (type) {
            case 3:
                pill.setName(getString(R.string.contracptive_pill) + (AppSettings.getPillCount(this) == 0 ? "" : " " + AppSettings.getPillCount(this)));
                break;
            case 7:
                pill.setName(getString(R.string.contracptive_patch) + (AppSettings.getPatchCount(this) == 0 ? "" : " " + AppSettings.getPatchCount(this)));
                break;
            case 9:
                pill.setName(getString(R.string.contracptive_injection) + (AppSettings.getInjectionCount(this) == 0 ? "" : " " + AppSettings.getInjectionCount(this)));
                break;
            case 5:
                pill.setName(getString(R.string.contracptive_vring) + (AppSettings.getVRingCount(this) == 0 ? "" : " " + AppSettings.getVRingCount(this)));
                break;
        }
        // The id returned by addPill is kept on the object, so later screens can find the pill by
        // id.
        pill.setId(AppSettings.pillDao.addPill(this, pill));
        return pill;
    }

    /**
     * Raises the one-shot resume check only when permission is missing, no pill has been deleted
     * before, and countPills returns at most 1. createPill has already stored the new pill, so
     * that count includes it.
     */
    private void flagPendingRefresh() {
        if (!AutoCheckStore.getInstance().isPermissionGranted(this) && !AutoCheckStore.getInstance().hadDeletedPill(this)) {
            if (AppSettings.pillDao.countPills(this, -1) <= 1) {
                AppState.getInstance().checkReminderOnResume = true;
            }
        }
    }

    /**
     * Passes pill_id, pill_model and isNew to the setup activity for the pill type; for any other
     * type nothing is started. The shown callers always pass flags 0.
     */
    public void openSetDaysActivity(Pill pill, int flags, boolean isNew) {
        if (isNew) {
            flagPendingRefresh();
        }
        Intent intent = new Intent();
        intent.putExtra("pill_id", pill.getId());
        intent.putExtra("pill_model", flags);
        switch (pill.getPillType()) { //通过type开启避孕详情
            case 3:
                intent.setClass(this, PillSetDaysActivity.class);
                intent.putExtra("isNew", isNew);
                startActivity(intent);
                break;
            case 7:
                intent.setClass(this, PatchSetDaysActivity.class);
                intent.putExtra("isNew", isNew);
                startActivity(intent);
                break;
            case 9:
                intent.setClass(this, InjectionSetDaysActivity.class);
                intent.putExtra("isNew", isNew);
                startActivity(intent);
                break;
            case 5:
                intent.setClass(this, VRingSetDaysActivity.class);
                intent.putExtra("isNew", isNew);
                startActivity(intent);
                break;
        }
    }

    /**
     * Maps a reminder bit to its title string and creates the notification channel whose id is
     * that bit as text. Example: field 4 creates channel "4" named by ovulation_alert. Fields
     * other than 1, 2, 4 and 64 do nothing.
     */
    public void openCycleSetDays(int field) { //通过类型打开详情
        int channelId = -1;
        switch (field){
            case 1:
                channelId=R.string.period_alert;
                break;
            case 2:
                channelId=R.string.fertility_alert;
                break;
            case 4:
                channelId=R.string.ovulation_alert;
                break;
            case 64:
                channelId=R.string.period_input_reminder_title;
                break;
        }
        if(channelId != -1){
            NotificationChannelHelper.getInstance().createPeriodChannel(this, getString(channelId, "", ""), String.valueOf(field));
            Intent intent = new Intent(this, CycleSetDaysActivity.class);
            intent.putExtra("model", field);
            startActivity(intent);
        }
    }

    //显示暂未开启的对话框
    public void showEnableTipDialog(int field) {
        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.tip));
        switch (field) {
            case 0:
                builder.setMessage(Html.fromHtml(getString(R.string.enable_tip, "<font color=\"red\">" + getString(R.string.future_period) + "</font>")));
                break;
            case 1:
                builder.setMessage(Html.fromHtml(getString(R.string.enable_tip, "<font color=\"red\">" + getString(R.string.set_has_ovulation) + "</font>")));
                break;
        }
        builder.setPositiveButton(getString(R.string.turn_on), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ReminderActivity.this, ShowHideOptionActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Both the toolbar home button and the back key end here.
     */
    private void exitActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created during construction on the main thread, so messages sent from the restore callback
     * are handled there. Message 0 is the only case.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    refreshOnResume = true;
                    refreshReminderList();
                    break;
            }
        }
    };

    @Override
    public void setPageName() {
        // Used as the screen name in the analytics events sent from this class.
        pageName = "提醒页面";
    }

    /**
     * Hides the add button while the popup is open; the dismiss listener shows it again.
     */
    private void showReminderMenu(View view) {
        try {
            addButton.setVisibility(View.GONE);
            View contentView = LayoutInflater.from(this).inflate(R.layout.npc_dialog_menu_reminder, null);
            // Focusable with a transparent background so the popup takes key input and can be
            // dismissed by touching outside.
            final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setAnimationStyle(R.style.popup_animation);

            //添加提醒药品
            View contract = contentView.findViewById(R.id.contracptive_pill_layout);
            contract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    showAddPillDialog();
                }
            });
            // The add-medication entry is hidden while the pill feature is off, and the pill entry
            // is always hidden.
            if (!AppSettings.isPillFeatureEnabled(this)) {
                contract.setVisibility(View.GONE);
            }
            View pill = contentView.findViewById(R.id.pill_layout);
            pill.setVisibility(View.GONE);
            //添加提醒经期
            View period = contentView.findViewById(R.id.period_layout);
            period.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    showPeriodDialog();
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    addButton.setVisibility(View.VISIBLE);
                }
            });
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Places the popup's left edge at the anchor's right edge, level with its top. An
            // anchor at x 0 and 1080 wide puts the popup at x 1080.
            popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(), location[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pill排序
     */
    class PillComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            Pill user1 = (Pill) arg0;
            Pill user2 = (Pill) arg1;
            return compareByType(user1, user2);
        }

        public int compareByType(Pill change1, Pill change2) {
            Integer old1 = Integer.valueOf(change1.getPillType());
            Integer old2 = Integer.valueOf(change2.getPillType());
            return old1.compareTo(old2);
        }
    }
}
