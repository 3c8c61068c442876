package com.application;

import static com.jalravia.period.adapter.ReportPeriodAdapterTest.withText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import a.a.AdConfig;

import com.jalravia.period.AdActivity;
import com.jalravia.period.AppStart;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The loading dialog a screen shows while an ad is asked for; the ad stand-ins serve none. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidAppTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the dialog is kept in a static field, which outlives an earlier test's screen
        AndroidApp.progressDialog = null;
        AdConfig.setAdListener(null);
        AppSettings.initSettings(c);
    }

    @Test
    public void theSplashStartsTheAdsSoAFailedAdClosesAScreensLoadingAtOnce() throws Exception {
        Robolectric.buildActivity(AdActivity.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(c, ReportActivity.class).putExtra("tab", 1)).setup().get();
        assertNotNull(AndroidApp.progressDialog);
        // before the dialog's 3-second timer: the ad's failure closed it
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AndroidApp.progressDialog.isShowing());
        assertFalse(report.isFinishing());
        assertNotNull(withText(report.getWindow().getDecorView(), "ADD PERIOD"));
        AppStart.screenshot(report, new File("target/after-loading.png"));
    }
}
