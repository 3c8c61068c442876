/*
 * Drives the launcher splash activity under Robolectric and checks where it sends the user.
 * Without a lock it goes to home, with a stored lock it goes to that lock's screen, and with
 * almost no free disk space it shows a dialog and starts nothing. setUp gives every test a
 * returning user and a disk with free space, so a test changes only what it checks. startWithLock
 * writes a lock into the current user's row, clears the cached app state, launches the splash from
 * a notification, and returns the first intent the splash starts.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;

import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The splash's routes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the app state and settings left by earlier tests and sets is_new_user to false,
        // so the splash goes past the onboarding.
        AppStart.returningUser(app);
        // Robolectric's disk reports no free space; the splash would stop at the low-storage dialog.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @Test
    public void startWithoutLockLandsOnHome() throws Exception {
        // Allows up to 10 hops. The activity returned is the first one that starts nothing during
        // settle's 40 rounds of the main looper.
        Activity home = AppStart.follow(AppStart.launcherIntent(), 10);

        assertEquals(MainActivity.class, home.getClass());
        // Home is reached through the normal launch path, so the splash's open_app and showRate
        // extras must arrive with it.
        assertTrue(home.getIntent().getBooleanExtra("open_app", false));
        assertTrue(home.getIntent().getBooleanExtra("showRate", false));
    }

    @Test
    public void lockRoutesToItsScreenWithTheNotification() throws Exception {
        // Makes sure the current user's data exists before startWithLock writes the lock into that
        // user's row.
        CycleCalculator.ensureUserData(app, AppSettings.databaseUtils);

        // A pwdType of 1 routes to PinActivity and 0 routes to SecurityActivity. The
        // notification's type and date are passed on to the lock screen, but open_app is not.
        Intent pin = startWithLock(1);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertTrue(AppState.getInstance().pinRequired);
        assertEquals(64, pin.getIntExtra("notification_type", 0));
        assertEquals(1234L, pin.getLongExtra("notification_date", 0));
        assertFalse(pin.hasExtra("open_app"));

        Intent password = startWithLock(0);
        assertEquals(SecurityActivity.class.getName(), password.getComponent().getClassName());
    }

    @Test
    public void lowStorageShowsItsDialogAndOpensNothing() throws Exception {
        // Re-registers the data directory with 1 free block out of 1 << 20, which is low enough
        // for the splash to stop at its low-storage dialog.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1, 1);
        AdActivity splash = Robolectric.buildActivity(AdActivity.class, AppStart.launcherIntent()).setup().get();

        // settle returns null when the splash starts no activity within its rounds.
        assertNull(AppStart.settle(splash));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppStart.screenshot(splash, new File("target/splash.png"));
    }

    /** Stores a lock of pwdType for the current user and launches from a type-64 notification. */
    private Intent startWithLock(int pwdType) throws Exception {
        UserCompat lock = new UserCompat();
        lock.setPwdType(pwdType);
        ContentValues values = new ContentValues();
        values.put("password", "1234");
        values.put("temp1", lock.toPrefsJson());
        AppSettings.databaseUtils.updateUser(app, values, AppSettings.getUid(app));
        // Drops the cached state, so the splash reads the lock that was just stored and not one
        // from the previous call.
        AppState.clearState();
        Intent launch = AppStart.launcherIntent().putExtra("notification", true)
                .putExtra("notification_type", 64).putExtra("notification_date", 1234L);
        // Returns the first component intent the splash started, or null if it started none.
        return AppStart.settle(Robolectric.buildActivity(AdActivity.class, launch).setup().get());
    }
}
