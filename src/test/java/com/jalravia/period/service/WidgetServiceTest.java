/*
 * Places each kind of home-screen widget through Robolectric's app-widget shadow and checks what
 * the widget update job draws into it. Each test seeds period data through CycleCalculator and
 * calls place to create the widget and run the job once. It then changes settings or data and
 * calls runJob again, because here the job only runs when called by hand. The before-step reloads
 * settings and empties JobIntentService's static enqueuer map so each test's job reaches its own
 * JobScheduler. Results are read back from the widget's inflated view: TextView text for the
 * countdowns and the ColorDrawable background for the cycle-day colour.
 */
package com.jalravia.period.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.TextView;

import com.jalravia.period.AdActivity;
import com.jalravia.period.AppStart;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.view.PCWidgetProviderAll;
import com.jalravia.period.view.PCWidgetProviderCycleday;
import com.jalravia.period.view.PCWidgetProviderOvulation;
import com.jalravia.period.view.PCWidgetProviderPeriod;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** Each home-screen widget, placed as the launcher places it, after the job its provider enqueues. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetServiceTest {
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Creating a widget through this shadow calls its provider's onUpdate as a launcher would,
     * which is what records the widget and enqueues the job.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(c));

    @Before
    public void loadSettings() throws Exception {
        // Settings must be loaded before periodStarted or the job touch AppSettings.db and the
        // period list.
        AppSettings.initSettings(c);
        // JobIntentService keeps each service's job scheduler in a static map: forget an earlier test's
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private, so access is forced. Once the map is empty, the next enqueue
        // builds a new enqueuer for this test's scheduler, which the pending-job check in place
        // relies on.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    private void periodStarted(int daysAgo) {
        // The assertion stops the test at once if CycleCalculator reports that the start date was
        // not inserted.
        assertTrue(CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(CycleCalculator.getTodayStart(), -daysAgo)));
    }

    /** Places a widget; its provider records it under type and enqueues WidgetService, which runs. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout, String type) {
        // createWidget returns the new widget id, and the stored records below are searched for it
        // as JSON fragments.
        int id = widgets.createWidget(provider, layout);
        assertTrue(AutoCheckStore.getInstance().getWidgetId(c).contains("{\"id\":" + id + ",\"type\":\"" + type + "\"}"));
        // The job must still be pending under id 5 here. If no job with that id was scheduled,
        // getPendingJob gives null and the check throws instead of failing an assertion.
        assertEquals(WidgetService.class.getName(), c.getSystemService(JobScheduler.class).getPendingJob(5).getService().getClassName());
        runJob();
        // After the job has run, the widget id appears in the result record, which shows that the
        // update reached this widget.
        assertTrue(AutoCheckStore.getInstance().getResultWidgetId(c).contains("{\"id\":" + id + "}"));
        return id;
    }

    private void runJob() {
        // Runs the work body directly on the test thread with an empty intent. The widget views
        // are redrawn before the next assertion, without waiting on the scheduler.
        Robolectric.buildService(WidgetService.class).create().get().onHandleWork(new Intent());
    }

    private String text(int widget, int id) {
        // The cast assumes the id names a TextView in the widget's current view. A missing id
        // throws instead of failing an assertion.
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    private int colour(int widget) {
        // Reads the root view's background, which the cycle-day test expects to be a plain
        // ColorDrawable.
        return ((ColorDrawable) widgets.getViewFor(widget).getBackground()).getColor();
    }

    @Test
    public void bothCountdownsShowAndATapOpensTheApp() throws Exception {
        periodStarted(20);
        int w = place(PCWidgetProviderAll.class, R.layout.npc_widget_all, "P&O");
        // default 28-day cycle: the next period in 8 days, the ovulation of the next cycle in 22
        assertEquals("8", text(w, R.id.widget_all_period_countdown));
        assertEquals("22", text(w, R.id.widget_all_ovulation_countdown));
        View view = widgets.getViewFor(w);
        // The view from the shadow has not been laid out. Measuring and laying it out at a fixed
        // 500 by 220 pixels gives the screenshot a size to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, 220);
        AppStart.screenshot(view, new File("target/widget-all.png"));
        // A tap on the root view must start the ad screen, read back as the application's next
        // started activity.
        view.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());

        // while pregnant no countdown is shown
        AppSettings.setPregnant(c, true);
        // The pregnancy flag only reaches the widget once the job runs again.
        runJob();
        assertEquals("--", text(w, R.id.widget_all_period_countdown));
        assertEquals("--", text(w, R.id.widget_all_ovulation_countdown));
    }

    @Test
    public void periodCountdownFollowsThePredictionSetting() throws Exception {
        periodStarted(20);
        int w = place(PCWidgetProviderPeriod.class, R.layout.npc_widget_period, "P");
        assertEquals("8", text(w, R.id.widget_period_countdown));
        // With predictions turned off, the same countdown shows the dash placeholder instead of 8.
        AppSettings.setFuturePeriod(c, false);
        runJob();
        assertEquals("--", text(w, R.id.widget_period_countdown));
    }

    @Test
    public void ovulationCountdownIsBlankWithoutPeriods() throws Exception {
        int w = place(PCWidgetProviderOvulation.class, R.layout.npc_widget_ovulation, "O");
        // With no periods at all the text is empty, unlike the dash shown when predictions are off
        // or during pregnancy.
        assertEquals("", text(w, R.id.widget_ovulation_countdown));
        periodStarted(20);
        runJob();
        // After a start 20 days ago, this widget's ovulation countdown matches the combined
        // widget's 22.
        assertEquals("22", text(w, R.id.widget_ovulation_countdown));
    }

    @Test
    public void cycleDayColourTellsPeriodAndPregnancy() throws Exception {
        periodStarted(20);
        int w = place(PCWidgetProviderCycleday.class, R.layout.npc_widget_cycle_day_white, "CD");
        // The cycle day counts the start day as day 1, so 20 days after the start is day 21.
        // Outside a period the background is white.
        assertEquals("21", text(w, R.id.widget_cycle_day));
        assertEquals(c.getColor(R.color.white), colour(w));

        periodStarted(2);
        runJob();
        // A start two days ago begins a new cycle. Today becomes day 3, inside the period, so the
        // background takes the menses_color_0 colour.
        assertEquals("3", text(w, R.id.widget_cycle_day));
        assertEquals(c.getColor(R.color.menses_color_0), colour(w));

        // a pregnancy is stored as PregnancyActivity stores it
        PeriodCompat latest = AppSettings.periods.get(0);
        // Index 0 holds the start two days ago. It gets a period length of 280 and the predicted
        // flag before being saved back.
        latest.setPeriodLength(280);
        latest.setPredicted(true);
        CycleCalculator.savePeriod(c, latest);
        AppSettings.setPregnant(c, true);
        runJob();
        assertEquals("3", text(w, R.id.widget_cycle_day));
        // During pregnancy the cycle day is still counted from the same start. The background
        // becomes this fixed colour value rather than a resource colour.
        assertEquals(0xFF1E88E5, colour(w));
    }
}
