/*
 * Runs first-launch setup. onCreate reads the isNewUser extra, and showGuide routes from it. A new
 * user gets locale-derived settings and the choice dialog. Add-account mode gets locale settings
 * and the parameter dialog. Any other case finishes at once with RESULT_OK. The choice dialog
 * leads to the parameter dialog, to BackupActivity for a restore, or to the defaults (cycle 28,
 * stored period length 4). The visibility of chooseLayout and the shared AppState.addAccountMode
 * together decide what handleCancel does. Most endings go through finishSetup, which sets
 * RESULT_OK.
 */
package com.jalravia.period;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.NewUserDialog;
import com.jalravia.period.dialog.NewUserChoiceDialog;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.setting.BackupActivity;
import com.jalravia.period.theme.ThemeUtils;

/**
 * 新用户引导Activity。<br/>
 * 有选择不同的新用户情况下，如使用{@link NewUserDialog}引导用户填写
 * <ul>
 * <li>经期周期长度(前后两次经期开始时间的天数)
 * <li>经期时长(经期的天数)
 * <li>最后一次经期开始时间
 * </ul>
 * <ul>
 * <li>{@link #onCreate(Bundle)}
 * <li>{@link #onResume()}
 * <li>{@link #initViews()}
 * <li>{@link #readIntent()}
 * <li>{@link #showGuide()}
 * <li>{@link #showChooseDialog()}
 * <li>{@link #handleCancel()}
 * <li>{@link #applyLocaleSettings()}
 * <li>{@link #finishSetup()}
 * <li>{@link #showParamDialog()}
 * <li>{@link #onDestroy()}
 * <li>{@link #dismissParamDialog()}
 * <li>{@link #onKeyDown(int, KeyEvent)}
 * <li>{@link #setPageName()}
 * <li>{@link #onActivityResult(int, int, Intent)}
 * </ul>
 * 
 *
 */
public class NewUserActivity extends BaseActivity {

