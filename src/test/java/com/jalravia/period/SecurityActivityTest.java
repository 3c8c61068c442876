/*
 * Checks the password lock screen. open writes a password, an e-mail, and a security question with
 * its answer into user 0's row, then starts SecurityActivity; enter types a password and presses
 * done. The tests cover a correct password, the lock shown again when an activity returns from the
 * background, three failures leading to the question, and the forgot-password path. That path
 * posts to a LocalServer and then mails a backup. Every click is followed by an idle of the main
 * looper, and answers from background work are polled for.
 */
package com.jalravia.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.period.tracker.pinkpad.calendar.R;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The password screen AdActivity opens when the current user has a password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityActivityTest {

    /** The current user's row with a password and question, and the screen as AdActivity starts it. */
    private static SecurityActivity open() {
        ContentValues values = new ContentValues();
        values.put("password", "secret");
        values.put("email", "me@mail.example");
        values.put("question", "First pet?");
        values.put("answer", "Tom");
        // Called before updateUser, which writes the listed columns into user 0's row.
        CycleCalculator.ensureUserData(RuntimeEnvironment.getApplication(), AppSettings.dbUtils);
        AppSettings.dbUtils.updateUser(RuntimeEnvironment.getApplication(), values, 0);
        return Robolectric.buildActivity(SecurityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class)).setup().get();
    }

    private static void enter(SecurityActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // The done button runs the check; the idle after it lets its outcome show before the
        // caller asserts.
        screen.findViewById(R.id.bt_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightPasswordOpensHome() throws Exception {
        SecurityActivity screen = open();
        AppStart.screenshot(screen, new File("target/security.png"));
        ((EditText) screen.findViewById(R.id.password)).setText("secret");
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backFromTheBackgroundTheLockReturnsToTheSameScreen() throws Exception {
        // Opening and finishing the screen only seeds the password row; the lock under test comes
        // from the calendar.
        open().finish();
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class).setup();
        // userLeaving through resume takes the calendar to the background and back, and after that
        // the calendar has started the lock.
        calendar.userLeaving().pause().stop().restart().start().resume();
        Intent lock = shadowOf(calendar.get()).getNextStartedActivity();
        assertEquals(SecurityActivity.class.getName(), lock.getComponent().getClassName());
        SecurityActivity screen = Robolectric.buildActivity(SecurityActivity.class, lock).setup().get();
        // A wrong password leaves the screen open.
        enter(screen, "wrong");
        assertFalse(screen.isFinishing());
        enter(screen, "secret");
        assertTrue(screen.isFinishing());
        // Unlocking from the background ends with RESULT_OK and no new activity, so the user lands
        // back on the calendar underneath.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void threeFailuresAskTheQuestionWhoseAnswerClearsThePassword() throws Exception {
        SecurityActivity screen = open();
        enter(screen, "a");
        enter(screen, "b");
        // Two failures show no dialog; the question appears on the third.
        assertNull(ShadowDialog.getLatestDialog());
        enter(screen, "c");
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("First pet?", ((EditText) question.findViewById(R.id.question)).getText().toString());

        // A wrong answer offers the forgot dialog and the way to another account.
        ((EditText) question.findViewById(R.id.answer)).setText("Jerry");
        click(question, DialogInterface.BUTTON_POSITIVE);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString().contains("me@mail.example"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_account).getVisibility());

        // The test keeps typing into the dialog object it already holds, relying on this click
        // bringing that dialog back.
        screen.findViewById(R.id.security_question).performClick();
        ((EditText) question.findViewById(R.id.answer)).setText("Tom");
        click(question, DialogInterface.BUTTON_POSITIVE);
        // The right answer clears the password to an empty string and opens the home.
        assertEquals("", AppSettings.dbUtils.getUser(screen, 0).getPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordAsksTheServerThenMailsTheBackupLog() throws Exception {
        SecurityActivity screen = open();
        screen.findViewById(R.id.forget_password).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        // The mid entry of the forgot dialog opens the dialog whose positive button sends the
        // online request.
        forgot.findViewById(R.id.mid).performClick();
        Dialog online = ShadowDialog.getLatestDialog();
        LocalServer server = LocalServer.start(new File("target/localserver-security"));
        try {
            click(online, DialogInterface.BUTTON_POSITIVE);
            // Waits past the progress dialog for the dialog carrying the server's answer.
            Dialog answer = PinActivityTest.waitForDialog(online);
            // The request's e-mail field is a hidden string left blank, so the server answers "fail".
            assertTrue(server.received.contains("POST /forgot.php"));
            assertEquals(screen.getString(R.string.retrieve_password_failed),
                    ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
            // Declining here leaves the dialog whose positive button is pressed once the server
            // has stopped.
            click(answer, DialogInterface.BUTTON_NEGATIVE);
        } finally {
            server.stop();
        }
        // Contact us: a backup of the data goes to the mail composer as debug.log.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent mail = null;
        // Polls up to 300 times at 50 ms for the send intent, because the mail composer starts
        // only after the backup work has run.
        for (int i = 0; i < 300 && mail == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            mail = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The attached stream's URI ends in debug.log, the name the backup is written under.
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("debug.log"));
    }
}
