package com.jalravia.period.subnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.jalravia.period.AppStart;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.PillRecordStore;
import com.jalravia.period.pill.*;
import com.period.tracker.pinkpad.calendar.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PillExplore2Test {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static Pill add(Activity a, int type, String name) {
        Pill p = new Pill();
        p.setUid(AppSettings.getUserId(a)); p.setClassify(1); p.setPillType(type); p.setName(name);
        long id = AppSettings.PillDao.insertPill(a, p);
        p = AppSettings.PillDao.getPill(a, id, false);
        p.setNotificationSwitch(1); p.setHour(20);
        PillCompat c = type == 3 ? new PillBirthControl(a, p) : type == 5 ? new PillVRing(a, p) : type == 7 ? new PillPatch(a, p) : new PillInjection(a, p);
        AppSettings.PillDao.updatePill(a, c);
        return AppSettings.PillDao.getPill(a, id, false);
    }

    @Test
    public void explore() throws Exception {
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        Pill pill = add(ctx, 3, "P3"); add(ctx, 5, "R5"); add(ctx, 7, "T7"); add(ctx, 9, "I9");
        for (Pill p : AppSettings.PillDao.getPills(ctx, AppSettings.getUserId(ctx))) System.out.println(" pill " + p.getId() + " start " + p.getStartDate() + " " + p.getPillTypeJson());
        NotePillActivity a = Robolectric.buildActivity(NotePillActivity.class, new Intent()).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.pill_recycler_view);
        rv.measure(0,0); rv.layout(0,0,480,2000);
        AppStart.printTexts(a.getWindow().getDecorView());
        AppStart.screenshot(a, new File("target/t13-notepill.png"));
        // click each take button
        for (int round = 0; round < 4; round++) {
            rv = a.findViewById(R.id.pill_recycler_view);
            java.util.List<View> btns = new java.util.ArrayList<>();
            collect(rv, btns);
            System.out.println("buttons " + btns.size());
            if (round < btns.size()) { System.out.println("click " + ((TextView) btns.get(round)).getText()); btns.get(round).performClick(); idle(); }
        }
        for (Pill p : AppSettings.PillDao.getPills(ctx, AppSettings.getUserId(ctx)))
            for (PillRecord r : new PillRecordStore().getRecords(ctx, p.getId(), true)) System.out.println(" rec " + p.getId() + " " + r.getStatus() + " " + r.getDate());
        System.out.println("today " + AppSettings.getPillRecordJson(ctx));
        AppStart.printTexts(a.getWindow().getDecorView());
        // notification path
        Intent n = new Intent(); n.putExtra("pill_id", (int) -pill.getId());
        NotePillActivity b = Robolectric.buildActivity(NotePillActivity.class, n).setup().get();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        AppStart.printTexts(d.getWindow().getDecorView());
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println("snooze " + AppSettings.getSnoozeJson(ctx));
        System.out.println("broadcasts " + shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
    }

    static void collect(View v, java.util.List<View> out) {
        if (v.getId() == R.id.btn_take && v.getVisibility() == View.VISIBLE) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
