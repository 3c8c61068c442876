/*
 * Robolectric tests of the language help screen, reached from settings hub row 18. The first test
 * checks the number of listed languages, queues corrections on the help-correct screen and checks
 * the mail intent it sends. The second counts taps on a hidden switch that turns debug mode on and
 * off, and checks that hub row 19 then opens developer options.
 */
package com.jalravia.period.setting;

import static com.jalravia.period.setting.CalendarSettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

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

/** Language help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalizationActivityTest {

    private final Context c = RuntimeEnvironment.getApplication();

    private static LocalizationActivity open(SettingsActivity hub) {
        // Row 18 of the settings hub starts the language help screen.
        tap(hub.getWindow().getDecorView(), 18);
        return Robolectric.buildActivity(LocalizationActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theLanguagesAreListedAndQueuedFixesAreMailed() throws Exception {
        LocalizationActivity screen = open(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        // Fifteen rows in the language layout.
        assertEquals(15, ((LinearLayout) screen.findViewById(R.id.setting_localization_layout)).getChildCount());
        AppStart.screenshot(screen, new File("target/t17-localization.png"));

        screen.findViewById(R.id.help_us_correction).performClick();
        HelpCorrectActivity fix = Robolectric.buildActivity(HelpCorrectActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) fix.findViewById(R.id.old_string)).setText("Peroid");
        ((EditText) fix.findViewById(R.id.new_string)).setText("Period");
        // continue_report queues the current old/new pair and clears the fields for the next one.
        fix.findViewById(R.id.continue_report).performClick();
        ((EditText) fix.findViewById(R.id.old_string)).setText("Cycel");
        // Only an old string is typed for the second pair, and the mail below holds only the
        // first, complete pair.
        fix.findViewById(R.id.send).performClick(); // a half pair is left out
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.screenshot(fix, new File("target/t17-help-correct.png"));
        Intent mail = shadowOf(fix).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Each queued pair becomes two lines, the current text marked "(Current)" and the
        // suggestion "(Suggestion)", below a fixed opening line.
        assertEquals("Help us improve the English translation.\n\nPeroid(Current)\nPeriod(Suggestion)",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tenTapsTurnDebugModeOnAndTenMoreTurnItOff() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LocalizationActivity screen = open(hub);
        View debug = screen.findViewById(R.id.debug_switch);
        // Nine taps leave debug mode off; the tenth turns it on.
        for (int i = 0; i < 9; i++) {
            debug.performClick();
        }
        assertFalse(AppSettings.isDebugMode(c));
        debug.performClick();
        assertTrue(AppSettings.isDebugMode(c));
        hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(hub.getWindow().getDecorView(), 19);
        // Built after debug mode is on, a new hub sends row 19 to developer options.
        assertEquals(DeveloperOptionsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The old screen is still tapped after the new hub was built; ten more taps turn debug
        // mode off again.
        for (int i = 0; i < 10; i++) {
            debug.performClick();
        }
        assertFalse(AppSettings.isDebugMode(c));
    }
}
