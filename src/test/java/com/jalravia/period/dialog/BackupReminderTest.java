/*
 * Opens the home three times around a moved reminder time. The first open records the time and
 * shows nothing. An open eight days later shows the weekly backup tip, whose button leads to the
 * backup screen and its backup-or-restore chooser. A third open then shows nothing again.
 */
package com.jalravia.period.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.setting.BackupActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The backup tip on opening the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupReminderTest {

    private static MainActivity openTheApp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("open_app", true)).setup().get();
        // Idles the main looper so that dialogs posted during start-up are shown before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void aWeekAfterTheFirstOpenTheTipOpensBackup() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Gives StatFs block figures for the data directory, 1,048,576 in total and 524,288 free,
        // for the start-up code to read.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        openTheApp();
        assertEquals(null, ShadowDialog.getLatestDialog()); // the first open only marks the time
        assertEquals(0, AppSettings.getBackupReminderType(ctx, -2)); // weekly
        // Moves the stored time back 8 × 24 × 3600 × 1000 = 691,200,000 ms, past the one-week mark
        // of the weekly type just checked.
        AppSettings.getPreferences(ctx).edit().putLong("backup_reminder_time", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();

        MainActivity home = openTheApp();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.screenshot(tip.getWindow().getDecorView(), new File("target/backup-tip.png"));
        assertEquals(ctx.getString(R.string.backup_weekly_tip), ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's result is posted, so the looper runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(BackupActivity.class, started).setup();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof BackupRestoreDialog && chooser.isShowing());
        // Resets the record so the last check sees only the third open.
        ShadowDialog.reset();
        openTheApp();
        assertEquals(null, ShadowDialog.getLatestDialog()); // shown once a week
    }
}
