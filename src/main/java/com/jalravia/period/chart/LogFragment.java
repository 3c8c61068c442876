/*
 * Shows the stored periods, followed by projected future periods, as a vertical list in a
 * RecyclerView. Each reloadData call gives the shared model a fresh PeriodListState config built
 * from AppSettings. With no stored periods it fills the model with empty lists and refreshes at
 * once. Otherwise a worker thread reads the cycle setting, copies a capped slice of stored
 * periods, builds six projected entries, and then posts message 1 to refreshHandler, which
 * rebuilds or redraws the adapter. The adapter's change listener calls reloadData again, so each
 * edit in the list refills the model from AppSettings.
 */
package com.jalravia.period.chart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.adapter.PeriodListState;
import com.jalravia.period.adapter.ReportPeriodAdapter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.ArrayList;
import java.util.Calendar;

public class LogFragment extends Fragment {
    /**
     * Page size for buildCycleList: at most model count times this many stored periods are copied,
     * e.g. count 1 gives 6.
     */
    private final int cycleCount = 6;
    /**
     * Count given to the model when there are no stored periods.
     */
    private final int initialPage = 1;
    private BaseActivity activity;
    private com.jalravia.period.model_compat.PeriodListState model;
    private ReportPeriodAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<Integer> dayList;
    /**
     * Set in onCreateView so the first refreshAdapter after a new view builds a new adapter bound
     * to the new RecyclerView instead of reusing one tied to an old view.
     */
    private boolean needsReset;
    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.activity = (BaseActivity) getActivity();
        view = LayoutInflater.from(activity).inflate(R.layout.npc_fragment_log, null);
        needsReset = true;
        initRecyclerView();
        initData();
        reloadData();
        return view;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_layout);
        // Paging slop makes a drag travel farther before the list starts scrolling.
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // With no animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
    }

    private void initData() {
        model = new com.jalravia.period.model_compat.PeriodListState();
        dayList = new ArrayList<>();
        // dayList always holds these two values, in this order, and is passed unchanged to each
        // new adapter.
        dayList.add(1);
        dayList.add(0);
    }

    private void refreshAdapter() {
        // A new adapter is built on the first call and after each onCreateView; otherwise the
        // existing adapter only redraws from the model it already holds.
        if (adapter == null || needsReset) {
            needsReset = false;
            adapter = new ReportPeriodAdapter(activity, dayList, model, recyclerView);
            adapter.setOnChangeListener(new ReportPeriodAdapter.OnChangeListener() {
                @Override
                public void onChanged(boolean isPeriodNum) {
                    reloadData();
                    // When the flag is set and the host is a ReportActivity, its fertile view and
                    // options menu are refreshed too.
                    if (isPeriodNum && activity instanceof ReportActivity) {
                        ((ReportActivity) activity).fertileFragment.refreshPredictions();
                        activity.supportInvalidateOptionsMenu();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    public void reloadData() {
        // A new config is built on each reload so it picks up the current contents of
        // AppSettings.periods.
        PeriodListState config = new PeriodListState(activity, AppSettings.dateUtils, AppSettings.periods);

        model.setConfig(config);

        // The empty case runs on the calling thread. One shared empty list serves as config
        // periods, model periods and pending periods, and the model is marked not dirty.
        if (AppSettings.periods.size() == 0) {
            setCycleLength(AppSettings.getCycleLengthSetting(activity));

            ArrayList<PeriodCompat> periods = new ArrayList<>();
            model.getConfig().setPeriods(periods);
            model.setPeriods(periods);
            model.setPendingPeriods(periods);
            model.setDirty(false);
            model.setCount(initialPage);
            refreshAdapter();
        } else {
            // Steps run in a fixed order: the cycle setting goes into the config before the lists
            // are built. The UI refresh is posted to refreshHandler so the adapter is touched on
            // the thread that created the handler, not on this worker.
            new Thread() {
                @Override
                public void run() {
                    setCycleLength(AppSettings.getCycleLengthSetting(activity));
                    buildCycleList();
                    loadPredictions();
                    refreshHandler.sendEmptyMessage(1);
                }
            }.start();
        }
    }

    /**
     * Falls back to 29 when the setting is a single backslash or is not a number, e.g. "28" gives
     * 28 and "abc" prints the stack trace and gives 29.
     */
    private void setCycleLength(String text) {
        int value = 29;
        try {
            if (!text.equals("\\")) {
                value = Integer.parseInt(text);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        model.getConfig().setPosition(value);
    }

    /**
     * Copies the first min(size, count × cycleCount) stored periods, e.g. 10 periods with count 1
     * gives 6 and marks the model dirty. Each predicted period gets an extra copy placed just
     * before it in the list.
     */
    private void buildCycleList() {

        ArrayList<PeriodCompat> periods = new ArrayList<PeriodCompat>();
        int len = AppSettings.periods.size();
        int maxItems = model.getCount() * cycleCount;
        if (len <= maxItems) {
            model.setDirty(false);
        } else {
            model.setDirty(true);
            len = maxItems;
        }

        for (int i = 0; i < len; i++) {

            PeriodCompat p = AppSettings.periods.get(i);
            if (p.isPredicted()) {

                PeriodCompat n = new PeriodCompat();
                // The copy is marked with an Integer.MAX_VALUE cycle length and a false pregnant
                // flag; start, length, predicted flag and flow level come from the original.
                n.setCycleLength(Integer.MAX_VALUE);
                n.setStartDate(p.getStartDate());
                n.setPeriodLength(p.getPeriodLength());
                n.setPredicted(p.isPredicted());
                n.setFlowLevel(p.getFlowLevel());
                n.setPregnant(false);

                periods.add(n);
            }

            // The flag is set on the first entry and on any entry whose start falls in a different
            // calendar year from the entry before it in AppSettings.periods.
            if (i == 0) {
                p.setPregnant(true);
            } else {
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(p.getStartDate());
                int lastYear = cl.get(Calendar.YEAR);
                Calendar cl1 = Calendar.getInstance();
                cl1.setTimeInMillis(AppSettings.periods.get(i - 1).getStartDate());
                int nowYear = cl1.get(Calendar.YEAR);
                if (lastYear != nowYear)
                    p.setPregnant(true);
                else
                    p.setPregnant(false);
            }

            // The stored object itself is added, so the flag change above is also visible through
            // AppSettings.periods.
            periods.add(p);
        }

        model.getConfig().setPeriods(periods);
        model.setPeriods(periods);
    }

    /**
     * Builds no projections when there are no stored periods, the data check fails, or the first
     * stored period is already predicted. Otherwise it builds six entries, each starting one
     * period length after the previous start: with start S and length 5 they begin at S+5, S+10,
     * and so on up to S+30.
     */
    private void loadPredictions() {

        ArrayList<PeriodCompat> pendingPeriods = new ArrayList<PeriodCompat>();
        if (AppSettings.periods.size() <= 0 || !AppSettings.isPeriodDataValid(activity)) {
            model.setPendingPeriods(pendingPeriods);
            return;
        }

        PeriodCompat p = AppSettings.periods.get(0);

        if (p.isPredicted()) {
            model.setPendingPeriods(pendingPeriods);
            return;
        }

        long startDate = p.getStartDate();
        int duration = p.getPeriodLength();
        // The negated time-zone offset from dateUtils is set as the cycle length of every
        // projected entry.
        int avgCycle = -AppSettings.dateUtils.getTimeZoneOffset(activity);

        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(p.getStartDate());
        int lastYear = cl.get(Calendar.YEAR);

        for (int i = 1; i < 7; i++) {
            PeriodCompat pe = new PeriodCompat();

            pe.setStartDate(AppSettings.dateUtils.addDays(startDate, duration));
            pe.setCycleLength(avgCycle);
            pe.setPeriodLength(duration);
            Calendar cl1 = Calendar.getInstance();
            cl1.setTimeInMillis(pe.getStartDate());
            int nowYear = cl1.get(Calendar.YEAR);
            // The first projection is always flagged; a later one is flagged only when its year
            // differs from the last flagged entry's year.
            if (i == 1 || lastYear != nowYear) {
                pe.setPregnant(true);
                lastYear = nowYear;
            }

            pendingPeriods.add(pe);
            startDate = pe.getStartDate();
        }

        model.setPendingPeriods(pendingPeriods);
    }

    /**
     * Message 1 rebuilds or redraws the adapter; any other code is ignored.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshAdapter();
                    break;
                default:
                    break;
            }
        }

        ;
    };
}
