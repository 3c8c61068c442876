package com.jalravia.period.chart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalravia.period.AppStart;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1000dp")
public class T11ExploreTest {

    static void seed() {
        Context c = RuntimeEnvironment.getApplication();
        AppSettings.setHasOvulation(c, true);
        long today = CycleCalculator.startOfDay(System.currentTimeMillis());
        for (int k = 3; k >= 0; k--) {
            PeriodCompat p = new PeriodCompat();
            p.setStartDate(CycleCalculator.addDays(today, -10 - 28 * k));
            System.out.println("period " + CycleCalculator.savePeriod(c, AppSettings.db, p));
        }
        for (int i = 1; i <= 60; i++) {
            NoteCompat note = new NoteCompat(0, CycleCalculator.addDays(today, -i), i % 5 == 0,
                    "", "", 36.3 + (i % 7) * 0.1, 50 + (i % 4), i % 3 == 0 ? "1:2#" : "", i % 5 == 0 ? "#" : "");
            note.setIntimate(i % 5 == 0);
            note.setOrgasmCount(i % 10 == 0 ? 1 : i % 5 == 0 ? 2 : 0);
            CycleCalculator.updateNote(c, AppSettings.db, note);
        }
    }

    ReportActivity last;
    void open(int tab, String name) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        try {
            ReportActivity a = Robolectric.buildActivity(ReportActivity.class,
                    new Intent(c, ReportActivity.class).putExtra("tab", tab)).setup().get();
            for (int i = 0; i < 20; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
            System.out.println("=== tab " + tab + " " + name);
            AppStart.printTexts(a.getWindow().getDecorView());
            last = a;
            AppStart.screenshot(a, new File("target/t11-" + name + ".png"));
        } catch (Throwable t) {
            System.out.println("=== tab " + tab + " " + name + " FAILED");
            t.printStackTrace(System.out);
        }
    }

    static void dump(android.view.View v, String ind) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        int[] loc = new int[2]; v.getLocationOnScreen(loc);
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        if (loc[0] < 360 && loc[0] + v.getWidth() > 0)
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " " + loc[0] + "," + loc[1] + " " + v.getWidth() + "x" + v.getHeight() + t);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void explore() throws Exception {
        seed();
        open(2, "intercourse");
        open(3, "weight");
        open(4, "temp");
        open(6, "fertile");
        open(5, "symptom");
        android.support.v7.widget.RecyclerView rv = last.findViewById(com.period.tracker.pinkpad.calendar.R.id.symp_list);
        ((android.view.ViewGroup) rv.getChildAt(0).findViewById(com.period.tracker.pinkpad.calendar.R.id.parent)).getChildAt(0).performClick();
        Intent next = shadowOf(last).getNextStartedActivity();
        com.jalravia.period.report.SympChartActivity sc = Robolectric.buildActivity(com.jalravia.period.report.SympChartActivity.class, next).setup().get();
        for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        AppStart.printTexts(sc.getWindow().getDecorView());
        AppStart.screenshot(sc, new File("target/t11-sympchart.png"));

    }
}
