/*
 * Draws the user's recorded weights as an achartengine chart inside a fragment, either as a month
 * view or as a week view with seven weekday labels; the month view also layers on period,
 * fertile-window and month-marker series. onCreateView binds the views, sets selectedTime to
 * today, wires the listeners and calls refreshChart. Every later change (an arrow tap or a choice
 * in the mode popup) alters selectedTime, viewMode or useCycle and calls refreshChart again, which
 * rebuilds the dataset and the renderer from scratch. minValue and maxValue are written while the
 * weight series is built and read while the axes are configured, so the dataset must always be
 * built before the renderer. Two global-layout listeners work together to size the chart container
 * once both the header and the bottom bar have been measured.
 */
package com.jalravia.period.chart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.fragment.LocaleFragment;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.setting.ChartLegendActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.DatabaseUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class WeightChartFragment extends LocaleFragment {

    private BaseActivity baseActivity;
    private View rootView;
    private RelativeLayout topLayout;
    private ImageView iconView;
    private TextView titleText;
    private TextView titleTempText;
    private RelativeLayout bottomBar;
    private TextView dateText;
    private ImageView prevButton;
    private ImageView nextButton;
    private LinearLayout chartLayout;

    private DatabaseUtils userProfile;
    private CycleCalculator cycleCalculator;
    /**
     * Day value in milliseconds that the chart centres on; the arrows move it by a month or by
     * seven days, depending on viewMode.
     */
    private long selectedTime;
    /**
     * Starts at 0, which is MODE_MONTH. The arrow listeners switch on the literals 0 and 1, so
     * these must stay equal to MODE_MONTH and MODE_WEEK.
     */
    private int viewMode;
    private TextView yUnitText;
    private final int MODE_MONTH = 0;
    private final int MODE_WEEK = 1;
    /**
     * Y-axis bounds shared between buildWeightSeries, which recomputes them on every refresh, and
     * configureXAxis, which hands them to the renderer.
     */
    private double minValue;
    private double maxValue;
    /**
     * Fallback bounds used when no weight is above zero; after setYRange they become 29 and 231.
     */
    private final double defaultMin = 30;
    private final double defaultMax = 230;
    /**
     * Page label sent with every analytics event from the mode popup.
     */
    private final String pageName = "report 体重页面";

    /**
     * True at start and after any mode switch, and false after any arrow tap. In month mode, true
     * makes the range run from getYearStart to the end of the selected month, and false makes it
     * run from getCycleStart to getCycleEnd. Week mode never reads it.
     */
    private boolean useCycle = true;
    /**
     * Handshake between the two layout listeners: each one sets its own flag and sizes the chart
     * only if the other flag is already set, so the sizing runs only after both views have laid
     * out.
     */
    private boolean topLaidOut = false;
    private boolean bottomLaidOut = false;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The host must be a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        baseActivity = (BaseActivity) getActivity();
        // Inflating with a null parent means the root element's layout_ attributes are not applied
        // here.
        rootView = LayoutInflater.from(baseActivity).inflate(R.layout.npc_fragment_chart_weight, null);
        // bindViews must run first because the later steps use the bound views, and refreshChart
        // needs the cycleCalculator and selectedTime that initData sets.
        bindViews();
        initData();
        setListeners();
        refreshChart();

        return rootView;
    }

    private void bindViews(){
        topLayout = (RelativeLayout) rootView.findViewById(R.id.model_layout_temp);
        iconView = (ImageView) rootView.findViewById(R.id.list_icon);
        titleText = (TextView) rootView.findViewById(R.id.list_title);
        titleTempText = (TextView) rootView.findViewById(R.id.list_title_temp);
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.bottom_bar);
        dateText = (TextView) rootView.findViewById(R.id.bottom_date);
        prevButton = (ImageView) rootView.findViewById(R.id.bt_date_pre);
        nextButton = (ImageView) rootView.findViewById(R.id.bt_date_next);
        chartLayout = (LinearLayout) rootView.findViewById(R.id.chart_layout);
        yUnitText = (TextView) rootView.findViewById(R.id.chart_y_unit);
    }

    private void initData(){
        // Reads static fields on AppSettings, so they must be filled before the fragment creates
        // its view; a null cycleCalculator would fail on the next call.
        userProfile = AppSettings.databaseUtils;
        cycleCalculator = AppSettings.cycleCalculator;
        Calendar c = Calendar.getInstance();
        selectedTime = cycleCalculator.getDayMillis(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        minValue = defaultMin;
        maxValue = defaultMax;
    }

    private void setListeners(){
        // 图标点击
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeMenu();
            }
        });

        // Japanese and Korean get the month_unit string; every other language gets month.
        // showModeMenu repeats the same rule when month mode is picked again.
        if (locale.getLanguage().equals("ja") || locale.getLanguage().equals("ko")) {
            titleText.setText(getString(R.string.month_unit));
            titleTempText.setText(getString(R.string.month_unit));
        } else {
            titleText.setText(getString(R.string.month));
            titleTempText.setText(getString(R.string.month));
        }

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (viewMode) {
                    case 0:
                        // In month mode the step is one calendar month through the calculator; in
                        // week mode it is seven days. Any other viewMode leaves selectedTime
                        // unchanged but still refreshes.
                        selectedTime = cycleCalculator.getPreviousMonth(selectedTime);
                        break;
                    case 1:
                        selectedTime = cycleCalculator.shiftDays(selectedTime, -7);
                        break;
                }
                // Any arrow tap switches the month-view range from year-to-date to the cycle
                // range. Only picking a mode in the popup turns it back on.
                useCycle = false;
                refreshChart();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (viewMode) {
                    case 0:
                        selectedTime = cycleCalculator.getNextMonth(selectedTime);
                        break;
                    case 1:
                        selectedTime = cycleCalculator.shiftDays(selectedTime, 7);
                        break;
                }
                useCycle = false;
                refreshChart();
            }
        });

        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Whichever listener fires second finds the other flag set and does the sizing; it
                // clears its own flag so that a repeat layout waits for the other view again.
                topLaidOut = true;
                if (bottomLaidOut) {
                    topLaidOut = false;
                    int height1 = topLayout.getMeasuredHeight();
                    View MainContent = baseActivity.findViewById(R.id.content_layout);
                    if (MainContent != null) {
                        int height3 = bottomBar.getMeasuredHeight();
                        int height2 = MainContent.getMeasuredHeight();
                        // pad is whatever that helper returns for the activity; only half of it is
                        // subtracted from the height.
                        int pad = com.google.android.gms.ads.d.g.a(baseActivity);
                        ViewGroup.LayoutParams layout = chartLayout.getLayoutParams();
                        // Chart height is the content height minus the header, the bottom bar and
                        // half of pad. Example: content 1400, header 100, bar 60 and pad 80 give
                        // 1400 − 100 − 60 − 40 = 1200.
                        layout.height = height2 - height1 - height3 - pad / 2;
                        chartLayout.setLayoutParams(layout);

                        // The listener is removed only after a successful sizing. If
                        // content_layout is not found it stays attached and tries again on the
                        // next layout pass. Below API 16 the older method name is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            }
        });

        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Mirror of the header listener, with the two view roles swapped.
                bottomLaidOut = true;
                if (topLaidOut) {
                    bottomLaidOut = false;
                    int height1 = bottomBar.getMeasuredHeight();
                    View MainContent = baseActivity.findViewById(R.id.content_layout);
                    if (MainContent != null) {
                        int height3 = topLayout.getMeasuredHeight();
                        int height2 = MainContent.getMeasuredHeight();
                        int pad = com.google.android.gms.ads.d.g.a(baseActivity);
                        ViewGroup.LayoutParams layout = chartLayout.getLayoutParams();
                        // This side subtracts the same pad / 2, so the same numbers also
                        // give 1200.
                        layout.height = height2 - height3 - height1 - pad / 2;
                        chartLayout.setLayoutParams(layout);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            }
        });
    }

    public void refreshChart() {
        // Each refresh throws away the previous chart view and builds a new one.
        chartLayout.removeAllViews();

        // Must come before buildRenderer: building the weight series sets minValue and maxValue,
        // which configureXAxis then reads.
        XYMultipleSeriesDataset dataset = buildDataset(selectedTime, viewMode);
        XYMultipleSeriesRenderer renderer = buildRenderer();

        View chartView = null;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selectedTime);

        switch (viewMode) {
            case MODE_MONTH:
                // Month mode uses the time chart with a "dd" date pattern, and the bottom label
                // shows only the year of selectedTime.
                chartView = ChartFactory.getTimeChartView(baseActivity, dataset, renderer, "dd");

                String year = String.valueOf(c.get(Calendar.YEAR));
                dateText.setText(year);
                break;

            case MODE_WEEK:
                chartView = ChartFactory.a(baseActivity, dataset, renderer);

                // The week label runs from getWeekStart to getWeekEnd of the day six days after
                // that start, both formatted in the activity's locale.
                long dayMillis = cycleCalculator.getWeekStart(selectedTime, baseActivity);
                long monthMillis = cycleCalculator.addDays(cycleCalculator.getWeekStart(selectedTime, baseActivity), 6);
                long end = cycleCalculator.getWeekEnd(monthMillis);
                dateText.setText(cycleCalculator.formatDate(baseActivity, dayMillis, baseActivity.locale)
                        + "--"
                        + cycleCalculator.formatDate(baseActivity, end, baseActivity.locale));
                break;
        }

        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While a finger is down the ReportActivity pager is told not to scroll, so
                // horizontal drags pan the chart instead of turning the page. ACTION_UP or
                // ACTION_CANCEL turns paging back on.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (baseActivity instanceof ReportActivity) {
                            ((ReportActivity) baseActivity).viewPager.setNoScroll(true);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (baseActivity instanceof ReportActivity) {
                            ((ReportActivity) baseActivity).viewPager.setNoScroll(false);
                        }
                        break;
                }

                // Returning false leaves the event unconsumed, so the chart view still gets its
                // own touch handling after the pager flag is set.
                return false;
            }
        });

        chartLayout.addView(chartView);

        // The unit label is indexed by the same weight-unit setting that buildWeightSeries uses to
        // decide whether to convert values.
        String[] units = baseActivity.getResources().getStringArray(R.array.weight_unit);
        int position = AppSettings.getWeightUnit(baseActivity);
        yUnitText.setText(units[position]);
    }

    /**
     * The weight series is always added. The period, month-marker and fertile series are added
     * only in month mode, and all three are derived from the same period list.
     */
    private XYMultipleSeriesDataset buildDataset(long currentTime, int mode) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries weightSeries = buildWeightSeries(currentTime, mode);
        dataset.d(weightSeries);

        if (mode == MODE_MONTH) {
            ArrayList<PeriodCompat> periods;

            // The period query uses the same two ranges as configureXAxis for the same useCycle
            // value, so the shaded periods match the span the chart can pan over.
            if (useCycle) {
                periods = cycleCalculator.getPeriodsBetween(baseActivity, cycleCalculator.getYearStart(currentTime),
                        cycleCalculator.getMonthEnd(cycleCalculator.getMonthStart(currentTime)));
            } else {
                periods = cycleCalculator.getPeriodsBetween(baseActivity, cycleCalculator.getCycleStart(currentTime),
                        cycleCalculator.getCycleEnd(currentTime));
            }
            // Returns null when the list is empty, and that null is passed to the dataset as it
            // is.
            XYSeries periodSeries = buildPeriodSeries(periods);
            dataset.b(periodSeries);

            XYSeries monthSeries = buildMonthMarkers();
            dataset.c(monthSeries);

            // The fertile series is added only when the user setting is on.
            if (AppSettings.isFertileShown(baseActivity)) {
                XYSeries fertileSeries = buildFertileSeries(periods);
                dataset.a(fertileSeries);
            }
        }

        return dataset;
    }

    /**
     * Picks the weight map by mode and useCycle, plots each positive value (converted when the
     * unit setting is not 0) and tracks the lowest and highest plotted values for the Y axis.
     */
    private XYSeries buildWeightSeries(long currentTime, int viewMode) {
        HashMap<Double, Double> weights;
        if (viewMode == MODE_MONTH) {
            if (useCycle) {
                weights = cycleCalculator.getMonthlyWeights(baseActivity, userProfile,
                        currentTime);
            } else {
                weights = cycleCalculator.getCycleWeights(baseActivity, userProfile, currentTime);
            }
        } else {
            weights = cycleCalculator.getWeeklyWeights(baseActivity, userProfile, currentTime);
        }

        // HashMap iteration order is unspecified; it does not affect the min/max result.
        Iterator iterator = weights.keySet().iterator();
        XYSeries weightsSeries = new XYSeries("");
        boolean countMaxMin = true;
        // Resets the bounds so that an earlier refresh's range never carries over.
        minValue = defaultMin;
        maxValue = defaultMax;
        while (iterator.hasNext()) {
            double key = (Double) iterator.next();
            double value;
            // Zero and negative values are skipped entirely: they are neither plotted nor counted
            // toward the bounds.
            if (weights.get(key) > 0) {
                int flag = AppSettings.getWeightUnit(baseActivity);
                if (flag != 0) {
                    value = weights.get(key);
                    // The stored value is multiplied by 0.45359237 and rounded half-up to two
                    // decimals. Example: 150 becomes 68.0388555…, which is stored as 68.04.
                    BigDecimal tKg = new BigDecimal(value);
                    BigDecimal tLb = new BigDecimal(0.45359237);
                    BigDecimal tLbBecomeKg = tKg.multiply(tLb).setScale(2, 4);

                    weightsSeries.a(key, tLbBecomeKg.doubleValue());
                    // The first plotted value seeds both bounds; without this the defaults 30 and
                    // 230 would remain as limits.
                    if (countMaxMin) {
                        minValue = tLbBecomeKg.doubleValue();
                        maxValue = tLbBecomeKg.doubleValue();
                        countMaxMin = false;
                    }

                    // The else-if is enough because min ≤ max always holds after seeding, so one
                    // value cannot be both a new low and a new high.
                    if (tLbBecomeKg.doubleValue() <= minValue) {
                        minValue = tLbBecomeKg.doubleValue();
                    } else if (tLbBecomeKg.doubleValue() >= maxValue) {
                        maxValue = tLbBecomeKg.doubleValue();
                    }
                } else {
                    weightsSeries.a(key, weights.get(key));
                    if (countMaxMin) {
                        minValue = weights.get(key);
                        maxValue = weights.get(key);
                        countMaxMin = false;
                    }

                    if (weights.get(key) <= minValue) {
                        minValue = weights.get(key);
                    } else if (weights.get(key) >= maxValue) {
                        maxValue = weights.get(key);
                    }
                }
            }
        }

        setYRange(minValue, maxValue);

        // The (-1, -1) point is added only when the map has no entries at all. A map containing
        // only non-positive values still produces an empty series.
        if (weights.size() <= 0) {
            weightsSeries.a(-1, -1);
        }

        return weightsSeries;
    }

    private XYSeries buildPeriodSeries(ArrayList<PeriodCompat> periods) {
        XYSeries periodSeries = null;

        if (periods.size() > 0) {
            periodSeries = new XYSeries("");

            for (PeriodCompat period : periods) {
                // For each period, a point with y = 1 marks its start and a point with y = 2 marks
                // the day |length| + 1 days later. Example: a length of 5 puts the second point 6
                // days after the start.
                int periodDays = Math.abs(period.getPeriodLength(true));
                long startTime = period.getStartDate();
                long endTime = cycleCalculator.shiftDays(startTime, periodDays + 1);

                periodSeries.a(cycleCalculator.toChartX(startTime), 1);
                periodSeries.a(cycleCalculator.toChartX(endTime), 2);
            }
        }

        return periodSeries;
    }

    /**
     * For each period, adds up to three points derived from the stored cycle length, the
     * recorded-day count and the period length. Periods that fail the length checks add nothing,
     * and an empty list returns null.
     */
    private XYSeries buildFertileSeries(ArrayList<PeriodCompat> periods) {
        XYSeries periodSeries = null;

        if (periods.size() > 0) {
            periodSeries = new XYSeries("");

            for (int i = 0; i < periods.size(); i++) {
                PeriodCompat period = periods.get(i);
                int indexNum = cycleCalculator.countRecordedDays(baseActivity, userProfile, period);
                int periodNum = period.getPeriodLength();
                // realPeriodNum is the cycle length minus the count from countRecordedDays; every
                // offset below is measured from the period start.
                int realPeriodNum = periodNum - indexNum;

                int periodDays = Math.abs(period.getPeriodLength(true));
                // A period is skipped when its cycle length is under 21 or when realPeriodNum is
                // less than the period length plus one.
                if (periodNum < 21 || realPeriodNum < periodDays + 1)
                {
                    continue;
                }

                // Example: cycle 28, recorded count 14, period 5 gives realPeriodNum 14. The
                // offsets are then startTime +14, endTime +9, tempTime1 +16, tempTime2 +28 and
                // tempTime5 +6. The clamps below make tempTime5 +9 (the later of +6 and +9) and
                // tempTime2 +16 (the earlier of +28 and +16).
                long startTime = cycleCalculator.shiftDays(period.getStartDate(), (realPeriodNum));
                long endTime = cycleCalculator.shiftDays(period.getStartDate(), (realPeriodNum - 5));
                long tempTime1 = cycleCalculator.shiftDays(period.getStartDate(), (realPeriodNum + 1) + 1);
                long tempTime2 = cycleCalculator.shiftDays(period.getStartDate(), (periodNum - 1) + 1);
                long tempTime5 = cycleCalculator.shiftDays(period.getStartDate(), (periodDays + 1));

                tempTime5 = tempTime5 > endTime ? tempTime5 : endTime;
                tempTime2 = tempTime2 < tempTime1 ? tempTime2 : tempTime1;

                periodSeries.a(cycleCalculator.toChartX(startTime), 1);
                // When the clamped tempTime5 lands on the same day as startTime, it is marked with
                // y = 4 instead of 2. The point at tempTime2 always gets y = 3.
                if (startTime != tempTime5) {
                    periodSeries.a(cycleCalculator.toChartX(tempTime5), 2);
                } else {
                    periodSeries.a(cycleCalculator.toChartX(tempTime5), 4);
                }
                periodSeries.a(cycleCalculator.toChartX(tempTime2), 3);
            }
        }

        return periodSeries;
    }

    /**
     * Adds one point per month start, each with y = 6; a January point has its hour set to 6.
     */
    private XYSeries buildMonthMarkers() {
        XYSeries monthSeries = new XYSeries("");

        // With useCycle, the markers cover the selected month and the 11 months before it, 12 in
        // total. Otherwise they cover January to December of selectedTime's year.
        if (useCycle) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(cycleCalculator.getMonthStart(selectedTime));
            c.set(Calendar.DAY_OF_MONTH, 1);

            if (c.get(Calendar.MONTH) == Calendar.JANUARY) {
                c.set(Calendar.HOUR_OF_DAY, 6);
            }
            monthSeries.a(c.getTimeInMillis(), 6);

            for (int i = 0; i < 11; i++) {
                c.add(Calendar.MONTH, -1);
                c.set(Calendar.DAY_OF_MONTH, 1);

                if (c.get(Calendar.MONTH) == Calendar.JANUARY) {
                    c.set(Calendar.HOUR_OF_DAY, 6);
                }

                monthSeries.a(c.getTimeInMillis(), 6);
            }
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(selectedTime);

            for (int i = 0; i < 12; i++) {
                c.set(Calendar.MONTH, i);
                c.set(Calendar.DAY_OF_MONTH, 1);

                if (i == Calendar.JANUARY) {
                    c.set(Calendar.HOUR_OF_DAY, 6);
                }

                monthSeries.a(c.getTimeInMillis(), 6);
            }
        }

        return monthSeries;
    }

    /**
     * Widens the bounds to whole numbers around the data and never lets the lower bound fall below
     * 0. Example: 55.4 and 61.8 give 54 and 62; a minimum of 0.6 gives −1, which is clamped to 0.
     */
    private void setYRange(double min, double max) {
        minValue = (int) min - 1;
        maxValue = (int) max + 1;
        if (minValue <= 0) {
            minValue = 0;
        }
    }

    private XYMultipleSeriesRenderer buildRenderer() {
        // Sizes and margins below are multiplied by the scale factor from AppSettings.
        float scale = AppSettings.getScaleFactor(baseActivity);

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.d(10 * scale);
        renderer.a(16 * scale);
        renderer.b(12 * scale);
        renderer.c(false);
        renderer.e(3 * scale);
        int color = baseActivity.getResources().getColor(R.color.chart_point);
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.a(color);
        r.a(PointStyle.CIRCLE);
        r.a(true);
        r.a(2 * scale);
        renderer.a(r);

        renderer.s(0x42000000);
        renderer.c(baseActivity.getResources().getColor(R.color.black_54));
        renderer.b(baseActivity.getResources().getColor(R.color.black_54));

        renderer.a(false);
        renderer.r(baseActivity.getResources().getColor(R.color.white));

        int[] margins = { (int) (30 * scale), (int) (30 * scale), (int) (10 * scale), (int) (15 * scale) };
        renderer.a(margins);

        renderer.a(Paint.Align.CENTER);
        renderer.b(Paint.Align.RIGHT);

        renderer.a(false, false);

        if (viewMode == MODE_MONTH) {
            renderer.a(baseActivity.locale);
            renderer.a("MMM");//x轴日期格式
        }

        // Reads minValue and maxValue, so it depends on buildDataset having run earlier in the
        // same refresh.
        configureXAxis(renderer);

        renderer.b(true);

        return renderer;
    }

    private void configureXAxis(XYMultipleSeriesRenderer renderer) {
        int currentSize = renderer.c();

        for (int i = 0; i < currentSize; i++) {
            XYSeriesRenderer r = (XYSeriesRenderer) renderer.a(i);
            r.a(true);
        }

        switch (viewMode) {
            case MODE_MONTH:
                renderer.o(30);

                long start;
                long end;

                if (useCycle) {
                    start = cycleCalculator.getYearStart(selectedTime);
                    end = cycleCalculator.getMonthEnd(cycleCalculator.getMonthStart(selectedTime));
                    // One day (86,400,000 ms) is added to the end of the range.
                    end = end + 86400000;
                } else {
                    start = cycleCalculator.getCycleStart(selectedTime);
                    end = cycleCalculator.getCycleEnd(selectedTime);
                    end = end + 86400000;
                }

                // visible range: 14 days before to 15 days after the selected day, kept inside [start, end]
                if (selectedTime - 1209600000L < start) {
                    renderer.a((double) start);
                    renderer.b((double) (2505600000L + start));
                } else if (selectedTime + 1296000000L > end) {
                    renderer.a((double) (end - 2505600000L));
                    renderer.b((double) end);
                } else {
                    renderer.a((double) (selectedTime - 1209600000L));
                    renderer.b((double) (selectedTime + 1296000000L));
                }
                renderer.d(false);

                renderer.c((double) minValue);
                renderer.d((double) maxValue);

                renderer.q(20);
                // The pan bounds reuse the same start and end as the visible-window calculation,
                // so the two stay in step.
                double[] pan = new double[] { (double) start, (double) end, 0, 10000 };
                renderer.a(pan);

                break;

            case MODE_WEEK:
                renderer.o(7);
                renderer.d(false);
                renderer.a(0.0);
                renderer.b(7.0);

                int firstDayOfWeek = AppSettings.getFirstDayOfWeek(baseActivity);// 0: Sunday, 1: Monday, 6: Saturday
                // Labels go at x = 1 to 7 in the chosen order; any other setting value adds no
                // weekday labels.
                switch (firstDayOfWeek) {
                    case 0:// sunday start
                        renderer.a(1.0, baseActivity.getResources().getString(R.string.sunday));
                        renderer.a(2.0, baseActivity.getResources().getString(R.string.monday));
                        renderer.a(3.0, baseActivity.getResources().getString(R.string.tuesday));
                        renderer.a(4.0, baseActivity.getResources().getString(R.string.wednesday));
                        renderer.a(5.0, baseActivity.getResources().getString(R.string.thursday));
                        renderer.a(6.0, baseActivity.getResources().getString(R.string.friday));
                        renderer.a(7.0, baseActivity.getResources().getString(R.string.saturday));
                        break;
                    case 1:// monday start
                        renderer.a(1.0, baseActivity.getResources().getString(R.string.monday));
                        renderer.a(2.0, baseActivity.getResources().getString(R.string.tuesday));
                        renderer.a(3.0, baseActivity.getResources().getString(R.string.wednesday));
                        renderer.a(4.0, baseActivity.getResources().getString(R.string.thursday));
                        renderer.a(5.0, baseActivity.getResources().getString(R.string.friday));
                        renderer.a(6.0, baseActivity.getResources().getString(R.string.saturday));
                        renderer.a(7.0, baseActivity.getResources().getString(R.string.sunday));
                        break;
                    case 6: // saturday start
                        renderer.a(1.0, baseActivity.getResources().getString(R.string.saturday));
                        renderer.a(2.0, baseActivity.getResources().getString(R.string.sunday));
                        renderer.a(3.0, baseActivity.getResources().getString(R.string.monday));
                        renderer.a(4.0, baseActivity.getResources().getString(R.string.tuesday));
                        renderer.a(5.0, baseActivity.getResources().getString(R.string.wednesday));
                        renderer.a(6.0, baseActivity.getResources().getString(R.string.thursday));
                        renderer.a(7.0, baseActivity.getResources().getString(R.string.friday));
                        break;
                }

                renderer.c((double) minValue);
                renderer.d((double) maxValue);

                renderer.q(20);
                // pan is declared in the month case. Switch cases share one scope, so this case
                // can assign it, but moving that declaration would break this line.
                pan = new double[] { (double) 0, (double) 7, 0, 10000 };
                renderer.a(pan);
                renderer.b(new double[] { (double) 0, (double) 7, 0, 10000 });
                break;

        }
    }

    /**
     * Opens a focusable popup with a transparent background below the dialog_position view; any
     * exception while building or showing it is only printed.
     */
    private void showModeMenu() {
        try {
            View menuView = LayoutInflater.from(baseActivity).inflate(R.layout.npc_dialog_menu_weight,
                    null);
            RelativeLayout weekLayout = (RelativeLayout) menuView.findViewById(R.id.week_layout);
            RelativeLayout monthLayout = (RelativeLayout) menuView.findViewById(R.id.month_layout);
            RelativeLayout legendLayout = (RelativeLayout) menuView.findViewById(R.id.legned_layout);

            final PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setAnimationStyle(R.style.popup_animation);
            // Only the option for the mode not currently shown stays visible; in week mode the
            // week option is hidden.
            switch (viewMode) {

                case MODE_MONTH:
                    monthLayout.setVisibility(View.GONE);
                    break;

                default:
                    weekLayout.setVisibility(View.GONE);
                    break;
            }

            TextView weekText = (TextView) menuView.findViewById(R.id.week);
            TextView monthText = (TextView) menuView.findViewById(R.id.month);

            // Changes the popup's own labels for some languages: fr, it, el and bg get week_unit;
            // ja gets week_unit and month_unit; ko gets month_unit.
            if (locale.getLanguage().equals("fr") || locale.getLanguage().equals("it") || locale.getLanguage().equals("el") || locale.getLanguage().equals("bg")) {
                weekText.setText(getString(R.string.week_unit));
            } else if (locale.getLanguage().equals("ja")) {
                weekText.setText(getString(R.string.week_unit));
                monthText.setText(getString(R.string.month_unit));
            } else if (locale.getLanguage().equals("ko")) {
                monthText.setText(getString(R.string.month_unit));
            }

            weekLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(baseActivity, pageName, "切换时间", "周", null);

                    // Titles follow the same per-language choice as the popup labels, but for the
                    // week option only.
                    if (locale.getLanguage().equals("fr") || locale.getLanguage().equals("it")
                            || locale.getLanguage().equals("el") || locale.getLanguage().equals("bg")
                            || locale.getLanguage().equals("ja")) {
                        titleText.setText(getString(R.string.week_unit));
                        titleTempText.setText(getString(R.string.week_unit));
                    } else {
                        titleText.setText(getString(R.string.week));
                        titleTempText.setText(getString(R.string.week));
                    }

                    viewMode = MODE_WEEK;
                    // Switching mode turns useCycle back on, so the month view returns to its
                    // year-to-month range.
                    useCycle = true;
                    refreshChart();
                    popupWindow.dismiss();
                }
            });

            monthLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.getInstance().sendEventByMode(baseActivity, pageName, "切换时间", "月", null);

                    if (locale.getLanguage().equals("ja") || locale.getLanguage().equals("ko")) {
                        titleText.setText(getString(R.string.month_unit));
                        titleTempText.setText(getString(R.string.month_unit));
                    } else {
                        titleText.setText(getString(R.string.month));
                        titleTempText.setText(getString(R.string.month));
                    }
                    viewMode = MODE_MONTH;
                    useCycle = true;
                    refreshChart();
                    popupWindow.dismiss();
                }
            });

            legendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The legend option starts ChartLegendActivity and leaves the chart unchanged.
                    baseActivity.startActivity(new Intent(baseActivity, ChartLegendActivity.class));
                    popupWindow.dismiss();
                }
            });

            popupWindow.showAsDropDown(rootView.findViewById(R.id.dialog_position), 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
