/*
 * Checks how the home screen reacts to database errors under Robolectric. setUp marks the user as
 * returning before each test, home() builds and sets up MainActivity, and shown() runs pending
 * main-thread work and returns the newest dialog, so it must be called after the action that
 * raises the dialog. The first test makes the database file unopenable, so the home's own reads
 * fail. The second passes exceptions straight to handleException and follows the report dialog
 * into the mail intent and then into the reinstall or low-memory dialog.
 */
package com.jalravia.period.analytics;

import static com.jalravia.period.adapter.ReportPeriodAdapterTest.press;
import static com.jalravia.period.adapter.ReportPeriodAdapterTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Database errors on a screen: the report dialog, the mail of the log, the reinstall and low-memory dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReporterTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppStart.returningUser(c);
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    private static AlertDialog shown() {
        // Dialogs are posted to the main looper, so it is idled before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void unreadableDatabaseOffersToMailTheReport() throws Exception {
        // the database file cannot be opened: the home's reads fail
        File db = c.getDatabasePath("PC.db");
        // Replacing the database file with a directory of the same name means SQLite cannot open
        // it, and the mail text later names SQLiteCantOpenDatabaseException.
        db.delete();
        db.mkdirs();
        MainActivity home = home();
        AlertDialog report = shown();
        assertNotNull(withText(report.getWindow().getDecorView(), home.getString(com.period.tracker.pinkpad.calendar.R.string.bug_dialog_title)));
        AppStart.screenshot(report.getWindow().getDecorView(), new File("target/bug-report.png"));
        // Pressing the positive button sends the report, which starts the mail activity checked
        // next.
        press(report, DialogInterface.BUTTON_POSITIVE);

        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail text is also the assertion message, so a failure prints the whole log.
        assertTrue(text, text.contains("SQLiteCantOpenDatabaseException") && text.contains("at com.jalravia.period.database.DatabaseUtils."));
    }

    @Test
    public void damagedDatabaseAsksForReinstallAndFullDiskWarnsOfMemory() throws Exception {
        MainActivity home = home();
        // A disk I/O error is the case that leads to the reinstall prompt after the report is
        // sent.
        home.handleException(new SQLiteDiskIOException("database disk image is malformed"));
        press(shown(), DialogInterface.BUTTON_POSITIVE);
        // the log goes out, then the reinstall dialog, which the crash log records
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
        AlertDialog reinstall = shown();
        assertNotNull(withText(reinstall.getWindow().getDecorView(), "Reinstall"));
        File log = new File(BackupManager.getInstance().getLogFolder(c), "crash.log");
        // The crash log is read as UTF-8 because the recorded entry is not plain ASCII.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("提示重装:数据库异常"));

        // A second home screen takes the full-disk error on its own, apart from the first screen's
        // dialogs.
        home = home();
        home.handleException(new SQLiteFullException("database or disk is full"));
        AlertDialog memory = shown();
        assertTrue(memory.isShowing());
        // The full-disk path also leaves a report pending in the shared app state.
        assertTrue(AppState.getInstance().bugReportPending);
    }
}
