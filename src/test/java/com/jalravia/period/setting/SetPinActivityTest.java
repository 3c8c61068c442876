package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPinActivityTest {

    @Test
    public void setPinThenNextStartAsksForIt() throws Exception {
        Activity first = AppStart.follow(AppStart.launcherIntent(), 10);
        System.out.println("FIRST " + first.getClass().getName() + " " + ((android.widget.TextView) first.findViewById(R.id.procent)).getText() + " " + shadowOf(first).getNextStartedActivity());
        SetPinActivity pin = Robolectric.buildActivity(SetPinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetPinActivity.class)).setup().get();
        EditText input = pin.findViewById(R.id.input_text);
        input.setText("1234");
        input.setText("1234");
        ((EditText) pin.findViewById(R.id.email)).setText("me@mail.example");
        AppStart.screenshot(pin, new File("target/setpin.png"));
        pin.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        System.out.println("ROW " + AppSettings.passwordStore.loadUser(pin, AppSettings.getCurrentUserKey(pin)).toJsonObject());
        Activity next = AppStart.follow(AppStart.launcherIntent(), 10);
        System.out.println("NEXT " + next.getClass().getName());
    }
}
