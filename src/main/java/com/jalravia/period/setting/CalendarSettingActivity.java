/*
 * Shows the calendar preferences as one list and writes each choice straight to AppSettings. The
 * list holds no state of its own: reloadItems rebuilds every row from AppSettings on each resume
 * and after each change. Clicks are routed by the string resource id kept in each row, not by list
 * position, because the condom row appears only while the intercourse row is on. Two single-choice
 * dialogs convert between list indexes and stored codes, through getDateFormatIndex and
 * getFirstDayIndex one way and the inverse mappings in their click handlers the other way.
 */
package com.jalravia.period.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model.DayInfo;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.SettingListAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.notification.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CalendarSettingActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {

    private ListView settingList;
    /**
     * Rows shown by the list, handed to the adapter in setupContent; reloadItems clears and
     * refills this list and then calls notifyDataSetChanged.
     */
    private ArrayList<DayInfo> items;
    private SettingListAdapter adapter;
    /**
     * Labels for the date format dialog, built once in setupContent: index 0 is the system default
     * label and indexes 1 to 9 are sample dates.
     */
    private String[] dateFormatOptions;
    /**
     * Labels for the first day of week dialog, read from a resource array; getFirstDayIndex only
     * ever picks index 0, 1 or 2 from it.
     */
    private String[] firstDayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_setting_calendar);
        // initViews must come first because setupContent attaches the adapter to settingList.
        // setupContent must run before onResume, since reloadItems uses the items list and the
        // adapter it creates.
        initViews();
        setupContent();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are first filled here rather than in onCreate. They are read again from
        // AppSettings every time the page comes back to the front.
        reloadItems();
    }

    @Override
    public void setPageName() {
        pageName = "日历设置界面";
    }


    public void initViews() {
        settingList = findViewById(R.id.setting_list);
    }

    public void bindListeners() {
        setToolbarTitle(getString(R.string.main_calendar));

        settingList.setOnItemClickListener(this);
    }

    public void setupContent() {
        dateFormatOptions = buildDateFormats(this, locale);
        firstDayOptions = getResources().getStringArray(R.array.first_day_of_week_array);
        items = new ArrayList<>();
        adapter = new SettingListAdapter(this, items);
        settingList.setAdapter(adapter);
    }


    /**
     * Rebuilds every row from AppSettings. Toggle rows get count 1 and a selected flag, while the
     * two chooser rows get count 0 and a subtitle showing the current choice. Each row stores its
     * title's string resource id through setPosition, and onItemClick uses that id as the row key.
     */
    private void reloadItems() {
        items.clear();


        DayInfo intercourseItem = new DayInfo();
        intercourseItem.setCount(1);
        intercourseItem.setPosition(R.string.show_intercourse);
        intercourseItem.setTitle(getString(R.string.show_intercourse));
        intercourseItem.setSelected(AppSettings.isShowIntercourse(this));
        items.add(intercourseItem);

        // The condom row exists only while intercourse is shown, so the list position of every
        // later row shifts by one with this setting.
        if (AppSettings.isShowIntercourse(this)) {
            DayInfo condomItem = new DayInfo();
            condomItem.setCount(1);
            condomItem.setPosition(R.string.set_condom_option);
            condomItem.setTitle(getString(R.string.set_condom_option));
            condomItem.setSelected(AppSettings.isCondomOption(this));
            items.add(condomItem);
        }

        DayInfo pregnancyItem = new DayInfo();
        pregnancyItem.setCount(1);
        pregnancyItem.setPosition(R.string.pregnancy_chance);
        pregnancyItem.setTitle(getString(R.string.pregnancy_chance));
        pregnancyItem.setSelected(AppSettings.isPregnancyChance(this));
        items.add(pregnancyItem);

        DayInfo ovulationItem = new DayInfo();
        ovulationItem.setCount(1);
        ovulationItem.setPosition(R.string.set_has_ovulation);
        ovulationItem.setTitle(getString(R.string.set_has_ovulation));
        ovulationItem.setSelected(AppSettings.isHasOvulation(this));
        items.add(ovulationItem);

        DayInfo futurePeriodItem = new DayInfo();
        futurePeriodItem.setCount(1);
        futurePeriodItem.setPosition(R.string.future_period);
        futurePeriodItem.setTitle(getString(R.string.future_period));
        futurePeriodItem.setSelected(AppSettings.isFuturePeriod(this));
        items.add(futurePeriodItem);


        DayInfo contraceptiveItem = new DayInfo();
        contraceptiveItem.setCount(1);
        contraceptiveItem.setPosition(R.string.contraceptive_medicine);
        contraceptiveItem.setTitle(getString(R.string.contraceptive_medicine));
        contraceptiveItem.setSelected(AppSettings.isContraceptiveMedicine(this));
        items.add(contraceptiveItem);


        DayInfo dateFormatItem = new DayInfo();
        dateFormatItem.setCount(0);
        dateFormatItem.setPosition(R.string.date_format);
        dateFormatItem.setTitle(getString(R.string.date_format));
        // getDateFormatIndex turns the stored code into a position in dateFormatOptions. For
        // example, stored 0 gives index 1, the dd/MM/yyyy sample.
        dateFormatItem.setSubtitle(dateFormatOptions[getDateFormatIndex()]);
        items.add(dateFormatItem);

        DayInfo firstDayItem = new DayInfo();
        firstDayItem.setCount(0);
        firstDayItem.setPosition(R.string.first_day_of_week);
        firstDayItem.setTitle(getString(R.string.first_day_of_week));
        firstDayItem.setSubtitle(firstDayOptions[getFirstDayIndex()]);
        items.add(firstDayItem);


        // Without this call the list keeps drawing the old rows even though items has been
        // refilled.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The resource id saved in the row decides the action, so clicks still match even when the
        // condom row is missing.
        DayInfo info = items.get(position);
        int itemId = info.getPosition();
        if (itemId == R.string.show_intercourse) {
            AppSettings.setShowIntercourse(this, !AppSettings.isShowIntercourse(this));
            reloadItems();
        } else if (itemId == R.string.set_condom_option) {
            // The condom option is stored as a number: 2 is written when isCondomOption is true
            // and 1 when it is false.
            AppSettings.setCondomOption(this, AppSettings.isCondomOption(this) ? 2 : 1);
            reloadItems();
        } else if (itemId == R.string.pregnancy_chance) {
            AppSettings.setPregnancyChance(this, !AppSettings.isPregnancyChance(this));
            reloadItems();
        } else if (itemId == R.string.set_has_ovulation) {
            if (AppSettings.isHasOvulation(this)) {
                AppSettings.setHasOvulation(this, false);
                // Turning ovulation off also clears bits 2 and 4 of the stored flags. Turning it
                // on leaves the flags untouched.
                AppSettings.setFlags(this, AppSettings.getFlags(this) & ~2 & ~4);
            } else {
                AppSettings.setHasOvulation(this, true);
            }
            // The notification helper's period cache is refreshed after either direction of the
            // change, before the rows are rebuilt.
            NotificationHelper.getInstance().updatePeriodCache(this, true);
            reloadItems();
        } else if (itemId == R.string.future_period) {
            if (AppSettings.isFuturePeriod(this)) {
                AppSettings.setFuturePeriod(this, false);
                // Turning future periods off clears bits 1, 2, 4 and 0x40 of the flags, which is a
                // wider set than the ovulation branch clears.
                AppSettings.setFlags(this, AppSettings.getFlags(this) & ~1 & ~2 & ~4 & ~0x40);
            } else {
                AppSettings.setFuturePeriod(this, true);
            }
            NotificationHelper.getInstance().updatePeriodCache(this, true);
            reloadItems();
        } else if (itemId == R.string.contraceptive_medicine) {
            if (AppSettings.isContraceptiveMedicine(this)) {
                // Hiding pills asks for confirmation only when queryPills returns at least one
                // entry for the active profile. With no entries it hides them at once.
                if (AppSettings.PillDao.queryPills(this, AppSettings.getActiveProfileId(this), true).size() > 0) {
                    // If building or showing the dialog throws, the error is reported and the
                    // setting stays on.
                    try {
                        AnalyticsHelper.getInstance().sendEventByMode(CalendarSettingActivity.this, pageName, "有通知隐藏避孕药", "", null);
                        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(CalendarSettingActivity.this);
                        builder.setTitle(getString(R.string.tip));
                        builder.setMessage(getString(R.string.disable_reminder));
                        builder.setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button changes the setting; the negative
                                // button just closes the dialog.
                                CrashLogger.getInstance().writeLog(CalendarSettingActivity.this, "隐藏避孕药-有服药通知");
                                AppSettings.setContraceptiveMedicine(CalendarSettingActivity.this, false);
                                reloadItems();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create();
                        builder.show();
                    } catch (Exception e) {
                        AnalyticsHelper.getInstance().reportError(CalendarSettingActivity.this, "CalendarSettingActivity", 0, e, "");
                        e.printStackTrace();
                    }
                } else {
                    CrashLogger.getInstance().writeLog(CalendarSettingActivity.this, "隐藏避孕药-无服药通知");
                    AppSettings.setContraceptiveMedicine(CalendarSettingActivity.this, false);
                    reloadItems();
                }
            } else {
                CrashLogger.getInstance().writeLog(CalendarSettingActivity.this, "显示避孕药");
                AppSettings.setContraceptiveMedicine(CalendarSettingActivity.this, true);
                reloadItems();
            }
        } else if (itemId == R.string.first_day_of_week) {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            // The option matching the stored value is preselected through getFirstDayIndex.
            builder.setSingleChoiceItems(firstDayOptions, getFirstDayIndex(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Maps the dialog choice back to a stored code: index 1 stores 1, index 2
                    // stores 6, and any other index stores 0. This is the inverse of
                    // getFirstDayIndex.
                    int firstDay = 0;
                    switch (which) {
                        case 1:
                            firstDay = 1;
                            break;
                        case 2:
                            firstDay = 6;
                            break;
                        default:
                    }
                    AppSettings.setFirstDayOfWeek(CalendarSettingActivity.this, firstDay);
                    reloadItems();
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (itemId == R.string.date_format) {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.select_date_format_title));
            builder.setSingleChoiceItems(dateFormatOptions, getDateFormatIndex(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0, the system default, is stored as code 9, and any other index stores
                    // which - 1. For example, the yyyy-MM-dd sample at index 6 stores 5. This is
                    // the inverse of getDateFormatIndex.
                    if (which == 0) {
                        AppSettings.setDateFormat(CalendarSettingActivity.this, 9);
                    } else {
                        int dateFormat = which - 1;
                        AppSettings.setDateFormat(CalendarSettingActivity.this, dateFormat);
                    }
                    reloadItems();
                    dialog.dismiss();
                }
            });
            builder.show();

        }
    }

    /**
     * Builds the ten dialog labels: the system default label, then today's date in nine patterns.
     * The patterns follow the order of stored codes 0 to 8 after the shift by one.
     */
    private String[] buildDateFormats(Context context, Locale locale) {
        // Locales accepted by isFallbackLocale are replaced by English for the samples. Only the
        // parameter is reassigned, so the locale field keeps its value.
        if (AppSettings.isFallbackLocale(locale)) {
            locale = Locale.ENGLISH;
        }

        String[] formats = new String[10];

        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        formats[0] = getString(R.string.system_default);
        formats[1] = new SimpleDateFormat("dd/MM/yyyy", locale).format(date);
        formats[2] = new SimpleDateFormat("MM/dd/yyyy", locale).format(date);
        formats[3] = new SimpleDateFormat("yyyy/MM/dd", locale).format(date);
        formats[4] = new SimpleDateFormat("dd.MM.yyyy", locale).format(date);
        formats[5] = new SimpleDateFormat("yyyy.MM.dd", locale).format(date);
        formats[6] = new SimpleDateFormat("yyyy-MM-dd", locale).format(date);
        // The last three samples change pattern by language. Chinese gets patterns with literal
        // CJK characters, German gets a dot after the day in the day-month-year form, and every
        // other language uses the remaining patterns.
        formats[7] = (locale.getLanguage().toLowerCase().equals("zh") ?
                new SimpleDateFormat("MM月dd日, yyyy", locale) : new SimpleDateFormat("MMM d, yyyy", locale)).format(date);
        formats[8] = (locale.getLanguage().toLowerCase().equals("zh") ?
                new SimpleDateFormat("dd日MM月 yyyy", locale) : (locale.getLanguage().toLowerCase().equals("de") ?
                new SimpleDateFormat("d. MMM yyyy", locale) : new SimpleDateFormat("d MMM yyyy", locale))).format(date);
        formats[9] = (locale.getLanguage().toLowerCase().equals("zh") ?
                new SimpleDateFormat("yyyy年MM月dd日", locale) : new SimpleDateFormat("yyyy MMM d", locale)).format(date);

        return formats;
    }

    /**
     * Maps the stored first day code to a dialog index: 1 gives 1, 6 gives 2, and any other value,
     * including 0, gives 0.
     */
    private int getFirstDayIndex() {
        int firstDayOfWeek = AppSettings.getFirstDayOfWeek(this);
        int index = 0;
        switch (firstDayOfWeek) {
            case 1:
                index = 1;
                break;
            case 6:
                index = 2;
                break;
            default:
        }
        return index;
    }

    /**
     * Maps the stored date format code to a dialog index: 9 becomes 0, the system default entry,
     * and any other code n becomes n + 1. For example, code 2 becomes index 3, the yyyy/MM/dd
     * sample.
     */
    private int getDateFormatIndex() {
        int dateFormat = AppSettings.getDateFormat(this);
        if (dateFormat == 9) {
            dateFormat = 0;
        } else {
            dateFormat++;
        }

        return dateFormat;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
