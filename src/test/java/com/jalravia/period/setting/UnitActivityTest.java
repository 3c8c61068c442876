/*
 * Checks that picking units on the units settings screen stores them and changes how the
 * temperature editor shows its value. The test reaches the units screen from the settings hub. It
 * runs that screen with the intent the hub actually started, then picks option 1 in each of its
 * three rows through the shared `tap` and `choose` helpers. After checking the stored codes and
 * the shown labels, it opens today's entry and its temperature card with `openCard`. The editor
 * that card starts must already show Fahrenheit.
 */
package com.jalravia.period.setting;

import static com.jalravia.period.setting.CalendarSettingActivityTest.choose;
import static com.jalravia.period.setting.CalendarSettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.EntryActivity;
import com.jalravia.period.adapter.ReportPeriodAdapterTest;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.subnote.NoteTempActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Units. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class UnitActivityTest {

    @Test
    public void pickedUnitsAreStoredAndTheTemperatureEditorShowsThem() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(hub.getWindow().getDecorView(), 7);
        // Reading the hub's next started intent, rather than building a fresh one, makes the units
        // screen run with whatever extras the hub sent.
        UnitActivity screen = Robolectric.buildActivity(UnitActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        View root = screen.getWindow().getDecorView();
        choose(tap(root, 0), 1); // kg
        choose(tap(root, 1), 1); // ft / in, stored as 3
        choose(tap(root, 2), 1); // °F
        assertEquals(1, AppSettings.getWeightUnit(c));
        // Option 1 in the height row is stored as code 3, so the stored code is not the row
        // position.
        assertEquals(3, AppSettings.getHeightUnit(c));
        assertEquals(1, AppSettings.getTemperatureUnit(c));
        for (String shown : new String[]{"kg", "ft / in", "°F"}) {
            // `withText` returns null when no view in the tree shows the label, and the label
            // doubles as the failure message.
            assertNotNull(shown, ReportPeriodAdapterTest.withText(root, shown));
        }
        AppStart.screenshot(screen, new File("target/t17-units.png"));

        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class,
                new Intent(c, EntryActivity.class).putExtra("from", 1)).setup().get();
        NoteTempActivity editor = openCard(entry, R.id.card_temp_layout, NoteTempActivity.class);
        // With the unit set here, the editor opens with two decimals ("98.60°F"), while switching
        // to Fahrenheit inside the editor shows "98.6°F" in `NoteTempActivityTest`.
        assertEquals("98.60°F", ((TextView) editor.findViewById(R.id.temp)).getText().toString());
    }

    /** Taps a card of the day entry (or the parent that takes its clicks) and starts its editor. */
    static <T extends Activity> T openCard(EntryActivity entry, int card, Class<T> editor) {
        View v = entry.findViewById(card);
        // If no ancestor listens for clicks, the walk reaches the window root, which is not a
        // `View`, and the cast throws a `ClassCastException`.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Draining the main looper runs any click handling posted there before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If the click started no activity, `started` is null and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(entry).getNextStartedActivityForResult();
        return Robolectric.buildActivity(editor, started.intent).setup().get();
    }
}
