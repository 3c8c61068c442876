package com.jalravia.period;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.period.PeriodEditActivity;
import com.jalravia.period.period.PeriodStartActivity;
import com.jalravia.period.period.PeriodStartCalendarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T8ExploreTest {
    static void seed(Context c) {
        AppSettings.reloadPeriods(c);
        long today = CycleCalculator.today();
        CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(today, -40));
        CycleCalculator.setPeriodEnd(c, AppSettings.db, CycleCalculator.addDays(today, -36));
        CycleCalculator.insertDate(c, AppSettings.db, CycleCalculator.addDays(today, -12));
        CycleCalculator.setPeriodEnd(c, AppSettings.db, CycleCalculator.addDays(today, -8));
        AppSettings.reloadPeriods(c);
        for (com.jalravia.period.model_compat.PeriodCompat p : AppSettings.periods) {
            System.out.println("P " + CycleCalculator.formatDate(p.getStartDate()) + " bleed=" + p.getCycleLength() + " cycle=" + p.getPeriodLength() + " pred=" + p.isPredicted());
        }
    }

    @Test
    public void calendar() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        seed(c);
        Intent i = new Intent(c, CalendarActivity.class).putExtra("from", 1);
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, i).setup().get();
        AppStart.settle(a);
        AppStart.printTexts(a.getWindow().getDecorView());
        AppStart.screenshot(a, new File("target/t8-calendar.png"));
    }

    @Test
    public void startCalendar() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        seed(c);
        Intent i = new Intent(c, PeriodStartCalendarActivity.class).putExtra("edit_type", 3);
        PeriodStartCalendarActivity a = Robolectric.buildActivity(PeriodStartCalendarActivity.class, i).setup().get();
        AppStart.settle(a);
        AppStart.printTexts(a.getWindow().getDecorView());
        AppStart.screenshot(a, new File("target/t8-startcal.png"));
    }

    @Test
    public void start() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        seed(c);
        Intent i = new Intent(c, PeriodStartActivity.class);
        PeriodStartActivity a = Robolectric.buildActivity(PeriodStartActivity.class, i).setup().get();
        AppStart.settle(a);
        AppStart.printTexts(a.getWindow().getDecorView());
        AppStart.screenshot(a, new File("target/t8-start.png"));
    }

    @Test
    public void edit() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        seed(c);
        Intent i = new Intent(c, PeriodEditActivity.class).putExtra("edit_type", 2).putExtra("entry_end_time", CycleCalculator.addDays(CycleCalculator.today(), -9));
        PeriodEditActivity a = Robolectric.buildActivity(PeriodEditActivity.class, i).setup().get();
        AppStart.settle(a);
        AppStart.printTexts(a.getWindow().getDecorView());
        AppStart.screenshot(a, new File("target/t8-edit.png"));
    }
}
