/*
 * Tests of the theme colour screen, reached from settings hub row 8. One test picks a preset
 * theme, saves it through the done menu and checks that the home screen it starts uses that
 * theme's status and action bar colours. The other edits a colour with the RGB bars and checks
 * that the back key returns home without keeping the edit. Both tests change the static
 * AppSettings.statusColor and actionColor, so the values seen when the class loaded are kept in
 * constants and put back after every test.
 */
package com.jalravia.period.setting;

import static com.jalravia.period.setting.CalendarSettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;
import com.jalravia.period.database.AppSettings;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Theme colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorActivityTest {

    /**
     * Captured once, when the class is loaded, before any test changes the static colours; these
     * are the values restored after each test.
     */
    private static final int STATUS = AppSettings.statusColor;
    private static final int ACTION = AppSettings.actionColor;

    /**
     * The colours are static fields that outlive a test, so without this reset a saved theme would
     * leak into later tests.
     */
    @After
    public void restoreColours() {
        AppSettings.statusColor = STATUS;
        AppSettings.actionColor = ACTION;
    }

    private static ColorActivity open() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(hub.getWindow().getDecorView(), 8);
        return Robolectric.buildActivity(ColorActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aPickedThemeIsKeptAndTheHomeOpensInIt() throws Exception {
        ColorActivity screen = open();
        screen.findViewById(R.id.theme_3).performClick();
        AppStart.screenshot(screen, new File("target/t17-colours.png"));
        // The done menu item saves the theme and starts the home screen instead of just finishing.
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The expected numbers are the packed ARGB ints that the bars of theme 3 hold.
        assertEquals(-4312269, main.getWindow().getStatusBarColor());
        // The action bar container offers no public getter for its background, so its mBackground
        // field is read by reflection.
        ColorDrawable bar = ReflectionHelpers.getField(main.findViewById(R.id.action_bar_container), "mBackground");
        assertEquals(-3261126, bar.getColor());
    }

    @Test
    public void theBarsEditTheChosenColourAndBackKeepsTheOldOnes() {
        ColorActivity screen = open();
        screen.findViewById(R.id.select_status).performClick();
        ((SeekBar) screen.findViewById(R.id.seek_r_value)).setProgress(10);
        assertEquals("10", ((TextView) screen.findViewById(R.id.text_r_value)).getText().toString());
        // With the status colour selected, the red bar replaces only the red channel of the
        // preview: red 10, with the old green and blue, fully opaque.
        assertEquals(Color.argb(255, 10, Color.green(STATUS), Color.blue(STATUS)), screen.getWindow().getStatusBarColor());
        screen.findViewById(R.id.select_action).performClick();
        // Selecting the action colour reloads the bars from that colour, so the red label shows
        // its red value and not the 10 set before.
        assertEquals(String.valueOf(Color.red(ACTION)), ((TextView) screen.findViewById(R.id.text_r_value)).getText().toString());

        // Back is sent as a key press to the activity, which starts the home screen; the static
        // colours are still the originals afterwards.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(STATUS, AppSettings.statusColor);
        assertEquals(ACTION, AppSettings.actionColor);
    }
}
