package com.jalravia.period;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.dralavia.periodcalendar.app.AppState;
import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AnrPrefs;
import com.jalravia.period.analytics.CrashReporter;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.MemoryLowDialog;
import com.jalravia.period.dialog.ReinstallDialog;

import java.util.Locale;

/**
 * Base of every screen: the page name sent to analytics, the locale of the chosen language, the
 * action bar, the ad layout, the theme colours and the handling of database errors.
 */
public class BaseActivity extends AppCompatActivity {

    /** Analytics label of the screen, set by {@link #setPageName()}. */
    public String pageName = "";
    /** Locale of the language chosen in the settings (the system one by default). */
    public Locale locale;
    /** Set while one of the screen's dialogs is up, so a second tap opens no second one. */
    public boolean dialogShowing;
    /** True from onCreate until onDestroy; errors are only shown while it holds. */
    public boolean isActive;
    public ActionBar actionBar;
    /** The layout with id ad_layout in the content view, if it has one. */
    public LinearLayout adLayout;
    /** The request of the lock screen started on the way back from the background. */
    private static final int REQUEST_LOCK = 9876;
    /** Set when the user sent the app to the background from this screen (home, recent apps). */
    private boolean leftByUser;

    /** Receives the messages of {@link CrashReporter}: 126 database error, 127 bug report, 128 disk full. */
    private final Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 126:
                    if (msg.getData().getBoolean("doSendLog")) {
                        CrashReporter.sendCrashLog(BaseActivity.this, msg.getData().getString("exception"));
                    }
                    new ReinstallDialog(BaseActivity.this).showReinstallDialog("数据库异常");
                    break;
                case 127:
                    CrashReporter.showBugReportDialog(this, BaseActivity.this, (String) msg.obj);
                    break;
                case 128:
                    new MemoryLowDialog().showLowMemoryDialog(BaseActivity.this, "0", 2);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        locale = CycleFormatter.getLocale(this, AppSettings.getLanguage(this));
        actionBar = getSupportActionBar();
        // Colours picked in ColorActivity; 0 means none was picked.
        if (AppSettings.actionColor != 0 && actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(AppSettings.actionColor));
        }
        if (AppSettings.statusColor != 0) {
            setStatusBarColor(AppSettings.statusColor);
        }
        setPageName();
        AnalyticsHelper.getInstance().sendScreen(this, pageName);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        leftByUser = true;
    }

    /**
     * Back from the background with a lock set, the lock screen AdActivity chose (the PIN screen
     * when it asked for the PIN) unlocks for a result under its blank-keyed extra, so this screen
     * shows again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (leftByUser && !(this instanceof PinActivity || this instanceof SecurityActivity) && !AppSettings.isAppUnlocked(this)) {
            AppState.getInstance().lockRequested = true;
            startActivityForResult(new Intent(this, AppState.getInstance().pinRequired ? PinActivity.class : SecurityActivity.class).putExtra("", true), REQUEST_LOCK);
        }
        leftByUser = false;
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View view = findViewById(R.id.ad_layout);
        adLayout = view instanceof LinearLayout ? (LinearLayout) view : null;
    }

    /** Sets {@link #pageName}; each screen overrides it. */
    protected void setPageName() {
    }

    /** Reads the screen's data; screens that have data to read override it. */
    protected void initData() {
    }

    /** Called by the database helpers when a query on this screen fails. */
    public void handleException(Exception e) {
        CrashReporter.handleException(this, exceptionHandler, e);
    }

    public void applyTheme(int theme) {
        setTheme(theme);
    }

    /** Paints the action bar and the status bar in one colour. */
    public void applyThemeColor(int color) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        setStatusBarColor(color);
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }

    /** Stores how far the screen's start-up got, so a hang can be told apart afterwards. */
    public void logStep(int step) {
        AnrPrefs.setAnrTracker(this, step);
    }
}
