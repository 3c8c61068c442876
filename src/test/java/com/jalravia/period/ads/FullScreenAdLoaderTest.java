package com.jalravia.period.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalravia.period.AdActivity;
import com.jalravia.period.database.AppSettings;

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
}
