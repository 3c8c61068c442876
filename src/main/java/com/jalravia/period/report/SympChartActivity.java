/*
 * Builds and shows a symptom chart for the SympCompat record passed in through the launching
 * intent. onCreate sets up a vertical list first. loadChartData then fills that record with three
 * consecutive date windows, a symptom summary for each window, and day-keyed maps marking
 * confirmed menses and fertile days. How those windows are bounded depends on how many periods
 * AppSettings holds. The filled record and a fixed pair of chart types go to SympChartAdapter, and
 * a card ad is requested last; its view becomes the adapter header, and each ad stage is reported
 * to analytics under this page's name.
 */
package com.jalravia.period.report;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.SympChartAdapter;
import com.jalravia.period.analytics.AdRequestConfig;
import com.jalravia.period.analytics.CalendarCellBuilder;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.model_compat.SympCompat;
import com.obrobex.baseadlib.ads.ADRequestList;
import com.obrobex.baseadlib.ads.a.c;
import com.obrobex.baseadlib.ads.b.d;
import com.obrobex.baseadlib.ads.b_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SympChartActivity extends BaseSettingActivity {

    /**
     * View types handed to the adapter; loadChartData always fills it with 0 then 1, so the
     * adapter receives exactly those two entries.
     */
    private ArrayList<Integer> chartTypes;
    private SympChartAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Created once by loadAd and released in onDestroy; stays null until loadAd runs.
     */
    private c adLoader = null;
    /**
     * Read from the intent extra and filled in place by loadChartData; initAdapter reads it for
     * the toolbar title and passes it to the adapter.
     */
    private SympCompat sympCompat;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.npc_activity_symp_chart);
        // Order matters: the RecyclerView must exist before initAdapter sets the adapter, and
        // loadChartData must fill sympCompat and chartTypes before the adapter is built. loadAd
        // runs last so that its load callback finds a non-null adapter to take the header view.
        initRecyclerView();
        loadChartData();
        initAdapter();
        loadAd();
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_layout);

        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        // With the animator removed, item changes in the list redraw without the default
        // animations.
        recyclerView.setItemAnimator(null);
    }

    public void loadChartData() {

        // The caller must put a SympCompat under this key, because every branch below calls its
        // setters.
        sympCompat = (SympCompat) getIntent().getSerializableExtra("SympCompat");

        chartTypes = new ArrayList<Integer>();
        chartTypes.add(0);
        chartTypes.add(1);

        Calendar calendar = Calendar.getInstance();

        // The number of stored periods decides the window bounds. Window 1 runs from start to
        // querryTime, window 2 from querryTime3 to querryTime2, and window 3 from endAfter to
        // querryTime4, each one ending before the next newer one begins.
        switch (AppSettings.periods.size()) {
            case 0:{

                long endAfter;
                long start;
                long end;
                long querryTime;

                long querryTime2;
                long querryTime3;
                long querryTime4;

                // Window 1 is the 30 days ending today; subtracting 29 keeps both ends inclusive.
                // With today as day 100, the three windows come out as days 71–100, 41–70 and
                // 11–40.
                end = AppSettings.dateUtils.getTodayMillis();
                // The six bounds are stored on sympCompat through these setters in this order:
                // window 1 end, window 1 start, window 2 end, window 2 start, window 3 end, window
                // 3 start.
                sympCompat.setUpdateTime(end);
                querryTime = end;

                {
                    calendar.setTimeInMillis(end);
                    calendar.add(Calendar.DAY_OF_MONTH, -29);
                    start = calendar.getTimeInMillis();
                    sympCompat.setStartTime(start);
                }

                {
                    // Each later window ends the day before the previous one starts, so no day
                    // belongs to two windows.
                    calendar.setTimeInMillis(start);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    querryTime2 = calendar.getTimeInMillis();
                    sympCompat.setSyncTime(querryTime2);
                }

                {
                    calendar.setTimeInMillis(querryTime2);
                    calendar.add(Calendar.DAY_OF_MONTH, -29);
                    querryTime3 = calendar.getTimeInMillis();
                    sympCompat.setEndTime(querryTime3);
                }

                {
                    calendar.setTimeInMillis(querryTime3);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    querryTime4 = calendar.getTimeInMillis();
                    sympCompat.setUserId(querryTime4);
                }

                {
                    calendar.setTimeInMillis(querryTime4);
                    calendar.add(Calendar.DAY_OF_MONTH, -29);
                    endAfter = calendar.getTimeInMillis();
                    sympCompat.setCreateTime(endAfter);
                }

                // One query per window, each passed start then end, newest window first.
                LinkedHashMap<String, NoteCompat> notes = AppSettings.passwordStore.queryNotes(this, start, querryTime);
                LinkedHashMap<String, NoteCompat> notes2 = AppSettings.passwordStore.queryNotes(this, querryTime3, querryTime2);
                LinkedHashMap<String, NoteCompat> notes3 = AppSettings.passwordStore.queryNotes(this, endAfter, querryTime4);


                // Each summary uses the symptom type of sympCompat and its own window's start, so
                // the three results match windows 1, 2 and 3 in that order.
                sympCompat.setSymptomValues(AppSettings.passwordStore.summarizeSymptoms(notes, sympCompat.getType(), start));
                sympCompat.setSymptomNotes(AppSettings.passwordStore.summarizeSymptoms(notes2, sympCompat.getType(), querryTime3));
                sympCompat.setSymptomLevels(AppSettings.passwordStore.summarizeSymptoms(notes3, sympCompat.getType(), endAfter));
            }
            break;
            case 1:{
                long endAfter;
                long start;
                long end;
                long querryTime;
                long querryTime1;

                long querryTime2;
                long querryTime3;
                long querryTime4;

                PeriodCompat periodCompat = AppSettings.periods.get(0);
                // Window 1 is the single recorded period itself, from its start date through
                // addDays(start, length - 1).
                end = AppSettings.dateUtils.addDays(periodCompat.getStartDate(), periodCompat.getPeriodLength() - 1);
                sympCompat.setUpdateTime(end);

                {
                    start = periodCompat.getStartDate();
                    querryTime = end;
                    querryTime1 = start;
                    sympCompat.setStartTime(start);
                }
                {
                    // Windows 2 and 3 are 30-day blocks stacked before the period, built the same
                    // way as in the no-period case.
                    calendar.setTimeInMillis(start);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    querryTime2 = calendar.getTimeInMillis();
                    sympCompat.setSyncTime(querryTime2);
                }

                {
                    calendar.setTimeInMillis(querryTime2);
                    calendar.add(Calendar.DAY_OF_MONTH, -29);
                    querryTime3 = calendar.getTimeInMillis();
                    sympCompat.setEndTime(querryTime3);
                }

                {
                    calendar.setTimeInMillis(querryTime3);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    querryTime4 = calendar.getTimeInMillis();
                    sympCompat.setUserId(querryTime4);
                }

                {
                    calendar.setTimeInMillis(querryTime4);
                    calendar.add(Calendar.DAY_OF_MONTH, -29);
                    endAfter = calendar.getTimeInMillis();
                    sympCompat.setCreateTime(endAfter);
                }

                LinkedHashMap<String, NoteCompat> notes = AppSettings.passwordStore.queryNotes(this, start, querryTime);
                LinkedHashMap<String, NoteCompat> notes2 = AppSettings.passwordStore.queryNotes(this, querryTime3, querryTime2);
                LinkedHashMap<String, NoteCompat> notes3 = AppSettings.passwordStore.queryNotes(this, endAfter, querryTime4);


                sympCompat.setSymptomValues(AppSettings.passwordStore.summarizeSymptoms(notes, sympCompat.getType(), start));
                sympCompat.setSymptomNotes(AppSettings.passwordStore.summarizeSymptoms(notes2, sympCompat.getType(), querryTime3));
                sympCompat.setSymptomLevels(AppSettings.passwordStore.summarizeSymptoms(notes3, sympCompat.getType(), endAfter));

                // The cell map spans all three windows, from window 3's start to window 1's end.
                CalendarCellBuilder builder = new CalendarCellBuilder();
                HashMap<String, Cell> map = builder.buildCellMap(
                        this, AppSettings.dateUtils, AppSettings.passwordStore,
                        endAfter, querryTime);

                LinkedHashMap<Integer, Integer> symptomCounts = new LinkedHashMap<>();
                for (String date : map.keySet()) {
                    Cell cell = map.get(date);
                    long cellTime = cell.getNote().getDate();

                    // Only non-predicted menses days inside window 1 are marked, keyed by
                    // daysBetween from the period start; days in windows 2 and 3 get no mark here.
                    if (cell.isMensesDay() && !cell.isPrediction() && (cellTime <= querryTime && cellTime >= querryTime1)) {
                        //经期内的日期符号
                        symptomCounts.put(AppSettings.dateUtils.daysBetween(querryTime1, cellTime), 1);
                    }

                    // This check runs after the menses check and uses the same key, so a day that
                    // is both a menses day and a fertile or ovulation day ends up with 2.
                    if ((cell.isFertile() || cell.isOvulation()) && !cell.isPrediction() && (cellTime <= querryTime && cellTime >= querryTime1)) {
                        //排卵期内的日期符号
                        symptomCounts.put(AppSettings.dateUtils.daysBetween(querryTime1, cellTime), 2);
                    }
                }

                sympCompat.setSymptomCounts(symptomCounts);
            }
            break;
            case 2:{
                long endAfter;
                long start;
                long end;
                long querryTime;
                long querryTime1;

                long querryTime2;
                long querryTime3;
                long querryTime4;
                PeriodCompat periodCompat = AppSettings.periods.get(0);
                end = AppSettings.dateUtils.addDays(periodCompat.getStartDate(), periodCompat.getPeriodLength() - 1);
                sympCompat.setUpdateTime(end);

                {
                    start = periodCompat.getStartDate();
                    querryTime = end;
                    querryTime1 = start;
                    sympCompat.setStartTime(start);
                }
                {
                    calendar.setTimeInMillis(start);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    querryTime2 = calendar.getTimeInMillis();
                    sympCompat.setSyncTime(querryTime2);
                }

                {
                    // With two periods, window 2 starts at the second period's start and ends the
                    // day before the first period, so its length follows the recorded dates
                    // instead of a fixed 30 days.
                    periodCompat = AppSettings.periods.get(1);
                    endAfter = periodCompat.getStartDate();
                    querryTime3 = endAfter;
                    // endAfter and querryTime4 both begin at that start date. querryTime4 then
                    // moves back one day, and endAfter is reset to 29 days before it, so window 3
                    // is the 30 days just before window 2.
                    querryTime4 = endAfter;
                    sympCompat.setEndTime(endAfter);
                }
                {
                    calendar.setTimeInMillis(querryTime4);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    querryTime4 = calendar.getTimeInMillis();
                    sympCompat.setUserId(querryTime4);
                }

                {
                    calendar.setTimeInMillis(querryTime4);
                    calendar.add(Calendar.DAY_OF_MONTH, -29);
                    endAfter = calendar.getTimeInMillis();
                    sympCompat.setCreateTime(endAfter);
                }

                LinkedHashMap<String, NoteCompat> notes = AppSettings.passwordStore.queryNotes(this, start, querryTime);
                LinkedHashMap<String, NoteCompat> notes2 = AppSettings.passwordStore.queryNotes(this, querryTime3, querryTime2);
                LinkedHashMap<String, NoteCompat> notes3 = AppSettings.passwordStore.queryNotes(this, endAfter, querryTime4);


                sympCompat.setSymptomValues(AppSettings.passwordStore.summarizeSymptoms(notes, sympCompat.getType(), start));
                sympCompat.setSymptomNotes(AppSettings.passwordStore.summarizeSymptoms(notes2, sympCompat.getType(), querryTime3));
                sympCompat.setSymptomLevels(AppSettings.passwordStore.summarizeSymptoms(notes3, sympCompat.getType(), endAfter));


                CalendarCellBuilder builder = new CalendarCellBuilder();
                HashMap<String, Cell> map = builder.buildCellMap(
                        this, AppSettings.dateUtils, AppSettings.passwordStore,
                        endAfter, querryTime);

                LinkedHashMap<Integer, Integer> symptomCounts = new LinkedHashMap<>();
                LinkedHashMap<Integer, Integer> symptomTags = new LinkedHashMap<>();
                for (String date : map.keySet()) {
                    Cell cell = map.get(date);
                    long cellTime = cell.getNote().getDate();

                    // Marks are split by window: window 1 days go into symptomCounts keyed from
                    // querryTime1, and window 2 days go into symptomTags keyed from querryTime3.
                    // Days in window 3 are not marked in this case.
                    if (cell.isMensesDay() && !cell.isPrediction()) {
                        if (cellTime <= querryTime && cellTime >= querryTime1) {
                            symptomCounts.put(AppSettings.dateUtils.daysBetween(querryTime1, cellTime), 1);
                        } else if (cellTime < querryTime1 && cellTime >= querryTime3) {
                            symptomTags.put(AppSettings.dateUtils.daysBetween(querryTime3, cellTime), 1);
                        }
                    }

                    // As above, the fertile check runs second and overwrites any menses mark for
                    // the same day and map with 2.
                    if ((cell.isFertile() || cell.isOvulation()) && !cell.isPrediction()) {
                        if (cellTime <= querryTime && cellTime >= querryTime1) {
                            symptomCounts.put(AppSettings.dateUtils.daysBetween(querryTime1, cellTime), 2);
                        } else if (cellTime < querryTime1 && cellTime >= querryTime3) {
                            symptomTags.put(AppSettings.dateUtils.daysBetween(querryTime3, cellTime), 2);
                        }
                    }
                }
                sympCompat.setSymptomCounts(symptomCounts);
                sympCompat.setSymptomTags(symptomTags);
            }
            break;
            default: {

                long endAfter;
                long start;
                long end;
                long querryTime;
                long querryTime1;

                long querryTime2;
                long querryTime3;
                long querryTime4;

                PeriodCompat periodCompat = AppSettings.periods.get(0);
                end = AppSettings.dateUtils.addDays(periodCompat.getStartDate(), periodCompat.getPeriodLength() - 1);
                sympCompat.setUpdateTime(end);

                {
                    start = periodCompat.getStartDate();
                    querryTime = end;
                    querryTime1 = start;
                    sympCompat.setStartTime(start);
                }
                {
                    calendar.setTimeInMillis(start);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    querryTime2 = calendar.getTimeInMillis();
                    sympCompat.setSyncTime(querryTime2);
                }

                {
                    // With three or more periods, only indexes 0, 1 and 2 are read. Window 3 runs
                    // from the third period's start to the day before the second period's start.
                    periodCompat = AppSettings.periods.get(1);
                    endAfter = periodCompat.getStartDate();
                    querryTime3 = endAfter;
                    querryTime4 = endAfter;
                    sympCompat.setEndTime(endAfter);
                }
                {
                    calendar.setTimeInMillis(querryTime4);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    querryTime4 = calendar.getTimeInMillis();
                    sympCompat.setUserId(querryTime4);
                }

                {
                    // Unlike the two-period case, endAfter is not pushed back 29 days, so window
                    // 3's length also follows the recorded dates.
                    periodCompat = AppSettings.periods.get(2);
                    endAfter = periodCompat.getStartDate();
                    sympCompat.setCreateTime(endAfter);
                }

                LinkedHashMap<String, NoteCompat> notes = AppSettings.passwordStore.queryNotes(this, start, querryTime);
                LinkedHashMap<String, NoteCompat> notes2 = AppSettings.passwordStore.queryNotes(this, querryTime3, querryTime2);
                LinkedHashMap<String, NoteCompat> notes3 = AppSettings.passwordStore.queryNotes(this, endAfter, querryTime4);


                sympCompat.setSymptomValues(AppSettings.passwordStore.summarizeSymptoms(notes, sympCompat.getType(), start));
                sympCompat.setSymptomNotes(AppSettings.passwordStore.summarizeSymptoms(notes2, sympCompat.getType(), querryTime3));
                sympCompat.setSymptomLevels(AppSettings.passwordStore.summarizeSymptoms(notes3, sympCompat.getType(), endAfter));


                CalendarCellBuilder builder = new CalendarCellBuilder();
                HashMap<String, Cell> map = builder.buildCellMap(
                        this, AppSettings.dateUtils, AppSettings.passwordStore,
                        endAfter, querryTime);

                LinkedHashMap<Integer, Integer> symptomCounts = new LinkedHashMap<>();
                LinkedHashMap<Integer, Integer> symptomTags = new LinkedHashMap<>();
                LinkedHashMap<Integer, Integer> symptomExtras = new LinkedHashMap<>();
                for (String date : map.keySet()) {
                    Cell cell = map.get(date);
                    long cellTime = cell.getNote().getDate();

                    // The three ranges use strict lower bounds against the newer window's start,
                    // so each day lands in at most one map. Window 3 days go into symptomExtras,
                    // keyed from endAfter.
                    if (cell.isMensesDay() && !cell.isPrediction()) {
                        if (cellTime <= querryTime && cellTime >= querryTime1) {
                            symptomCounts.put(AppSettings.dateUtils.daysBetween(querryTime1, cellTime), 1);
                        } else if (cellTime < querryTime1 && cellTime >= querryTime3) {
                            symptomTags.put(AppSettings.dateUtils.daysBetween(querryTime3, cellTime), 1);
                        } else if (cellTime < querryTime3 && cellTime >= endAfter) {
                            symptomExtras.put(AppSettings.dateUtils.daysBetween(endAfter, cellTime), 1);
                        }
                    }

                    if ((cell.isFertile() || cell.isOvulation()) && !cell.isPrediction()) {
                        if (cellTime <= querryTime && cellTime >= querryTime1) {
                            symptomCounts.put(AppSettings.dateUtils.daysBetween(querryTime1, cellTime), 2);
                        } else if (cellTime < querryTime1 && cellTime >= querryTime3) {
                            symptomTags.put(AppSettings.dateUtils.daysBetween(querryTime3, cellTime), 2);
                        } else if (cellTime < querryTime3 && cellTime >= endAfter) {
                            symptomExtras.put(AppSettings.dateUtils.daysBetween(endAfter, cellTime), 2);
                        }
                    }
                }
                sympCompat.setSymptomCounts(symptomCounts);
                sympCompat.setSymptomTags(symptomTags);
                sympCompat.setSymptomExtras(symptomExtras);


            }
            break;
        }

    }


    /**
     * Needs loadChartData to have run: it reads sympCompat for the toolbar title and passes
     * chartTypes and sympCompat to the adapter.
     */
    public void initAdapter() {
        setToolbarTitle(sympCompat.getName());
        adapter = new SympChartAdapter(this, chartTypes, sympCompat);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adLoader is non-null only once loadAd has created it, so this guard skips the call if
        // the activity ends before that.
        if (adLoader != null)
            adLoader.a(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button closes the page and reports the event as handled; all other
        // items go to the base class.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                closePage();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    private void closePage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back is consumed here and closes the page through the same path as the home button;
        // other keys fall through to the base class.
        if (i == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void setPageName() {
        // pageName labels every analytics event sent from loadAd and its listener.
        pageName = "症状图表页面";
    }

    private void loadAd() {
        // The null check keeps a second call from creating another loader or sending another
        // initAD event.
        if (adLoader == null) {
            AnalyticsHelper.getInstance().sendAdEvent(this, pageName, "card", "initAD");
            // The listener's overloads differ by argument. The one given a View logs a load and
            // sets that view as the adapter header, the one given a b_2 logs a failure, and the
            // context-only one logs a click.
            ADRequestList adRequestList = new ADRequestList(new d() {
                @Override
                public void a(Context context, View view) {
                    AnalyticsHelper.getInstance().sendAdEvent(SympChartActivity.this, pageName, "card", "onAdLoad");
                    // Covers a load that arrives before initAdapter has set the adapter.
                    if (adapter != null) {
                        adapter.setHeaderView(view);
                    }
                }

                @Override
                public void a(Context context, b_2 adError) {
                    AnalyticsHelper.getInstance().sendAdEvent(SympChartActivity.this, pageName, "card", "onAdLoadFailed");
                }

                @Override
                public void a(Context context) {
                    AnalyticsHelper.getInstance().sendAdEvent(SympChartActivity.this, pageName, "card", "onAdClick");
                }
            });
            // The request list with this listener goes through AdRequestConfig.loadSymptomAds, and
            // the resulting loader is kept so onDestroy can release it.
            adLoader = new c(this, AdRequestConfig.loadSymptomAds(this, adRequestList));
        }
    }
}
