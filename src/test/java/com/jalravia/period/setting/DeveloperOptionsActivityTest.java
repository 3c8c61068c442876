/*
 * Robolectric test of the developer options screen, which settings hub row 19 opens once debug
 * mode is on. It stores a password, creates an automatic and a manual backup file, then checks
 * that the list shows the password, that row 1 clears the primary ad flag and that row 6 deletes
 * only the automatic backup. The ad flag is a static field, so it is reset after the test.
 */
package com.jalravia.period.setting;

import static com.jalravia.period.setting.CalendarSettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.jalravia.period.AppStart;
import com.jalravia.period.adapter.ReportPeriodAdapterTest;
import com.jalravia.period.analytics.AdRequestConfig;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Developer options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeveloperOptionsActivityTest {

    @After
    public void restoreFlags() {
        // primaryAdEnabled is static and row 1 clears it, so it is set back to true for tests that
        // run later.
        AdRequestConfig.primaryAdEnabled = true;
    }

    @Test
    public void theListShowsThePasswordFlipsAnAdFlagAndDeletesOnlyAutomaticBackups() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Row 19 of the hub opens developer options only in debug mode.
        AppSettings.setDebugMode(c, true);
        CycleCalculator.ensureUserData(c, AppSettings.dbUtils);
        ContentValues values = new ContentValues();
        values.put("password", "s3cret");
        // The save must succeed, or the password could not be found on the screen below.
        assertTrue(AppSettings.PasswordStore.save(c, values, AppSettings.getPrefsKey(c)));
        // Both files sit in the same secondary backup directory; only the ".auto" name part tells
        // them apart.
        final File auto = new File(BackupManager.getInstance().getSecondaryBackupDir(c), "1.auto.pc");
        File manual = new File(BackupManager.getInstance().getSecondaryBackupDir(c), "1.pc");
        assertTrue(auto.createNewFile() && manual.createNewFile());

        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(hub.getWindow().getDecorView(), 19);
        DeveloperOptionsActivity screen = Robolectric.buildActivity(DeveloperOptionsActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        View root = screen.getWindow().getDecorView();
        assertNotNull(ReportPeriodAdapterTest.withText(root, "s3cret"));
        AppStart.screenshot(screen, new File("target/t17-developer.png"));

        tap(root, 1);
        assertFalse(AdRequestConfig.primaryAdEnabled);
        tap(root, 6);
        // The deletion is confirmed by its toast text before the files are checked, and waitFor
        // keeps checking until that toast appears.
        ReportPeriodAdapterTest.waitFor(() -> "备份文件夹已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auto.exists());
        assertTrue(manual.exists());
    }
}
