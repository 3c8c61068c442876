/*
 * Hosts the report screen: a swipeable pager whose first two pages are the note timeline and the
 * period log, followed by intercourse, weight, temperature and symptom pages laid out from a saved
 * tab order and on/off settings, plus a fertility page when enabled. initFragments stores where
 * those middle pages landed in static page indices. The page-change listener, the options menu and
 * the add-menu handler all branch on those indices to set the add button, banner and menu items.
 * The floating add button opens a date picker that starts a note entry. The menu's add item on the
 * log page opens a period start picker, and the chosen date goes through recordDate, which checks
 * it against stored periods before saving. Results from started activities come back through
 * onActivityResult to refresh the matching page.
 */
package com.jalravia.period;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;

import com.application.AndroidApp;
import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.view.PCViewPager;
import com.jalravia.period.adapter.IntercourseAdapter;
import com.jalravia.period.adapter.TabPagerAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.PeriodOverlapChecker;
import com.jalravia.period.chart.CalendarPredictionFragment;
import com.jalravia.period.chart.CycleChartFragment;
import com.jalravia.period.chart.IntercourseFragment;
import com.jalravia.period.chart.LogFragment;
import com.jalravia.period.chart.SymptomFragment;
import com.jalravia.period.chart.TimelineFragment;
import com.jalravia.period.chart.WeightChartFragment;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.UndoSnackbar;
import com.jalravia.period.dialog.PeriodDatePickerDialog;
import com.jalravia.period.dialog.PeriodExistDialog;
import com.jalravia.period.dialog.PeriodUpdater;
import com.jalravia.period.dialog.TwoPeriodDialog;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.subnote.NoteTempActivity;
import com.jalravia.period.subnote.NoteWeightActivity;
import com.jalravia.period.theme.ThemeColors;
import com.jalravia.period.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class ReportActivity extends BaseSettingActivity {
    public PCViewPager viewPager;
    private FloatingActionButton addButton;
    private SlidingTabLayout tabLayout;
    public CalendarPredictionFragment fertileFragment;
    public LogFragment legendFragment;
    private CycleChartFragment tempFragment;
    private WeightChartFragment weightFragment;
    private SymptomFragment symptomFragment;
    private TimelineFragment timeLineFragment;
    private IntercourseFragment intercourseFragment;
    private SearchView searchView;
    private String searchQuery = "";
    private final int initialTabA = 2;
    private final int initialTabB = 3;
    /**
     * Static page positions are shared by every instance and survive activity re-creation; these
     * defaults hold only until initFragments overwrites them from the tab order. The intercourse
     * index becomes -1 when its page is off, which no pager position can equal.
     */
    private static int intercoursePageIndex = 2;
    private static int weightPageIndex = 3;
    private static int tempPageIndex = 4;
    private static int symptomPageIndex = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.npc_activity_report);

        AndroidApp.loadAndShowLoading("start_app", ReportActivity.this);

        if (Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0.0F);
        }

        // Screens narrower than 480 pixels start with the inherited bannerHidden flag set, before
        // any page decides on the banner.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.widthPixels < 480) {
            bannerHidden = true;
        }

        // Order matters: initFragments uses the viewPager and addButton that initViews looks up,
        // and setupTabs hands the tab layout that same viewPager after initFragments has given it
        // an adapter.
        initViews();
        initFragments();
        setupTabs();

        PeriodLogger.getInstance().enter(ReportActivity.this, "Report           ");
    }

    public void initViews() {
        viewPager = (PCViewPager) findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
        addButton = (FloatingActionButton) findViewById(R.id.report_add_layout);
        addButton.setBackgroundTintList(ThemeColors.getColorStateList(this));
    }

    public void initFragments() {
        timeLineFragment = new TimelineFragment();
        legendFragment = new LogFragment();
        intercourseFragment = new IntercourseFragment();
        weightFragment = new WeightChartFragment();
        tempFragment = new CycleChartFragment();
        symptomFragment = new SymptomFragment();
        fertileFragment = new CalendarPredictionFragment();

        ArrayList<Fragment> fList = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<String>();

        // The timeline and the log are always pages 0 and 1; the saved tab order only arranges the
        // pages after them, which is why index starts at 2.
        fList.add(timeLineFragment);
        titles.add(getString(R.string.time_line).toUpperCase());

        fList.add(legendFragment);
        titles.add(getString(R.string.legend_period).toUpperCase());
        // The saved order is a comma-separated list of integer tokens; 2 to 5 pick the
        // intercourse, weight, temperature and symptom pages, and any other integer adds no page.
        // A token that is not an integer makes Integer.valueOf throw out of onCreate.
        String sortOrder = AppSettings.getTabOrder(this);
        StringTokenizer st = new StringTokenizer(sortOrder, ",");
        // Set once the intercourse token was passed without adding its page; the later pages
        // then sit one position before their token's index.
        boolean intercourseSkipped = false;
        // Example with order "2,3,4,5" and intercourse off: token 2 at index 2 sets
        // intercoursePageIndex to -1 and adds nothing; weight at index 3 is stored as 2,
        // temperature as 3 and symptom as 4, matching their real pager positions.
        int index = 2;
        // the page index advances for every token in the tab order
        while (st.hasMoreElements()) {
            int sort = Integer.valueOf(st.nextElement().toString());
            switch (sort) {
                case 2:
                    if (AppSettings.isIntercourseOn(this)) {
                        intercoursePageIndex = index;
                        fList.add(intercourseFragment);
                        titles.add(getString(R.string.notelist_intercourse).toUpperCase());
                    } else {
                        intercoursePageIndex = -1;
                        intercourseSkipped = true;
                    }


                    break;
                case 3:

                    if (intercourseSkipped&&!AppSettings.isIntercourseOn(this)) {
                        weightPageIndex = index - 1;
                    } else {
                        weightPageIndex = index;
                    }
                    fList.add(weightFragment);
                    titles.add(getString(R.string.chart_weight_title)
                            .toUpperCase());

                   break;
                case 4:
                    if (intercourseSkipped&&!AppSettings.isIntercourseOn(this)) {
                        tempPageIndex = index - 1;
                    } else {
                        tempPageIndex = index;
                    }
                    fList.add(tempFragment);
                    titles.add(getString(R.string.chart_temp_title)
                            .toUpperCase());
                    break;
                case 5:

                    if (intercourseSkipped&&!AppSettings.isIntercourseOn(this)) {
                        symptomPageIndex = index - 1;
                    } else {
                        symptomPageIndex = index;
                    }
                    fList.add(symptomFragment);
                    titles.add(getString(R.string.notelist_symptom)
                            .toUpperCase());
                    break;
                default:
                    break;
            }
            index++;
        }

        // When on, the fertility page always comes last and gets no stored index, so the listener
        // and menu fall to their default branches for it.
        if (AppSettings.isFertileOn(this)) {
            fList.add(fertileFragment);
            titles.add(getString(R.string.legend_fertile).toUpperCase());
        }

        Intent intent = getIntent();
        // With no "tab" extra, the screen opens on page 1, the period log.
        int tab = intent.getIntExtra("tab", 1);
        TabPagerAdapter fAdapter = new TabPagerAdapter(getSupportFragmentManager(), fList, titles);
        viewPager.setAdapter(fAdapter);
        viewPager.setCurrentItem(tab);


        // The page-change listener is attached later in setupTabs, so this block sets the add
        // button and banner for the starting page itself, mirroring what onPageSelected does for
        // pages 0, weight and temperature.
        if (tab == 0) {
            // 备注
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddNoteDialog();
                }
            });
        } else {
            addButton.setVisibility(View.GONE);
            if (tab == tempPageIndex || tab == weightPageIndex) {
                hideBanner();
            }
        }
    }

    public void setupTabs() {
        tabLayout.setBackgroundResource(ThemeColors.getTitleBackgroundResId());
        tabLayout.setCustomTabView(R.layout.npc_custom_tab, 0);
        tabLayout.setViewPager(viewPager);

        // The listener is attached through the tab layout; onPageSelected compares its argument
        // with the page positions to set the add button, banner and menu.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Invalidating the menu makes onCreateOptionsMenu run again and choose the add or
                // search items for the newly selected page.
                supportInvalidateOptionsMenu();

                if (i == intercoursePageIndex) {
                    addButton.setVisibility(View.GONE);
                    // The fragment's adapter can still be null if its view has not been built yet;
                    // only an existing adapter is told to redraw.
                    IntercourseAdapter intercourseAdapter = intercourseFragment.adapter;
                    if (intercourseFragment.adapter != null) {
                        intercourseAdapter.notifyDataSetChanged();
                    }
                    showBanner();

                } else if (i == 0) {
                    // Returning to the timeline drops any earlier search text, so the full note
                    // list is reloaded.
                    searchQuery = "";
                    timeLineFragment.searchNotes(searchQuery);
                    addButton.setVisibility(View.VISIBLE);
                    addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showAddNoteDialog();
                        }
                    });
                    showBanner();

                } else if (i == tempPageIndex || i == weightPageIndex) {
                    hideBanner();
                    addButton.setVisibility(View.GONE);
                } else {
                    showBanner();
                    addButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs on every scroll state change, closing the keyboard that a search or text
                // field may have open.
                imm.hideSoftInputFromWindow(findViewById(R.id.edit_text)
                        .getWindowToken(), 0);
            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns just the base menu when the system asks for it before initViews has found
        // viewPager.
        if (viewPager == null) {
            return super.onCreateOptionsMenu(menu);
        }
        setToolbarTitle(getString(R.string.report_center_title));
        int currentItem = viewPager.getCurrentItem();
        // The log page offers the add item only when the mode is not locked; the weight and
        // temperature pages always offer it; the timeline gets the search item; all other pages
        // get none.
        if (currentItem == 1) {
            if (!AppSettings.isModeLocked(this)) {
                getMenuInflater().inflate(R.menu.npc_add, menu);
            }
        } else if (currentItem == weightPageIndex || currentItem == tempPageIndex) {
            getMenuInflater().inflate(R.menu.npc_add, menu);
        } else if (currentItem == 0) {
            getMenuInflater().inflate(R.menu.npc_search, menu);
            setupSearch(menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void setupSearch(Menu menu) {
        try {
            // Both Exception and Error are caught, so a failure to get or cast the search action
            // view only prints a trace and leaves the menu without search listeners.
            searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
            searchView.setQueryHint(getString(R.string.searching));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // onQueryTextChange filters the timeline on each call with the trimmed text;
                    // onQueryTextSubmit does nothing with the query.
                    searchQuery = newText.trim();
                    timeLineFragment.searchNotes(searchQuery);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // While the search field has focus, the toolbar title is blanked, and it
                        // is restored when focus leaves.
                        setToolbarTitle("");
                    } else {
                        setToolbarTitle(getString(R.string.report_center_title));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    public void clearSearch() {
        if (searchView != null) {
            // Clearing the text without submitting goes through onQueryTextChange with an empty
            // query, and invalidating the menu then rebuilds the search view through setupSearch.
            searchView.setQuery("", false);
            supportInvalidateOptionsMenu();
        }
    }

    private void showAddNoteDialog() {
        AnalyticsHelper.getInstance().sendEventByMode(this,pageName,"添加备注","",null);
        // The picker starts on today, and setAllowFuture lets a later day be chosen for a note.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        PeriodDatePickerDialog dlgDatePicker = new PeriodDatePickerDialog(
                this,
                new PeriodDatePickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Intent intent = new Intent(ReportActivity.this, EntryActivity.class);
                        intent.putExtra("date", AppSettings.DateUtils.toMillis(year, month, day));
                        intent.putExtra("from", 4);
                        // Request code 3 brings the result back to onActivityResult, which clears
                        // the search and reloads the whole timeline.
                        startActivityForResult(intent, 3);
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                AppConfig.getInstance().defaultMode);

        dlgDatePicker.setAllowFuture(true);
        dlgDatePicker.setLabels(getString(R.string.add_note_title),
                getString(R.string.ok),
                getString(R.string.cancel));
        dlgDatePicker.show();
    }


    private void showPeriodStartDialog() {

        AnalyticsHelper.getInstance().sendEventByMode(this,pageName,"输入_经期开始","点击开始按钮",null);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // minDate is the current time plus one day; it is passed to the picker along with today's
        // year, month and day.
        long minDate = AppSettings.DateUtils.addDays(System.currentTimeMillis(), 1);
        PeriodDatePickerDialog dlgDatePicker = new PeriodDatePickerDialog(
                this,
                datePickerListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                minDate,
                AppConfig.getInstance().cycleType);
        dlgDatePicker.setLabels(getString(R.string.period_start_date),
                getString(R.string.main_period_start),
                getString(R.string.cancel));

        dlgDatePicker.setInputState(7);
        dlgDatePicker.show();

    }

    private PeriodDatePickerDialog.DateSetListener datePickerListener = new PeriodDatePickerDialog.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            long date = AppSettings.DateUtils.toMillis(year, month, day);
            // Every date picked in the period start dialog ends in recordDate.
            recordDate(date);
        }
    };

    private void recordDate(final long date) {
        // addNewPeriod stays true unless a check below takes over. When the mode is locked or no
        // periods are stored, every check is skipped and the date is saved directly at the end.
        PeriodCompat period = null;

        boolean addNewPeriod = true;

        if (!AppSettings.isModeLocked(this)) {
            if (AppSettings.periodList != null && AppSettings.periodList.size() > 0) {


                period = AppSettings.DateUtils.findPeriod(this, date);

                // Integer.MAX_VALUE stands for no matching period, so neither the zero test nor
                // the under-4 test below can pass.
                int daysDifference = Integer.MAX_VALUE;

                if (period != null) {
                    daysDifference = AppSettings.DateUtils.daysBetween(period.getStartDate(), date);
                }

                // Picking the start day of the matched period changes nothing and saves nothing.
                if (daysDifference == 0) {
                    // 日期没变
                    return;
                }

                // A date 1 to 3 days away from the matched period's start, in either direction,
                // passes that offset to PeriodUpdater for this period instead of adding a new one.
                if (Math.abs(daysDifference) < 4) {
                    // 当前经期
                    addNewPeriod = false;
                    AppState.getInstance().source = "Log";
                    new PeriodUpdater().updatePeriod(this, period, daysDifference, AppConfig.getInstance().cycleType);
                    legendFragment.reloadData();

                }

                if (addNewPeriod) {
                    PeriodCompat nextPeriod = null;
                    PeriodCompat prevPeriod = null;
                    // Takes the first list entry whose normalized start is before the date as
                    // nextPeriod. prevPeriod is the entry just before it in the list, or null when
                    // it is entry 0. If no start is earlier, both stay null.
                    for (int i = 0; i < AppSettings.periodList.size(); i++) {
                        PeriodCompat period2 = AppSettings.periodList.get(i);
                        long startTime = AppSettings.DateUtils.normalizeDate(period2.getStartDate());
                        if (startTime >= date) {
                            continue;
                        }
                        nextPeriod = period2;
                        if (i != 0) {
                            prevPeriod = AppSettings.periodList.get(i - 1);
                        } else {
                            prevPeriod = null;
                        }
                        break;
                    }

                    PeriodCompat lastPeriod;
                    // With no prevPeriod, the last list entry is the candidate, unless the date is
                    // on or after its start, in which case there is no lastPeriod.
                    if (prevPeriod == null && AppSettings.periodList.size() > 0) {
                        lastPeriod = AppSettings.periodList.get(AppSettings.periodList.size() - 1);
                        if (date >= lastPeriod.getStartDate()) {
                            lastPeriod = null;
                        }
                    } else {
                        lastPeriod = prevPeriod;
                    }

                    if (nextPeriod != null) {
                        // endTime is nextPeriod's start plus the absolute period length in days.
                        // Example: start on day 1 with length 5 gives day 6. A date on day 5 shows
                        // the already-exists dialog, day 7 or 8 is saved through the date-only
                        // savePeriod with no undo snackbar, and day 9 or later goes on to the
                        // overlap check.
                        long endTime = AppSettings.DateUtils.addDays(nextPeriod.getStartDate(), Math.abs(nextPeriod.getPeriodLength(true)));
                        if (date <= endTime) {
                            // 要记录的日期是现有经期中的某一天
                            addNewPeriod = false;
                            new PeriodExistDialog().showPeriodExistDialog(this, AppConfig.getInstance().cycleType, nextPeriod.getStartDate(), Math.abs(nextPeriod.getPeriodLength(true)), date);
                        } else if (date <= AppSettings.DateUtils.addDays(endTime, 2)) {
                            // 要记录日期是在现有经期后面的2天内
                            addNewPeriod = false;
                            AppSettings.DateUtils.savePeriod(this, AppSettings.db, date);
                            legendFragment.reloadData();
                        } else if (PeriodOverlapChecker.getInstance().overlaps(nextPeriod.getStartDate(), date, Math.abs(nextPeriod.getPeriodLength(true)))) {
                            addNewPeriod = false;
                            int diff = AppSettings.DateUtils.daysBetween(nextPeriod.getStartDate(), date);
                            new TwoPeriodDialog().showTwoPeriodDialog(this, AppConfig.getInstance().cycleType, nextPeriod.getStartDate(), Math.abs(nextPeriod.getPeriodLength(true)), diff, new TwoPeriodDialog.ContinueCallback() {
                                @Override
                                public void onContinue() {

                                    // Inside onContinue the new period is saved only when the user
                                    // chooses to go on, with the same undo snackbar and log entry
                                    // as a plain add.
                                    PeriodCompat p = new PeriodCompat();
                                    p.setStartDate(date);
                                    AppState.getInstance().source = "Log";
                                    if (AppSettings.DateUtils.savePeriod(ReportActivity.this, AppSettings.db, p)) {
                                        legendFragment.reloadData();
                                        UndoSnackbar snackbar = new UndoSnackbar();
                                        snackbar.setSavedPeriod(p);
                                        snackbar.showUndoSnackbar(ReportActivity.this, R.id.snackbarCoordinatorLayout, R.string.period_added, new UndoSnackbar.UndoListener() {
                                            @Override
                                            public void onUndo() {
                                                legendFragment.reloadData();
                                            }
                                        });
                                        PeriodLogger.getInstance().addPeriod(ReportActivity.this, date, 0);
                                    }
                                }
                            }, date);

                        }
                    }

                    // Reached only when no nextPeriod branch has claimed the date; it compares the
                    // date with lastPeriod's start over the user's cycle length and asks before
                    // saving a second, close period.
                    if (addNewPeriod && lastPeriod != null && PeriodOverlapChecker.getInstance().overlaps(date, lastPeriod.getStartDate(), AppSettings.DateUtils.getCycleLength(this))) {
                        addNewPeriod = false;
                        int diff = AppSettings.DateUtils.daysBetween(date, lastPeriod.getStartDate());

                        new TwoPeriodDialog().showTwoPeriodDialog(this, AppConfig.getInstance().cycleType, date, AppSettings.DateUtils.getCycleLength(this), diff, new TwoPeriodDialog.ContinueCallback() {
                            @Override
                            public void onContinue() {

                                PeriodCompat p = new PeriodCompat();
                                p.setStartDate(date);
                                AppState.getInstance().source = "Log";
                                if (AppSettings.DateUtils.savePeriod(ReportActivity.this, AppSettings.db, p)) {
                                    legendFragment.reloadData();
                                    UndoSnackbar snackbar = new UndoSnackbar();
                                    snackbar.setSavedPeriod(p);
                                    snackbar.showUndoSnackbar(ReportActivity.this, R.id.snackbarCoordinatorLayout, R.string.period_added, new UndoSnackbar.UndoListener() {
                                        @Override
                                        public void onUndo() {
                                            legendFragment.reloadData();
                                        }
                                    });
                                    PeriodLogger.getInstance().addPeriod(ReportActivity.this, date, 0);
                                }

                            }
                        }, date);
                    }
                }
            }
        }

        // The plain save path covers a locked mode, an empty list and dates that passed every
        // check. An undo snackbar is shown and the period is logged only when savePeriod reports
        // success.
        if (addNewPeriod) {
            PeriodCompat p = new PeriodCompat();
            p.setStartDate(date);
            AppState.getInstance().source = "Log";
            if (AppSettings.DateUtils.savePeriod(this, AppSettings.db, p)) {
                legendFragment.reloadData();
                UndoSnackbar snackbar = new UndoSnackbar();
                snackbar.setSavedPeriod(p);
                snackbar.showUndoSnackbar(this, R.id.snackbarCoordinatorLayout, R.string.period_added, new UndoSnackbar.UndoListener() {
                    @Override
                    public void onUndo() {
                        legendFragment.reloadData();
                    }
                });
                PeriodLogger.getInstance().addPeriod(this, date, 0);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:
                exitToMain();
                break;
            case R.id.menu_add:

                Calendar calendar = Calendar.getInstance();
                // Today is rebuilt from the calendar's year, month and day so findCell can look up
                // the day's entry passed to the note screens.
                long todayDate = AppSettings.DateUtils.toMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));


                Cell cell = AppSettings.DateUtils.findCell(this, AppSettings.db, todayDate);


                int currentItem = viewPager.getCurrentItem();
                // The add item exists only on the log, weight and temperature pages, so these
                // three branches cover every page that can show it.
                if (currentItem == 1) {
                    AnalyticsHelper.getInstance().sendEvent(this,pageName,"点击actioncar-add-period","",null);
                    showPeriodStartDialog();
                } else if (currentItem == weightPageIndex) {
                    AnalyticsHelper.getInstance().sendEvent(this,pageName,"点击actioncar-add-weight","",null);
                    Intent weightIntent = new Intent(this, NoteWeightActivity.class);
                    weightIntent.putExtra("cell", cell);
                    weightIntent.putExtra("from", 1);
                    startActivity(weightIntent);
                    // The weight note screen is started without a result and this activity
                    // finishes, so nothing comes back to onActivityResult for weight.
                    finish();
                } else if (currentItem == tempPageIndex) {
                    AnalyticsHelper.getInstance().sendEvent(this,pageName,"点击actioncar-add-temp","",null);
                    Intent tempIntent = new Intent(this, NoteTempActivity.class);
                    tempIntent.putExtra("cell", cell);
                    // Request code 2 returns to the temperature page and rebuilds its chart in
                    // onActivityResult.
                    startActivityForResult(tempIntent, 2);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void exitToMain() {
        PeriodLogger.getInstance().enter(ReportActivity.this, "Main Page        ");
        this.finish();
    }

    @Override
    public void setPageName() {
        pageName = "Report页面";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back is consumed here and leaves through exitToMain, which logs the move to the main
        // page before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any exception from rebuilding the temperature chart is swallowed, so the result
            // never crashes the screen.
            case 2:
                viewPager.setCurrentItem(tempPageIndex);
                try {
                    tempFragment.setupChart();
                } catch (Exception e) {}
                break;
            case 3:
                clearSearch();
                timeLineFragment.searchNotes("");
                break;
            // Request code 4 returns to the log page and reloads its period data.
            case 4:
                viewPager.setCurrentItem(1);
                legendFragment.reloadData();
                break;
            default:
                break;
        }
    }

    public void hideBanner() {
        // The flag is set even when bannerView does not exist yet, so the hidden state is recorded
        // before any banner is shown.
        bannerHidden = true;
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }

    }

    public void showBanner() {
        // Clears the hidden flag and then calls updateBanner to refresh the inherited banner after
        // showing it.
        bannerHidden = false;
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
        updateBanner();

    }

    public void setPageSuffix(String suffix) {
        // Appends a suffix to the report page name that the analytics events in this activity send
        // as pageName.
        pageName = "Report页面" + "-" + suffix;
    }

}
