/*
 * Checks the settings hub's row order. It clicks every adapter row and records the simple class
 * name of the activity each one starts, or "-" when none starts. It runs once without and once
 * with debug mode, and only the last of the 20 rows differs.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The settings hub: each row starts its screen; titles start none. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    /**
     * Debug mode is set before the hub is built, since the row list is read when the screen is set
     * up.
     */
    private static String opened(boolean debug) throws Exception {
        AppSettings.setDebugMode(RuntimeEnvironment.getApplication(), debug);
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppStart.screenshot(hub, new File("target/t17-hub.png"));
        ListView list = hub.findViewById(R.id.setting_list);
        StringBuilder s = new StringBuilder();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            list.performItemClick(null, row, row);
            // getNextStartedActivity takes the intent off the queue, so a row that starts nothing
            // yields null here instead of an earlier row's intent.
            Intent next = shadowOf(hub).getNextStartedActivity();
            // The package prefix is stripped so the expected string can name screens by class
            // only; screens in other packages keep their full name.
            s.append(next == null ? "-" : next.getComponent().getClassName().replace("com.jalravia.period.setting.", "")).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void eachRowOpensItsScreenAndDebugModeAddsTheDeveloperOptions() throws Exception {
        // Rows 0, 9 and 14 are section titles and start nothing.
        String rows = "- PeriodPredictionActivity MensesPredictionActivity PregnancyActivity ReminderActivity"
                + " CalendarSettingActivity SymptomAndMoodActivity UnitActivity ColorActivity"
                + " - BackupActivity AccountActivity SetPinActivity SetPwdActivity"
                + " - ForumActivity CommunityActivity GiftActivity LocalizationActivity";
        // Without debug mode the last row starts nothing; with it, the row opens the developer
        // options.
        assertEquals(rows + " -", opened(false));
        assertEquals(rows + " DeveloperOptionsActivity", opened(true));
    }
}
