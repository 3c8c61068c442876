/*
 * Robolectric test of monthly auto backup, from the switch on the backup screen through to a
 * restore. The test prepares storage, permission and one saved period, then sets the frequency to
 * monthly through the settings list and its choice dialog. Opening MainActivity with the open_app
 * extra is expected to start AutoBackupService, which is run on that intent until it stops itself.
 * The backup folder must hold exactly one file after each of two runs. Finally the period is
 * deleted and restored from the latest backup.
 */
package com.jalravia.period.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.jalravia.period.MainActivity;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.analytics.RestoreUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.setting.BackupActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Auto backup: the frequency switch on the backup screen, started by the app-open check. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupServiceTest {

    private static Intent openTheApp() {
        // The open_app extra marks a launch by the user, when the backup check runs; the returned
        // intent is null if no service was started.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("open_app", true)).setup().get();
        return shadowOf(home.getApplication()).getNextStartedService();
    }

    private static void run(Intent intent) throws InterruptedException {
        // startCommand(0, 1) passes no flags and start id 1.
        AutoBackupService service = Robolectric.buildService(AutoBackupService.class, intent).create().startCommand(0, 1).get();
        // The service finishes asynchronously, so the loop polls up to 300 times, 20 ms apart
        // (about 6 seconds), idling the main looper each time so posted results and the final
        // stopSelf can run.
        for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static String[] autoFiles(Context ctx) {
        return new File(BackupManager.getInstance().getAutoBackupDir(ctx)).list();
    }

    @Test
    public void monthlyAutoBackupKeepsOneFileThatRestores() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // a fresh process: no service start under way
        com.dralavia.periodcalendar.app.AppState.clearState();
        PendingServiceQueue.getInstance().pendingServices.clear();
        // Registers the data directory with 1<<20 blocks, half of them free and available, so the
        // backup has free space to write into.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates the user's data if missing so the period added next has an owner.
        CycleCalculator.ensureUserData(ctx, AppSettings.dbUtils);
        PeriodCompat period = new PeriodCompat();
        // The month argument is zero-based as in Calendar, so 0 is January.
        period.setStartDate(CycleCalculator.toMillis(2026, 0, 1));
        period.setCycleLength(5);
        CycleCalculator.addPeriod(ctx, AppSettings.dbUtils, period);

        // the switch on the backup screen: monthly
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class, new Intent().putExtra("type", 0)).setup().get();
        ((ListView) screen.findViewById(R.id.setting_list)).performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Row 2 of the settings list opened the frequency choices and row 1 of that dialog chose
        // monthly, which is expected to be stored as 1.
        assertEquals(1, AppSettings.getBackupFrequency(ctx, -1));

        Intent started = openTheApp();
        assertEquals(AutoBackupService.class.getName(), started.getComponent().getClassName());
        run(started);
        String[] once = autoFiles(ctx);
        assertEquals(1, once.length);
        // The second open falls in the same month, so no service start is expected, and the run
        // below reuses the first intent.
        assertNull(openTheApp()); // not again within the month
        run(started); // the next month's run replaces the file
        String[] twice = autoFiles(ctx);
        assertEquals(1, twice.length);
        // The single file left after two runs is expected to be the newer one, whose name ends
        // with -2.auto.pc.
        assertTrue(twice[0], twice[0].endsWith("-2.auto.pc"));

        CycleCalculator.deleteDate(ctx, AppSettings.dbUtils, period.getStartDate());
        RestoreUtils restore = new RestoreUtils();
        // Restoring the latest backup is expected to return 0, and the deleted period must come
        // back with its start date.
        assertEquals(0, restore.restoreFromFile(ctx, null, AppSettings.dbUtils, restore.findLatestBackup(ctx)));
        // AppSettings.periods is a cache, so it is reloaded before checking what the restore
        // wrote.
        AppSettings.reloadPeriods(ctx);
        assertEquals(1, AppSettings.periods.size());
        assertEquals(period.getStartDate(), AppSettings.periods.get(0).getStartDate());
    }
}
