/*
 * Holds the seeded data and the screen steps that the backup tests share, all run against
 * Robolectric's application. seed builds a known install, and data() renders it as one line. A
 * round trip passes when data() after a restore equals SEEDED, and change alters every part of
 * that line beforehand. The step helpers tap rows and buttons, then look up the latest dialog,
 * toast or started intent. They wait through waitFor because some of the work finishes later than
 * the click that starts it.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.widget.ListView;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.dialog.BackupRestoreDialog;
import com.jalravia.period.dialog.RestoreSourceDialog;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.pill.Pill;
import com.period.tracker.pinkpad.calendar.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The data and the backup screen's steps that the backup tests share. */
public class BackupFlows {
    /**
     * The first seeded period starts here, the second 29 days later, and the note falls 3 days in.
     */
    public static final long FIRST = CycleCalculator.toMillis(2026, 0, 1);

    /** A set-up install with two periods, a note, a pill and a cycle length of 31. */
    public static Context seed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache, which outlives each test's folders.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // A host disk with room and mounted external storage (Robolectric reports neither).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creates the current account's data before anything is added to it.
        CycleCalculator.ensureUserData(ctx, AppSettings.dbUtils);
        for (int day : new int[]{0, 29}) {
            PeriodCompat p = new PeriodCompat();
            p.setStartDate(CycleCalculator.addDays(FIRST, day));
            p.setCycleLength(5);
            CycleCalculator.addPeriod(ctx, AppSettings.dbUtils, p);
        }
        // The note text cramps is what the history export test looks for.
        AppSettings.dbUtils.insertNote(ctx, new NoteCompat(0, CycleCalculator.addDays(FIRST, 3), false, "cramps", "", 0, 0, "", ""));
        Pill pill = new Pill();
        pill.setName("Pill A");
        AppSettings.PillDao.addPill(ctx, pill);
        // 31 differs from both the default of 28 and change's 25, so a restored setting shows in
        // data().
        AppSettings.setCycleLength(ctx, 31);
        return ctx;
    }

    /** The data the round trips compare: periods, notes, pills and a setting. */
    public static String data() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Reloads the cached period list first, so the count reflects the database after a restore
        // rather than the list held before it.
        AppSettings.reloadPeriods(ctx);
        return AppSettings.periods.size() + " periods, " + AppSettings.dbUtils.countNotes(ctx) + " notes, "
                + AppSettings.PillDao.countPills(ctx, -1) + " pills, cycle " + AppSettings.getCycleLength(ctx, 28);
    }

    /**
     * Must equal what data() builds from seed's data: two starts, one note, one pill and cycle
     * length 31.
     */
    public static final String SEEDED = "2 periods, 1 notes, 1 pills, cycle 31";

    public static void change() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each step removes or alters one part of the seeded data, so every field of data()
        // differs until a restore brings it back.
        CycleCalculator.deleteDate(ctx, AppSettings.dbUtils, CycleCalculator.addDays(FIRST, 29));
        // The first note and the first pill are taken from queries, which throw if seed added
        // none.
        AppSettings.dbUtils.deleteNote(ctx, AppSettings.dbUtils.queryNotesWhere(ctx, null).get(0).getId());
        AppSettings.PillDao.deletePill(ctx, AppSettings.PillDao.queryAll(ctx, false).get(0).getId());
        AppSettings.setCycleLength(ctx, 25);
        assertEquals("1 periods, 0 notes, 0 pills, cycle 25", data());
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds. Each sleeps 20 ms of real time for work on other threads, then runs
        // 100 ms of main-looper time, giving about 6 s real and 30 s of looper time before giving
        // up.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A final check after the loop makes a condition that never held fail the test.
        assertTrue(done.getAsBoolean());
    }

    public static String toast() throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // The reset makes the next call wait for a new toast instead of returning this one.
        ShadowToast.reset();
        return text;
    }

    public static AlertDialog shownAlert() throws InterruptedException {
        // Waits past other dialogs, such as the backup chooser, until an AlertDialog is both the
        // latest and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started for a result, of the given class. */
    public static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        // A one-element array lets the lambda store the match.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Drains the queue of activities started for a result. Intents for other classes are
            // consumed and dropped, so a later call cannot see them.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next.intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The backup screen as the settings open it. */
    public static ActivityController<BackupActivity> openScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 10, 10);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(BackupActivity.class, intent).setup();
    }

    public static BackupActivity open() {
        return openScreen().get();
    }

    public static Dialog tapRow(BackupActivity screen, int row) {
        ((ListView) screen.findViewById(R.id.setting_list)).performItemClick(null, row, row);
        // Idling lets the row's dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Backup row, local, "Backup": returns the toast. */
    public static String backUp(BackupActivity screen) throws Exception {
        ((BackupRestoreDialog) tapRow(screen, 1)).getLocalLayout().performClick();
        // The positive button of the local backup alert starts the backup, whose result is
        // reported in the toast returned below.
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
        return toast();
    }

    /** The last activity started with the action (activities started without a result too). */
    public static Intent startedAction(Activity activity, String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Reads activities started without a result and returns the first one with the action,
            // dropping the others read before it.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Restore row, "cloud": the picker's answer is restored after the confirmation. */
    public static void restorePicked(BackupActivity screen, Uri picked) throws InterruptedException {
        ((RestoreSourceDialog) tapRow(screen, 0)).getCloudLayout().performClick();
        Intent pick = startedAction(screen, Intent.ACTION_GET_CONTENT);
        // Answers the content picker as the system would, with the given Uri as the result data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The restore only runs once its confirmation alert is accepted.
        press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
    }
}
