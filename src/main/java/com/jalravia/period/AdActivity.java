/*
 * Splash screen that starts the app. It configures the ad library, records startup state in the
 * shared AppState singleton and installs a crash handler. It then runs startup checks on a worker
 * thread and picks the next screen. The worker reports to the main-thread handler through message
 * codes: 0 for progress, 1 for success, 2 for low storage, 3 for a failed database check and 4 for
 * a two-second timeout. Whichever of 1 to 4 is handled first sets isJump, so only one outcome
 * acts. Success and timeout both go through launchMainScreen, which prepares notification data and
 * starts the activity chosen by buildLaunchIntent. Step codes saved in AnrPrefs record which check
 * was running, so a later launch can spot a hang and skip the storage check.
 */
package com.jalravia.period;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.config.AppConfig;
import com.dralavia.periodcalendar.common.StorageChecker;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.application.AndroidApp;
import com.jalravia.period.database.RemoteConfig;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.MemoryLowDialog;
import com.jalravia.period.dialog.ReinstallDialog;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AnrPrefs;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.analytics.CrashHandler;
import com.jalravia.period.analytics.CycleFormatter;
import com.jalravia.period.analytics.NotificationGuide;
import com.jalravia.period.analytics.VersionUpdater;
import com.jalravia.period.ads.FullScreenAdLoader;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.notification.NotificationUpdater;
import com.jalravia.period.service.PendingServiceQueue;
import com.jalravia.period.theme.ThemeColors;
import com.jalravia.period.time.CheckTimeService;
import com.obrobex.baseadlib.AdManager;
import com.obrobex.baseadlib.util.AdUtils;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class AdActivity extends Activity {

    private TextView txtProgress;
    public boolean destroyed;
    /**
     * Points to the latest instance, assigned in onCreate. Error reports use it as their context,
     * including reports sent from the worker thread.
     */
    public static AdActivity instance;
    /**
     * Set by the first outcome message handled. Later outcome messages see it and return, so the
     * main screen or a dialog is shown at most once per instance.
     */
    private boolean isJump = false;
    /**
     * Last percentage shown. The timeout analytics event includes it to show how far startup got.
     */
    private int progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before instance and the AppState fields are set; it uses this only as a Context.
        setupAdConfig();

        instance = this;
        AppState.getInstance().splashShown = true;
        AppState.getInstance().appStarted = true;
        AppState.getInstance().startTime = System.currentTimeMillis();
        AppState.getInstance().activityName = getClass().getName();
        // Caches the stored unlock state so buildLaunchIntent can decide later whether the PIN
        // screen is needed.
        AppState.getInstance().pinUnlocked = AppSettings.isAppUnlocked(this);
        AppState.getInstance().pendingCheck = false;
        AppState.getInstance().resumeTime = -1;

        try {
            // Crashlytics starts only when RemoteConfig.isUseCountZero returns true. A failure is
            // reported with code -2 for an Exception or -1 for an Error, and startup goes on.
            boolean useCust = RemoteConfig.isUseCountZero(this);
            if (useCust) {
                Fabric.with(this, new Crashlytics());
            }
        } catch (Exception ex) {
            AnalyticsHelper.getInstance().reportError(instance, "AdActivity", -2, ex, "");
            ex.printStackTrace();
        } catch (Error ex) {
            AnalyticsHelper.getInstance().reportError(instance, "AdActivity", -1, ex, "");
            ex.printStackTrace();
        }

        try {
            // The default handler covers every thread that has no handler of its own, including
            // the check thread started later.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

            new AsyncTask<Integer, Integer, String>() {
                @Override
                protected String doInBackground(Integer... params) {
                    return null;
                }
            };
        } catch (Exception ex) {
            AnalyticsHelper.getInstance().reportError(instance, "AdActivity", 0, ex, "");
            ex.printStackTrace();
        } catch (Error ex) {
            AnalyticsHelper.getInstance().reportError(instance, "AdActivity", 1, ex, "");
            ex.printStackTrace();
        }

        try {
            CrashLogger.getInstance().writeLog(this, "open app");

            AppState.getInstance().adReady = true;
            AppState.getInstance().initialized = true;
            // Must run before runStartupChecks. It turns a step left at 1001 or 1002 by an
            // unfinished launch into an entry in the already-hung list, which the worker then
            // reads.
            checkAnrStatus();
            setContentView(R.layout.npc_splash);

            TextView tv = findViewById(R.id.pc_name);
            tv.setTextColor(ThemeColors.getThemeColor(this));

            TextView tv2 = findViewById(R.id.procent);
            tv2.setTextColor(ThemeColors.getThemeColor(this));

            CycleFormatter.format(this, AppSettings.getCycleUnit(this));

            // An exception anywhere from the log write up to this call shows the reinstall dialog
            // instead and reports code 2. The time check and ad loading below still run.
            runStartupChecks();

        } catch (Exception e) {
            e.printStackTrace();
            ReinstallDialog dialogs = new ReinstallDialog(this);
            dialogs.showReinstallDialog("splash layout加载");
            AnalyticsHelper.getInstance().reportError(instance, "AdActivity", 2, e, "");
        }

        // 检测本地时间
        // 超过一天没检测
        long time = System.currentTimeMillis() - AppSettings.getLastCheckTime(this);


        // Queues CheckTimeService once more than 24 hours (86,400,000 ms) have passed since the
        // stored check time. The time is marked at once, so a second launch within a day skips the
        // service.
        if (time > 1000 * 60 * 60 * 24) {
            Intent service = new Intent(this, CheckTimeService.class);
            service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingServiceQueue.getInstance().enqueueService(this, 1, service);
            AppSettings.markLastCheckTime(this);
        }

        AndroidApp.start(this);
        FullScreenAdLoader.getInstance().loadFullScreenAd(this);


    }

    /**
     * Runs the storage and database checks off the main thread. Every result goes back to the UI
     * as a handler message, never by touching views directly.
     */
    private void runStartupChecks() {
        // The timeout message 4 is posted before any work, so if a later step hangs, the main
        // thread still moves on after 2000 ms. Each of the three outcomes below removes it before
        // posting its own message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 全面检测，应该在2秒内完成，否则即为超时
                handler.sendEmptyMessageDelayed(4, 2000);
                sendProgress(2);

                // 更新启动次数
                updateLaunchCount();
                sendProgress(3);

                // Holds the step codes that hung on earlier launches. When 1001 is among them, the
                // storage check is skipped.
                String alreadyErrorSteps = AnrPrefs.getAlreadyAnrSteps(AdActivity.this);
                try {
                    if (!alreadyErrorSteps.contains("1001")) {
                        sendProgress(5);
                        // Step code written before the check. If the process dies or stalls here,
                        // the next launch finds 1001 in checkAnrStatus.
                        AnrPrefs.setAnrStep(AdActivity.this, 1001);

                        StorageChecker checker = new StorageChecker();
                        float freeSpace = checker.getFreeSpace();
                        // Below 10 in getFreeSpace's unit, the worker cancels the timeout and
                        // sends message 2 with the value cut to an int (7.8 becomes 7). It then
                        // stops without checking the database.
                        if (freeSpace < 10) {
                            handler.removeMessages(4);
                            AnrPrefs.setAnrStep(AdActivity.this, 1005);
                            Message message = Message.obtain();
                            message.what = 2;
                            message.arg1 = (int) freeSpace;
                            handler.sendMessage(message);
                            String freeSpaceStr = freeSpace + "";
                            AnalyticsHelper.getInstance().sendEvent(AdActivity.this, "内部空间检测", "splash检测点", freeSpaceStr, null);
                            return;
                        }
                    }
                } catch (VerifyError er) {
                    // Only VerifyError is caught here. The flow then goes on to step 1002 and the
                    // database check.
                    AnalyticsHelper.getInstance().reportError(instance, "AdActivity", 4, er, "");
                    er.printStackTrace();
                }

                sendProgress(10);
                AnrPrefs.setAnrStep(AdActivity.this, 1002);

                try {
                    // A false result cancels the timeout and sends message 3. An exception is only
                    // reported with code 5 and then treated as a pass.
                    if (!AppSettings.passwordStore.checkDatabase(AdActivity.this)) {
                        AnrPrefs.setAnrStep(AdActivity.this, 1005);
                        handler.removeMessages(4);
                        handler.sendEmptyMessage(3);
                        AnalyticsHelper.getInstance().sendEvent(AdActivity.this, "数据库异常", "首页检测", "Splash页面", null);
                        return;
                    }
                } catch (Exception ex) {
                    AnalyticsHelper.getInstance().reportError(instance, "AdActivity", 5, ex, "");
                }

                // 1005 marks the checks as finished, so checkAnrStatus records nothing on the next
                // launch.
                AnrPrefs.setAnrStep(AdActivity.this, 1005);

                sendProgress(12);
                handler.removeMessages(4);
                // Success path: the timeout is cancelled first, so message 4 cannot also arrive
                // and log a timeout.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Created as a field during construction on the main thread, so it binds to the main looper.
     * Every UI update from the worker goes through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    updateProgress(msg.arg1);
                    break;

                // The progress text shows 15 even when the launch is skipped because another
                // outcome already acted or the activity was destroyed.
                case 1:
                    updateProgress(15);
                    if (isJump || destroyed) {
                        return;
                    }
                    isJump = true;
                    launchMainScreen(getIntent());
                    break;
                // Timeout path: sets AppState.timedOut and still launches the main flow, so a slow
                // check never blocks startup. If another outcome already acted, it only shows 34.
                case 4:
                    if (isJump || destroyed) {
                        updateProgress(34);
                        return;
                    }
                    isJump = true;
                    AppState.getInstance().timedOut = true;
                    AnalyticsHelper.getInstance().sendEvent(AdActivity.this, "超时检测", "超时", progress + "", null);
                    updateProgress(33);
                    launchMainScreen(getIntent());
                    break;
                // Passes the truncated free-space value as text, along with the configured
                // threshold, to the low-memory dialog.
                case 2:
                    if (isJump) {
                        return;
                    }
                    isJump = true;
                    MemoryLowDialog lowDialog = new MemoryLowDialog();
                    lowDialog.showLowMemoryDialog(AdActivity.this, "" + msg.arg1, AppConfig.getInstance().memoryThreshold);
                    break;

                case 3:
                    if (isJump) {
                        return;
                    }
                    isJump = true;
                    ReinstallDialog dialog = new ReinstallDialog(AdActivity.this);
                    dialog.showReinstallDialog("splash 数据库检测");
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Stores the value even while finishing, so the timeout event reports the latest step. The
     * TextView is looked up once and then cached.
     */
    public void updateProgress(int progress) {
        this.progress = progress;
        if (isFinishing()) {
            return;
        }
        if (txtProgress == null) {
            txtProgress = (TextView) findViewById(R.id.procent);
        }
        if (txtProgress != null) {
            txtProgress.setText(progress + "%");
        }
    }

    /**
     * Can be called from the worker thread because it only posts message 0, and the main thread
     * applies the text.
     */
    public void sendProgress(int progress) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * destroyed is set before super, so a queued message 1 or 4 handled afterwards does nothing.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Initialises settings and the period and pill notification caches on the main thread, then
     * starts the screen from buildLaunchIntent. Progress moves through 25, 26, 30 and 32. If
     * startActivity throws NullPointerException, it reports code 3 and falls back to MainActivity
     * with open_app set.
     */
    private void launchMainScreen(Intent intent) {
        updateProgress(25);
        AppSettings.initSettings(this);
        updateProgress(26);
        NotificationHelper.getInstance();
        AlarmScheduler.getInstance();
        NotificationHelper.getInstance().updatePeriodCache(this, false);
        AlarmScheduler.getInstance().updatePillCache(this, false);
        NotificationUpdater.getInstance().scheduleAll(this);
        updateProgress(30);
        Intent intent2 = buildLaunchIntent(intent);
        try {
            startActivity(intent2);
        } catch (NullPointerException ex) {
            AnalyticsHelper.getInstance().reportError(AdActivity.instance, "AdActivity", 3, ex, "");
            Intent intent3 = new Intent(this, MainActivity.class);
            intent3.putExtra("open_app", true);
            startActivity(intent3);
            ex.printStackTrace();
        }
        updateProgress(32);
    }

    /**
     * With no selected id, it loads the current user. A null user or password leaves dest null. An
     * empty password stores the fixed id and login mode 0. pwdType 0 leads to SecurityActivity,
     * and any other pwdType leads to PinActivity unless pinUnlocked. For example, password "abc",
     * pwdType 1 and pinUnlocked false give PinActivity with pinRequired true. A selected id other
     * than the fixed one picks SecurityActivity for login mode 0, or PinActivity while locked. All
     * other cases end at MainActivity.
     */
    private Intent buildLaunchIntent(Intent src) {
        Intent dest = null;
        String selectedUserId = AppSettings.getSelectedUserId(this);

        // Requires getSelectedUserId to return a non-null string, because equals is called on it
        // directly.
        if (selectedUserId.equals("")) {
            String currentUserName = AppSettings.getCurrentUserName(this);
            UserCompat localUser = AppSettings.passwordStore.loadUser(this, currentUserName);
            if (localUser == null || localUser.getPassword() == null) {
            } else {
                if (localUser.getPassword().equals("")) {
                    // Once the fixed id is stored, later launches skip the else-if branch below
                    // and go straight to MainActivity.
                    AppSettings.setSelectedUserId(this, "52ad07b08b2e3356b7000004");
                    AppSettings.setLoginMode(this, 0);
                } else {
                    if (localUser.getPwdType() == 0) {
                        dest = new Intent(this, SecurityActivity.class);
                    } else {
                        if (!AppState.getInstance().pinUnlocked) {
                            dest = new Intent(this, PinActivity.class);
                            // Only this branch sets pinRequired; the selected-id branch opens
                            // PinActivity without setting it.
                            AppState.getInstance().pinRequired = true;
                        }
                    }
                }
            }
        } else if (!selectedUserId.equals("52ad07b08b2e3356b7000004")) {
            if (AppSettings.getLoginMode(this) == 0) {
                dest = new Intent(this, SecurityActivity.class);
            } else {
                if (!AppState.getInstance().pinUnlocked) {
                    dest = new Intent(this, PinActivity.class);
                }
            }
        }

        // Fallback for every case that needs no lock screen. showRate and open_app are added only
        // here, never to lock-screen intents.
        if (dest == null) {
            dest = new Intent(this, MainActivity.class);
            dest.putExtra("showRate", true);
            dest.putExtra("open_app", true);
        }

        // Notification extras are copied onto whichever destination was chosen, so a locked start
        // still passes them to the lock screen. Type 64 also forwards its date, defaulting to now.
        // Type 20000000 forwards the pill model. Other types only log the click.
        final boolean showNotification = src.getBooleanExtra("notification", false);
        if (showNotification) {
            dest.putExtra("notification", showNotification);
            int type = src.getIntExtra("notification_type", 0);
            dest.putExtra("notification_type", type);
            switch (type) {
                case 64:
                    AnalyticsHelper.getInstance().sendEventByMode(this, "通知", "点击", "经期未输入", null);
                    long date = src.getLongExtra("notification_date", System.currentTimeMillis());
                    dest.putExtra("notification_date", date);
                    break;
                case 1:
                    AnalyticsHelper.getInstance().sendEventByMode(this, "通知", "点击", "经期开始", null);
                    break;
                case 2:
                    AnalyticsHelper.getInstance().sendEventByMode(this, "通知", "点击", "受孕期", null);
                    break;
                case 4:
                    AnalyticsHelper.getInstance().sendEventByMode(this, "通知", "点击", "排卵日", null);
                    break;
                case 20000000:
                    AnalyticsHelper.getInstance().sendEventByMode(this, "通知", "点击", "药物提醒", null);
                    int pillModel = src.getIntExtra("notification_pill_model", 0);
                    dest.putExtra("notification_pill_model", pillModel);
                    break;
                default:
                    break;
            }

        }

        return dest;
    }

    /**
     * Raises the stored count only while it is between 1 and 5, so it stops at 6 and a stored 0
     * stays 0. For example, 3 becomes 4. The worker calls it before any step code is set.
     */
    private void updateLaunchCount() {
        int launchCount = AppSettings.getLaunchCount(this);
        if (launchCount > 0 && launchCount < 6) {
            AppSettings.setLaunchCount(this, launchCount + 1);
        }

        SharedPreferences prefs = AppSettings.getPrefs(this);
        // firstLaunch depends only on whether the is_new_user key exists, not on its value.
        if (!prefs.contains("is_new_user")) {
            AppState.getInstance().firstLaunch = true;
        } else {
            AppState.getInstance().firstLaunch = false;
        }

        //启动更新逻辑
        VersionUpdater versionUpdater = new VersionUpdater();
        versionUpdater.updateVersion(this);
    }

    /**
     * Runs on the main thread before the checks start. A step left at 1001 or 1002 means the last
     * launch stopped inside that check. The step is added to the already-hung list, sent as an
     * event and logged, then reset to 1005 so the same hang is counted once.
     */
    private void checkAnrStatus() {
        AppSettings.clearAnrFlags(this);

        int step = AnrPrefs.getAnrStep(this);
        if (step == 1002 || step == 1001) {
            AnrPrefs.addAlreadyAnrStep(this, "" + step);

            String stepStr = "" + step;
            AnalyticsHelper.getInstance().sendEvent(this, "ANR", "CHECK_ANR", stepStr, null);
            AnrPrefs.setAnrStep(this, 1005);

            CrashLogger.getInstance().writeLog(this, stepStr);
        }
    }

    /**
     * Builds the ad library config before loading it. It holds an extras JSON with the
     * manufacturer setting index, a publisher id chosen by AdUtils.isTestMode, the latest backup
     * path and the storage permission state. If building the extras throws, config.extras is left
     * unset and loading continues.
     */
    private void setupAdConfig() {
        AdManager.Config config = new AdManager.Config();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reminder_video_type", NotificationGuide.getInstance().getManufacturerSettingIndex(this));
            config.extras = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isTestMode = AdUtils.isTestMode(this);
        if (isTestMode) {
            config.publisherId = "YOUR_PUBLISHER_ID_1";
        } else {
            config.publisherId = "YOUR_PUBLISHER_ID_2";
        }
        config.url = "https://ads.example/npc";
        config.filePath = new BackupManager().getLatestBackupPath(this);
        // 6.0以上的Android要检测权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Checked at runtime only on API 23 and above. Below that, storageGranted keeps
            // whatever default Config gives it.
            config.storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        config.testMode = false;
        AdManager.load(this, config);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
