/*
 * Robolectric tests of the cycle-length screen: saving a fixed length, the warning for unusual
 * lengths, and choosing an average over the latest one, three, six or all cycles. Each test
 * inserts period starts at day offsets from today through CycleCalculator into AppSettings.db. It
 * then builds PeriodPredictionActivity either directly or from the report's log card. In the
 * log-card case the report receives the screen's result and must redraw its card and forecast from
 * the stored length.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalravia.period.adapter.ReportPeriodAdapterTest.waitFor;
import static com.jalravia.period.adapter.ReportPeriodAdapterTest.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.adapter.ReportPeriodAdapterTest;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeriodPredictionActivityTest {

    /** Static caches outlive a test; load them as the start screen does. */
    @Before
    public void loadSettings() {
        AppSettings.initSettings(RuntimeEnvironment.getApplication());
    }

    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Normalised to the start of the day, so every addDays offset below lands on a day boundary
     * and the formatted dates compare exactly.
     */
    private final long today = CycleCalculator.startOfDay(System.currentTimeMillis());

    /**
     * Inserts one period start per offset from today; asserting each insert makes a rejected date
     * stop the test at once instead of silently changing the cycle lengths used later.
     */
    private void periods(int... starts) {
        for (int s : starts) {
            assertTrue(CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(today, s)));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void press(int which) {
        // Precondition: the latest shown dialog is an AlertDialog, otherwise the cast fails.
        ReportPeriodAdapterTest.press((AlertDialog) ShadowDialog.getLatestDialog(), which);
    }

    /** Opens the report's log page and taps one of its cycle card's values. */
    private <T extends Activity> T openFromLog(int cardId, Class<T> screen, ReportActivity[] report) throws Exception {
        // Tab 1 of the report is the log page; the card appears only after the page has loaded,
        // hence the wait before the click.
        final ReportActivity r = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", 1)).setup().get();
        waitFor(() -> r.findViewById(cardId) != null);
        r.findViewById(cardId).performClick();
        ShadowActivity.IntentForResult next = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        // The card must start the screen for a result with request code 4, which the report later
        // receives in receiveResult.
        assertEquals(4, next.requestCode);
        // The report goes back through the one-element array because the method's return value is
        // already the opened screen, and the caller needs both.
        report[0] = r;
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    @Test
    public void aFixedCycleLengthIsSavedAndTheLogForecastFollowsIt() throws Exception {
        // Starts 30 days apart (-70, -40, -10), so the saved 32 differs from the measured cycle
        // and the forecast can only come from the setting.
        periods(-70, -40, -10);
        ReportActivity[] report = new ReportActivity[1];
        PeriodPredictionActivity a = openFromLog(R.id.report_cycle_layout, PeriodPredictionActivity.class, report);
        ((EditText) a.findViewById(R.id.data)).setText("32");
        shadowOf(a).clickMenuItem(R.id.menu_done);
        assertTrue(a.isFinishing());
        assertEquals(32, AppSettings.getCycleLength(c, 0));

        final ReportActivity r = report[0];
        // The result is delivered as cancelled, yet the card must still show 32, so the report's
        // refresh may not depend on RESULT_OK.
        shadowOf(r).receiveResult(new Intent(r, PeriodPredictionActivity.class), Activity.RESULT_CANCELED, null);
        waitFor(() -> "32".equals(text(r, R.id.report_cycle_value)));
        r.findViewById(R.id.list_icon).performClick();
        // Forecast: latest start -10 plus 32 days gives day 22; the row shows the range from day
        // 22 to day 26.
        final String next = CycleCalculator.formatDate(r, CycleCalculator.addDays(today, 22), r.locale);
        waitFor(() -> withText(r.getWindow().getDecorView(),
                next + "-" + CycleCalculator.formatDate(r, CycleCalculator.addDays(today, 26), r.locale)) != null);
    }

    @Test
    public void unusualCycleLengthsAskFirst() throws Exception {
        PeriodPredictionActivity a = Robolectric.buildActivity(PeriodPredictionActivity.class).setup().get();
        EditText input = (EditText) a.findViewById(R.id.data);
        // 20 is outside the usual range, so done asks first, and the dialog message must quote the
        // entered number.
        input.setText("20");
        shadowOf(a).clickMenuItem(R.id.menu_done);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("20"));
        // Choosing change puts 28 into the field and stores it without closing the screen.
        press(DialogInterface.BUTTON_POSITIVE); // change
        assertEquals("28", input.getText().toString());
        assertEquals(28, AppSettings.getCycleLength(c, 28));
        input.setText("37");
        shadowOf(a).clickMenuItem(R.id.menu_done);
        // Choosing continue keeps 37 as entered, stores it, and closes the screen.
        press(DialogInterface.BUTTON_NEGATIVE); // continue
        assertEquals(37, AppSettings.getCycleLength(c, 28));
        assertTrue(a.isFinishing());
    }

    /** Picks a row of the average dialog and returns the length the page then shows. */
    private static String average(PeriodPredictionActivity a, int row) {
        // Clicking the row opens the average dialog; the picked list row becomes the selection and
        // the positive button applies it.
        a.findViewById(R.id.average_info_layout).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, row, row);
        press(DialogInterface.BUTTON_POSITIVE);
        return text(a, R.id.data);
    }

    @Test
    public void theAverageTakesTheLastOneThreeSixOrAllCyclesAndCanIgnoreUnusualOnes() throws Exception {
        // cycles, latest first: 24, 18, 33, 27, 30, 29, 42
        periods(-5, -29, -47, -80, -107, -137, -166, -208);
        // A fixed length of 30 is set first, so the page opens showing it before any average is
        // chosen.
        AppSettings.setCycleLength(c, 30);
        PeriodPredictionActivity a = Robolectric.buildActivity(PeriodPredictionActivity.class).setup().get();
        assertEquals("30", text(a, R.id.data));
        // Rows 0 to 3 average the latest 1, 3, 6 and all 7 cycles: 24, 75/3 = 25, 161/6 ≈ 26.8
        // shown as 27, and 203/7 = 29.
        assertEquals("24", average(a, 0));
        assertEquals("25", average(a, 1));
        assertEquals("27", average(a, 2));
        assertEquals("29", average(a, 3));
        // After the all-cycles row, the type label reads as the smart average.
        assertEquals("Smart: average of all cycles", text(a, R.id.average_type));
        AppStart.screenshot(a, new File("target/t10-cycle-average.png"));
        average(a, 1);
        // With the last-three average active, leaving out unusual cycles drops the 18. The page
        // then shows 28, and the latest stored period carries the same length.
        a.findViewById(R.id.period_layout).performClick(); // leave out the 18-day cycle
        assertEquals("28", text(a, R.id.data));
        assertEquals(28, AppSettings.periods.get(0).getPeriodLength());
        // Switching back restores the fixed 30, while the stored average type still reads 4.
        a.findViewById(R.id.cycle_layout).performClick(); // back to the fixed length
        assertEquals("30", text(a, R.id.data));
        assertEquals(4, AppSettings.getAverageType(c));
    }
}
