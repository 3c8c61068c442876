/*
 * Draws a scrollable chart of recorded basal temperatures for a date range, with rows of symbols
 * for cervical mucus, ovulation tests, cervix texture and cervix position, and bands for periods
 * and fertile windows. It also fills an info panel for whichever entry is tapped or scrolled to.
 * onCreateView binds the views, takes the shared database and calculator objects from AppSettings,
 * sizes the chart container and builds the chart, and setupChart then loads the range around
 * today. Each load goes through populateChart, which resets the panel and x labels on the calling
 * thread, then queries notes and periods on a single worker thread, builds the data with
 * createChartData, adds the bands and posts the caller's callback to the UI thread. selectedDate
 * is the shared anchor: the scroll handlers move it by a year and reload, and toXIndex measures
 * every x position from the chart start of selectedDate.
 */
package com.jalravia.period.chart;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.d.h;
import com.github.mikephil.charting.data.m;
import com.github.mikephil.charting.data.o;
import com.github.mikephil.charting.data.p;
import com.github.mikephil.charting.data.q;
import com.github.mikephil.charting.data.w;
import com.github.mikephil.charting.data.x;
import com.github.mikephil.charting.f.k;
import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.fragment.LocaleFragment;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CycleChartFragment extends LocaleFragment {

    /**
     * Inflated layout that showEntryDetails and resetInfoViews search for the panel's text and
     * image views; it is set in onCreateView before any load starts.
     */
    private View rootView;
    /**
     * Shared by the temperature text, the value formatter of the temperature data set, the basal
     * line label, the first x-axis label call and the ovulation cell written into the x-axis label
     * list.
     */
    public final String placeholder = "";
    private CombinedChart chart;
    private LinearLayout infoLayout;
    private LinearLayout chartContainer;
    /**
     * Taken from AppSettings in initRepositories and passed to getNotesByDay and
     * countRecordedDays; it is null until then.
     */
    private com.jalravia.period.database.DatabaseUtils cycleSettings;
    /**
     * Supplies the date arithmetic, the cycle and range boundaries and the note and period queries
     * used everywhere below. It is null until initRepositories runs, so setupChart and every load
     * must come after that call.
     */
    private com.jalravia.period.database.CycleCalculator periodCalculator;
    /**
     * Bounds of the left axis for each unit. createChartData clamps the computed temperature range
     * into the pair for the current unit, and falls back to the whole pair when the clamped bounds
     * cross.
     */
    private final double minCelsius = 29.5;
    private final double maxCelsius = 50.5;
    private final double minFahrenheit = 85.1;
    private final double maxFahrenheit = 122.9;

    /**
     * x index of the earliest note with a positive temperature in the last build, or -1 if there
     * was none. createChartData resets it on every build, and the load callbacks read it to choose
     * where to scroll.
     */
    private int firstDataXIndex = -1;
    /**
     * x index of the latest note with a positive temperature in the last build, or -1. It is set
     * in the same branch as firstDataXIndex, so the two are either both -1 or both set.
     */
    private int lastDataXIndex = -1;

    /**
     * Anchor date in milliseconds for the range on screen. setupChart sets it to today, the scroll
     * handlers replace it with startOfPreviousYear or startOfNextYear, and toXIndex,
     * drawOvulationLines and drawFertileWindows all measure from getChartStart(selectedDate), so
     * it must be updated before a load begins.
     */
    private long selectedDate;
    /**
     * With a single thread, loads run one at a time in the order they were submitted. The
     * ovulation task queued from inside a load therefore runs only after that load returns.
     * onDestroy shuts the executor down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // Invoked on the UI thread once the chart data for a range has been loaded.
    private interface ChartCallback {
        void onLoaded();
    }

    /**
     * The order of calls matters: bindViews must run before adjustChartHeight and setupChart,
     * which use the container views, and initRepositories must run before setupChart, which calls
     * periodCalculator to get today's date and to load data. The activity field is also assigned
     * here before anything reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.v("SHOWSCROLLANIM", "fragment onCreateView");
        activity = (BaseActivity)getActivity();
        // The layout is inflated with no parent, so the layout_ attributes on its root element in
        // XML are not applied by inflate itself.
        rootView = LayoutInflater.from(activity).inflate(R.layout.npc_fragment_chart_temp, null);


        bindViews(rootView);
        initRepositories();
        adjustChartHeight();
        setupChart();
        return rootView;
    }

    private void bindViews(View root) {
        chartContainer = root.findViewById(R.id.cycle_chart);
        infoLayout = root.findViewById(R.id.cycle_info_layout);
    }

    private void initRepositories() {
        cycleSettings = AppSettings.databaseUtils;
        periodCalculator = AppSettings.cycleCalculator;
    }

    /**
     * Waits for a layout pass in which the activity's content_layout can be found, then sets the
     * chart container's height to that view's height minus half the info panel's height. For
     * example, a content view of 1200 px and a panel of 400 px give a chart height of 1000 px.
     */
    private void adjustChartHeight() {
        infoLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int infoLayoutHeight = infoLayout.getMeasuredHeight();
                        View contentView = activity.findViewById(R.id.content_layout);
                        // The listener is removed only inside this branch, so if content_layout is
                        // not found it keeps firing on every layout pass until the view appears.
                        if (contentView != null) {
                            int contentLayoutHeight = contentView.getMeasuredHeight();

                            ViewGroup.LayoutParams lp = chartContainer.getLayoutParams();
                            lp.height = contentLayoutHeight
                                    - (int)(infoLayoutHeight * 0.5);
                            chartContainer.setLayoutParams(lp);

                            // removeOnGlobalLayoutListener exists from API 16. Older releases only
                            // provide the removeGlobalOnLayoutListener spelling, which is why the
                            // code branches on the version.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                infoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                infoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            Log.v("SHOWSCROLLANIM", "fragment init completed!");

                        }

                    }
                });
    }


    /**
     * Creates a new chart on each call and replaces whatever the container held, registers the
     * touch, value and scroll listeners, styles both axes, then sets selectedDate to today and
     * starts the first load. The chart is attached to the container before any data exists, so the
     * loading text is shown until the worker finishes.
     */
    public void setupChart() {
        chart = new CombinedChart(activity);
        chartContainer.removeAllViews();
        chartContainer.addView(chart);
        chart.getLegend().c(false);
        chart.setNoDataText(getString(R.string.loding));
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(true);
        chart.setHighlightIndicatorEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setGridBackgroundColor(Color.WHITE);
        chart.setScaleEnabled(false);
        chart.setHighlightIndicatorEnabled(true);
        chart.getLegend().c(false);
        chart.setDescription("");
        chart.getXAxis().b(placeholder);

        chart.setClearHighlightWhenDrag(true);
        chart.setTextSize(getResources().getDimension(
                R.dimen.temp_chart_bottom_label_text_size));
        chart.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        chart.getAxisLeft().a(new k() {
            @Override
            public String a(float value) {
                if (value == Math.round(value))
                    return "" + Math.round(value);
                else
                    return "" + value;
            }
        });

        // Layers are listed in drawing order, so scatter symbols are painted after the temperature
        // line and sit on top of it.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.BUBBLE,
                CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        });

        // One callback sets setNoScroll(true) on the ReportActivity pager and the other sets it
        // back to false, so the pager is held while that state is on and a drag on the chart is
        // not taken for a page swipe. Other host activities are left alone.
        chart.setOnTouchStatusChangeListener(new h() {
            @Override
            public void a() {
                if (activity instanceof ReportActivity) {
                    ((ReportActivity) activity).viewPager.setNoScroll(true);
                }
            }

            @Override
            public void b() {
                if (activity instanceof ReportActivity) {
                    ((ReportActivity) activity).viewPager.setNoScroll(false);
                }
            }
        });

        // The scrolled and selected listeners both hand the entry to showEntryDetails, so the
        // panel follows the entry the same way whether it was reached by scrolling or by tapping.
        chart.setOnChartValueScrolledListener(new com.github.mikephil.charting.d.d() {
            @Override
            public void a(o e) {
                showEntryDetails(e);
            }
        });

        chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.d.e() {
            @Override
            public void a(o e, int dataSetIndex, com.github.mikephil.charting.f.d highlight) {
                showEntryDetails(e);
            }

            // Empty on purpose in effect: clearing a selection leaves the panel showing the last
            // entry.
            @Override
            public void a() {
            }
        });

        // Two callbacks reload the chart a year back or forward and then scroll. The other two
        // only rewrite the year label on the x axis and do not change selectedDate.
        chart.setOnChartScrollListener(new com.github.mikephil.charting.d.c() {
            @Override
            public void a() {
                // selectedDate becomes the first of the same month one year earlier. After the
                // reload it scrolls to lastDataXIndex, the newest temperature in the new range, so
                // the user lands at the end of the period they are moving back into.
                selectedDate = startOfPreviousYear(selectedDate); //向前移
                loadCycleData(selectedDate, new ChartCallback() {
                    @Override
                    public void onLoaded() {
                        int lastScrollToValueIndex;
                        if (lastDataXIndex != -1) {
                            scrollToXIndex(lastDataXIndex);
                            lastScrollToValueIndex = lastDataXIndex;
                        } else {
                            // Fallback used when the new range has no temperature reading: index
                            // 400, minus the 15 that scrollToXIndex subtracts.
                            scrollToXIndex(400);
                            lastScrollToValueIndex = 400;
                        }
                        // The label is chosen by comparing this target with the scroll value that
                        // populateChart stored for the new range.
                        updateYearLabel(lastScrollToValueIndex);
                    }
                });
            }

            @Override
            public void b() {
                // selectedDate becomes the first of the same month one year later. After the
                // reload the chart scrolls to the earliest temperature, or to index 0 when there
                // is none.
                selectedDate = startOfNextYear(selectedDate); //向后移
                loadCycleData(selectedDate, new ChartCallback() {
                    @Override
                    public void onLoaded() {
                        int firstScrollToValueIndex;
                        if (firstDataXIndex != -1) {
                            scrollToXIndex(firstDataXIndex);
                            firstScrollToValueIndex = firstDataXIndex;
                        } else {
                            scrollToXIndex(0);
                            firstScrollToValueIndex = 0;
                        }
                        updateYearLabel(firstScrollToValueIndex);
                    }
                });

            }

            // Relabels the axis with the year before selectedDate's year when the cycle that
            // contains selectedDate starts on or after the chart start; otherwise it uses
            // selectedDate's own year. With selectedDate in year Y, the label is therefore Y-1 or
            // Y.
            @Override
            public void c() {
                if (periodCalculator.getCycleStart(selectedDate) >= getChartStart(selectedDate)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedDate);
                    calendar.add(Calendar.YEAR, -1);
                    XAxis xAxis = chart.getXAxis();
                    xAxis.b("" + calendar.get(Calendar.YEAR));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedDate);
                    XAxis xAxis = chart.getXAxis();
                    xAxis.b("" + calendar.get(Calendar.YEAR));
                }

            }

            // Mirror of the handler above: it shows selectedDate's year when the cycle start is on
            // or after the chart start, and the following year otherwise. With selectedDate in
            // year Y, the label is Y or Y+1.
            @Override
            public void d() {
                if (periodCalculator.getCycleStart(selectedDate) >= getChartStart(selectedDate)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedDate);
                    XAxis xAxis = chart.getXAxis();
                    xAxis.b("" + calendar.get(Calendar.YEAR));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedDate);
                    calendar.add(Calendar.YEAR, 1);
                    XAxis xAxis = chart.getXAxis();
                    xAxis.b("" + calendar.get(Calendar.YEAR));
                }

            }
        });

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.c(false);
        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.a(true);
        yAxisLeft.b(true);
        yAxisLeft.b(Color.BLACK);
        yAxisLeft.a(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.a(Color.rgb(239, 231, 223));
        yAxisLeft.d(50f);
        yAxisLeft.c(20f);
        yAxisLeft.e(false);
        yAxisLeft.d(10);
        yAxisLeft.a(8f);
        yAxisLeft.d(true);
        yAxisLeft.a(Typeface.create("sans-serif", Typeface.NORMAL));
        yAxisLeft.c(getResources().getColor(
                R.color.black_54));
        yAxisLeft.b(12.0f);

        // The x-axis label size reads the same dimension as chart.setTextSize, but as whole pixels
        // through getDimensionPixelSize instead of the float from getDimension.
        XAxis xAxis = chart.getXAxis();
        xAxis.a(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.b(true);
        xAxis.b(Color.BLACK);
        xAxis.a(true);
        xAxis.a(Color.rgb(239, 231, 223));
        xAxis.e(1);
        xAxis.b((float) getResources()
                .getDimensionPixelSize(
                        R.dimen.temp_chart_bottom_label_text_size));
        xAxis.a(Typeface.create("sans-serif", Typeface.NORMAL));
        xAxis.c(getResources()
                .getColor(R.color.black_54));
        // The same widget_cycle_day string is used by showEntryDetails as the prefix of the
        // cycle-day text.
        xAxis.a(getString(R.string.widget_cycle_day));


        // Today is reduced to year, zero-based month and day, so selectedDate holds the value
        // toMillis builds from those fields rather than the current instant.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR); //年
        int month = calendar.get(Calendar.MONTH);//月
        int day = calendar.get(Calendar.DAY_OF_MONTH);//日
        selectedDate = periodCalculator.toMillis(year, month, day);

        // First-load callback. Testing firstDataXIndex is the same as testing lastDataXIndex,
        // because both are set together. The value passed is 15 less than the target, the same
        // offset scrollToXIndex applies.
        loadCycleData(selectedDate, new ChartCallback() {
            @Override
            public void onLoaded() {
                if (firstDataXIndex != -1) {
                    chart.a((float) (lastDataXIndex - 15));
                } else {
                    // At this point selectedDate is today, so this index counts the days from the
                    // chart start up to now.
                    int first = toXIndex(System.currentTimeMillis());
                    chart.a((float) (first - 15));
                }

            }
        });

    }

    /**
     * Chooses which year-label handler to run by comparing the chart's stored scroll value with
     * the target index: a target past the stored value runs d(), otherwise c() runs. It calls
     * through the listener registered on the chart, so if none is registered nothing changes.
     */
    private void updateYearLabel(int scrollToValue) {
        if (chart.getScrollToValue() < scrollToValue) {
            if (chart.getOnChartScrollListener() != null) {
                chart.getOnChartScrollListener().d();
            }
        } else {
            if (chart.getOnChartScrollListener() != null) {
                chart.getOnChartScrollListener().c();
            }
        }
    }

    /**
     * Fills the panel for one entry. Every entry that createChartData builds takes a NoteCompat as
     * its third constructor argument, and the object read back here is cast to NoteCompat. All
     * steps run inside a try block, so any exception, such as a failed cast or a missing view, is
     * printed and leaves the remaining fields as they were.
     */
    private void showEntryDetails(o e) {
        if (e == null) return;

        try {
            TextView temperatureText = rootView
                    .findViewById(R.id.temperature_text);
            temperatureText.setText(String.format(
                    placeholder, e.c_())
                    + getTemperatureUnit());

            TextView intercourseText = rootView
                    .findViewById(R.id.intercourse_text);

            TextView cycleDayText = rootView
                    .findViewById(R.id.cycle_day_text);

            // Reads the x-axis label list at the entry's index. Days with no cycle-day label show
            // "--"; otherwise the widget_cycle_day prefix is followed by the number.
            String cycleDay = (String) chart.getXAxis().w().get(e.f());
            if (!TextUtils.isEmpty(cycleDay)) {
                cycleDayText.setText(getString(R.string.widget_cycle_day) + " " + cycleDay);
            } else {
                cycleDayText.setText("--");
            }
            // An ovulation marker at this index replaces the cycle-day text set just above.
            // isOvulationDay finds the marker by scanning the x-axis limit lines.
            if (isOvulationDay(e.f())) {
                cycleDayText.setText(getString(R.string.cycle_chart_ovulation_day));
            }


            NoteCompat note = (NoteCompat) e.g();
            // With no note the method returns here. The date, ovulation test, mucus, texture and
            // cervix fields then keep what resetInfoViews or the previous entry put there.
            if (note == null) return;
            // isReminded is the same flag createChartData uses to fill sexMap. The protected or
            // unprotected text is written only when protection is enabled, chosen by whether the
            // remark starts with "#". When protection is off, the count below is appended to
            // whatever text the view already holds.
            if (note.isReminded()) {
                if (AppSettings.isProtectionEnabled(activity)) {
                    if (note.getRemark().startsWith("#")) {
                        intercourseText.setText(getString(R.string.protected_text));
                    } else {
                        intercourseText.setText(getString(R.string.unprotected));
                    }
                }
                int sexTimes = note.getSexTimes();
                // A count above one is appended straight after the existing text with no
                // separator, for example 3 gives the protected text followed by 3.
                if (sexTimes > 1) {
                    String text = intercourseText.getText() + "" + sexTimes;
                    intercourseText.setText(text);
                }
            } else {
                intercourseText.setText("--");
            }

            TextView dateTimeText = rootView
                    .findViewById(R.id.datetime_text);

            // The date is formatted with the activity's own locale field, not the system default.
            dateTimeText.setText(periodCalculator.formatDate(activity, note.getDate(),
                    activity.locale));

            TextView ovulationInput = rootView
                    .findViewById(R.id.ovulation_test_no_input);
            ImageView ovulationImage = rootView
                    .findViewById(R.id.ovulation_test_image);
            // 1 shows the add flag and -1 shows the sub flag. Any other value, including 0, hides
            // the image and shows the text view instead. createChartData places the same two signs
            // into the add-icon and minus-icon rows.
            int ovulationTest = note.getOvulationTest();
            if (ovulationTest == 1) {
                ovulationInput.setVisibility(View.GONE);
                ovulationImage.setVisibility(View.VISIBLE);
                ovulationImage.setImageResource(R.drawable.icon_add_flag);
            } else if (ovulationTest == -1) {
                ovulationInput.setVisibility(View.GONE);
                ovulationImage.setVisibility(View.VISIBLE);
                ovulationImage.setImageResource(R.drawable.icon_sub_flag);
            } else {
                ovulationInput.setVisibility(View.VISIBLE);
                ovulationImage.setVisibility(View.GONE);
            }

            TextView cmText = rootView
                    .findViewById(R.id.cm_value);
            // Cleared first because appendText joins onto existing text; otherwise labels from the
            // previous entry would remain in front.
            cmText.setText("");

            int cm_d = note.getCervicalFluid1();
            int cm_s = note.getCervicalFluid2();
            int cm_c = note.getCervicalFluid3();
            int cm_w = note.getCervicalFluid4();
            int cm_e = note.getCervicalFluid5();
            // "--" appears only when all five fluid fields are 0.
            boolean isCmEmpty = (cm_d == 0) && (cm_s == 0) && (cm_c == 0) &&
                    (cm_w == 0) && (cm_e == 0);
            if (isCmEmpty) {
                cmText.setText("--");

            } else {
                // Each fluid field adds its label once for any value from 1 to 4, in the order
                // dry, sticky, creamy, watery, egg white. Other nonzero values add nothing, so a
                // note whose fields are nonzero but all outside 1 to 4 leaves the text empty
                // rather than "--".
                if (cm_d == 1) {
                    appendText(cmText, getString(R.string.symp_dry) + "");
                } else if (cm_d == 2) {
                    appendText(cmText, getString(R.string.symp_dry) + "");
                } else if (cm_d == 3) {
                    appendText(cmText, getString(R.string.symp_dry) + "");
                } else if (cm_d == 4) {
                    appendText(cmText, getString(R.string.symp_dry) + "");
                }

                if (cm_s == 1) {
                    appendText(cmText, getString(R.string.symp_sticky) + "");
                } else if (cm_s == 2) {
                    appendText(cmText, getString(R.string.symp_sticky) + "");
                } else if (cm_s == 3) {
                    appendText(cmText, getString(R.string.symp_sticky) + "");
                } else if (cm_s == 4) {
                    appendText(cmText, getString(R.string.symp_sticky)
                            + "");
                }

                if (cm_c == 1) {
                    appendText(cmText, getString(R.string.symp_creamy) + "");
                } else if (cm_c == 2) {
                    appendText(cmText, getString(R.string.symp_creamy) + "");
                } else if (cm_c == 3) {
                    appendText(cmText, getString(R.string.symp_creamy) + "");
                } else if (cm_c == 4) {
                    appendText(cmText, getString(R.string.symp_creamy)
                            + "");
                }

                if (cm_w == 1) {
                    appendText(cmText, getString(R.string.symp_watery) + "");
                } else if (cm_w == 2) {
                    appendText(cmText, getString(R.string.symp_watery) + "");
                } else if (cm_w == 3) {
                    appendText(cmText, getString(R.string.symp_watery) + "");
                } else if (cm_w == 4) {
                    appendText(cmText, getString(R.string.symp_watery)
                            + "");
                }

                if (cm_e == 1) {
                    appendText(cmText, getString(R.string.symp_egg_white)
                            + "");
                } else if (cm_e == 2) {
                    appendText(cmText, getString(R.string.symp_egg_white)
                            + "");
                } else if (cm_e == 3) {
                    appendText(cmText, getString(R.string.symp_egg_white)
                            + "");
                } else if (cm_e == 4) {
                    appendText(cmText, getString(R.string.symp_egg_white)
                            + "");
                }
            }


            TextView textureText = rootView
                    .findViewById(R.id.texture_value);
            textureText.setText("");
            int texture = note.getCervicalTexture();

            // Texture codes 1, 2 and 3 map to soft, medium and firm. Any other value, including 0,
            // shows "--".
            if (texture == 1) {
                textureText.setText(getString(R.string.cervix_soft));
            } else if (texture == 2) {
                textureText.setText(getString(R.string.cervical_medium));
            } else if (texture == 3) {
                textureText.setText(getString(R.string.cervix_firm));
            } else {
                textureText.setText("--");
            }

            TextView cervixText = rootView.findViewById(R.id.cervix_value);
            cervixText.setText("");

            int cervixHeight = note.getCervicalPosition();
            int cervixOpenness = note.getCervix();
            // "--" is shown only when height and openness are both 0. Otherwise the height label
            // comes first and the openness label second, joined by appendText; for example, height
            // 3 with openness 1 gives the cervix_high text, a comma, then the cervix_closed text.
            // Values outside 1 to 3 add nothing.
            boolean isCervixEmpty = (cervixHeight == 0) && (cervixOpenness == 0);
            if (isCervixEmpty) {
                cervixText.setText("--");
            } else {
                if (cervixHeight == 1) {
                    appendText(cervixText, getString(R.string.cervix_low));
                } else if (cervixHeight == 2) {
                    appendText(cervixText, getString(R.string.cervical_medium));
                } else if (cervixHeight == 3) {
                    appendText(cervixText, getString(R.string.cervix_high));
                }

                if (cervixOpenness == 1) {
                    appendText(cervixText, getString(R.string.cervix_closed));
                } else if (cervixOpenness == 2) {
                    appendText(cervixText, getString(R.string.cervical_medium));
                } else if (cervixOpenness == 3) {
                    appendText(cervixText, getString(R.string.cervix_open));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a label with a comma and a space before it unless the view is empty, so adding "A" and
     * then "B" gives "A, B".
     */
    private void appendText(TextView textView, String appendText) {
        String currentText = textView.getText().toString();
        if (currentText.equals("")) {
            textView.setText(appendText);
        } else {
            textView.setText(currentText + ", " + appendText);
        }
    }

    /**
     * Single entry point for loads; the scroll handlers and setupChart all go through here.
     */
    private void loadCycleData(long date, ChartCallback callback) {
        populateChart(date, callback);

    }

    /**
     * Work runs in two phases. On the calling thread it resets the panel, builds the day labels
     * and stores the scroll value and year label. On the executor it queries notes and periods,
     * sets the data, writes cycle-day numbers into the label list, adds the band objects, and
     * finally posts the callback to the UI thread. The callback is skipped if the worker throws.
     */
    private void populateChart(final long date, final ChartCallback callback) {

        resetInfoViews();

        XAxis xAxis = chart.getXAxis();
        xAxis.y();

        Calendar chartStartCalendar = Calendar.getInstance();
        chartStartCalendar.setTimeInMillis(getChartStart(date));
        Calendar chartEndCalendar = Calendar.getInstance();
        chartEndCalendar.setTimeInMillis(getChartEnd(date));
        final SimpleDateFormat monthFormat = new SimpleDateFormat("");
        final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        final List<String> chartLabels = new ArrayList<>();
        final List<String> seperatorLabels = new ArrayList<>();
        // One label for each day from the chart start to the chart end, inclusive. The first of a
        // month uses the month format and other days use a two-digit day. seperatorLabels is kept
        // the same length, with one empty slot per day.
        while (!chartStartCalendar.after(chartEndCalendar)) {
            if (chartStartCalendar.get(Calendar.DATE) == 1) {
                chartLabels.add(monthFormat.format(chartStartCalendar.getTime()));
            } else {
                chartLabels.add(dayFormat.format(chartStartCalendar.getTime()));
            }
            seperatorLabels.add("");
            chartStartCalendar.add(Calendar.DATE, 1);
        }

        // An empty pad at each end of both lists. Day 0 of the range therefore sits at index 1,
        // which matches toXIndex adding one to the day count, and the last day sits at index
        // getDayCount(date).
        chartLabels.add(0, "");
        chartLabels.add("");

        seperatorLabels.add(0, "");
        seperatorLabels.add("");
        // The list goes to the axis while still empty. The worker thread later writes cycle-day
        // numbers into this same list object.
        chart.getXAxis().b(seperatorLabels);


        // The hard range is the range built from the date a year earlier, used only to find
        // periods that started there and run into the current soft range.
        final long yearStartTimestamp = startOfPreviousYear(date);
        final long startOfHardPeriod = getChartStart(yearStartTimestamp);
        final long endOfHardPeriod = getChartEnd(yearStartTimestamp);

        final long startOfSoftPeriod = getChartStart(date);
        final long endOfSoftPeriod = getChartEnd(date);

        final long currentPeriodStart = periodCalculator.getCycleStart(date);
        final int scrollValue;
        // The chart's scroll value is the index of the cycle that contains date when that cycle
        // starts inside the range. Otherwise it is the index of the cycle found for the range end.
        if (currentPeriodStart >= startOfSoftPeriod) {
            scrollValue = toXIndex(currentPeriodStart);
        } else {
            long softEnd = endOfSoftPeriod;
            long period = periodCalculator.getCycleStart(softEnd);
            scrollValue = toXIndex(period);
        }
        chart.setScrollToValue(scrollValue);

        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(date);
        chart.getXAxis().b("" + tempCalendar.get(Calendar.YEAR));

        chart.v();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Notes keyed by day in milliseconds. The period shading loop below looks
                        // notes up with keys produced by addDays, so those two must agree for the
                        // colours to match the notes.
                        final HashMap<Long, NoteCompat> allNotesInRange =
                                periodCalculator.getNotesByDay(
                                        activity, cycleSettings, startOfSoftPeriod, endOfSoftPeriod
                                );

                        m chartData = createChartData(chartLabels, allNotesInRange);
                        chart.setData(chartData);
                        // Limits the view to about 30 x values at a time, which is why scrolling,
                        // not zooming, moves through the range.
                        chart.setVisibleXRange(30);
                        // Collects periods from both ranges so that drawOvulationLines can work
                        // out fertile windows that fall near the start of the current range.
                        final ArrayList<PeriodCompat> syncPeriods = new ArrayList<>();
                        ArrayList<PeriodCompat> pcList;
                        // 处理上一年的最后一个周期的经期(与上一年是否相连)
                        pcList = periodCalculator.getPeriodsBetween(
                                activity, startOfHardPeriod, endOfHardPeriod
                        );
                        syncPeriods.addAll(pcList);
                        // For a period from the earlier range that runs past the chart start, the
                        // numbering continues at the start of the range. For example, a period
                        // that began three days before the chart start and lasts five days gives
                        // separatorX 3 and lineLength 2, so indexes 1 and 2 get "4" and "5". The
                        // count is capped at the number of days in the range.
                        for (PeriodCompat pc : pcList) {
                            long periodStart = pc.getStartDate();
                            int duration = pc.getPeriodLength();
                            long periodEnd = periodCalculator.addDays(periodStart, duration);
                            if (periodEnd > startOfSoftPeriod) {
                                int separatorX = periodCalculator.daysBetween(periodStart, startOfSoftPeriod);
                                int lineLength = periodCalculator.daysBetween(startOfSoftPeriod, periodEnd);
                                int totalDaysOfCurrentYear = getDayCount(date);
                                int drawTimes = lineLength <= totalDaysOfCurrentYear ?
                                        lineLength : totalDaysOfCurrentYear;
                                int cycleDay = separatorX + 1;
                                for (int i = 0; i < drawTimes; i++) {
                                    seperatorLabels.set(i + 1, "" + cycleDay++);
                                }
                            }
                        }
                        // 绘制经期分割线
                        pcList = periodCalculator.getPeriodsBetween(
                                activity, startOfSoftPeriod, endOfSoftPeriod
                        );

                        if (pcList.size() > 0) {
                            syncPeriods.addAll(pcList);
                            for (PeriodCompat pc : pcList) {
                                // The band length is the absolute bleeding length plus one. The
                                // cycle-day numbers below use getPeriodLength() instead.
                                int duration = Math.abs(pc.getPeriodLength(true)) + 1;
                                final long startDate = pc.getStartDate();
                                final long endDate = periodCalculator.addDays(startDate, duration);
                                // Periods lying completely before or after the range are skipped;
                                // a period that only overlaps one edge is clipped below.
                                if (endDate < startOfSoftPeriod || startDate > endOfSoftPeriod) {
                                    continue;
                                }
                                int separatorX = 0;
                                long periodStart;
                                long periodEnd;
                                // For a period that began before the range, totalBeforeYear counts
                                // its days up to the year start that follows startDate. The band
                                // then starts at the chart start and keeps the remaining duration.
                                // For example, starting two days before with duration 6 gives a
                                // four-day band, and the numbering resumes at 3.
                                if (startDate < startOfSoftPeriod) {
                                    Calendar tempCalendar = Calendar.getInstance();
                                    tempCalendar.setTimeInMillis(getChartStart(startOfNextYear(startDate)));
                                    tempCalendar.add(Calendar.MONTH, 1);
                                    long endOfPrevMonth = getChartStart(startOfNextYear(startDate));
                                    int totalBeforeYear = periodCalculator.daysBetween(startDate, endOfPrevMonth);
                                    separatorX = totalBeforeYear;
                                    periodStart = startOfSoftPeriod;
                                    periodEnd = periodCalculator.addDays(periodStart, duration - totalBeforeYear);
                                } else {
                                    periodStart = startDate;
                                    periodEnd = endDate;
                                }
                                // Bands are clipped so they never extend past the last moment of
                                // the range.
                                if (periodEnd > endOfSoftPeriod) {
                                    periodEnd = endOfSoftPeriod;
                                }
                                int drawIndex = 0;
                                int hardStartX = toXIndex(periodStart);
                                int hardEndX = toXIndex(periodEnd);

                                // Writes cycle-day numbers from hardStartX onward. For example, a
                                // period starting on day 10 of the range (index 11) with length 5
                                // and no carry-over labels indexes 11 to 15 with 1 to 5. The cap
                                // of getDayCount+1 keeps every write at or before the last real
                                // day, never on the trailing pad.
                                int totalNumber = pc.getPeriodLength() - separatorX;
                                int totalDaysOfCurrentYear = getDayCount(date) + 1;
                                int drawTimes = hardStartX + totalNumber;
                                if (drawTimes > totalDaysOfCurrentYear) {
                                    drawTimes = totalDaysOfCurrentYear;
                                }
                                int itemIndex = hardStartX;
                                for (int i = itemIndex; i < drawTimes; i++) {
                                    seperatorLabels.set(itemIndex++, "" + (separatorX+1 + drawIndex++));
                                }

                                // A c object spanning the period's first and last x indexes,
                                // coloured with no_color and labelled legend_period, is added to
                                // the x axis. drawFertileWindows builds the same kind of object
                                // for fertile windows.
                                com.github.mikephil.charting.components.c ll
                                        = new com.github.mikephil.charting.components.c(hardStartX, hardEndX);
                                ll.a(getResources().getColor(
                                        R.color.no_color));
                                ll.a(activity.getResources().getString(R.string.legend_period));
                                ll.b(getResources()
                                        .getColor(R.color.black_87));
                                chart.getXAxis().a(ll);

                                // Adds one single-day c object for each bleeding day. Its colour
                                // depends on the note's symptom level 1 to 4. A day with no note,
                                // or with any other level, gets the same colour as level 3.
                                for (int i = 0; i < duration; i++) {
                                    long date = AppSettings.cycleCalculator.addDays(periodStart, i);
                                    int left = toXIndex(date);
                                    int right = toXIndex(AppSettings.cycleCalculator.addDays(date, 1));
                                    com.github.mikephil.charting.components.c llSymbol
                                            = new com.github.mikephil.charting.components.c(left, right);
                                    NoteCompat note = allNotesInRange.get(date);
                                    if (note != null) {
                                        switch (note.getSymptomLevel()) {
                                            case 1:
                                                llSymbol
                                                        .a(0x86ffc4c4);
                                                break;
                                            case 2:
                                                llSymbol
                                                        .a(0x86ffaaaa);
                                                break;
                                            case 3:
                                                llSymbol
                                                        .a(0x86ff8989);
                                                break;
                                            case 4:
                                                llSymbol
                                                        .a(0x86ff6c6c);
                                                break;
                                            default:
                                                llSymbol
                                                        .a(0x86ff8989);
                                                break;
                                        }
                                    } else {
                                        llSymbol
                                                .a(0x86ff8989);
                                    }
                                    chart.getXAxis().a(llSymbol);
                                }
                            }
                        }

                        chart.getXAxis().h();

                        // Ovulation markers are drawn only when auto-sync is enabled and at least
                        // one period was found. Queued on the same single-thread executor, they
                        // run after this load finishes.
                        if (AppSettings.isAutoSyncEnabled(activity)) {
                            if (syncPeriods.size() > 0 && executor != null) {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        drawOvulationLines(syncPeriods);
                                    }
                                });
                            }
                        }
                        Log.v("XINDEX","cycleChartFirstDataXIndex = " + firstDataXIndex + "," +
                                "cycleChartLastDataXIndex = " + lastDataXIndex);

                        // postInvalidate requests a redraw from this worker thread; the chart
                        // redraws on the UI thread.
                        chart.postInvalidate();

                        // The callback is posted to the UI thread because it scrolls the chart and
                        // runs the label handlers. A null callback is ignored.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onLoaded();
                                }
                            }
                        });

                    } catch (Exception e) {
                        // Any failure in the worker is only printed. The callback is not posted,
                        // so no scroll or year relabel follows a failed load.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the chart data for one range: a single temperature line plus one scatter set per
     * symbol kind. Each note is sorted into at most one bucket per symbol kind, keyed by x index.
     * The y range is computed from the temperatures, and the symbol rows are placed at fixed
     * fractions of that range from its edges. Side effects: firstDataXIndex and lastDataXIndex are
     * rewritten, and the basal line and five row lines are added to the left axis.
     */
    private m createChartData(final List<String> chartLabels,
                                                       final HashMap<Long, NoteCompat> allNotes) {
        addBasalTempLine();

        m chartData = new m(chartLabels);
        p lineData = new p();
        List<o> tempEntries = new ArrayList<>();
        List<o> cmEntries3 = new ArrayList<>();
        List<o> cmEntries4 = new ArrayList<>();
        List<o> cmEntries5 = new ArrayList<>();
        List<o> cmEntries6 = new ArrayList<>();
        List<o> cmEntries7 = new ArrayList<>();
        List<o> cmEntries8 = new ArrayList<>();
        List<o> textureEntries1 = new ArrayList<>();
        List<o> textureEntries2 = new ArrayList<>();
        List<o> textureEntries3 = new ArrayList<>();
        List<o> opkEntries1 = new ArrayList<>();
        List<o> opkEntries2 = new ArrayList<>();
        List<o> cervixEntries1 = new ArrayList<>();
        List<o> cervixEntries2 = new ArrayList<>();
        List<o> cervixEntries3 = new ArrayList<>();
        List<o> cervixEntries4 = new ArrayList<>();
        List<o> cervixEntries5 = new ArrayList<>();
        List<o> cervixEntries6 = new ArrayList<>();
        List<o> cervixEntries7 = new ArrayList<>();
        List<o> cervixEntries8 = new ArrayList<>();
        List<o> cervixEntries9 = new ArrayList<>();

        // Sorting by day key keeps the temperature entries in ascending x order, and makes
        // firstDataXIndex the earliest reading and lastDataXIndex the latest.
        List<Map.Entry<Long, NoteCompat>> infoIds = new ArrayList<>(allNotes.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<Long, NoteCompat>>() {
            @Override
            public int compare(Map.Entry<Long, NoteCompat> o1, Map.Entry<Long, NoteCompat> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        firstDataXIndex = -1;
        lastDataXIndex = -1;
        HashMap<Integer, NoteCompat> sexMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cmDMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cmSMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cmCMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cmWMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cmEMap = new HashMap<>();
        HashMap<Integer, NoteCompat> opkNegMap = new HashMap<>();
        HashMap<Integer, NoteCompat> opkPosMap = new HashMap<>();
        HashMap<Integer, NoteCompat> textureSMap = new HashMap<>();
        HashMap<Integer, NoteCompat> textureMMap = new HashMap<>();
        HashMap<Integer, NoteCompat> textureFMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cervixLCMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cervixLMMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cervixLOMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cervixMCMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cervixMMMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cervixMOMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cervixHCMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cervixHMMap = new HashMap<>();
        HashMap<Integer, NoteCompat> cervixHOMap = new HashMap<>();
        double maxTemp = Double.MIN_VALUE, minTemp = Double.MAX_VALUE;
        for (Map.Entry<Long, NoteCompat> entry : infoIds) {
            NoteCompat note = entry.getValue();
            int xIndex = toXIndex(note.getDate());
            double temp = note.getAmount();
            // Only readings above 0 count as temperatures; a note with 0 still contributes its
            // symbols below.
            if (temp > 0) {
                if (firstDataXIndex == -1) {
                    firstDataXIndex = xIndex;
                }
                tempEntries.add(new o((float)toDisplayTemperature(temp), xIndex, note));
                if (temp > maxTemp) {
                    maxTemp = temp;
                }
                if (temp < minTemp) {
                    minTemp = temp;
                }
                lastDataXIndex = xIndex;
            }
            if (note.isReminded()) {
                sexMap.put(xIndex, note);
            }

            // A positive test result goes into opkNegMap, which is drawn with the add icon, and a
            // negative one into opkPosMap, drawn with the minus icon. A value of 0 goes into
            // neither.
            if (note.getOvulationTest() > 0) {
                opkNegMap.put(xIndex, note);
            } else if (note.getOvulationTest() < 0) {
                opkPosMap.put(xIndex, note);
            }

            // The last mucus entry, marked by a prefix from "1:" to "5:", picks the bucket.
            // Without such a prefix, the highest-numbered nonzero fluid field wins, so a note with
            // fluids 2 and 4 both set goes to the watery bucket.
            if (note.getLastCMInput().startsWith("1:")) {
                cmDMap.put(xIndex, note);
            } else if (note.getLastCMInput().startsWith("2:")) {
                cmSMap.put(xIndex, note);
            } else if (note.getLastCMInput().startsWith("3:")) {
                cmCMap.put(xIndex, note);
            } else if (note.getLastCMInput().startsWith("4:")) {
                cmWMap.put(xIndex, note);
            } else if (note.getLastCMInput().startsWith("5:")) {
                cmEMap.put(xIndex, note);
            } else {
                if (note.getCervicalFluid5() != 0) {
                    cmEMap.put(xIndex, note);
                } else if (note.getCervicalFluid4() != 0) {
                    cmWMap.put(xIndex, note);
                } else if (note.getCervicalFluid3() != 0) {
                    cmCMap.put(xIndex, note);
                } else if (note.getCervicalFluid2() != 0) {
                    cmSMap.put(xIndex, note);
                } else if (note.getCervicalFluid1() != 0) {
                    cmDMap.put(xIndex, note);
                }
            }

            // Position 1, 2 and 3 with openness 1, 2 and 3 (hole, semicircle, fingers) select one
            // of nine buckets. A known position with an unknown openness defaults to low-closed,
            // medium-medium or high-open. An unknown position uses openness alone, and when both
            // are unknown the note gets no cervix symbol.
            int cervixPosition = note.getCervicalPosition();
            int cervixOpenness = note.getCervix();
            int hole = 1;
            int semicircle = 2;
            int fingers = 3;
            if (cervixPosition == 1) {
                if (cervixOpenness == hole) {
                    cervixLCMap.put(xIndex, note);
                } else if (cervixOpenness == semicircle) {
                    cervixLMMap.put(xIndex, note);
                } else if (cervixOpenness == fingers) {
                    cervixLOMap.put(xIndex, note);
                } else {
                    // default value
                    cervixLCMap.put(xIndex, note);
                }
            } else if (cervixPosition == 2) {
                if (cervixOpenness == hole) {
                    cervixMCMap.put(xIndex, note);
                } else if (cervixOpenness == semicircle) {
                    cervixMMMap.put(xIndex, note);
                } else if (cervixOpenness == fingers) {
                    cervixMOMap.put(xIndex, note);
                } else {
                    // default value
                    cervixMMMap.put(xIndex, note);
                }
            } else if (cervixPosition == 3) {
                if (cervixOpenness == hole) {
                    cervixHCMap.put(xIndex, note);
                } else if (cervixOpenness == semicircle) {
                    cervixHMMap.put(xIndex, note);
                } else if (cervixOpenness == fingers) {
                    cervixHOMap.put(xIndex, note);
                } else {
                    // default value
                    cervixHOMap.put(xIndex, note);
                }
            } else {
                if (cervixOpenness == hole) {
                    cervixLCMap.put(xIndex, note);
                } else if (cervixOpenness == semicircle) {
                    cervixMMMap.put(xIndex, note);
                } else if (cervixOpenness == fingers) {
                    cervixHOMap.put(xIndex, note);
                }
            }

            int texture = note.getCervicalTexture();
            if (texture == 1) {
                textureSMap.put(xIndex, note);
            } else if (texture == 2) {
                textureMMap.put(xIndex, note);
            } else if (texture == 3) {
                textureFMap.put(xIndex, note);
            }
        }

        // Bounds are widened to whole degrees. For example, Celsius readings from 36.4 to 36.9
        // give 36 to 37, and a single reading of 37.0 gives 36.5 to 37.5 through the equal-bounds
        // branch. When no note has a positive temperature, the starting extremes make the bounds
        // cross, and the clamp below falls back to the full range for the unit.
        double lower = toDisplayTemperature(minTemp);
        double upper = toDisplayTemperature(maxTemp);
        lower = Math.floor(lower);
        upper = Math.ceil(upper);
        if (lower == upper) {
            // ensure valid entries
            lower -= 0.5;
            upper += 0.5;
        } else if (upper - lower <= 0.5) {
            // ensure valid entries
            if (minTemp - lower > upper - maxTemp) {
                upper += 0.5;
            } else {
                lower -= 0.5;
            }
        }

        // A bound within 0.1 of the extreme reading is pushed a further half degree out, so that
        // reading is not drawn right on the edge of the axis.
        if (Double.compare(Math.abs(lower - minTemp), 0.1) < 0) {
            lower -= 0.5;
        }
        if (Double.compare(Math.abs(upper - maxTemp), 0.1) < 0) {
            upper += 0.5;
        }

        double yAxisMin = 0;
        double yAxisMax = 0;
        // Unit index 0 uses the Celsius limits; every other index uses the Fahrenheit limits.
        int unitIndex = AppSettings.getTempUnitIndex(activity);
        if (unitIndex == 0) {
            // C
            if (lower <= minCelsius) {
                lower = minCelsius;
            }
            if (upper >= maxCelsius) {
                upper = maxCelsius;
            }
            if (upper < lower) {
                lower = minCelsius;
                upper = maxCelsius;
            }
            yAxisMin = lower;
            yAxisMax = upper;
        } else {
            if (lower <= minFahrenheit) {
                lower = minFahrenheit;
            }
            if (upper >= maxFahrenheit) {
                upper = maxFahrenheit;
            }
            if (upper < lower) {
                lower = minFahrenheit;
                upper = maxFahrenheit;
            }
            yAxisMin = lower;
            yAxisMax = upper;
        }

        // The row spacing is the axis range divided by the size of the list that the f.e helper
        // returns for this range and 10. For example, a range of 36 to 37 with a count of 10 gives
        // 0.1, which puts the rows at 36.14, 36.09, 36.04, 36.91 and 36.86.
        double cellHeight = (yAxisMax - yAxisMin) /
                (float) com.github.mikephil.charting.f.e.a(com.github.mikephil.charting.f.e.a(yAxisMin,
                        yAxisMax, 10)).size();

        // The rows sit near the axis edges and away from the temperatures: intercourse, mucus and
        // ovulation tests near the bottom, and the yCp and yCt rows near the top. Texture symbols
        // are placed on the yCp row and cervix symbols on the yCt row.
        double outerOffset = 1.4f * cellHeight;
        float ySex = (float) (yAxisMin + outerOffset);
        double innerOffset = 0.9f * cellHeight;
        float yCm = (float) (yAxisMin + innerOffset);
        float yOpk = (float) (yAxisMin + cellHeight * 0.4f);
        float yCp = (float) (yAxisMax - innerOffset);
        float yCt = (float) (yAxisMax - outerOffset);

        LimitLine ll;
        // The intercourse row line has no text label; its drawable icon identifies it instead.
        ll = new LimitLine(ySex, "");
        ll.a(false);
        ll.d();
        ll.a(LimitLine.LimitLabelPosition.POS_LEFT);
        ll.a(
                getResources().getDrawable(R.drawable.npc_icon_chart_sex));
        chart.getAxisLeft().a(ll);

        ll = new LimitLine(yCm, getString(R.string.chart_cm));
        ll.a(false);
        ll.d();
        ll.b(getResources().getColor(R.color.black_54));
        ll.a(LimitLine.LimitLabelPosition.POS_LEFT);
        ll.b(9.0f);
        chart.getAxisLeft().a(ll);

        ll = new LimitLine(yOpk, getString(R.string.opk));
        ll.a(false);
        ll.d();
        ll.b(getResources().getColor(R.color.black_54));
        ll.a(LimitLine.LimitLabelPosition.POS_LEFT);
        ll.b(9.0f);
        chart.getAxisLeft().a(ll);

        ll = new LimitLine(yCp, getString(R.string.cp));
        ll.a(false);
        ll.d();
        ll.b(getResources().getColor(R.color.black_54));
        ll.a(LimitLine.LimitLabelPosition.POS_LEFT);
        ll.b(9.0f);
        chart.getAxisLeft().a(ll);

        ll = new LimitLine(yCt, getString(R.string.ct));
        ll.a(false);
        ll.d();
        ll.b(getResources().getColor(R.color.black_54));
        ll.a(LimitLine.LimitLabelPosition.POS_LEFT);
        ll.b(9.0f);
        chart.getAxisLeft().a(ll);

        chart.getAxisLeft().d((float) yAxisMax);
        chart.getAxisLeft().c((float) yAxisMin);

        if (AppSettings.getTempUnitIndex(activity) != 0) {
            chart.getAxisLeft().f(4);
        } else {
            chart.getAxisLeft().f(1);
        }

        // Temperatures are converted to the display unit when the entries are built, so this set
        // and the axis bounds above use the same unit.
        q dataSet = new q(tempEntries, "Line DataSet");
        dataSet.a(CycleFormatter.formatPointStyle(activity, AppSettings.getChartStyle(activity)));
        dataSet.a(getTemperatureUnit());
        dataSet.e(
                Color.rgb(255, 173, 174));
        dataSet.c(1.0f);
        dataSet.i(Color.rgb(255, 85, 88));
        dataSet.b(4f);
        dataSet.f(false);
        dataSet.d(false);
        dataSet.a(10f);
        dataSet.g(true);
        dataSet.j(Color.WHITE);
        dataSet.a(true);
        dataSet.a(getResources().getColor(
                R.color.chart_point));
        dataSet.g(getResources().getColor(
                R.color.chart_point));
        dataSet.a(YAxis.AxisDependency.LEFT);
        dataSet.b(true);
        dataSet.g(Color.BLACK);
        dataSet.d(false);
        dataSet.a((k)new k() {
            @Override
            public String a(float value) {
                return String.format(placeholder,
                        value);
            }
        });

        lineData.a(dataSet);
        chartData.a(lineData);

        w scatterData;

        scatterData = new w();
        // Heart symbols are drawn only when protection is enabled. sexMap is still filled either
        // way, and showEntryDetails uses the same setting.
        if (AppSettings.isProtectionEnabled(activity)) {
            for (Integer key : sexMap.keySet()) {
                cmEntries3.add(new o(ySex,
                        key, sexMap.get(key)));
            }

            x scatterDataSet = new x(cmEntries3, "Scatter DataSet");
            scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
            scatterDataSet.a(activity.getResources().getDrawable(R.drawable.icon_heart_red));
            scatterDataSet.d(false);
            scatterDataSet.e(false);
            scatterData.a(scatterDataSet);
        }

        // Each bucket becomes its own data set with its own drawable. The buckets are keyed by x
        // index, so there is at most one symbol per day per bucket. HashMap keys come out in no
        // fixed order, so scatter entries are not in x order.
        for (Integer key : cmDMap.keySet()) {
            cmEntries4.add(new o(yCm,
                    key, cmDMap.get(key)));
        }
        x scatterDataSet = new x(cmEntries4,
                "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_icon_chart_cm_d));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cmSMap.keySet()) {
            cmEntries5.add(new o(yCm,
                    key, cmSMap.get(key)));
        }
        scatterDataSet = new x(cmEntries5,
                "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_icon_chart_cm_s));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cmCMap.keySet()) {
            cmEntries6.add(new o(yCm,
                    key, cmCMap.get(key)));
        }
        scatterDataSet = new x(cmEntries6,
                "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_icon_chart_cm_c));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cmWMap.keySet()) {
            cmEntries7.add(new o(yCm,
                    key, cmWMap.get(key)));
        }
        scatterDataSet = new x(cmEntries7,
                "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_icon_chart_cm_w));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cmEMap.keySet()) {
            cmEntries8.add(new o(yCm,
                    key, cmEMap.get(key)));
        }
        scatterDataSet = new x(cmEntries8,
                "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_icon_chart_cm_e));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        // Negative tests, held in opkPosMap, get the minus icon and positive tests the add icon,
        // matching the sub and add flags that showEntryDetails shows for -1 and 1.
        for (Integer key : opkPosMap.keySet()) {
            opkEntries1.add(new o(yOpk,
                    key, opkPosMap.get(key)));
        }
        scatterDataSet = new x(
                opkEntries1, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_icon_chart_minus));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : opkNegMap.keySet()) {
            opkEntries2.add(new o(yOpk,
                    key, opkNegMap.get(key)));
        }
        scatterDataSet = new x(
                opkEntries2, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_icon_chart_add));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        // Soft, medium and firm textures each get a data set on the yCp row.
        for (Integer key : textureSMap.keySet()) {
            textureEntries1.add(new o(yCp,
                    key, textureSMap.get(key)));
        }
        scatterDataSet = new x(
                textureEntries1, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_texture_s));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : textureMMap.keySet()) {
            textureEntries2.add(new o(yCp,
                    key, textureMMap.get(key)));
        }
        scatterDataSet = new x(
                textureEntries2, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_texture_m));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : textureFMap.keySet()) {
            textureEntries3.add(new o(yCp,
                    key, textureFMap.get(key)));
        }
        scatterDataSet = new x(
                textureEntries3, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_texture_f));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        // The nine cervix buckets each get a data set on the yCt row, from low-closed to
        // high-open.
        for (Integer key : cervixLCMap.keySet()) {
            cervixEntries1.add(new o(yCt,
                    key, cervixLCMap.get(key)));
        }
        scatterDataSet = new x(
                cervixEntries1, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_cervix_lc));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cervixLMMap.keySet()) {
            cervixEntries2.add(new o(yCt,
                    key, cervixLMMap.get(key)));
        }
        scatterDataSet = new x(
                cervixEntries2, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_cervix_lm));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cervixLOMap.keySet()) {
            cervixEntries3.add(new o(yCt,
                    key, cervixLOMap.get(key)));
        }
        scatterDataSet = new x(
                cervixEntries3, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_cervix_lo));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cervixMCMap.keySet()) {
            cervixEntries4.add(new o(yCt,
                    key, cervixMCMap.get(key)));
        }
        scatterDataSet = new x(
                cervixEntries4, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_cervix_mc));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cervixMMMap.keySet()) {
            cervixEntries5.add(new o(yCt,
                    key, cervixMMMap.get(key)));
        }
        scatterDataSet = new x(
                cervixEntries5, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_cervix_mm));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cervixMOMap.keySet()) {
            cervixEntries6.add(new o(yCt,
                    key, cervixMOMap.get(key)));
        }
        scatterDataSet = new x(
                cervixEntries6, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_cervix_mo));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cervixHCMap.keySet()) {
            cervixEntries7.add(new o(yCt,
                    key, cervixHCMap.get(key)));
        }
        scatterDataSet = new x(
                cervixEntries7, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_cervix_hc));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cervixHMMap.keySet()) {
            cervixEntries8.add(new o(yCt,
                    key, cervixHMMap.get(key)));
        }
        scatterDataSet = new x(
                cervixEntries8, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_cervix_hm));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        for (Integer key : cervixHOMap.keySet()) {
            cervixEntries9.add(new o(yCt,
                    key, cervixHOMap.get(key)));
        }
        scatterDataSet = new x(
                cervixEntries9, "Scatter DataSet");
        scatterDataSet.a(ScatterChart.ScatterShape.DRAWABLE);
        scatterDataSet.a(activity.getResources().getDrawable(R.drawable.npc_ic_cervix_ho));
        scatterDataSet.d(false);
        scatterDataSet.e(false);
        scatterData.a(scatterDataSet);
        chartData.a(scatterData);

        return chartData;
    }

    /**
     * Adds a line at the user's basal temperature. The value is stored in Celsius and converted
     * when the unit index is not 0. It is called at the start of createChartData, before that
     * method adds its symbol-row lines to the same left axis.
     */
    private void addBasalTempLine() {
        chart.getAxisLeft().h();
        float btValue = AppSettings.getBasalTemp(activity);
        if (AppSettings.getTempUnitIndex(activity) != 0) {
            btValue = (float) celsiusToFahrenheit(btValue);
        }

        // A stored value outside the two left-axis values returned by y() and z() is replaced by
        // 36.7. That default is saved back in Celsius, then converted again for display when
        // needed.
        if (Float.compare(btValue, chart.getAxisLeft().y()) < 0
                || Float.compare(btValue, chart.getAxisLeft().z()) > 0) {
            btValue = (float) (36.7);
            AppSettings.setBasalTemp(
                    activity, btValue);
            if (AppSettings.getTempUnitIndex(activity) != 0) {
                btValue = (float) celsiusToFahrenheit(36.7f);
            }
        }
        LimitLine ll = new LimitLine(btValue,
                String
                        .format(placeholder, btValue));
        ll.a(1f, 1f, 0f);
        ll.a(getResources()
                .getColor(R.color.chart_blue));
        ll.a(1.0f);
        ll.b(8.0f);
        // The listener body is empty, so the line does not react to that event.
        ll.a(new com.github.mikephil.charting.d.g() {
            @Override
            public void a() {
            }
        });
        chart.getAxisLeft().a(ll);
    }

    /**
     * Counts the days from the chart start of selectedDate to date and adds one for the leading
     * pad in the label lists; a date on the chart start gives 1. It depends on selectedDate, not
     * on the date being loaded, so selectedDate has to be updated before each load.
     */
    private int toXIndex(long date) {
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(periodCalculator.getCycleStart(date));
        tempCalendar.add(Calendar.MONTH, 1);
        long startOfYear = getChartStart(selectedDate);
        return periodCalculator.daysBetween(startOfYear, date) + 1;
    }

    /**
     * Shifts the target 15 entries left, the same offset the first load uses. It then converts the
     * position through the left-axis object and passes it, with the chart, to the viewport
     * handler. Nothing happens before setupChart has created the chart.
     */
    public void scrollToXIndex(int xIndex) {
        if (chart != null) {
            int fixedIndex = xIndex - 15;
            float[] floatValues = {fixedIndex, 0};
            chart.a(YAxis.AxisDependency.LEFT).a(floatValues);
            chart.getViewPortHandler().a(floatValues,
                    chart);
        }
    }

    /**
     * Works out a fertile window for each recorded (not predicted) period. daysAfterOvulation is
     * the period length minus the absolute value from countRecordedDays, and the ovulation day is
     * that many days after the start. An ovulation marker and icon are added only when the day
     * falls inside the current range. Every window collected, in range or not, goes to
     * drawFertileWindows, which does its own clipping.
     */
    private void drawOvulationLines(final List<PeriodCompat> syncPeriods) {
        chart.getXAxis().h();

        int xIndex = -1;
        ArrayList<PeriodCompat> ovulations = new ArrayList<>();
        int periodCount = syncPeriods.size();
        // An empty list returns before drawFertileWindows, so no fertile bands are added in that
        // case.
        if (periodCount <= 0) {
            return;
        }

        long leastStart = 0;
        for (int i = 0; i < periodCount; i++) {
            PeriodCompat pc = syncPeriods.get(i);
            if (pc.isPredicted()) {
                continue;
            }

            int lastOvulationDayToDraw =
                    periodCalculator.countRecordedDays(
                            activity, cycleSettings, pc
                    );
            int duration = pc.getPeriodLength();
            int bleedingDays = Math.abs(pc.getPeriodLength(true));
            int daysAfterOvulation =
                    duration - Math.abs(lastOvulationDayToDraw);

            PeriodCompat tempPc = new PeriodCompat();
            final int FERTILE_DAYS = 5;
            // Needs a cycle of at least 21 days and an ovulation day after the bleeding. For
            // example, duration 28, recorded value 14 and bleeding 5 give ovulation on day 14 and
            // a six-day window starting on day 9.
            if (duration >= 21 && daysAfterOvulation >= bleedingDays + 1) {
                long ovulationDay = periodCalculator.addDays(pc.getStartDate(), daysAfterOvulation);
                if (daysAfterOvulation >= bleedingDays + FERTILE_DAYS + 1) {
                    tempPc.setStartDate(periodCalculator
                            .addDays(pc.getStartDate(), daysAfterOvulation - 5));
                    tempPc.setCycleLength(1 + FERTILE_DAYS);
                } else {
                    // When there is no room for the full window, it starts the day after bleeding
                    // ends. For example, duration 28, recorded value 20 and bleeding 5 give
                    // ovulation on day 8, and the window starts on day 6 with length 3.
                    tempPc.setStartDate(periodCalculator
                            .addDays(pc.getStartDate(), bleedingDays + 1));
                    tempPc.setCycleLength(
                            daysAfterOvulation -
                                    bleedingDays - 1 + 1
                    );
                }
                long thisStart = tempPc.getStartDate();
                // For every index except 1, the window's period length is set to the days between
                // this window's start and leastStart. leastStart is 0 before the first window.
                if (i != 1) {
                    int separatorNumber =
                            periodCalculator.daysBetween(thisStart, leastStart);
                    tempPc.setPeriodLength(separatorNumber);
                }
                leastStart = thisStart;
                ovulations.add(tempPc);

                long hardStartDate = getChartStart(selectedDate);
                long hardEndDate = getChartEnd(selectedDate);

                if (ovulationDay >= hardStartDate &&
                        ovulationDay <= hardEndDate) {
                    final long fertileStartDate = tempPc.getStartDate();
                    final long fertileEndDate = periodCalculator
                            .addDays(
                                    fertileStartDate,
                                    tempPc.getPeriodLength(true)
                            );

                    // The marker needs a positive recorded value and an ovulation day between the
                    // window start and that start plus the window's period length. The x label at
                    // that index is then overwritten, and the icon line at the index is what
                    // isOvulationDay later finds.
                    if (lastOvulationDayToDraw > 0) {
                        if (ovulationDay >= fertileStartDate && ovulationDay <= fertileEndDate) {
                            xIndex = toXIndex(ovulationDay);
                            Log.v("OVULATION", xIndex + "getTopValues().size()="
                                    + chart.getXAxis().w().size());

                            // The bounds check keeps the label write inside the label list, whose
                            // size is the number of days in the range plus the two pads.
                            if (xIndex >= 0
                                    && xIndex < chart.getXAxis().w().size()) {
                                chart.getXAxis().w().set(xIndex, placeholder);

                                LimitLine ll = new LimitLine((int) xIndex);
                                ll.a(
                                        activity.getResources().getDrawable(
                                                R.drawable.npc_icon_ovulation
                                        )
                                );
                                ll.d();
                                ll.a(Color.BLUE);
                                ll.a(1f);

                                chart.getXAxis().a(ll);
                            }
                        }
                    }
                }
            }
        }

        drawFertileWindows(ovulations);
    }

    /**
     * Multiplies by 9 and divides by 5, rounding half-up to 5 decimals, adds 32, then rounds
     * half-up to 2 decimals. For example, 36.7 gives 98.06.
     */
    private double celsiusToFahrenheit(double celsius) {
        BigDecimal ctemp = new BigDecimal(celsius);
        BigDecimal ftemp = (ctemp.multiply(new BigDecimal("9"))).divide(
                new BigDecimal("5"),
                5, RoundingMode.HALF_UP
        ).add(new BigDecimal("32"));
        return ftemp.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Readings are held in Celsius. Unit index 0 returns the reading as a double, and any other
     * index converts it with celsiusToFahrenheit.
     */
    private double toDisplayTemperature(double originTemp) {
        if (AppSettings.getTempUnitIndex(activity) == 0) {
            BigDecimal temp = new BigDecimal(originTemp);
            temp.setScale(2, RoundingMode.HALF_UP);
            return temp.doubleValue();
        } else {
            return celsiusToFahrenheit(originTemp);
        }
    }

    /**
     * Picks the unit label by the same index used for conversion. An index outside the array
     * throws, which showEntryDetails catches.
     */
    private String getTemperatureUnit() {
        return activity.getResources().getStringArray(
                R.array.temperature_unit
        )[AppSettings.getTempUnitIndex(activity)];
    }

    /**
     * Inclusive count of days in the range; a start and end 30 days apart give 31.
     */
    private int getDayCount(long date) {
        long startOfYear = getChartStart(date);
        long endOfYear = getChartEnd(date);
        return periodCalculator.daysBetween(
                startOfYear, endOfYear
        ) + 1;
    }

    /**
     * Clips each window to the current range the same way period bands are clipped in
     * populateChart. The length is the absolute window period length plus one, and windows
     * entirely outside the range are skipped.
     */
    public void drawFertileWindows(ArrayList<PeriodCompat> ovulationList) {
        for (PeriodCompat pc : ovulationList) {
            int duration = Math.abs(pc.getPeriodLength(true)) + 1;
            long startDate = pc.getStartDate();
            long endDate = periodCalculator.addDays(startDate, duration);
            long startOfSoftPeriod = getChartStart(selectedDate);
            long endOfSoftPeriod = getChartEnd(selectedDate);
            if (endDate < startOfSoftPeriod || startDate > endOfSoftPeriod) {
                continue;
            }
            // A window that began before the range is moved to start at the chart start and keeps
            // only its remaining days, as in the period-band code.
            if (startDate < startOfSoftPeriod) {
                long endOfPrevMonth = getChartStart(startOfNextYear(startDate));
                int totalBeforeYear = periodCalculator.daysBetween(startDate, endOfPrevMonth);
                endDate = periodCalculator.addDays(startOfSoftPeriod, duration - totalBeforeYear);
                startDate = startOfSoftPeriod;
            }
            if (endDate > endOfSoftPeriod) {
                endDate = endOfSoftPeriod;
            }
            int hardStartX = toXIndex(startDate);
            int hardEndX = toXIndex(endDate);
            com.github.mikephil.charting.components.c ll
                    = new com.github.mikephil.charting.components.c(hardStartX, hardEndX);
            ll.a(0x86ffc191);
            ll.a(activity.getResources().getString(R.string.legend_fertile));
            ll.b(activity.getResources()
                    .getColor(R.color.black_87));
            chart.getXAxis().a(ll);
        }
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running load and drops queued tasks such as a pending ovulation
        // pass. This happens before the container views are removed.
        if (executor != null) {
            executor.shutdownNow();
        }
        if (chartContainer != null) {
            chartContainer.removeAllViews();
        }
        if (chart != null) {
            chart.w();
        }
        super.onDestroy();
    }

    /**
     * True when any x-axis limit line at this index has a non-null l(); only the ovulation lines
     * added in drawOvulationLines are created with a drawable. Returns false before the chart
     * exists.
     */
    private boolean isOvulationDay(int xIndex) {
        if (chart != null) {
            boolean isOvulationDay = false;
            for (LimitLine limitLine : chart.getXAxis().i()) {
                if (limitLine.l() != null) {
                    if (limitLine.a() == xIndex) {
                        isOvulationDay = true;
                        break;
                    }
                }
            }
            Log.v("isOvulationDay", "xIndex = " + xIndex + ",isOvulationDay=" + isOvulationDay);
            return isOvulationDay;
        } else {
            return false;
        }
    }

    /**
     * The start of the range comes from the calculator's year start for the date.
     */
    private long getChartStart(long date) {
        return periodCalculator.getYearStart(date);
    }

    /**
     * One millisecond before the calculator's month end for the date, so a range end compared with
     * <= never reaches into the next period.
     */
    private long getChartEnd(long date) {
        return periodCalculator.getMonthEnd(date) - 1;
    }

    /**
     * Keeps the month and moves back one year, then sets day 1 at midnight; a date in the middle
     * of a month gives the first of that month a year earlier.
     */
    public long startOfPreviousYear(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        c.add(Calendar.YEAR, -1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Same as startOfPreviousYear but one year forward; the month is kept and the day is set to
     * the 1st at midnight.
     */
    public long startOfNextYear(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        c.add(Calendar.YEAR, 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Resets only the temperature, intercourse, cycle-day, date and ovulation-test fields. Mucus,
     * texture and cervix keep their text until the next showEntryDetails call. A missing view is
     * caught and printed.
     */
    private void resetInfoViews() {
        try {
            TextView tempView = rootView
                    .findViewById(R.id.temperature_text);
            tempView.setText("--");

            TextView intercourseText = rootView
                    .findViewById(R.id.intercourse_text);
            intercourseText.setText("--");
            TextView cycleDayText = rootView
                    .findViewById(R.id.cycle_day_text);
            cycleDayText.setText("--");

            TextView noteDatetime = rootView
                    .findViewById(R.id.datetime_text);
            noteDatetime.setText("--");

            TextView ovulationInput = rootView
                    .findViewById(R.id.ovulation_test_no_input);
            ovulationInput.setText("--");
            ovulationInput.setVisibility(View.VISIBLE);
            ImageView ovulationImage = rootView
                    .findViewById(R.id.ovulation_test_image);
            ovulationImage.setVisibility(View.GONE);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * When this page becomes visible inside ReportActivity, the activity's page suffix is set from
     * here; other hosts are left alone.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.v("SHOWSCROLLANIM", "fragment is shown!");
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity instanceof ReportActivity) {
                ((ReportActivity)fragmentActivity).setPageSuffix("");
            }
        }
    }

}
