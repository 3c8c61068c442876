/*
 * Robolectric test of the bleeding-length screen, opened for a result from the report screen's log
 * tab. A period logged two days ago gives the screen its default length; typing 10 days brings up
 * a warning, and its positive button puts a smaller value back in the field. Raising the field to
 * 6 with the up button and saving finishes the screen and updates the stored period length and the
 * current period. Settings are loaded before the test, because static caches outlive a test.
 */
package com.jalravia.period.setting;

import static com.jalravia.period.adapter.ReportPeriodAdapterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class MensesPredictionActivityTest {

    /** Static caches outlive a test; load them as the start screen does. */
    @Before
    public void loadSettings() {
        // Reloads the static settings from storage, as the start screen does, so values cached by
        // earlier tests are replaced.
        AppSettings.initSettings(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theBleedingLengthIsSavedFromTheLogAndTenDaysAskFirst() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Midnight of today in milliseconds, so the logged period starts on a whole day.
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        // A period started two days ago is still running, so saving the new length changes it.
        assertTrue(CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(today, -2)));
        // Extra "tab" 1 opens the report screen on the tab with the bleeding-length row.
        final ReportActivity r = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", 1)).setup().get();
        // The tab's layout is filled in later, so this waits until the row exists before clicking
        // it.
        waitFor(() -> r.findViewById(R.id.report_mense_layout) != null);
        r.findViewById(R.id.report_mense_layout).performClick();
        ShadowActivity.IntentForResult next = shadowOf(r).getNextStartedActivityForResult();
        // The screen is started for a result with request code 4.
        assertEquals(4, next.requestCode);
        MensesPredictionActivity a = Robolectric.buildActivity(MensesPredictionActivity.class, next.intent).setup().get();
        EditText input = (EditText) a.findViewById(R.id.data);
        // With no length set yet, the field shows the default of 5 days.
        assertEquals("5", input.getText().toString());
        AppStart.screenshot(a, new File("target/t10-menses-length.png"));

        input.setText("10");
        shadowOf(a).clickMenuItem(R.id.menu_done);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // A length of 10 brings up a warning whose message names the typed number before anything
        // is saved.
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().contains("10"));
        ReportPeriodAdapterTest.press(warning, DialogInterface.BUTTON_POSITIVE); // change
        // The positive button puts 4 in the field instead of saving 10.
        assertEquals("4", input.getText().toString());
        a.findViewById(R.id.data_up).performClick();
        a.findViewById(R.id.data_up).performClick();
        shadowOf(a).clickMenuItem(R.id.menu_done);
        assertTrue(a.isFinishing());
        // Two up clicks from 4 give 6, which done saves as the period length and the screen
        // finishes.
        assertEquals(6, CycleCalculator.getPeriodDays(c));
        // the running period, not ended yet, takes the new length
        assertEquals(-5, AppSettings.periods.get(0).getCycleLength());
    }
}
