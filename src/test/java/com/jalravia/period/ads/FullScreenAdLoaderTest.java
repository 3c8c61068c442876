/*
 * Drives the full-screen ad loader through the app's screens under Robolectric, with both tests
 * sharing the loader singleton. The first test builds the splash activity, which starts a load
 * held in the singleton's adLoader field. Idling the main looper lets that load end without an ad,
 * after which the field is null, nothing shows and no show time is stored. The second test puts an
 * adLoader into the same singleton directly, opens the home screen as the splash would, and checks
 * that a show time was saved.
 */
package com.jalravia.period.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.AdActivity;
import com.jalravia.period.MainActivity;
import com.jalravia.period.database.AppSettings;
import com.obrobex.baseadlib.ads.ADRequestList;
import com.obrobex.baseadlib.ads.a.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash asks for the full-screen ad; the stand-ins serve none, so there is none to show. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdLoaderTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void splashLoadFindsNoAdToShow() throws Exception {
        AdActivity splash = Robolectric.buildActivity(AdActivity.class).create().get();
        FullScreenAdLoader loader = FullScreenAdLoader.getInstance();
        assertNotNull(loader.adLoader);
        // the load fails: the loader is let go, so the next start asks afresh
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(loader.adLoader);
        assertFalse(loader.showIfLoaded(splash));
        assertEquals(0, AppSettings.getFullAdShowTime(c));
    }

    @Test
    public void theHomeTheSplashOpensShowsALoadedAdAndNotesTheTime() {
        // Clears shared app state left by earlier tests before the home screen is built.
        AppState.clearState();
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // as if an ad had been served
        FullScreenAdLoader.getInstance().adLoader = new b(host, new ADRequestList((com.obrobex.baseadlib.ads.b.b) null)) {
            @Override
            public boolean a() {
                return true;
            }
        };
        // The open_app extra marks the home as opened from the splash, the path on which it shows
        // an ad the loader already holds.
        Robolectric.buildActivity(MainActivity.class, new Intent(c, MainActivity.class).putExtra("open_app", true)).setup();
        // Releases the planted loader against the host activity once the home screen has had its
        // chance to show it.
        FullScreenAdLoader.getInstance().releaseAd(host);
        // Any positive value proves a time was written; the exact clock reading is not checked.
        assertTrue(AppSettings.getFullAdShowTime(c) > 0);
    }
}