    /**
     * Read from the launch intent; defaults to true when the extra is missing.
     */
    private boolean isNewUser;
    /**
     * Its visibility also serves as state: VISIBLE means the choice stage is showing, and
     * handleCancel branches on it.
     */
    private RelativeLayout chooseLayout;
    /**
     * Kept so an earlier dialog can be dismissed before a new one is shown and again in onDestroy.
     */
    private NewUserDialog paramDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup falls back to cycle 28 and stored period length 4, then
        // finishSetup. The period setting holds days minus 1, so 4 means a 5-day period.
        try {
            super.onCreate(savedInstanceState);
            applyTheme(ThemeUtils.getCurrentTheme());
            if (AppSettings.isRtlLayout(locale)) {
                setContentView(R.layout.npc_ldrtl_activity_new_user);
            } else {
                setContentView(R.layout.npc_activity_new_user);
            }
            initViews();
            readIntent();
            showGuide();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "NewUserActivity", 0, e, "");
            e.printStackTrace();
            // 使用默认周期和经期长度并结束
            AppSettings.setCycleLength(this, 28);
            AppSettings.setPeriodLength(this, 4);
            finishSetup();
        }
        // Runs after the try block whether setup succeeded or fell back.
        PeriodLogger.getInstance().enter(this, "New User         ");
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a new user returns to this screen and a uid has already been stored (anything but
        // -1), the activity finishes with RESULT_OK.
        int uid = AppSettings.getPrefs(this).getInt("uid", -1);
        if (isNewUser && uid != -1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 完成首页上的视图对象初始化。
     */
    public void initViews() {
        chooseLayout = (RelativeLayout) findViewById(R.id.new_user_choose_layout);
    }

    /**
     * 读入启动Intent。
     */
    public void readIntent() {
        Intent intent = getIntent();

        isNewUser = intent.getBooleanExtra("isNewUser", true);
    }

    /**
     * 功能流程。
     * <ul>
     * <li>若为新用户，则设置新用户数据，并显示{@link #showChooseDialog()}对话框
     * <li>否则，若为新增Account操作，显示{@link NewUserDialog}对话框
     * <li>否则，直接返回结果并结束
     * </ul>
     */
    public void showGuide() {
        if (isNewUser) {
            // Locale-derived settings are applied before any dialog is shown, both here and in
            // add-account mode.
            applyLocaleSettings();

            showChooseDialog();

            CrashLogger.getInstance().writeLog(this, "New User");
        } else {
            if (AppState.getInstance().addAccountMode) {
                applyLocaleSettings();

                chooseLayout.setVisibility(View.GONE);

                showParamDialog();

                CrashLogger.getInstance().writeLog(this, "Add Account");
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 显示新用户引导对话框{@link NewUserChoiceDialog}，并设置相关监听。<br>
     * <ul>
     * <li>在{@link NewUserChoiceDialog}中设置监听
     * <li>若{@link NewUserChoiceDialog.NewUserListener#onNewUser()}则，退出添加账户模式，并显示{@link #showParamDialog()}
     * <li>若{@link NewUserChoiceDialog.RestoreListener#onRestore()}则，启动{@link BackupActivity}，type为1
     * <li>若{@link NewUserChoiceDialog.CancelListener#onCancel2()}则，显示{@link #showParamDialog()}，或者{@link #finishSetup()}
     * </ul>
     * 
     */
    private void showChooseDialog() {
        // Making the layout visible marks the choice stage for handleCancel.
        chooseLayout.setVisibility(View.VISIBLE);

        final NewUserChoiceDialog dialog = new NewUserChoiceDialog();
        dialog.show(this);
        dialog.setNewUserListener(new NewUserChoiceDialog.NewUserListener() {
            @Override
            public void onNewUser() {
                AnalyticsHelper.getInstance().sendEventByMode(NewUserActivity.this, pageName,
                        "点击开始使用" + getSourceSuffix(), "", null);
                // Starting fresh clears add-account mode, so a later cancel in handleCancel's
                // visible branch falls through to the defaults.
                AppState.getInstance().addAccountMode = false;

                chooseLayout.setVisibility(View.GONE);

                showParamDialog();
            }
        });
        dialog.setRestoreListener(new NewUserChoiceDialog.RestoreListener() {
            @Override
            public void onRestore() {
                AnalyticsHelper.getInstance().sendEventByMode(NewUserActivity.this, pageName,
                        "点击恢复数据" + getSourceSuffix(), "", null);
                // 需要请求存储权限时返回true，结果在权限回调中处理
                if (!requestStoragePermission(9999)) {
                    // Reached when the permission is already held or the device is below API 23;
                    // BackupActivity opens with type 1 and this activity finishes without
                    // finishSetup.
                    Intent i = new Intent(NewUserActivity.this, BackupActivity.class);
                    i.putExtra("type", 1);
                    startActivity(i);
                    finish();
                }
            }
        });
        dialog.setCancelListener(new NewUserChoiceDialog.CancelListener() {
            @Override
            public void onCancel2() {
                // Cancelling in add-account mode clears the mode and moves to the parameter
                // dialog; otherwise setup ends with defaults.
                if (AppState.getInstance().addAccountMode) {
                    AppState.getInstance().addAccountMode = false;

                    showParamDialog();
                } else {
                    // 使用默认周期和经期长度并结束
                    AppSettings.setCycleLength(NewUserActivity.this, 28);
                    AppSettings.setPeriodLength(NewUserActivity.this, 4);
                    finishSetup();
                }
            }
        });
    }

    /**
     * Returns true only on API 23 or later when WRITE_EXTERNAL_STORAGE is not granted, after the
     * request has been sent. The code passed in must match the one checked in
     * onRequestPermissionsResult.
     */
    private boolean requestStoragePermission(int code) {
        boolean needRequestStoragePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(NewUserActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NewUserActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
            needRequestStoragePermission = true;
        }
        return needRequestStoragePermission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9999) {
            // An empty result array is treated as a denial. Denial only finishes the activity,
            // with no finishSetup and no RESULT_OK.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(NewUserActivity.this, BackupActivity.class);
                i.putExtra("type", 1);
                startActivity(i);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * 处理取消操作。<br>
     * 根据取消时当前引导界面，进行如下操作：
     * <ul>
     * <li>若引导选择界面不可见：新用户则显示{@link NewUserChoiceDialog}，否则以默认参数结束该模块
     * <li>否则，若为添加账户模式，则设置添加账户模式为否，显示{@link NewUserDialog}；若非添加账户模式，则以默认参数结束该模块
     * </ul>
     * 
     */
    private void handleCancel() {
        // Example: the user presses back while the parameter dialog is open. The layout is GONE,
        // so a new user is sent back to the choice dialog, and anyone else ends with defaults.
        if (chooseLayout.getVisibility() != View.VISIBLE) {
            if (isNewUser) {
                showChooseDialog();
            } else {
                // 使用默认周期和经期长度并结束
                AppSettings.setCycleLength(NewUserActivity.this, 28);
                AppSettings.setPeriodLength(NewUserActivity.this, 4);
                finishSetup();
            }
        } else {
            if (AppState.getInstance().addAccountMode) {
                AppState.getInstance().addAccountMode = false;

                showParamDialog();
            } else {
                // 使用默认周期和经期长度并结束
                AppSettings.setCycleLength(NewUserActivity.this, 28);
                AppSettings.setPeriodLength(NewUserActivity.this, 4);
                finishSetup();
            }
        }
    }

    /**
     * 根据当前系统设置，初始化一些参数，主要是国家和语言相关参数。
     */
    private void applyLocaleSettings() {
        // Country and language are lower-cased before matching, so "US" becomes "us".
        String country = locale.getCountry().toLowerCase();
        applyRegion(country);

        applyCountryType(country);

        applyCountryData(country);

        String language = locale.getLanguage().toLowerCase();
        applyLanguageData(language, country);
    }

    private void applyRegion(String country) {
        // Spain maps to region 2, the ten listed country codes map to 3, and everything else maps
        // to 0.
        if (country.equals("es")) {
            AppSettings.setRegion(this, 2);
        } else if (country.equals("us")
                || country.equals("gb")
                || country.equals("ca")
                || country.equals("au")
                || country.equals("nz")
                || country.equals("ie")
                || country.equals("in")
                || country.equals("my")
                || country.equals("lk")
                || country.equals("hk")) {
            AppSettings.setRegion(this, 3);
        } else {
            AppSettings.setRegion(this, 0);
        }
    }

    private void applyCountryType(String country) {
        // Uses the same ten codes as applyRegion: those get country type 0 and every other country
        // gets 1.
        if (country.equals("us")
                || country.equals("gb")
                || country.equals("ca")
                || country.equals("au")
                || country.equals("nz")
                || country.equals("ie")
                || country.equals("in")
                || country.equals("my")
                || country.equals("lk")
                || country.equals("hk")) {
            AppSettings.setCountryType(this, 0);
        } else {
            AppSettings.setCountryType(this, 1);
        }
    }

    private void applyCountryData(String country) {
        // us, ky and bz give country data 1; every other code gives 0.
        if (country.equals("us") || country.equals("ky") || country.equals("bz")) {
            AppSettings.setCountryData(this, 1);
        } else {
            AppSettings.setCountryData(this, 0);
        }
    }

    private void applyLanguageData(String language, String country) {
        // in, tr, de, it, ru and es give 1, and ko and pt give 0. Any other language leaves the
        // stored value as it was.
        if (language.equals("in") || language.equals("tr") || language.equals("de") || language.equals("it") || language.equals("ru") || language.equals("es")) {
            AppSettings.setLanguageData(this, 1);
        } else if (language.equals("ko") || language.equals("pt")) {
            AppSettings.setLanguageData(this, 0);
        }
    }

    /**
     * 将结果值设置为{@link NewUserActivity#RESULT_OK}，并结束本模块.
     */
    private void finishSetup() {
        // 未注册的用户默认设为 uid 0
        if (AppSettings.getPrefs(this)
                .getInt("uid", -1) == -1) {
            // Applies only when no uid is stored. The uid becomes 0 if data exists under userKey;
            // otherwise it stays -1.
            if (AppSettings.DateUtils.hasUserData(this, AppSettings.userKey)) {
                AppSettings.getPrefs(this)
                        .edit().putInt("uid", 0).apply();
            } else if (AppSettings.DateUtils.hasUserData(this, AppSettings.userKey)) {
                AppSettings.getPrefs(this)
                        .edit().putInt("uid", 0).apply();
            }
        }


        // Adds 1 to the stored period length to log days again. For example, the default 4 is
        // logged as 5. The cycle length falls back to 28.
        PeriodLogger.getInstance().writeEntry(this, "Set period length " + (AppSettings.getPeriodLength(this) + 1) + " set cycle length " + AppSettings.getCycleLength(this, 28));

        // The shared period cache is dropped because a period may have just been saved during
        // setup.
        AppState.getInstance().cachedPeriods = null;
        PeriodLogger.getInstance().enter(this, "Main Page        ");

        setResult(RESULT_OK);
        finish();
    }

    /**
     * 显示经期相关参数输入对话框{@link NewUserDialog}，并设置对话框监听。<br>
     *
     * <ul>
     * <li>若对话框{@link NewUserDialog.CancelListener#notifyCancel()}，则调用{@link #handleCancel()}进行处理
     * <li>若对话框{@link NewUserDialog.SubmitListener#notifySubmit(int, int, long)}，则进行如下处理：
     * <ul>
     * <li>通过{@link AppSettings}设置经期周期长度
     * <li>通过{@link AppSettings}设置经期时长
     * <li>若填写了最后一次经期开始时间，则保存该经期记录
     * <li>通过{@link AppSettings}读取并设置第一次追踪经期记录状态
     * </ul>
     * <li>若对话框{@link NewUserDialog.FailListener#notifyFail()}，则以默认参数调用{@link #finishSetup()}
     * </ul>
     * 
     */
    private void showParamDialog() {
        try {
            // Dismisses any earlier instance first, so only one parameter dialog is open at a
            // time.
            dismissParamDialog();

            paramDialog = new NewUserDialog();
            paramDialog.setCancelListener(new NewUserDialog.CancelListener() {
                @Override
                public void notifyCancel() {
                    handleCancel();
                }
            });
            paramDialog.setSubmitListener(new NewUserDialog.SubmitListener() {
                @Override
                public void notifySubmit(int periodLength, int cycleLength, long lastPeriodDate) {
                    AppSettings.setCycleLength(NewUserActivity.this, cycleLength);
                    // The dialog shows and returns the number of days; the setting holds days - 1.
                    AppSettings.setPeriodLength(NewUserActivity.this, periodLength - 1);

                    // A date of 0 means no last period was entered. In that case, first-track
                    // status goes from -1 to 1; with a date, it goes from -1 to 0. Any other
                    // existing status is left alone.
                    if (lastPeriodDate != 0) {
                        PeriodCompat temp = new PeriodCompat();
                        temp.setStartDate(lastPeriodDate);
                        // The source tag is set before savePeriod runs.
                        AppState.getInstance().source = "NewUser";
                        // The logger records the period only when savePeriod reports success.
                        if (AppSettings.DateUtils.savePeriod(NewUserActivity.this, AppSettings.userKey, temp)) {
                            PeriodLogger.getInstance().addPeriod(NewUserActivity.this, lastPeriodDate, 0L);
                        }
                        // Example: a start date three days ago gives days = 3, which becomes part
                        // of the second analytics label.
                        int days = AppSettings.DateUtils.daysBetween(lastPeriodDate, System.currentTimeMillis());
                        AnalyticsHelper.getInstance().sendEventByMode(NewUserActivity.this, pageName,
                                "输入_经期开始", "新用户引导对话框_2", null);
                        AnalyticsHelper.getInstance().sendEventByMode(NewUserActivity.this, pageName,
                                "新用户引导对话框_2", "输入经期开始是今天前 " + days + " 天", null);

                        if (AppSettings.getFirstTrackStatus(NewUserActivity.this) == -1) {
                            AppSettings.setFirstTrackStatus(NewUserActivity.this, 0);
                        }
                    } else if (AppSettings.getFirstTrackStatus(NewUserActivity.this) == -1) {
                        AppSettings.setFirstTrackStatus(NewUserActivity.this, 1);
                    }

                    // The analytics calls after finishSetup still run, since finish() does not end
                    // this method.
                    dismissParamDialog();
                    finishSetup();

                    AnalyticsHelper.getInstance().sendEventByMode(NewUserActivity.this, pageName,
                            "新用户参数设置-start", "", null);
                    AnalyticsHelper.getInstance().sendEvent(NewUserActivity.this, pageName,
                            "输入周期长度统计", cycleLength + "", null);
                    AnalyticsHelper.getInstance().sendEvent(NewUserActivity.this, pageName,
                            "输入经期长度统计", periodLength + "", null);
                }
            });
            paramDialog.setFailListener(new NewUserDialog.FailListener() {
                @Override
                public void notifyFail() {
                    // 使用默认周期和经期长度并结束
                    AppSettings.setCycleLength(NewUserActivity.this, 28);
                    AppSettings.setPeriodLength(NewUserActivity.this, 4);
                    finishSetup();
                }
            });

            // Shown through the support fragment manager under the tag "dialog".
            paramDialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            // Any exception while building or showing the dialog ends setup with the defaults.
            AnalyticsHelper.getInstance().reportError(this, "NewUserActivity", 4, e, "");
            e.printStackTrace();
            // 使用默认周期和经期长度并结束
            AppSettings.setCycleLength(NewUserActivity.this, 28);
            AppSettings.setPeriodLength(NewUserActivity.this, 4);
            finishSetup();
        }
    }


    @Override
    public void onDestroy() {
        // Dismisses the dialog before the activity is destroyed.
        dismissParamDialog();
        super.onDestroy();
    }

    private void dismissParamDialog() {
        try {
            // If dismiss throws, the exception is reported and swallowed, and paramDialog keeps
            // its old value because the null assignment is skipped.
            if (paramDialog != null) {
                paramDialog.dismiss();
                paramDialog = null;
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "NewUserActivity", 5, e, "");
            e.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to handleCancel and consumed, so the activity never closes
        // directly on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleCancel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setPageName() {
        pageName = "新用户页面";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 8888, a cancel goes through handleCancel and OK finishes with
        // RESULT_OK. Any other result code is ignored, and the method still returns without
        // calling super.
        if (requestCode == 8888) {
            if (resultCode == RESULT_CANCELED) {
                handleCancel();
            } else if (resultCode == RESULT_OK) {
                this.setResult(RESULT_OK);
                finish();
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getSourceSuffix() {
        // This suffix is appended to the choice-dialog analytics labels.
        return "_new";
    }
}
