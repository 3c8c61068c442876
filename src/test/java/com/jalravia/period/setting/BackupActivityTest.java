/*
 * Runs each backup and restore path of the backup screen end to end. Each test backs up or picks a
 * backup, changes the seeded data with change, restores, and compares data() against SEEDED. The
 * screen, dialogs, toasts and started intents are driven through the shared BackupFlows steps,
 * which wait for slower work by alternating real sleeps with main-looper idling. Started pickers
 * are answered either by building the started activity from its intent or by feeding a result back
 * through receiveResult. Screenshots of key screens are written under target.
 */
package com.jalravia.period.setting;

import static com.jalravia.period.setting.BackupFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.jalravia.period.AppStart;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.BackupRestoreDialog;
import com.jalravia.period.dialog.RestoreSourceDialog;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Local backup and restore from the settings' backup screen: each job a round trip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupActivityTest {
    /**
     * Holds the application context returned by seed, used for the backup folder and for string
     * lookups.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = BackupFlows.seed();
    }

    @Test
    public void backupToAPickedFolderThenRestoreTheLatest() throws Exception {
        BackupActivity screen = open();
        AppStart.screenshot(screen, new File("target/backup.png"));
        // Row 1 opens the backup chooser dialog, and row 0 opens the restore source dialog.
        Dialog chooser = tapRow(screen, 1);
        AppStart.screenshot(chooser.getWindow().getDecorView(), new File("target/backup-chooser.png"));
        ((BackupRestoreDialog) chooser).getLocalLayout().performClick();
        press(shownAlert(), DialogInterface.BUTTON_NEGATIVE); // select folder
        // The folder must exist before the picker lists it.
        File mine = new File(Environment.getExternalStorageDirectory(), "MyBackups");
        mine.mkdirs();
        Intent pick = started(screen, FolderSelectActivity.class);
        FolderSelectActivity folders = Robolectric.buildActivity(FolderSelectActivity.class, pick).setup().get();
        folders.findViewById(R.id.current_path).performClick(); // up to the storage root
        ListView list = folders.findViewById(R.id.folder_list);
        list.performItemClick(null, 1, 1); // PeriodTracker, MyBackups
        folders.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // The picker's result is handed back to the backup screen as the system would hand it, and
        // that is what leads to the backup being written.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        String done = toast();
        String[] written = mine.list();
        assertEquals(1, written.length);
        // The written name is Period Calendar, a date and -1, with the .pc extension. The toast
        // ends with the file's full path.
        assertTrue(written[0].matches("Period Calendar-\\d{4}-\\d\\d-\\d\\d-1\\.pc"));
        assertTrue(done, done.endsWith(new File(mine, written[0]).getPath()));

        change();
        ((RestoreSourceDialog) tapRow(screen, 0)).getLocalLayout().performClick();
        AlertDialog ways = shownAlert();
        ways.getListView().performItemClick(null, 0, 0); // the latest (auto) backup
        assertTrue(toast().startsWith("Restored from Period Calendar-"));
        assertEquals(SEEDED, data());
        // A successful restore also sets the screen's result to RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void backupByEmailThenRestoreTheAttachment() throws Exception {
        BackupActivity screen = open();
        ((BackupRestoreDialog) tapRow(screen, 1)).getGmailLayout().performClick();
        // The share intent is addressed to a mail app's package and carries the backup as a
        // content Uri from the app's FileProvider.
        Intent mail = startedAction(screen, Intent.ACTION_SEND);
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals(screen.getString(R.string.backup_gmail_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dralavia.periodtracker.fileprovider", attached.getAuthority());
        android.database.Cursor served = screen.getContentResolver().query(attached, null, null, null, null);
        assertTrue(served.moveToFirst()); // the provider serves the backup under its name
        // Column 0 of a FileProvider query without a projection is the display name, which is the
        // backup's file name inside the backup folder.
        File backup = new File(BackupManager.getInstance().getBackupPath(ctx), served.getString(0));
        // Robolectric closes a provider's file descriptors only with --add-opens java.base/java.io,
        // so the picked content: Uri reads the attached file directly.
        shadowOf(ctx.getContentResolver()).registerInputStream(attached, new java.io.FileInputStream(backup));

        change();
        // The content Uri is returned as if it had been picked through the restore source's cloud
        // option.
        restorePicked(screen, attached);
        assertEquals(screen.getString(R.string.restore_success, ""), toast());
        assertEquals(SEEDED, data());
    }

    @Test
    public void restoreAFileFromTheScanAfterDeletingAnother() throws Exception {
        BackupActivity screen = open();
        // One backup leaves two files in separate folders, the picked one and an automatic copy,
        // and the scan below lists both.
        backUp(screen);
        change();
        ((RestoreSourceDialog) tapRow(screen, 0)).getLocalLayout().performClick();
        shownAlert().getListView().performItemClick(null, 1, 1); // choose a backup file
        Intent scanned = started(screen, FileSelectActivity.class);
        FileSelectActivity files = Robolectric.buildActivity(FileSelectActivity.class, scanned).setup().get();
        AppStart.screenshot(files, new File("target/backup-files.png"));
        ListView list = files.findViewById(R.id.file_list);
        // two folders with one file each: the backup and its automatic copy
        ArrayList<String> rows = (ArrayList<String>) scanned.getSerializableExtra("folder_list");
        // Each folder is a row followed by its file, so two folders give four rows.
        assertEquals(4, rows.size());
        // Folder order is not fixed, so the automatic copy sits at index 1 or 3.
        int auto = rows.get(1).endsWith(".auto.pc") ? 1 : 3;
        File autoFile = new File(rows.get(auto));
        // The row view built by the adapter provides the delete button, and the file is only
        // removed after the alert that follows is confirmed.
        list.getAdapter().getView(auto, null, list).findViewById(R.id.btn_delete_layout).performClick();
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(autoFile.exists());
        assertEquals(2, list.getAdapter().getCount()); // its folder went with it
        // With the automatic copy's folder gone, row 0 is the remaining folder and row 1 its
        // backup file. Picking that file asks for confirmation.
        list.performItemClick(null, 1, 1);
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        // The chosen file goes back to the backup screen as the file screen's result, which starts
        // the restore.
        shadowOf(screen).receiveResult(scanned, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        assertTrue(toast().endsWith(".pc"));
        assertEquals(SEEDED, data());
    }

    @Test
    public void aBackupOpenedFromAnotherAppIsRestored() throws Exception {
        String done = backUp(open());
        // The backup toast holds the file path after its first line break.
        File backup = new File(done.substring(done.indexOf('\n') + 1));
        change();
        // Opening the file with ACTION_VIEW on the main screen asks for confirmation before
        // restoring.
        com.jalravia.period.MainActivity home = Robolectric.buildActivity(com.jalravia.period.MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup))).setup().get();
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.restore_success, ""), toast());
        assertEquals(SEEDED, data());
    }

    @Test
    public void historyIsExportedFromTheMenu() throws Exception {
        BackupActivity screen = open();
        // Menu item 1 writes the history as text and reports the file in a toast, whose path
        // starts at its first slash.
        assertTrue(shadowOf(screen).clickMenuItem(1));
        String done = toast();
        File text = new File(done.substring(done.indexOf('/')));
        String history = new String(Files.readAllBytes(text.toPath()), "UTF-8");
        String day = AppSettings.DateUtils.formatDisplayDate(ctx, FIRST, screen.locale);
        // Each line is a display date, a tab and an entry text, ending in CRLF. The first line is
        // the seeded start on FIRST.
        assertTrue(history, history.startsWith(day + "\t" + ctx.getString(R.string.main_period_start) + "\r\n"));
        assertTrue(history, history.contains("\t" + ctx.getString(R.string.notelist_note) + ":cramps\r\n"));
        // split drops the empty piece after the final line break, so five lines give five
        // elements.
        assertEquals(history, 5, history.split("\r\n").length); // 2 starts, 2 ends, 1 note
    }

    @Test
    public void aFailedRestoreKeepsTheDataAndSendsTheLog() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.pc");
        // ObjectOutputStream writes its stream header first, so the file opens as an object stream
        // and then runs out.
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(broken))) {
            out.writeInt(7); // an old-format header with nothing after it
        }
        BackupActivity screen = open();
        restorePicked(screen, Uri.fromFile(broken));
        AlertDialog error = shownAlert();
        AppStart.screenshot(error.getWindow().getDecorView(), new File("target/backup-error.png"));
        // The failed restore leaves the seeded data as it was.
        assertEquals(SEEDED, data());
        press(error, DialogInterface.BUTTON_POSITIVE); // send us the log
        AlertDialog feedback = shownAlert();
        ((android.widget.EditText) feedback.findViewById(R.id.feedback)).setText("restore failed");
        press(feedback, DialogInterface.BUTTON_POSITIVE);
        // Sending builds a multi-attachment share whose text starts with the typed feedback and
        // whose attachments include both log files.
        Intent mail = startedAction(screen, Intent.ACTION_SEND_MULTIPLE);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("restore failed"));
        String names = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString();
        assertTrue(names, names.contains("debug.log") && names.contains("crash.log"));
    }
}
