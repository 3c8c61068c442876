package com.jalravia.period;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.PeriodCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class T6ExploreTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.clearState();
        AppSettings.clearSettings(app);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    void setUp2() {
        AppSettings.getPrefs(app).edit().putBoolean("is_new_user", false).commit();
    }

    @Test
    public void routes() throws Exception {
        setUp2();
        Activity a = AppStart.follow(AppStart.launcherIntent(), 2); Intent next = a.getIntent();
        System.out.println("NOLOCK -> " + a + " " + next.getExtras());
        AppSettings.DateUtils.hasUserData(app, AppSettings.userKey);
        UserCompat u = new UserCompat(); u.setPwdType(1);
        ContentValues v = new ContentValues(); v.put("password", "1234"); v.put("temp1", u.toPrefsJson());
        System.out.println("upd " + AppSettings.passwordStore.updateUser(app, v, 0));
        AppState.clearState();
        a = AppStart.follow(AppStart.launcherIntent(), 2); next = a.getIntent();
        System.out.println("PIN -> " + a);
        u.setPwdType(0);
        v.put("temp1", u.toPrefsJson());
        AppSettings.passwordStore.updateUser(app, v, 0);
        AppState.clearState();
        a = AppStart.follow(AppStart.launcherIntent(), 2); next = a.getIntent();
        System.out.println("PWD -> " + a);
    }

    @Test
    public void home() throws Exception {
        setUp2();
        PeriodCompat p = new PeriodCompat();
        p.setStartDate(AppSettings.DateUtils.addDays(AppSettings.DateUtils.today(), -10));
        System.out.println("save " + AppSettings.DateUtils.savePeriod(app, AppSettings.userKey, p));
        Intent i = new Intent(app, MainActivity.class).putExtra("open_app", true).putExtra("showRate", true);
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        Intent next = AppStart.settle(m);
        System.out.println("HOME next " + next);
        AppStart.printTexts(m.getWindow().getDecorView());
        AppStart.screenshot(m, new File("target/t6home.png"));
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
        RecyclerView rv = m.findViewById(com.period.tracker.pinkpad.calendar.R.id.main_list);
        for (int k = 0; k < rv.getAdapter().getItemCount(); k++) {
            rv.scrollToPosition(k);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(k);
            if (h == null) { System.out.println("card " + k + " no holder"); continue; }
            View card = ((android.view.ViewGroup) h.itemView.findViewById(com.period.tracker.pinkpad.calendar.R.id.parent));
            View c = ((android.view.ViewGroup) card).getChildCount() > 0 ? ((android.view.ViewGroup) card).getChildAt(0) : null;
            if (c == null) { System.out.println("card " + k + " empty"); continue; }
            c.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent s = shadowOf(m).getNextStartedActivity();
            System.out.println("card " + k + " type " + rv.getAdapter().getItemViewType(k) + " -> " + (s == null ? null : s.getComponent() + " " + s.getExtras()));
        }
        shadowOf(m).clickMenuItem(1);
        System.out.println("menu -> " + shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void onboarding() throws Exception {
        Activity a = AppStart.follow(AppStart.launcherIntent(), 10);
        System.out.println("FIRST -> " + a);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dlg " + d);
        AppStart.printTexts(d.getWindow().getDecorView());
        AppStart.screenshot(a, new File("target/t6new.png"));
        d.findViewById(com.period.tracker.pinkpad.calendar.R.id.btn_new_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment f = (android.support.v4.app.DialogFragment) ((BaseActivity) a).getSupportFragmentManager().findFragmentByTag("dialog");
        System.out.println("frag " + f + " dialog " + f.getDialog());
        View v = f.getDialog().getWindow().getDecorView();
        AppStart.printTexts(v);
        AppStart.screenshot(d.getWindow().getDecorView(), new File("target/t6d2.png"));
        AppStart.screenshot(v, new File("target/t6d1.png"));
        ((android.widget.EditText) v.findViewById(com.period.tracker.pinkpad.calendar.R.id.dialog_edittext_cycle)).setText("30");
        ((android.widget.EditText) v.findViewById(com.period.tracker.pinkpad.calendar.R.id.dialog_edittext_period)).setText("5");
        v.findViewById(com.period.tracker.pinkpad.calendar.R.id.dialog_edittext_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        System.out.println("picker " + picker);
        AppStart.printTexts(picker.getWindow().getDecorView());
        AppStart.screenshot(picker.getWindow().getDecorView(), new File("target/t6pick.png"));
        net.simonvt.numberpicker.NumberPicker np = picker.findViewById(com.period.tracker.pinkpad.calendar.R.id.date_pick);
        np.setValue(np.getValue() - 4);
        ((android.support.v7.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.printTexts(v);
        v.findViewById(com.period.tracker.pinkpad.calendar.R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finishing " + a.isFinishing() + " result " + shadowOf(a).getResultCode());
        System.out.println("cycle " + AppSettings.getCycleLength(app, -1) + " period " + AppSettings.getPeriodLength(app) + " uid " + AppSettings.getPrefs(app).getInt("uid", -1) + " periods " + AppSettings.periods.size() + " user " + AppSettings.passwordStore.getUser(app, 0));
    }

    @Test
    public void more() throws Exception {
        setUp2();
        PeriodCompat p = new PeriodCompat();
        p.setStartDate(AppSettings.DateUtils.addDays(AppSettings.DateUtils.today(), -35));
        System.out.println("save " + AppSettings.DateUtils.savePeriod(app, AppSettings.userKey, p));
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("open_app", true)).setup().get();
        System.out.println("LATE:"); AppStart.printTexts(m.getWindow().getDecorView());
        AppSettings.setPregnancyMode(app, true);
        m = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("open_app", true)).setup().get();
        System.out.println("PREG:"); AppStart.printTexts(m.getWindow().getDecorView());
        AppStart.screenshot(m, new File("target/t6preg.png"));
        AppSettings.setPregnancyMode(app, false);
        for (int t : new int[]{1, 2, 4, 64, 20000000}) {
            m = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("notification", true).putExtra("notification_type", t).putExtra("notification_date", 5L).putExtra("notification_pill_model", -3)).setup().get();
            Intent s2 = shadowOf(m).getNextStartedActivity();
            System.out.println("NOTIF " + t + " -> " + (s2 == null ? null : s2.getComponent().getClassName() + " " + s2.getExtras()));
        }
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("handler"); f.setAccessible(true);
        android.os.Handler h = (android.os.Handler) f.get(m);
        for (int w : new int[]{5, 4, 10, 22, 23, 24, 25, 13, 3}) {
            android.os.Message msg = android.os.Message.obtain(h, w, "feedback text");
            h.sendMessage(msg);
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            System.out.print("MSG " + w + " dialog " + d + " showing " + (d != null && d.isShowing()) + " : ");
            if (d != null) AppStart.printTexts(d.getWindow().getDecorView());
            System.out.println(" started " + shadowOf(m).getNextStartedActivity() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " finishing " + m.isFinishing());
        }
    }
}
