/*
 * Runs Dropbox backup and restore end to end against a local folder named by the dropbox.local.dir
 * property. One flow goes through the backup screen's chooser dialogs, the other through the
 * Dropbox screen reached from the restore-file screen. Each flow signs in through the auth
 * activity, backs up, alters the data with change, then restores the first listed revision and
 * checks that the data equals SEEDED again. BackupFlows supplies seeding, data reads, row taps,
 * alerts and toasts, while signIn and pickFirst act out the two screens the app starts.
 */
package com.jalravia.period.dropbox;

import static com.jalravia.period.setting.BackupFlows.SEEDED;
import static com.jalravia.period.setting.BackupFlows.change;
import static com.jalravia.period.setting.BackupFlows.data;
import static com.jalravia.period.setting.BackupFlows.press;
import static com.jalravia.period.setting.BackupFlows.shownAlert;
import static com.jalravia.period.setting.BackupFlows.started;
import static com.jalravia.period.setting.BackupFlows.tapRow;
import static com.jalravia.period.setting.BackupFlows.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dropbox.client2.android.AuthActivity;
import com.jalravia.period.AppStart;
import com.jalravia.period.dialog.BackupRestoreDialog;
import com.jalravia.period.dialog.RestoreSourceDialog;
import com.jalravia.period.setting.BackupActivity;
import com.jalravia.period.setting.BackupFlows;
import com.jalravia.period.setting.FileSelectActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Dropbox backup and restore, each a round trip through the stand-in's folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropboxBackupTest {
    /**
     * A new folder per test, removed afterwards, so no backup file carries over between tests.
     */
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Set before seeding so every Dropbox call in the test uses this folder.
        System.setProperty("dropbox.local.dir", cloud.getRoot().getPath());
        BackupFlows.seed();
    }

    @After
    public void tearDown() {
        // Cleared so that later tests don't write into a deleted folder.
        System.clearProperty("dropbox.local.dir");
    }

    /** The Dropbox sign-in screen shows and closes, and its caller resumes. */
    private static void signIn(ActivityController<? extends Activity> caller) {
        Intent auth = shadowOf(caller.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        // The caller is paused and stopped before the sign-in screen runs and brought back after,
        // so its resume code sees the finished sign-in.
        caller.pause().stop();
        Robolectric.buildActivity(AuthActivity.class, auth).setup();
        caller.restart().start().resume();
    }

    /** The chosen revision, from the revisions list started for a result. */
    private static Intent pickFirst(Activity caller) throws Exception {
        Intent list = started(caller, DropboxFileActivity.class);
        DropboxFileActivity files = Robolectric.buildActivity(DropboxFileActivity.class, list).setup().get();
        AppStart.screenshot(files, new File("target/dropbox-files.png"));
        ((ListView) files.findViewById(R.id.file_list)).performItemClick(null, 0, 0);
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(caller).receiveResult(list, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        return list;
    }

    @Test
    public void linkAndBackUpFromTheBackupScreenThenRestoreARevision() throws Exception {
        ActivityController<BackupActivity> screen = BackupFlows.openScreen();
        ((BackupRestoreDialog) tapRow(screen.get(), 1)).getDropboxLayout().performClick();
        signIn(screen);
        assertEquals(screen.get().getString(R.string.backup_dropbox_success), toast());
        // The backup lands as dropbox.pc in the folder root.
        assertTrue(new File(cloud.getRoot(), "dropbox.pc").exists());
        BackupRestoreDialog chooser = (BackupRestoreDialog) tapRow(screen.get(), 1);
        AppStart.screenshot(chooser.getWindow().getDecorView(), new File("target/dropbox-chooser.png"));
        // After a backup, the chooser shows the Dropbox time row.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.dropbox_time_layout).getVisibility());
        chooser.dismiss();

        // Alters the data so that the restore has something to undo.
        change();
        ((RestoreSourceDialog) tapRow(screen.get(), 0)).getDropboxLayout().performClick();
        pickFirst(screen.get());
        assertEquals(screen.get().getString(R.string.restore_success, "Dropbox"), toast());
        assertEquals(SEEDED, data());
    }

    @Test
    public void theDropboxScreenLinksBacksUpRestoresAndUnlinks() throws Exception {
        FileSelectActivity restore = Robolectric.buildActivity(FileSelectActivity.class, new Intent()).setup().get();
        restore.findViewById(R.id.dropbox_layout).performClick();
        ActivityController<DropboxActivity> page = Robolectric.buildActivity(DropboxActivity.class,
                started(restore, DropboxActivity.class)).setup();
        DropboxActivity dropbox = page.get();
        dropbox.findViewById(R.id.auth_layout).performClick();
        signIn(page);
        // Waits until a fresh DropboxAuth reports linked before backing up.
        BackupFlows.waitFor(() -> new DropboxAuth(dropbox).isLinked());
        dropbox.findViewById(R.id.backup_layout).performClick();
        assertEquals(dropbox.getString(R.string.backup_dropbox_success), toast());
        assertEquals(View.VISIBLE, dropbox.findViewById(R.id.backup_time_layout).getVisibility());
        AppStart.screenshot(dropbox, new File("target/dropbox.png"));

        change();
        dropbox.findViewById(R.id.restore_layout).performClick();
        pickFirst(dropbox);
        assertEquals(dropbox.getString(R.string.restore_success, "Dropbox"), toast());
        assertEquals(SEEDED, data());
        // After a restore, the Dropbox screen sets RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(dropbox).getResultCode());
        // the restored settings leave the app's own keys: both times stay
        assertTrue(DropboxBackup.getLastBackupTime(dropbox) > 0);
        assertEquals(View.VISIBLE, dropbox.findViewById(R.id.restore_time_layout).getVisibility());

        dropbox.findViewById(R.id.auth_layout).performClick(); // linked: log out
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        // Logging out clears the link and hides the account row.
        assertFalse(new DropboxAuth(dropbox).isLinked());
        assertEquals(View.GONE, dropbox.findViewById(R.id.dropbox_account).getVisibility());
    }
}
