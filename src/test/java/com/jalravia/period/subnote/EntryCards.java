package com.jalravia.period.subnote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.EntryActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.NoteCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/**
 * Drives the day entry as a user does: opens today's entry, taps a card, runs the editor that the
 * entry starts, leaves it with back and hands its result to the entry.
 */
final class EntryCards {
    private EntryCards() {
    }

    static EntryActivity openEntry() {
        // The period list is static and outlives each test's fresh database: read it again.
        AppSettings.reloadPeriods(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class).putExtra("from", 1);
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    /** Taps the card holding the view, checks the request code and starts the editor. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openEditor(EntryActivity entry, int viewId, int requestCode, Class<T> editor) {
        tap(entry.findViewById(viewId));
        ShadowActivity.IntentForResult started = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(editor, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Presses back on the editor and delivers what it returned to the entry. */
    static void back(EntryActivity entry, Activity editor) {
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(entry).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks the view, or the nearest parent that listens for clicks. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first TextView under root showing exactly this text. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Today's note as the database holds it. */
    static NoteCompat stored(Activity activity) {
        return AppSettings.dateUtil.getCell(activity, AppSettings.dbHelper, AppSettings.dateUtil.today()).getNote();
    }

    static void screenshot(Activity activity, String name) throws Exception {
        AppStart.screenshot(activity, new File("target/" + name + ".png"));
    }
}
