/*
 * Puts a backup into the local Dropbox folder that holds the ints -1 and 2. It then restores that
 * backup from the Dropbox screen by answering the file pick with its path and revision. The app
 * must refuse it with the update dialog, whose negative button returns to the home and closes the
 * screen. The folder is chosen through the dropbox.local.dir system property, which is set at the
 * start and put back at the end.
 */
package com.jalravia.period.dialog;

import static com.jalravia.period.adapter.ReportPeriodAdapterTest.press;
import static com.jalravia.period.adapter.ReportPeriodAdapterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.MainActivity;
import com.jalravia.period.dropbox.DropboxActivity;
import com.jalravia.period.dropbox.DropboxAuth;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

/** Restoring a Dropbox backup that a newer version of the app wrote asks for the update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateAppDialogTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void tooNewDropboxBackupOffersTheUpdate() throws Exception {
        File cloud = Files.createTempDirectory("dropbox").toFile();
        // setProperty returns the earlier value, which is kept so the end of the test can put it
        // back or clear it.
        String machineCloud = System.setProperty("dropbox.local.dir", cloud.getAbsolutePath());
        DropboxAuth auth = new DropboxAuth(c);
        // Saved tokens make the auth report linked, which the upload below needs.
        auth.saveTokens("key", "secret");
        // a backup written by a newer version of the app (format version 2)
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // ObjectOutputStream writes its own stream header ahead of these two ints.
        out.writeInt(-1);
        out.writeInt(2);
        out.close();
        assertTrue(auth.isLinked());
        // The upload returns the revision id that the pick result below must name.
        String rev = auth.getApi().putFile("/dropbox.pc", new ByteArrayInputStream(bytes.toByteArray()), bytes.size(), null, null).rev;

        DropboxActivity dropbox = Robolectric.buildActivity(DropboxActivity.class).setup().get();
        dropbox.findViewById(R.id.restore_layout).performClick();
        ShadowActivity shadow = shadowOf(dropbox);
        // Polls because the pick screen may not have been started by the time the click returns.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Answers the pick the way the chooser would, with the uploaded file's path and revision.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/dropbox.pc").putExtra("rev", rev));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(c.getString(R.string.cannt_restore_tip), ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        AppStart.screenshot(update.getWindow().getDecorView(), new File("target/update-app.png"));
        press(update, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(dropbox.isFinishing());
        if (machineCloud == null) {
            System.clearProperty("dropbox.local.dir");
        } else {
            System.setProperty("dropbox.local.dir", machineCloud);
        }
    }
}
