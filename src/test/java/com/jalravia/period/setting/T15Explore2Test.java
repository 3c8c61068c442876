package com.jalravia.period.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListView;

import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.dialog.BackupRestoreDialog;
import com.jalravia.period.dialog.BackupRestoreDialog2;
import com.jalravia.period.model_compat.PeriodCompat;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T15Explore2Test {

    static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static Intent next(Activity a, Class<?> cls) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(cls.getName())) return r.intent;
        }
        return null;
    }

    Context ctx;
    long first;

    BackupActivity setupAndOpen() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppSettings.getPrefs(ctx).edit().putBoolean("is_new_user", false).commit();
        CycleCalculator.ensureUserData(ctx, AppSettings.dbUtils);
        first = CycleCalculator.toMillis(2026, 0, 1);
        PeriodCompat p = new PeriodCompat();
        p.setStartDate(first);
        p.setCycleLength(5);
        CycleCalculator.addPeriod(ctx, AppSettings.dbUtils, p);
        AppSettings.setCycleLength(ctx, 31);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 10, 10);
        Intent started = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(BackupActivity.class, started).setup().get();
    }

    void dump(String tag) {
        Dialog last = ShadowDialog.getLatestDialog();
        System.out.println(tag + " toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + last);
        if (last != null && last.isShowing()) AppStart.printTexts(last.getWindow().getDecorView());
    }

    @Test
    public void folderAndScan() throws Exception {
        BackupActivity screen = setupAndOpen();
        ListView list = screen.findViewById(R.id.setting_list);
        list.performItemClick(null, 1, 1);
        ((BackupRestoreDialog) ShadowDialog.getLatestDialog()).getLocalLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent folderIntent = next(screen, FolderSelectActivity.class);
        System.out.println("folder intent " + folderIntent);
        FolderSelectActivity folder = Robolectric.buildActivity(FolderSelectActivity.class, folderIntent).setup().get();
        AppStart.printTexts(folder.getWindow().getDecorView());
        new File(Environment.getExternalStorageDirectory(), "MyBackups").mkdirs();
        // go up
        folder.findViewById(R.id.current_path).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.printTexts(folder.getWindow().getDecorView());
        ListView fl = folder.findViewById(R.id.folder_list);
        System.out.println("folders " + fl.getAdapter().getCount());
        for (int i = 0; i < fl.getAdapter().getCount(); i++) {
            if ("MyBackups".equals(fl.getAdapter().getItem(i))) fl.performItemClick(null, i, i);
        }
        AppStart.screenshot(folder, new File("target/t15-folder.png"));
        MenuItem done = new org.robolectric.fakes.RoboMenuItem(R.id.menu_done);
        folder.onOptionsItemSelected(done);
        System.out.println("folder result " + shadowOf(folder).getResultIntent().getStringExtra("folder"));
        shadowOf(screen).receiveResult(folderIntent, Activity.RESULT_OK, shadowOf(folder).getResultIntent());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        dump("custom backup");

        // scan: choose a backup file
        ShadowToast.reset();
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((BackupRestoreDialog2) ShadowDialog.getLatestDialog()).getLocalLayout().performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        dump("choice");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = next(screen, FileSelectActivity.class)) != null);
        Intent selIntent = got[0];
        System.out.println("select " + selIntent + " " + selIntent.getExtras().keySet() + " " + shadowOf(screen).getNextStartedActivity());
        FileSelectActivity fs = Robolectric.buildActivity(FileSelectActivity.class, selIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.printTexts(fs.getWindow().getDecorView());
        AppStart.screenshot(fs, new File("target/t15-fileselect.png"));
        ListView files = fs.findViewById(R.id.file_list);
        System.out.println("rows " + files.getAdapter().getCount() + " children " + files.getChildCount());
        // delete row 1
        files.getChildAt(1).findViewById(R.id.btn_delete_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dump("delete confirm");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("rows after delete " + files.getAdapter().getCount());
        AppStart.printTexts(fs.getWindow().getDecorView());
        int last = files.getAdapter().getCount() - 1;
        System.out.println("click " + files.performItemClick(files.getChildAt(last), last, last));
        shadowOf(Looper.getMainLooper()).idle();
        dump("restore confirm");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("file result " + shadowOf(fs).getResultIntent().getStringExtra("file"));
        ShadowToast.reset();
        shadowOf(screen).receiveResult(selIntent, Activity.RESULT_OK, shadowOf(fs).getResultIntent());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        dump("after scan");
    }
}
