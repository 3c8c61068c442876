/*
 * Launches the home screen the way the splash does and checks which start-up dialogs appear, in
 * what order, and what their buttons start. The SD-card warning must show only when the app info
 * carries the external-storage flag. An update offer read from the stored ad configuration must
 * come before a theme-load error. From the splash itself, the reinstall prompt must show when the
 * database path cannot be opened. The launch helper returns the shown dialogs' message texts, so
 * each case compares a single list.
 */
package com.jalravia.period.dialog;

import static com.jalravia.period.adapter.ReportPeriodAdapterTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalravia.period.AdActivity;
import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;
import com.jalravia.period.MainActivityTest;
import com.jalravia.period.database.AppSettings;
import com.period.tracker.pinkpad.calendar.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's own dialogs at the start: SD card, update offer, theme error, reinstall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDialogsTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppStart.returningUser(c);
    }

    /** Opens the home as the splash does; the messages of the dialogs it shows, first shown first. */
    private List<String> launch(MainActivity[] home) {
        // Clears the dialog record so the list holds only this launch's dialogs. The same array
        // slot is overwritten on every call, which hands the newest home back to the caller.
        ShadowDialog.reset();
        Intent intent = new Intent(c, MainActivity.class).putExtra("showRate", true).putExtra("open_app", true);
        home[0] = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work posted to the main looper during start-up; without this, dialogs shown
        // from there would be missing.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Every shown dialog is expected to have the standard message view; one without it
            // fails here with a null pointer.
            messages.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        }
        return messages;
    }

    @Test
    public void sdCardWarningOnlyWhenInstalledOnTheCard() throws Exception {
        MainActivityTest.addPillReminder(c);
        MainActivity[] home = new MainActivity[1];
        assertEquals(new ArrayList<String>(), launch(home));

        // Sets the flag on the application's own info object, which the next launch reads; it
        // stays set for the rest of this test.
        c.getApplicationInfo().flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertEquals("[" + c.getString(R.string.on_sdcard_tip) + "]", launch(home).toString());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.screenshot(warning.getWindow().getDecorView(), new File("target/sdcard.png"));
        press(warning, DialogInterface.BUTTON_NEGATIVE);
        // The negative button starts an activity whose data is a package: URI built from this
        // package's name.
        assertEquals("package:" + c.getPackageName(), shadowOf(home[0]).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateOfferAndThemeErrorShowOnce() throws Exception {
        JSONObject update = new JSONObject().put("package", "com.example.newer").put("type", 1).put("update_ver", 5)
                .put("url_market", "market://details?id=com.example.newer").put("info", "Version 5 is out");
        // The update entry is stored as a JSON string inside the config object, not as a nested
        // object.
        c.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit()
                .putString("config", new JSONObject().put("update", update.toString()).toString()).commit();
        AppSettings.setSkinError(c, "pc_name");
        MainActivity[] home = new MainActivity[1];
        List<String> shown = launch(home);
        // The update offer is shown first and the theme error second. The error text includes the
        // string that setSkinError named.
        assertEquals("[Version 5 is out, The theme could not be loaded: " + c.getString(R.string.pc_name) + "]", shown.toString());

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        AppStart.screenshot(dialogs.get(1).getWindow().getDecorView(), new File("target/theme-error.png"));
        press((AlertDialog) dialogs.get(0), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.newer", shadowOf(home[0]).getNextStartedActivity().getDataString());
        // the offered version was taken up and the theme error was told: the next start is quiet
        assertEquals(new ArrayList<String>(), launch(home));
    }

    @Test
    public void unopenableDatabaseStopsTheSplashWithTheReinstallDialog() throws Exception {
        // Gives StatFs block figures for the data directory: 1,048,576 in all and 524,288 free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File db = c.getDatabasePath("PC.db");
        // Deleting first lets mkdirs put a directory where the database file was, so the path
        // exists but cannot be opened as a database.
        db.delete();
        db.mkdirs();
        AdActivity splash = Robolectric.buildActivity(AdActivity.class, AppStart.launcherIntent()).setup().get();
        assertNull(AppStart.settle(splash));
        AlertDialog reinstall = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) reinstall.findViewById(android.R.id.message)).getText().toString().startsWith("File corrupted"));
        AppStart.screenshot(reinstall.getWindow().getDecorView(), new File("target/reinstall.png"));
        press(reinstall, DialogInterface.BUTTON_POSITIVE);
        // Confirming the prompt starts an activity in the com.android.vending package and finishes
        // the splash.
        assertEquals("com.android.vending", shadowOf(splash).getNextStartedActivity().getPackage());
        assertTrue(splash.isFinishing());
    }
}
