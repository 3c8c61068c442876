/*
 * Robolectric tests of the screens that show web pages in a WebView, checking the address each one
 * asks to load; nothing is fetched. The url helper first runs the main looper for 200 ms, because
 * the screens start loading only after a delay, then reads the last URL from the WebView that is
 * the first child of the given container. Screens are opened from settings hub rows 15, 16 and 17,
 * or built straight from intents whose extras pick a page. The second test shows that the forum's
 * language dialog appears for an unknown language, and that a choice is remembered when asked for
 * and can be reset.
 */
package com.jalravia.period.setting;

import static com.jalravia.period.setting.CalendarSettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The web pages: forum, community, gift box, restore guide. Nothing is fetched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumActivityTest {

    private final Context c = RuntimeEnvironment.getApplication();

    /** The URL the screen's WebView was last asked to load, once its delayed start has run. */
    private static String url(Activity screen, int container) {
        // Loading starts after a delay, so the looper runs 200 ms of posted work before the
        // WebView is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The WebView is added to the container at run time as its first child, not found by id.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(container)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Taps a hub row and builds the requested screen from the intent that the tap started.
     */
    private <T extends Activity> T fromHub(SettingsActivity hub, int row, Class<T> screen) {
        tap(hub.getWindow().getDecorView(), row);
        return Robolectric.buildActivity(screen, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    @Test
    public void eachPageLoadsTheAddressBuiltForIt() throws Exception {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ForumActivity forum = fromHub(hub, 15, ForumActivity.class);
        assertEquals("https://community.example/en", url(forum, R.id.webview_layout));
        AppStart.screenshot(forum, new File("target/t17-forum.png"));
        assertEquals("https://plus.google.com/u/0/communities/000000000000000000000",
                url(fromHub(hub, 16, CommunityActivity.class), R.id.webview_layout));
        assertEquals("https://apps.example/more", url(fromHub(hub, 17, GiftActivity.class), R.id.webview));
        // Opening the gift page sets the gift status to 1.
        assertEquals(1, (int) AppSettings.getGiftStatus()); // the hub's "new" badge goes

        c.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit()
                .putString("moreappCode", "{\"url\":\"https://apps.example/gift\"}").commit();
        assertEquals("https://apps.example/gift", url(fromHub(hub, 17, GiftActivity.class), R.id.webview));

        // Type 3 opens a fixed forum section instead of the language's forum.
        Intent pregnancy = new Intent(c, ForumActivity.class).putExtra("Type", 3);
        assertEquals("https://community.example/viewforum.php?f=9",
                url(Robolectric.buildActivity(ForumActivity.class, pregnancy).setup().get(), R.id.webview_layout));
        // Type 7 loads whatever address the "Url" extra carries.
        Intent post = new Intent(c, ForumActivity.class).putExtra("Type", 7).putExtra("Url", "https://community.example/t/1");
        assertEquals("https://community.example/t/1",
                url(Robolectric.buildActivity(ForumActivity.class, post).setup().get(), R.id.webview_layout));

        // the restore guide: from the backup page's mail help (type 2) one page, else three steps
        Intent mailHelp = new Intent(c, HowRestoreActivity.class).putExtra("type", 2);
        assertEquals("https://www.help.example/pc_help/en/setting_how_to_restore_email.html",
                url(Robolectric.buildActivity(HowRestoreActivity.class, mailHelp).setup().get(), R.id.webview_layout));
        HowRestoreActivity guide = Robolectric.buildActivity(HowRestoreActivity.class).setup().get();
        assertEquals("https://www.help.example/pc_help/en/setting_how_to_restore_gd.html", url(guide, R.id.webview_layout));
        // Each method_next click moves one step through the three restore steps; two clicks reach
        // the local restore page.
        guide.findViewById(R.id.method_next).performClick();
        guide.findViewById(R.id.method_next).performClick();
        assertEquals("https://www.help.example/pc_help/en/setting_how_to_restore_local.html", url(guide, R.id.webview_layout));
    }

    @Test
    public void theForumLanguageChoiceIsAskedOrRemembered() throws Exception {
        // The first commit's language codes are blank, so an empty language reaches the first
        // local forum of the list.
        AppSettings.getPreferences(c).edit().putString("language", "-x").commit();
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // Called only to run the delayed start, which shows the language dialog instead of loading
        // a page.
        url(forum, R.id.webview_layout);
        Dialog ask = ShadowDialog.getLatestDialog();
        AppStart.screenshot(ask.getWindow().getDecorView(), new File("target/t17-forum-language.png"));
        // Ticking "don't ask again" before picking makes the choice stick for the screens built
        // below.
        ask.findViewById(R.id.checkbox_layout).performClick(); // don't ask again
        ask.findViewById(R.id.radio_layout_2).performClick(); // English
        assertEquals("https://community.example/en", url(forum, R.id.webview_layout));

        forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // A new forum screen skips the dialog and uses the remembered English choice.
        assertEquals("https://community.example/en", url(forum, R.id.webview_layout));
        AppSettings.setLanguageChoice(c, 0);
        forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // Resetting the language choice to 0 makes a new forum screen load the jp forum.
        assertEquals("https://community.example/jp", url(forum, R.id.webview_layout));
    }
}
