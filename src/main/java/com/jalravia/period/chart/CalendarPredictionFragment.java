/*
 * Computes cycle predictions and fertile windows and shows them in a vertical list. onCreateView
 * builds the list and an empty CycleStats holder, then calls refreshPredictions.
 * refreshPredictions fills that holder on a worker thread from AppSettings.periods and the
 * calculator. It then calls comp, which derives fertile windows for past periods (records) and for
 * the latest period plus up to eleven projected cycles (archives). When the worker finishes it
 * posts message 0, and the handler calls updateAdapter, which creates the adapter the first time
 * and otherwise only notifies it. The loadingPredictions flag keeps a second refresh from starting
 * while one is running.
 */
package com.jalravia.period.chart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model_compat.FertileWindowItem;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.adapter.FertileReportAdapter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.CycleStats;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.ArrayList;

public class CalendarPredictionFragment extends Fragment {
    private final int monthsToShow = 6;
    private final int initialIndex = 0;
    public final String title = "";
    private BaseActivity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<Integer> tabIds;
    private CycleStats periodStats;
    private FertileReportAdapter adapter;
    private boolean firstLoad;
    private boolean loadingPredictions = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * updateAdapter therefore runs there, not on the worker thread that sends message 0. Any other
     * message code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updateAdapter();
            }

        }
    };

    public CalendarPredictionFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle b) {
        activity = (BaseActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.npc_fragment_f_o, null);
        // Set before the first updateAdapter call so that a recreated view gets a new adapter
        // attached to its new RecyclerView. Otherwise the code would only notify an adapter bound
        // to the old view.
        firstLoad = true;
        initRecyclerView();
        // initData must run before refreshPredictions, which returns at once while periodStats is
        // still null.
        initData();
        refreshPredictions();
        return rootView;

    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_layout);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        layout.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(null);
    }

    /**
     * tabIds holds the two row types, 0 and 1, that the adapter receives. periodStats starts empty
     * and is filled in place by the worker thread.
     */
    private void initData() {
        periodStats = new CycleStats();
        tabIds = new ArrayList<>();
        tabIds.add(0);
        tabIds.add(1);
    }

    /**
     * A new adapter is built when none exists or on the first call after onCreateView, and its
     * "more" callback re-runs refreshPredictions. Later calls only notify the existing adapter so
     * that it rebinds its rows.
     */
    private void updateAdapter() {
        if ((adapter != null) && !firstLoad) {
            adapter.notifyDataSetChanged();
        } else {
            firstLoad = false;
            adapter = new FertileReportAdapter(activity, tabIds, periodStats);
            adapter.setOnMoreClickListener(new FertileReportAdapter.OnMoreClickListener() {
                @Override
                public void onMoreClick() {
                    refreshPredictions();
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Does nothing while periodStats is null or a computation is running. With no recorded periods
     * it resets the stats and updates the list at once on the calling thread. Otherwise the work
     * runs on a new thread, and the result reaches the list through message 0.
     */
    public void refreshPredictions() {
        if (periodStats == null || loadingPredictions) {
            return;
        }
        if (AppSettings.periods.size() == 0){
          periodStats = new CycleStats();
          updateAdapter();
          return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // The flag is raised inside the thread and cleared on both the success path
                    // and the exception path. After an exception no message is sent, so the list
                    // keeps its previous content.
                    loadingPredictions = true;
                    // Index 0 is treated as the latest period, and comp likewise reads older
                    // periods at higher indices.
                    PeriodCompat latest = AppSettings.periods.get(0);
                    long lastPeriodDate = latest.getStartDate();
                    // The next-period date adds the absolute value of getPeriodLength(true) days
                    // to the last start. The estimate instead adds getPeriodLength() days, so a
                    // value of 28 puts the estimate 28 days after the last start.
                    long nextPeriodDate = AppSettings.calculator.addDays(lastPeriodDate, Math.abs(latest.getPeriodLength(true)));
                    long nextPeriodEstimate = AppSettings.calculator.addDays(lastPeriodDate, latest.getPeriodLength());
                    periodStats.setLastPeriodDate(lastPeriodDate);
                    periodStats.setNextPeriodDate(nextPeriodDate);
                    periodStats.setEstimateDate(nextPeriodEstimate);

                    ArrayList<Integer> cycleInfo = AppSettings.calculator.getCycleStats(activity, latest);
                    // Applied only when the calculator returns exactly three values, read as
                    // shortest, longest and average cycle. Otherwise those fields keep their
                    // previous values.
                    if ((cycleInfo != null) && (cycleInfo.size() == 3)) {
                        periodStats.setShortestCycle(cycleInfo.get(0));
                        periodStats.setLongestCycle(cycleInfo.get(1));
                        periodStats.setAverageCycle(cycleInfo.get(2));
                    }
                    // comp runs before the message is sent, so the adapter sees the new record
                    // lists when it rebinds.
                    comp();

                    handler.sendEmptyMessage(0);
                    loadingPredictions = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingPredictions = false;
                }
            }
        }.start();
    }

    /**
     * Builds two lists. Records come from past, non-predicted periods at indices 1 to
     * monthsBack-1; archives come from the latest period plus projections. Both lists are replaced
     * at the end, so when no period qualifies they become empty.
     */
    private void comp() {
        ArrayList<FertileWindowItem> predictedRecords = new ArrayList<>();
        ArrayList<FertileWindowItem> archives = new ArrayList<>();

        int monthsBack;
        int cyclesBack = 6;
        int periodsToLoad = AppSettings.periods.size();
        // maxSize caps the periods examined at six per cycle count. With getCycleCount() 2,
        // maxSize is 12: 20 periods give monthsBack 12 and mark the stats regular, while 5 periods
        // give monthsBack 5 and not regular. A cycle count of 0 makes maxSize 0, so any non-empty
        // list yields monthsBack 0 and no windows.
        int maxSize = periodStats.getCycleCount() * cyclesBack;
        if (periodsToLoad > maxSize) {
            monthsBack = maxSize;
            periodStats.setRegular(true);
        } else {
            monthsBack = periodsToLoad;
            periodStats.setRegular(false);
        }
        if (monthsBack > 0) {
            PeriodCompat latest = AppSettings.periods.get(0);
            PeriodCompat t = AppSettings.periods.get(monthsBack - 1);
            // Notes are loaded once, spanning from the oldest examined period's start to the
            // latest start plus getPeriodLength(true) days. They are reduced to those with a
            // positive ovulation test value, and the full list is cleared after filtering.
            long notesStart = t.getStartDate();
            long notesEnd = AppSettings.calculator.addDays(AppSettings.periods.get(0).getStartDate(), AppSettings.periods.get(0).getPeriodLength(true));
            ArrayList<NoteCompat> periodNotes = AppSettings.dbHelper.getNotes(activity, notesStart, notesEnd);
            ArrayList<NoteCompat> ovulationNotes = new ArrayList<>();
            for (int i = 0; i < periodNotes.size(); i++) {
                if (periodNotes.get(i).getOvulationTest() > 0) {
                    ovulationNotes.add(periodNotes.get(i));
                }
            }
            periodNotes.clear();
            int estimatedPeriodLength = AppSettings.getLutealLengthSetting(activity);
            // Starts at 1 because the latest period is handled after this loop. Predicted periods
            // are skipped.
            for (int index = 1; index < monthsBack; index++) {
                PeriodCompat period = AppSettings.periods.get(index);
                if (period.isPredicted()) {
                    continue;
                }
                PeriodCompat prediction = new PeriodCompat();
                long predictionStart1 = period.getStartDate();
                // A period's window runs from its start to start plus getPeriodLength() days. The
                // first ovulation note inside it fixes the prediction's start date, and the length
                // is counted from that note to the window end.
                long predictionEnd = AppSettings.calculator.addDays(period.getStartDate(), period.getPeriodLength());
                boolean isFirst = true;
                boolean hasMore = false;
                // The loop stops at the first note dated after predictionEnd, so notes that follow
                // it in the list are not examined.
                for (NoteCompat ovuNote : ovulationNotes) {
                    if ((ovuNote.getDate() >= predictionStart1) && (ovuNote.getDate() <= predictionEnd)) {
                        if (isFirst) {
                            prediction.setStartDate(ovuNote.getDate());
                            prediction.setPeriodLength(AppSettings.calculator.daysBetween(ovuNote.getDate(), predictionEnd));
                            isFirst = false;
                            hasMore = true;
                        } else {
                            // Each later note in the window offers an alternative length, counted
                            // from its date to the window end. It also sets the cycle length to
                            // the days between the first note and this one.
                            int otherPeriodLength = AppSettings.calculator.daysBetween(ovuNote.getDate(), predictionEnd);
                            if (Math.abs(estimatedPeriodLength - otherPeriodLength) < Math.abs(estimatedPeriodLength - prediction.getPeriodLength(true))) {
                                prediction.setPeriodLength(otherPeriodLength); // Choose period length that is closest to the global setting
                            }
                            prediction.setCycleLength(AppSettings.calculator.daysBetween(prediction.getStartDate(), ovuNote.getDate())); // Cycle length is the number of days between prediction start and this note
                        }
                    } else if (ovuNote.getDate() > predictionEnd) {
                        break;
                    }
                }
                // Without an ovulation note the prediction comes from the calculator. For example,
                // getPeriodLength() 28 and getLutealLength 14 give length 14, so the prediction
                // starts 14 days after the period start with length 14. The period is skipped for
                // cycles under 21 days, a negative luteal value, or a length below the default
                // period length plus one.
                if (!hasMore) {
                    int ovu = AppSettings.calculator.getLutealLength(activity, AppSettings.dbHelper, period);
                    int cycle = period.getPeriodLength();
                    int length = cycle - ovu;
                    boolean isAbnormal = (cycle < 21 || ovu < 0 || length < AppSettings.calculator.getDefaultPeriodLength(activity) + 1);
                    if (isAbnormal) {
                        continue;
                    }
                    prediction.setStartDate(AppSettings.calculator.addDays(period.getStartDate(), length));
                    prediction.setPeriodLength(ovu);
                }
                // These checks run on every kept period, including those with a note-based
                // prediction. periodDate is the absolute value of getPeriodLength(true), and
                // lutealLength here is cycleLength minus the getLutealLength result.
                int ovulationDate = AppSettings.calculator.getLutealLength(activity, AppSettings.dbHelper, period);
                int cycleLength = period.getPeriodLength();
                int periodDate = Math.abs(period.getPeriodLength(true));
                int lutealLength = cycleLength - ovulationDate;
                boolean isAbnormal = (ovulationDate < 0 || cycleLength < 21 || lutealLength < periodDate + 1);
                if (isAbnormal) {
                    continue;
                }

                FertileWindowItem r = new FertileWindowItem();
                // Two window shapes are used, and in both the end is the prediction's start date.
                // When lutealLength is at least periodDate + 6, the window starts lutealLength - 5
                // days after the period start and peaks 6 days later: cycleLength 28,
                // getLutealLength 14 and periodDate 5 give lutealLength 14, start day 9 and peak
                // day 15. Otherwise it starts the day after periodDate and peaks lutealLength -
                // periodDate days later: lutealLength 10 gives start day 6 and peak day 11.
                if (lutealLength >= periodDate + 1 + 5){
                    long startDate = AppSettings.calculator.addDays(period.getStartDate(), lutealLength - 5);
                    r = new FertileWindowItem();
                    r.setStartDate(startDate);
                    r.setEndDate(prediction.getStartDate());
                    r.setPeakDate(AppSettings.calculator.addDays(startDate, 6));
                    predictedRecords.add(r);
                }else{
                    long startDate = AppSettings.calculator.addDays(period.getStartDate(), periodDate + 1);
                    r = new FertileWindowItem();
                    r.setStartDate(startDate);
                    r.setEndDate(prediction.getStartDate());
                    r.setPeakDate(AppSettings.calculator.addDays(startDate, lutealLength - periodDate - 1 + 1));
                    predictedRecords.add(r);
                }

            }
            // The latest period's windows go into archives, but only when that period is recorded
            // rather than predicted and is at least 21 days long. The end of its own window is the
            // latest start plus lutealLength.
            if (!latest.isPredicted()) {
                int ovulationDate = AppSettings.calculator.getLutealLength(activity, AppSettings.dbHelper, latest);
                int cycleLength = latest.getPeriodLength();
                int periodDate = Math.abs(latest.getPeriodLength(true));
                int lutealLength = cycleLength - ovulationDate;
                long endDate = AppSettings.calculator.addDays(latest.getStartDate(), lutealLength);
                if (cycleLength >= 21) {
                    // Below periodDate + 6 the short shape is used only if lutealLength still
                    // reaches periodDate + 1. Otherwise no window is added for the latest period,
                    // but the projections below still run.
                    if (lutealLength < periodDate + 1 + 5) {

                        if (lutealLength >= periodDate + 1) {
                            FertileWindowItem r = new FertileWindowItem();
                            long startDate = AppSettings.calculator.addDays(latest.getStartDate(), periodDate + 1);
                            r.setStartDate(startDate);
                            r.setEndDate(endDate);
                            r.setPeakDate(AppSettings.calculator.addDays(startDate, lutealLength - periodDate - 1 + 1));
                            archives.add(r);
                        }
                    } else {
                        FertileWindowItem r = new FertileWindowItem();
                        long startDate = AppSettings.calculator.addDays(latest.getStartDate(), lutealLength - 5);
                        r.setStartDate(startDate);
                        r.setEndDate(endDate);
                        r.setPeakDate(AppSettings.calculator.addDays(startDate, 6));
                        archives.add(r);
                    }
                    // Projections use getLutealLength with no period and the default period
                    // length, not the latest period's own values. They keep its cycleLength as the
                    // step between cycles.
                    ovulationDate = AppSettings.calculator.getLutealLength(activity, AppSettings.dbHelper, null);
                    int periodDates = AppSettings.calculator.getDefaultPeriodLength(activity);
                    int lutealLengths = cycleLength - ovulationDate;
                    long startDates = AppSettings.calculator.addDays(latest.getStartDate(), lutealLengths);

                    if (lutealLengths < periodDates + 1 + 5) {

                        if (lutealLengths >= periodDates + 1) {
                            long startDate = AppSettings.calculator.addDays(latest.getStartDate(), periodDates + 1);

                            // i runs from 1 to 11, so eleven windows are added, the first one
                            // cycle after the latest period. startDate advances by cycleLength on
                            // each pass, while the end is computed directly as startDates + i *
                            // cycleLength.
                            for (int i = 1; i < 12; i++) {
                                FertileWindowItem r = new FertileWindowItem();

                                startDate = AppSettings.calculator.addDays(startDate, cycleLength);
                                r.setStartDate(startDate);
                                r.setEndDate(AppSettings.calculator.addDays(startDates, i * cycleLength));
                                r.setPeakDate(AppSettings.calculator.addDays(startDate, lutealLengths - periodDates - 1 + 1));
                                archives.add(r);
                            }
                        }
                    } else {
                        long startDate = AppSettings.calculator.addDays(latest.getStartDate(), lutealLengths - 5);

                        // With cycleLength 28, lutealLengths 14 and periodDates 5, startDate
                        // begins at day 9. Then i = 1 gives start day 37, end day 42 and peak day
                        // 43, and i = 2 gives start 65, end 70 and peak 71.
                        for (int i = 1; i < 12; i++) {
                            startDate = AppSettings.calculator.addDays(startDate, cycleLength);
                            FertileWindowItem r = new FertileWindowItem();
                            r.setStartDate(startDate);
                            r.setEndDate(AppSettings.calculator.addDays(startDates, i * cycleLength));
                            r.setPeakDate(AppSettings.calculator.addDays(startDate, 6));
                            archives.add(r);
                        }
                    }
                }
            }
        }

        // Save the data we have stored.
        periodStats.setRecords(predictedRecords);
        periodStats.setArchivedRecords(archives);
    }
}
