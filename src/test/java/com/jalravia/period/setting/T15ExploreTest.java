package com.jalravia.period.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.dialog.BackupRestoreDialog;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T15ExploreTest {

    static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void explore() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        AppSettings.getPrefs(ctx).edit().putBoolean("is_new_user", false).commit();
        CycleCalculator.ensureUserData(ctx, AppSettings.dbUtils);
        long first = CycleCalculator.toMillis(2026, 0, 1);
        PeriodCompat p = new PeriodCompat();
        p.setStartDate(first);
        p.setCycleLength(5);
        System.out.println("add " + CycleCalculator.addPeriod(ctx, AppSettings.dbUtils, p));
        PeriodCompat p2 = new PeriodCompat();
        p2.setStartDate(CycleCalculator.addDays(first, 29));
        p2.setCycleLength(4);
        System.out.println("add " + CycleCalculator.addPeriod(ctx, AppSettings.dbUtils, p2));
        NoteCompat n = new NoteCompat(0, CycleCalculator.addDays(first, 3), false, "hello", "", 0, 0, "", "");
        System.out.println("note " + AppSettings.dbUtils.insertNote(ctx, n));
        AppSettings.setCycleLength(ctx, 31);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 10, 10);
        Intent started = shadowOf(settings).getNextStartedActivity();
        System.out.println("started " + started);
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class, started).setup().get();
        AppStart.printTexts(screen.getWindow().getDecorView());
        AppStart.screenshot(screen, new File("target/t15-backup.png"));
        ListView list = screen.findViewById(R.id.setting_list);
        list.performItemClick(null, 1, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        AppStart.screenshot(d.getWindow().getDecorView(), new File("target/t15-chooser.png"));
        ((BackupRestoreDialog) d).getLocalLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.printTexts(ad.getWindow().getDecorView());
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        Dialog last = ShadowDialog.getLatestDialog();
        if (last != null && last.isShowing()) AppStart.printTexts(last.getWindow().getDecorView());
        // change data
        CycleCalculator.deleteDate(ctx, AppSettings.dbUtils, CycleCalculator.addDays(first, 29));
        AppSettings.setCycleLength(ctx, 25);
        AppSettings.reloadPeriods(ctx);
        System.out.println("periods after change " + AppSettings.periods.size() + " cl " + AppSettings.getCycleLength(ctx, 28));
        ShadowToast.reset();
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d2 = ShadowDialog.getLatestDialog();
        AppStart.screenshot(d2.getWindow().getDecorView(), new File("target/t15-restore-chooser.png"));
        ((com.jalravia.period.dialog.BackupRestoreDialog2) d2).getLocalLayout().performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.printTexts(choice.getWindow().getDecorView());
        choice.getListView().performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        last = ShadowDialog.getLatestDialog();
        if (last != null && last.isShowing()) AppStart.printTexts(last.getWindow().getDecorView());
        AppSettings.reloadPeriods(ctx);
        System.out.println("periods after restore " + AppSettings.periods.size() + " cl " + AppSettings.getCycleLength(ctx, 28) + " finishing " + screen.isFinishing());
    }
}
