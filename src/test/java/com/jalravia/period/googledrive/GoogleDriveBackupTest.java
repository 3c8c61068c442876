/*
 * Tests Google Drive backup and restore under Robolectric, with the Drive folder pointed at a
 * per-test temporary directory through the drive.local.dir system property. setUp seeds the app
 * data, installs a package named com.google.android.gms, grants two permissions, resets the
 * helper's cached availability field through reflection and only then opens the backup screen.
 * tearDown clears the property and resets that field again. backUpToDrive drives the chooser and,
 * when needed, a sign-in round trip. revisions reads the backup file's revision folder on disk, so
 * the assertions check files in the temporary folder rather than only what the screen shows.
 */
package com.jalravia.period.googledrive;

import static com.jalravia.period.setting.BackupFlows.SEEDED;
import static com.jalravia.period.setting.BackupFlows.change;
import static com.jalravia.period.setting.BackupFlows.data;
import static com.jalravia.period.setting.BackupFlows.press;
import static com.jalravia.period.setting.BackupFlows.shownAlert;
import static com.jalravia.period.setting.BackupFlows.started;
import static com.jalravia.period.setting.BackupFlows.tapRow;
import static com.jalravia.period.setting.BackupFlows.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.jalravia.period.AppStart;
import com.jalravia.period.dialog.BackupRestoreDialog;
import com.jalravia.period.dialog.RestoreSourceDialog;
import com.jalravia.period.service.AutoBackupService;
import com.jalravia.period.setting.BackupActivity;
import com.jalravia.period.setting.BackupFlows;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

/** Google Drive backup and restore, each a round trip through the stand-in's folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleDriveBackupTest {
    /**
     * JUnit gives each test a fresh, empty directory and deletes it afterwards, so revision counts
     * never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();
    private BackupActivity screen;

    @Before
    public void setUp() throws Exception {
        // Set first in setUp and cleared in tearDown, so one test's folder path never leaks into
        // another test.
        System.setProperty("drive.local.dir", cloud.getRoot().getPath());
        BackupFlows.seed();
        // A device with the mobile services, where the user allows the contacts permission; the
        // services check is cached per process.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The field is static, so null is passed as the target; -1 is written here and again in
        // tearDown so every test starts from the same cached value.
        availability().setInt(null, -1);
        screen = BackupFlows.open();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("drive.local.dir");
        availability().setInt(null, -1);
    }

    /**
     * Returns GoogleDriveHelper's private cachedAvailability field with access checks lifted;
     * callers read or write it with a null target because it is static.
     */
    private static Field availability() throws Exception {
        Field cached = GoogleDriveHelper.class.getDeclaredField("cachedAvailability");
        cached.setAccessible(true);
        return cached;
    }

    /** The Drive row of the backup chooser; signs the local account in on the first tap. */
    private void backUpToDrive() throws InterruptedException {
        ((BackupRestoreDialog) tapRow(screen, 1)).getGoogleDriveLayout().performClick();
        // Runs the tasks the click posted to the main looper, so that the started sign-in activity
        // or the upload's toast exists before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // On a second call within one test, isSignedIn already reports true and the sign-in block
        // is skipped, as in restoreAnOlderRevisionFromTheList.
        if (!GoogleDriveHelper.isSignedIn(screen)) {
            // Takes the intent the screen started, runs the sign-in activity to completion, then
            // hands its result code and intent back to the screen the way onActivityResult would,
            // which closes the login round trip.
            Intent signIn = started(screen, LocalSignInActivity.class);
            Activity account = Robolectric.buildActivity(LocalSignInActivity.class, signIn).setup().get();
            shadowOf(screen).receiveResult(signIn, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        }
        // Both paths must end on the success toast, so the backup has finished before any caller
        // reads revisions.
        assertEquals(screen.getString(R.string.backup_google_drive_success), toast());
    }

    /** The revisions kept of the one backup file in the account's app data. */
    private String[] revisions() {
        // Backups sit under a folder named after the account email, and exactly one entry is
        // required there, so a second upload must add a revision to the same file instead of
        // creating a new file.
        File[] files = new File(cloud.getRoot(), GoogleDriveHelper.getAccountEmail(screen)).listFiles();
        assertEquals(1, files.length);
        return new File(files[0], "revisions").list();
    }

    @Test
    public void signInAndBackUpThenTheAutoBackupUpdatesTheFile() throws Exception {
        backUpToDrive();
        // waitFor polls instead of asserting once, which gives the service's upload time to finish
        // after startCommand returns.
        assertEquals(1, revisions().length);
        // the auto backup uploads to the same file
        Robolectric.buildService(AutoBackupService.class).create().startCommand(0, 1);
        BackupFlows.waitFor(() -> revisions().length == 2);
    }

    @Test
    public void restoreAnOlderRevisionFromTheList() throws Exception {
        backUpToDrive();
        // Alters the seeded data so that the second backup differs from the first; restoring the
        // older revision must then bring SEEDED back.
        change();
        backUpToDrive(); // the changed data on top
        ((RestoreSourceDialog) tapRow(screen, 0)).getGoogleDriveLayout().performClick();
        press(shownAlert(), DialogInterface.BUTTON_NEGATIVE); // more backups
        Intent list = started(screen, GoogleDriveFileActivity.class);
        GoogleDriveFileActivity files = Robolectric.buildActivity(GoogleDriveFileActivity.class, list).setup().get();
        AppStart.screenshot(files, new File("target/drive-files.png"));
        ((ListView) files.findViewById(R.id.file_list)).performItemClick(null, 1, 1); // the older one
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        // Passes the file list's result back to the backup screen, which acts on the chosen
        // revision; toast() is called here without checking its text.
        shadowOf(screen).receiveResult(list, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        toast();
        // The revision taken before change() holds the seeded data, so equality with SEEDED shows
        // that the older revision was restored rather than the newer one.
        assertEquals(SEEDED, data());
    }

    @Test
    public void theChooserShowsTheAccountAndSignsOut() throws Exception {
        backUpToDrive();
        RestoreSourceDialog chooser = (RestoreSourceDialog) tapRow(screen, 0);
        AppStart.screenshot(chooser.getWindow().getDecorView(), new File("target/drive-chooser.png"));
        assertEquals("local@localhost", ((TextView) chooser.findViewById(R.id.google_drive_account_name)).getText().toString());
        // While an account is signed in the settings list has 2 rows; after sign-out it has 3.
        assertEquals(2, ((ListView) screen.findViewById(R.id.setting_list)).getCount()); // no auto-backup row
        chooser.getGoogleDriveAuthStatus().performClick();
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        // After sign-out the stored account email is the empty string, yet the account's folder in
        // the temporary directory is still there.
        assertEquals("", GoogleDriveHelper.getAccountEmail(screen));
        assertEquals(3, ((ListView) screen.findViewById(R.id.setting_list)).getCount());
        assertTrue(new File(cloud.getRoot(), "local@localhost").exists()); // the backups stay on Drive
    }
}
