package com.jalravia.period;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.period.tracker.pinkpad.calendar.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class EntryActivityTest {
    static void clickUp(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static void edit(Activity entry, int id, String name) throws Exception {
        clickUp(entry.findViewById(id));
        ShadowActivity.IntentForResult started = shadowOf(entry).getNextStartedActivityForResult();
        Intent intent = started.intent;
        System.out.println("== " + name + " -> " + intent.getComponent().getClassName() + " rc=" + started.requestCode);
        Activity ed = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.printTexts(ed.getWindow().getDecorView());
        AppStart.screenshot(ed, new File("target/t9-" + name + ".png"));
        ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("result " + shadowOf(ed).getResultCode() + " " + shadowOf(ed).getResultIntent());
        if (shadowOf(ed).getResultIntent() != null)
            shadowOf(entry).receiveResult(intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class);
        intent.putExtra("from", 1);
        EntryActivity a = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        AppStart.settle(a);
        AppStart.printTexts(a.getWindow().getDecorView());
        AppStart.screenshot(a, new File("target/t9-entry.png"));
        String[] names = {"note", "symp", "mood", "weight", "temp", "test", "cm", "sex"};
        int[] ids = {R.id.card_note, R.id.card_symp_layout, R.id.card_mood_layout, R.id.card_weight_layout, R.id.card_temp_layout, R.id.card_test_layout, R.id.card_cm_layout, R.id.card_sex_layout};
        for (int i = 0; i < ids.length; i++) {
            try { edit(a, ids[i], names[i]); } catch (Throwable t) { System.out.println("FAIL " + names[i]); t.printStackTrace(System.out); }
        }
        AppStart.printTexts(a.getWindow().getDecorView());
    }
}
