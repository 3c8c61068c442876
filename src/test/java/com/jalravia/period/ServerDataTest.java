/*
 * Checks that the day entry fetches the server's data from a LocalServer and keeps it in
 * preferences under server_data. It then checks that the intercourse screen started from the entry
 * shows the forum posts from that data. Both waits poll with 50 ms sleeps, because the fetch and
 * the forum section arrive after setup returns.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.subnote.NoteIntercourseActivity;
import com.period.tracker.pinkpad.calendar.R;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The maker's api.php?m=ap data, read by the day entry and shown on the intercourse screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class ServerDataTest {

    @Test
    public void entryKeepsTheServerDataAndIntercourseShowsTheForumPosts() throws Exception {
        LocalServer server = LocalServer.start(new File("target/localserver-data"));
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class).putExtra("from", 1);
            EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, open).setup().get();
            // Polls up to 200 times, about 10 seconds; this loop never idles the main looper, so
            // it stops early only once the preference has been written without it.
            String data = "";
            for (int i = 0; i < 200 && data.isEmpty(); i++) {
                Thread.sleep(50);
                data = AppSettings.getPreferences(entry).getString("server_data", "");
            }
            assertTrue(server.received.contains("GET /en/api.php?m=ap"));
            assertTrue(data.contains("\"forum_name\":\"Period Forum\""));

            entry.findViewById(R.id.sex_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The entry starts the intercourse screen for result; that intent is reused to build
            // the screen.
            Intent started = shadowOf(entry).getNextStartedActivityForResult().intent;
            NoteIntercourseActivity screen = Robolectric.buildActivity(NoteIntercourseActivity.class, started).setup().get();
            TextView title = null;
            for (int i = 0; i < 200 && title == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // The title view is looked up each round because it stays null until the forum
                // section has been added.
                title = screen.findViewById(R.id.bbs_hot_title);
            }
            AppStart.settle(screen);
            AppStart.screenshot(screen, new File("target/intercourse-forum.png"));
            // The title is shown wrapped in double quotes.
            assertEquals("\"Cramps before the period\"", title.getText().toString());
            assertEquals("Lena", ((TextView) screen.findViewById(R.id.bbs_new_poster)).getText().toString());
        } finally {
            // Stopped in finally so a failed wait does not leave the server running.
            server.stop();
        }
    }
}
