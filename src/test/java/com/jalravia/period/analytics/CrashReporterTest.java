package com.jalravia.period.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;
import com.jalravia.period.database.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReporterTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void explore() throws Exception {
        AppState.clearState();
        AppSettings.clearSettings(c);
        AppSettings.getPrefs(c).edit().putBoolean("is_new_user", false).commit();
        File db = c.getDatabasePath("PC.db");
        System.out.println("db " + db + " " + db.exists());
        db.delete();
        new File(db.getPath() + "-journal").delete();
        db.mkdirs();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog " + d + " " + d.isShowing());
            AppStart.printTexts(d.getWindow().getDecorView());
        }
        System.out.println("started " + shadowOf(home).getNextStartedActivity());
    }
}
