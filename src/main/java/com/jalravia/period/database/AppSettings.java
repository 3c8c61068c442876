/*
 * Typed static getters and setters over three SharedPreferences stores, plus the shared helper
 * objects and the cached period list. Public accessors go through the private getInt, getBool and
 * getString helpers, where store() sends each key either to the settings file or to the per-user
 * default preferences; install-only values go straight to ExtraSettings through extra(). Most
 * public methods are aliases of one canonical accessor, so a key or default changes in one place.
 * initSettings has to run before getGiftStatus and the period list hold stored data. PillDao opens
 * and closes the pill database on every call.
 */
package com.jalravia.period.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dralavia.periodcalendar.db.PillDbHelper;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app's settings and shared objects, all static.
 * <p>
 * The current user's settings live in getPreferences (the default SharedPreferences), which
 * BackupUtils saves into user.setting and RestoreUtils puts back, so an account switch or a
 * restore replaces them. getPrefs ("settings") keeps the app's own keys, which neither replaces:
 * those the screens write there themselves (INSTALL_KEYS among them). Values of this install only
 * (times of the last checks, ad timers) are kept in ExtraSettings.
 * <p>
 * The shared objects are one CycleCalculator and one DatabaseUtils, each reachable under the
 * several field names the screens use, and the cached period list of the current user, latest
 * first, also under several names (all the same list; reloadPeriods refills it in place).
 */
public class AppSettings {

    /**
     * The file name getPrefs opens in MODE_PRIVATE; only the keys in INSTALL_KEYS, plus
     * anr_tracker, are read or written there.
     */
    private static final String PREFS_NAME = "settings";

    // ---- shared objects ----

    public static final CycleCalculator cycleCalculator = new CycleCalculator();
    /**
     * Every name below is a final alias of the same CycleCalculator object, so a call through any
     * of them reaches the one instance and none can be reassigned.
     */
    public static final CycleCalculator calculator = cycleCalculator;
    public static final CycleCalculator DateUtils = cycleCalculator;
    public static final CycleCalculator dateUtils = cycleCalculator;
    public static final CycleCalculator dateUtil = cycleCalculator;
    public static final CycleCalculator utils = cycleCalculator;
    public static final CycleCalculator periodHelper = cycleCalculator;
    public static final CycleCalculator dateHelper = cycleCalculator;
    public static final CycleCalculator periodDb = cycleCalculator;
    public static final CycleCalculator noteDao = cycleCalculator;

    public static final DatabaseUtils databaseUtils = new DatabaseUtils();
    /**
     * Like the calculator aliases, each of these final fields is the one DatabaseUtils created
     * above, whatever its name suggests.
     */
    public static final DatabaseUtils dbUtils = databaseUtils;
    public static final DatabaseUtils PasswordStore = databaseUtils;
    public static final DatabaseUtils passwordStore = databaseUtils;
    public static final DatabaseUtils db = databaseUtils;
    public static final DatabaseUtils dbHelper = databaseUtils;
    public static final DatabaseUtils periodStore = databaseUtils;
    public static final DatabaseUtils database = databaseUtils;
    public static final DatabaseUtils recordStore = databaseUtils;
    public static final DatabaseUtils userKey = databaseUtils;
    public static final DatabaseUtils cellTable = databaseUtils;
    public static final DatabaseUtils dataManager = databaseUtils;
    public static final DatabaseUtils noteStore = databaseUtils;
    public static final DatabaseUtils userId = databaseUtils;

    /**
     * Every method of PillDao is static, so this instance carries no state; calls made through it
     * reach the same static methods as calls on the class.
     */
    public static final PillDao pillDao = new PillDao();

    // ---- caches ----

    /** The current user's periods, latest first. */
    public static final ArrayList<PeriodCompat> periods = new ArrayList<>();
    /**
     * These aliases are not final, unlike periods: they start as the same list, but assigning a
     * new list to one of them would detach that name from the list reloadPeriods refills.
     */
    public static ArrayList<PeriodCompat> periodList = periods;
    public static ArrayList<PeriodCompat> periodCache = periods;
    public static ArrayList<PeriodCompat> periodCompats = periods;
    public static ArrayList<PeriodCompat> cycles = periods;
    public static ArrayList<PeriodCompat> cachedPeriods = periods;

    /** The current user's row; cleared when the account changes. */
    public static UserCompat cachedUser;
    /** The settings file once opened, and the application it belongs to; cleared to open it again. */
    public static SharedPreferences cachedPrefs;
    /**
     * The application context that cachedPrefs was opened for. getPrefs compares it by identity to
     * decide whether the cached object can be reused.
     */
    private static Context prefsOwner;
    /** The gift page state, loaded by initSettings. */
    public static Integer cachedValue;
    /** Test data kept in memory by the developer options. */
    public static final ArrayList<Object> testCache = new ArrayList<>();

    /** The colours of the status bar and action bar picked on the colour page. */
    public static int statusColor = Color.rgb(194, 24, 91);
    /**
     * Plain statics held in memory only; nothing in this class saves them to or loads them from a
     * store, so they start from these defaults on each process start.
     */
    public static int actionColor = Color.rgb(233, 30, 99);

    // ---- stores ----

    public static SharedPreferences getPrefs(Context context) {
        // Falls back to the given context when getApplicationContext returns null, so the owner
        // check still has a non-null key.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reopens when clearSettings has dropped the cache or when a different application context
        // arrives; otherwise the same SharedPreferences object is returned.
        if (cachedPrefs == null || prefsOwner != app) {
            cachedPrefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefsOwner = app;
        }
        return cachedPrefs;
    }

    public static SharedPreferences getPreferences(Context context) {
        // The per-user store: keys outside INSTALL_KEYS land here by default, as do the float and
        // backup-reminder values written below without going through store().
        return getDefaultPrefs(context);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences extra(Context context) {
        // Install-only values: the check times, ad timers, debug flag and job-scheduler flag all
        // go here, never through store().
        return ExtraSettings.getPreferences(context);
    }

    /** Settings that screens keep in getPrefs themselves, so they are read and written there. */
    private static final Set<String> INSTALL_KEYS = new HashSet<>(Arrays.asList("uid", "login_mode",
            "selected_user_id", "weight_unit", "temperature_unit", "org_option", "org_report_option",
            "sex_times_option", "chart_option", "freq_option"));

    /**
     * Routes by exact key: "uid" and "weight_unit" go to the settings file, while "cycle_length"
     * or "height_unit" go to the default preferences. "bbs1_option" is not in the set, so
     * isBbsShown reads the default store, while the other report-card options read the settings
     * file.
     */
    private static SharedPreferences store(Context c, String key) {
        return INSTALL_KEYS.contains(key) ? getPrefs(c) : getPreferences(c);
    }

    /**
     * Each typed helper asks store() for the file first, so a key's home is decided only by
     * INSTALL_KEYS and a getter and its setter always meet in the same file.
     */
    private static int getInt(Context c, String key, int def) {
        return store(c, key).getInt(key, def);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    private static void putInt(Context c, String key, int value) {
        store(c, key).edit().putInt(key, value).apply();
    }

    private static boolean getBool(Context c, String key, boolean def) {
        return store(c, key).getBoolean(key, def);
    }

    private static void putBool(Context c, String key, boolean value) {
        store(c, key).edit().putBoolean(key, value).apply();
    }

    private static String getString(Context c, String key, String def) {
        return store(c, key).getString(key, def);
    }

    private static void putString(Context c, String key, String value) {
        store(c, key).edit().putString(key, value).apply();
    }

    /**
     * Returns 0 when the key was never written, which the time getters below pass on to mean
     * "never".
     */
    private static long getExtraTime(Context c, String key) {
        return extra(c).getLong(key, 0);
    }

    private static void putExtraTime(Context c, String key, long value) {
        extra(c).edit().putLong(key, value).apply();
    }

    /** Loads what is kept in memory: the current user's periods and the gift page state. */
    public static void initSettings(Context context) {
        // gift_status is read before the periods, into cachedValue, which is what getGiftStatus
        // returns without touching the store.
        cachedValue = getInt(context, "gift_status", 0);
        // Uses the two-argument reload with checkDatabase true.
        reloadPeriods(context);
    }

    public static void reloadSettings(Context context) {
        initSettings(context);
    }

    public static void refreshSettings(Context context) {
        initSettings(context);
    }

    /** Drops everything held in memory, after the settings files were cleared. */
    public static void clearSettings(Context context) {
        // Dropping cachedPrefs makes the next getPrefs reopen the file; prefsOwner stays set, but
        // the null check alone forces the reopen.
        cachedPrefs = null;
        cachedUser = null;
        cachedValue = null;
        // Cleared in place rather than replaced, so every alias field of the list sees it empty
        // until the next reload.
        periods.clear();
        testCache.clear();
    }

    /**
     * Marks the data as changed since the last sync; a change also records its time under
     * last_period_modify_time.
     */
    public static void setNeedSync(Context context, boolean needSync) {
        // One editor carries both values, so need_sync and the modify time are applied together. A
        // false leaves last_period_modify_time as it was.
        SharedPreferences.Editor editor = getPreferences(context).edit().putBoolean("need_sync", needSync);
        if (needSync) {
            editor.putLong("last_period_modify_time", System.currentTimeMillis());
        }
        editor.apply();
    }

    public static void setSynced(Context context, boolean synced) {
        // Inverts: setSynced(context, true) stores need_sync false, without touching the modify
        // time.
        setNeedSync(context, !synced);
    }

    public static void setDataChanged(Context context, boolean changed) {
        setNeedSync(context, changed);
    }

    public static void setPeriodEdited(Context context, boolean edited) {
        setNeedSync(context, edited);
    }

    public static void saveCycleSettings(Context context) {
        // These three only mark the data as changed and stamp the time; they store no cycle values
        // themselves.
        setNeedSync(context, true);
    }

    public static void applyCycleChange(Context context) {
        setNeedSync(context, true);
    }

    public static void markLengthChanged(Context context) {
        setNeedSync(context, true);
    }

    // ---- user ----

    /** The uid of the current user; 0 is the first user. The raw "uid" is -1 before set-up. */
    public static int getUid(Context context) {
        // "uid" is in INSTALL_KEYS, so it lives in the settings file and keeps its value when a
        // restore or an account switch replaces the default preferences. When the key is absent, 0
        // is returned.
        return getInt(context, "uid", 0);
    }

    public static void setUid(Context context, int uid) {
        putInt(context, "uid", uid);
    }

    public static int getUserId(Context context) {
        return getUid(context);
    }

    public static int getCurrentUserId(Context context) {
        return getUid(context);
    }

    public static void setCurrentUserId(Context context, int uid) {
        setUid(context, uid);
    }

    public static long getCurrentUid(Context context) {
        // The same int uid widened to long, for callers that keep ids as long.
        return getUid(context);
    }

    public static int getActiveProfileId(Context context) {
        return getUid(context);
    }

    public static int getCurrentUser(Context context) {
        return getUid(context);
    }

    public static int getCurrentUserKey(Context context) {
        return getUid(context);
    }

    public static int getPrefsKey(Context context) {
        return getUid(context);
    }

    public static int getBackupHeaderValue(Context context) {
        return getUid(context);
    }

    /** The current user's uid as text, the key DatabaseUtils.loadUser takes. */
    public static String getCurrentUserName(Context context) {
        // For example, uid 3 gives "3".
        return String.valueOf(getUid(context));
    }

    public static String getSelectedUserId(Context context) {
        // Kept in the settings file through INSTALL_KEYS, with "" when never set.
        return getString(context, "selected_user_id", "");
    }

    public static void setSelectedUserId(Context context, String id) {
        putString(context, "selected_user_id", id);
    }

    public static int getLoginMode(Context context) {
        return getInt(context, "login_mode", 0);
    }

    public static void setLoginMode(Context context, int mode) {
        putInt(context, "login_mode", mode);
    }

    /** Google Drive account used for backups; "" when none is linked. */
    public static String getSavedAccount(Context context) {
        // gdrive_account is not in INSTALL_KEYS, so it sits in the default preferences and is
        // replaced along with them by a restore.
        return getString(context, "gdrive_account", "");
    }

    public static void setSavedAccount(Context context, String account) {
        putString(context, "gdrive_account", account);
    }

    public static void saveAccount(Context context, String account) {
        setSavedAccount(context, account);
    }

    public static void setGoogleDriveAccount(Context context, String account) {
        setSavedAccount(context, account);
    }

    // ---- security ----

    /** True when the current user has no password or PIN, so the app opens without a lock. */
    public static boolean isAppUnlocked(Context context) {
        // A missing user row also counts as unlocked. TextUtils.isEmpty treats both null and "" as
        // no password.
        UserCompat user = databaseUtils.getUser(context, getUid(context));
        return user == null || TextUtils.isEmpty(user.getPassword());
    }

    /** 0 password, 1 PIN: the login mode by which AdActivity picks the lock screen. */
    public static void setLockType(Context context, int type) {
        // The lock type is the same stored value as the login mode, so setLockType and
        // setLoginMode overwrite each other.
        setLoginMode(context, type);
    }

    /** The selected user id that AdActivity reads; "" lets the next start decide by the user row. */
    public static void setSecret(Context context, String secret) {
        // Writes selected_user_id; setPassword below delegates here, so its argument is stored
        // under that same key.
        setSelectedUserId(context, secret);
    }

    public static void setPassword(Context context, String password) {
        setSecret(context, password);
    }

    // ---- cycle ----

    public static int getCycleLength(Context context, int def) {
        // The caller supplies the default, so the answer for an unset cycle length depends on the
        // call site; getCycleLengthSetting uses 28.
        return getInt(context, "cycle_length", def);
    }

    public static void setCycleLength(Context context, int days) {
        putInt(context, "cycle_length", days);
    }

    public static String getCycleLengthSetting(Context context) {
        return String.valueOf(getCycleLength(context, 28));
    }

    /** The bleeding length set by the user, stored as days - 1 (4 = five days). */
    public static int getPeriodLength(Context context) {
        return getInt(context, "period_length", 4);
    }

    public static void setPeriodLength(Context context, int length) {
        putInt(context, "period_length", length);
    }

    /** Takes the number of bleeding days as shown, e.g. 5. */
    public static void setMensesLength(Context context, int days) {
        // For example, 1 day is stored as 0 and 7 days as 6; getPeriodLength returns the stored
        // value unchanged.
        setPeriodLength(context, days - 1);
    }

    /** 4 is the fixed cycle length; 0 to 3 are the kinds of average over the history. */
    public static int getAverageType(Context context) {
        return getInt(context, "average_type", 4);
    }

    public static void setAverageType(Context context, int type) {
        putInt(context, "average_type", type);
    }

    public static void setCycleFixed(Context context, boolean fixed) {
        // Only true writes anything: setCycleFixed(false) leaves average_type at whatever kind was
        // chosen before, still 4 if it was fixed.
        if (fixed) {
            setAverageType(context, 4);
        }
    }

    public static boolean isSmartPrediction(Context context) {
        // Stored as an int, and only exactly 1 counts as on; 0, 2 or an unset key all read as off.
        return getInt(context, "smart_prediction", 0) == 1;
    }

    public static void setSmartPrediction(Context context, int on) {
        putInt(context, "smart_prediction", on);
    }

    /**
     * Writes the given value into smart_prediction, the same key as setSmartPrediction.
     */
    public static void resetCycleLengthSuggestion(Context context, int on) {
        setSmartPrediction(context, on);
    }

    /** Days from ovulation to the next period. */
    public static int getLutealLengthSetting(Context context) {
        // 14 when unset; there is no setter for it in this class.
        return getInt(context, "luteal_length", 14);
    }

    // ---- what the calendar shows ----

    /** "Future period": predictions and the reminders that rest on them. */
    public static boolean isFuturePeriod(Context context) {
        // Defaults to true. The aliases below, covering reminders, countdown and data checks, all
        // read this one key, so turning it off changes every one of them; the two "Hidden"
        // variants return the inverse.
        return getBool(context, "future_period", true);
    }

    public static void setFuturePeriod(Context context, boolean on) {
        putBool(context, "future_period", on);
    }

    public static boolean isFuturePeriodEnabled(Context context) {
        return isFuturePeriod(context);
    }

    public static void setFuturePeriodEnabled(Context context, boolean on) {
        setFuturePeriod(context, on);
    }

    public static boolean isPeriodPredictionOn(Context context) {
        return isFuturePeriod(context);
    }

    public static boolean isPredictionEnabled(Context context) {
        return isFuturePeriod(context);
    }

    public static boolean isShowPrediction(Context context) {
        return isFuturePeriod(context);
    }

    public static boolean isNotificationEnabled(Context context) {
        return isFuturePeriod(context);
    }

    public static boolean isPeriodDataValid(Context context) {
        return isFuturePeriod(context);
    }

    public static boolean isPeriodCountdownEnabled(Context context) {
        return isFuturePeriod(context);
    }

    public static boolean isPeriodReportHidden(Context context) {
        return !isFuturePeriod(context);
    }

    public static boolean isPeriodStatusHidden(Context context) {
        return !isFuturePeriod(context);
    }

    /** Ovulation day and fertile window. */
    public static boolean isHasOvulation(Context context) {
        // Defaults to true. isAutoSyncEnabled below also returns this key, so it follows the
        // ovulation switch.
        return getBool(context, "has_ovulation", true);
    }

    public static void setHasOvulation(Context context, boolean on) {
        putBool(context, "has_ovulation", on);
    }

    public static boolean isOvulationEnabled(Context context) {
        return isHasOvulation(context);
    }

    public static void setOvulationEnabled(Context context, boolean on) {
        setHasOvulation(context, on);
    }

    public static boolean isOvulationSettingSet(Context context) {
        return isHasOvulation(context);
    }

    public static boolean isShowOvulation(Context context) {
        return isHasOvulation(context);
    }

    public static boolean isFertileOn(Context context) {
        return isHasOvulation(context);
    }

    public static boolean isFertileShown(Context context) {
        return isHasOvulation(context);
    }

    public static boolean isAutoSyncEnabled(Context context) {
        return isHasOvulation(context);
    }

    public static boolean isOvulationPredictionOn(Context context) {
        return isHasOvulation(context);
    }

    /** Ovulation drawn on predicted cycles too. */
    public static boolean isShowPredictionOvulation(Context context) {
        // Both switches must be on: with future_period true and has_ovulation false the result is
        // false, and the same holds the other way round.
        return isFuturePeriod(context) && isHasOvulation(context);
    }

    public static boolean isOvulationCountdownEnabled(Context context) {
        return isShowPredictionOvulation(context);
    }

    public static boolean isShowIntercourse(Context context) {
        return getBool(context, "show_intercourse", true);
    }

    public static void setShowIntercourse(Context context, boolean on) {
        putBool(context, "show_intercourse", on);
    }

    public static boolean isIntercourseEnabled(Context context) {
        return isShowIntercourse(context);
    }

    public static void setIntercourseEnabled(Context context, boolean on) {
        setShowIntercourse(context, on);
    }

    public static boolean isIntercourseOn(Context context) {
        return isShowIntercourse(context);
    }

    public static boolean showIntercourse(Context context) {
        return isShowIntercourse(context);
    }

    public static boolean isShowIntimate(Context context) {
        return isShowIntercourse(context);
    }

    /** Condom option on intercourse records: 1 shown, 2 hidden. */
    public static boolean isCondomOption(Context context) {
        // Any stored value other than 2 counts as shown, including 0; an unset key reads as 1, so
        // shown.
        return getInt(context, "condom_option", 1) != 2;
    }

    public static void setCondomOption(Context context, int state) {
        putInt(context, "condom_option", state);
    }

    public static void setCondomState(Context context, int state) {
        setCondomOption(context, state);
    }

    public static boolean isCondomEnabled(Context context) {
        return isCondomOption(context);
    }

    public static boolean isCondomShown(Context context) {
        return isCondomOption(context);
    }

    public static boolean isProtectionEnabled(Context context) {
        return isCondomOption(context);
    }

    // The cards of the intercourse report; IntercourseAdapter writes the same keys directly.
    public static boolean isOrgasmShown(Context context) {
        // org_option, org_report_option, sex_times_option, chart_option and freq_option are all in
        // INSTALL_KEYS, so these reads come from the settings file, where IntercourseAdapter
        // writes them.
        return getBool(context, "org_option", true);
    }

    public static boolean isOrgasmChartShown(Context context) {
        return getBool(context, "org_report_option", true);
    }

    public static boolean isTimesShown(Context context) {
        return getBool(context, "sex_times_option", true);
    }

    public static boolean isChartShown(Context context) {
        return getBool(context, "chart_option", true);
    }

    /**
     * bbs1_option is missing from INSTALL_KEYS, so unlike its neighbours it is read from the
     * default preferences.
     */
    public static boolean isBbsShown(Context context) {
        return getBool(context, "bbs1_option", true);
    }

    public static boolean isFrequencyShown(Context context) {
        return getBool(context, "freq_option", true);
    }

    public static boolean isPregnancyChance(Context context) {
        // Defaults to true, so the chance is shown until the user turns it off.
        return getBool(context, "pregnancy_chance", true);
    }

    public static void setPregnancyChance(Context context, boolean on) {
        putBool(context, "pregnancy_chance", on);
    }

    public static boolean isPregnancyChanceEnabled(Context context) {
        return isPregnancyChance(context);
    }

    public static void setPregnancyChanceEnabled(Context context, boolean on) {
        setPregnancyChance(context, on);
    }

    public static boolean isPregnancyChanceShown(Context context) {
        return isPregnancyChance(context);
    }

    /** Contraceptive medicine: the pill pages, their reminders and the daily pill check. */
    public static boolean isContraceptiveMedicine(Context context) {
        // Defaults to true; every pill alias below returns this same key, so one switch turns the
        // pill page, reminders and daily check on or off together.
        return getBool(context, "contraceptive_medicine", true);
    }

    public static void setContraceptiveMedicine(Context context, boolean on) {
        putBool(context, "contraceptive_medicine", on);
    }

    public static boolean isContraceptiveMedicineEnabled(Context context) {
        return isContraceptiveMedicine(context);
    }

    public static void setContraceptiveMedicineShown(Context context, boolean on) {
        setContraceptiveMedicine(context, on);
    }

    public static boolean isPillEnabled(Context context) {
        return isContraceptiveMedicine(context);
    }

    public static boolean isPillFeatureEnabled(Context context) {
        return isContraceptiveMedicine(context);
    }

    public static boolean isPillReminderEnabled(Context context) {
        return isContraceptiveMedicine(context);
    }

    public static boolean isPillAlertEnabled(Context context) {
        return isContraceptiveMedicine(context);
    }

    public static boolean hasPillTypes(Context context) {
        return isContraceptiveMedicine(context);
    }

    public static boolean isAutoCheckEnabled(Context context) {
        return isContraceptiveMedicine(context);
    }

    /** Age-appropriate ads: ads are requested as for a child. */
    public static boolean isAgeAppropriateAdsEnabled(Context context) {
        // Off by default; isAdultUser is its inverse, so an unset key counts as an adult user.
        return getBool(context, "age_appropriate_ads", false);
    }

    public static void setAgeAppropriateAds(Context context, boolean on) {
        putBool(context, "age_appropriate_ads", on);
    }

    public static boolean isAdultUser(Context context) {
        return !isAgeAppropriateAdsEnabled(context);
    }

    /** 0 Sunday, 1 Monday, 6 Saturday; by default the locale's first day. */
    public static int getFirstDayOfWeek(Context context) {
        // Uses the default locale's calendar: a Calendar.MONDAY start gives 1 and SATURDAY gives
        // 6, while SUNDAY or any other day gives 0. For example, a Monday-first locale yields 1
        // unless a value was saved.
        int first = Calendar.getInstance().getFirstDayOfWeek();
        int def = first == Calendar.MONDAY ? 1 : first == Calendar.SATURDAY ? 6 : 0;
        return getInt(context, "first_day_of_week", def);
    }

    public static void setFirstDayOfWeek(Context context, int day) {
        putInt(context, "first_day_of_week", day);
    }

    public static int getWeekStart(Context context) {
        return getFirstDayOfWeek(context);
    }

    /** 0 to 8 a date pattern, 9 the system format. */
    public static int getDateFormat(Context context) {
        // Defaults to 9, the system format, until a pattern is chosen.
        return getInt(context, "date_format", 9);
    }

    public static void setDateFormat(Context context, int format) {
        putInt(context, "date_format", format);
    }

    /** Decimals of the temperature values on the cycle chart. */
    public static int getChartStyle(Context context) {
        // Defaults to 2 decimals when unset; there is no setter in this class.
        return getInt(context, "chart_decimals", 2);
    }

    public static boolean isBmiVisible(Context context) {
        return getBool(context, "bmi_visible", true);
    }

    public static void setBmiVisible(Context context, boolean visible) {
        putBool(context, "bmi_visible", visible);
    }

    public static float getDensity(Context context) {
        // The display's density factor, 1.0 at 160 dpi, which the two aliases below return
        // unchanged.
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScaleRatio(Context context) {
        return getDensity(context);
    }

    public static float getScaleFactor(Context context) {
        return getDensity(context);
    }

    /** Room for the wide period start layout: at least 520dp of height. */
    public static boolean supportsWideLayout(Context context) {
        // screenHeightDp is the current configuration's height in dp, so a 480dp-tall screen gives
        // false and the same device may answer differently in landscape.
        return context.getResources().getConfiguration().screenHeightDp >= 520;
    }

    public static boolean isShowEditPeriodTip(Context context) {
        return getBool(context, "show_edit_period_tip", true);
    }

    public static void setShowEditPeriodTip(Context context, boolean show) {
        putBool(context, "show_edit_period_tip", show);
    }

    public static int getFirstTrackStatus(Context context) {
        // -1 means never set; callers can tell that case from any stored status.
        return getInt(context, "first_track_status", -1);
    }

    public static void setFirstTrackStatus(Context context, int status) {
        putInt(context, "first_track_status", status);
    }

    // ---- pregnancy ----

    public static boolean isPregnancyMode(Context context) {
        // Defaults to false; the four lock aliases below follow this key, so ending pregnancy mode
        // unlocks period entry and the countdown together.
        return getBool(context, "pregnancy_mode", false);
    }

    public static void setPregnancyMode(Context context, boolean on) {
        putBool(context, "pregnancy_mode", on);
    }

    public static void setPregnant(Context context, boolean on) {
        setPregnancyMode(context, on);
    }

    /** While pregnant, periods are not added or quick-edited and no countdown is shown. */
    public static boolean isLocked(Context context) {
        return isPregnancyMode(context);
    }

    public static boolean isModeLocked(Context context) {
        return isPregnancyMode(context);
    }

    public static boolean isQuickEditDisabled(Context context) {
        return isPregnancyMode(context);
    }

    public static boolean isCountdownHidden(Context context) {
        return isPregnancyMode(context);
    }

    public static void setPregnancyEnded(Context context, boolean ended) {
        putBool(context, "pregnancy_ended", ended);
    }

    public static void setPregnancyTurnedOff(Context context, boolean off) {
        setPregnancyEnded(context, off);
    }

    public static void setShowPregnancyTip(Context context, boolean show) {
        putBool(context, "show_pregnancy_tip", show);
    }

    /** 1 once the pregnancy page was opened. */
    public static int getAppMode(Context context) {
        // 0 until the pregnancy page sets another mode.
        return getInt(context, "app_mode", 0);
    }

    public static void setAppMode(Context context, int mode) {
        putInt(context, "app_mode", mode);
    }

    // ---- units and last values ----

    /** 0 Celsius, 1 Fahrenheit; UnitActivity writes the same key. */
    public static int getTemperatureUnit(Context context) {
        // In INSTALL_KEYS, so read from the settings file, where UnitActivity also writes it.
        return getInt(context, "temperature_unit", 0);
    }

    public static void setTemperatureUnit(Context context, int unit) {
        putInt(context, "temperature_unit", unit);
    }

    public static int getTempUnit(Context context) {
        return getTemperatureUnit(context);
    }

    public static int getTempUnitIndex(Context context) {
        return getTemperatureUnit(context);
    }

    /** Index into R.array.weight_unit; UnitActivity writes the same key. */
    public static int getWeightUnit(Context context) {
        return getInt(context, "weight_unit", 0);
    }

    public static void setWeightUnit(Context context, int unit) {
        putInt(context, "weight_unit", unit);
    }

    /** 0 or 3, see UnitActivity. */
    public static int getHeightUnit(Context context) {
        // Unlike the weight and temperature units, height_unit is not in INSTALL_KEYS, so it lives
        // in the default preferences.
        return getInt(context, "height_unit", 0);
    }

    public static void setHeightUnit(Context context, int unit) {
        putInt(context, "height_unit", unit);
    }

    /** The basal temperature line of the cycle chart, in Celsius. */
    public static float getBasalTemp(Context context) {
        // The float values here skip store() and always use the default preferences. Defaults to
        // 36.7 when unset.
        return getPreferences(context).getFloat("basal_temp", 36.7f);
    }

    public static void setBasalTemp(Context context, float celsius) {
        getPreferences(context).edit().putFloat("basal_temp", celsius).apply();
    }

    public static double getLastTemperature(Context context) {
        // Stored as a float and widened to double, so 36.7f reads back as about 36.70000076; 0
        // means no value yet.
        return getPreferences(context).getFloat("last_temperature", 0);
    }

    public static void setLastTemperature(Context context, float value) {
        getPreferences(context).edit().putFloat("last_temperature", value).apply();
    }

    public static double getLastWeight(Context context) {
        return getPreferences(context).getFloat("last_weight", 0);
    }

    public static void setLastWeight(Context context, float kg) {
        getPreferences(context).edit().putFloat("last_weight", kg).apply();
    }

    public static double getLastHeight(Context context) {
        return getPreferences(context).getFloat("last_height", 0);
    }

    public static void setLastHeight(Context context, float cm) {
        getPreferences(context).edit().putFloat("last_height", cm).apply();
    }

    // ---- symptoms, moods and recent note types ----

    /** Hidden symptom ids as ",id,id,". */
    public static String getHiddenSymptoms(Context context) {
        // Defaults to ",", meaning none hidden. The commas at both ends let a lookup test for
        // ",id,": ",3,17," contains ",3," but not ",1,".
        return getString(context, "hidden_symptoms", ",");
    }

    public static void setUnselectedSymptoms(Context context, String ids) {
        putString(context, "hidden_symptoms", ids);
    }

    public static String getUnselectedSymptoms(Context context) {
        return getHiddenSymptoms(context);
    }

    public static String getHiddenIds(Context context) {
        return getHiddenSymptoms(context);
    }

    public static String getHiddenSymptomIds(Context context) {
        return getHiddenSymptoms(context);
    }

    /** Hidden mood ids as ",id,id,". */
    public static String getExcludedIds(Context context) {
        return getString(context, "hidden_moods", ",");
    }

    public static void setExcludedIds(Context context, String ids) {
        putString(context, "hidden_moods", ids);
    }

    /** The user's symptom names, {"symp_rename_list":[{"id":"name"}]}. */
    public static String getSymptomRenames(Context context) {
        // Defaults to "", which is not valid JSON, so callers must handle the empty case before
        // parsing.
        return getString(context, "symptom_renames", "");
    }

    public static void setSymptomRenames(Context context, String json) {
        putString(context, "symptom_renames", json);
    }

    public static String getSymptomRenameJson(Context context) {
        return getSymptomRenames(context);
    }

    public static String getPendingHiddenIds(Context context) {
        // Returns the symptom rename JSON under another name; it reads the symptom_renames key.
        return getSymptomRenames(context);
    }

    public static void setSymptomRenameList(Context context, String json) {
        setSymptomRenames(context, json);
    }

    /** The user's symptom kinds, {"symp_retype_list":[{"id":type}]}. */
    public static String getSymptomRetypeList(Context context) {
        return getString(context, "symptom_retypes", "");
    }

    public static void setSymptomRetypeList(Context context, String json) {
        putString(context, "symptom_retypes", json);
    }

    /** The user's mood names, JSON kept by MoodAdapter. */
    public static String getPinnedIds(Context context) {
        // Reads the mood_renames key, the same one saveMoodRenames writes.
        return getString(context, "mood_renames", "");
    }

    public static void saveMoodRenames(Context context, String json) {
        putString(context, "mood_renames", json);
    }

    public static void saveMoodRename(Context context, String json) {
        saveMoodRenames(context, json);
    }

    /** Symptom ids in the order of the symptom page, as "id,id,". */
    public static String getSymptomOrder(Context context) {
        // Defaults to "", no saved order.
        return getString(context, "symptom_ids", "");
    }

    public static void setSymptomIds(Context context, String ids) {
        putString(context, "symptom_ids", ids);
    }

    public static void setMoodIds(Context context, String ids) {
        putString(context, "mood_ids", ids);
    }

    /** Mood ids in the order of the mood page, as "id,id,". */
    public static String getMoodIds(Context context) {
        return getString(context, "mood_ids", "");
    }

    /** How often each mood was picked, [{"index":id,"value":count}]. */
    public static String getMoodHistory(Context context) {
        return getString(context, "mood_history", "");
    }

    public static void setMoodHistory(Context context, String json) {
        putString(context, "mood_history", json);
    }

    /**
     * Note types, most recently used first, as "n,n,": 2 intercourse, 3 weight, 4 temperature,
     * 5 symptoms. The report page orders its tabs by it.
     */
    public static String getTabOrder(Context context) {
        // Defaults to "2,3,4,5,". The recent-items and recent-symptoms aliases below read and
        // write this same key.
        return getString(context, "recent_note_types", "2,3,4,5,");
    }

    public static void saveRecentNoteTypes(Context context, String types) {
        putString(context, "recent_note_types", types);
    }

    public static String getRecentNoteTypes(Context context) {
        return getTabOrder(context);
    }

    public static String getRecentItems(Context context) {
        return getTabOrder(context);
    }

    public static void setRecentItems(Context context, String types) {
        saveRecentNoteTypes(context, types);
    }

    public static String getRecentNoteItems(Context context) {
        return getTabOrder(context);
    }

    public static void setRecentNoteItems(Context context, String types) {
        saveRecentNoteTypes(context, types);
    }

    public static String getRecentSymptoms(Context context) {
        return getTabOrder(context);
    }

    public static void setRecentSymptoms(Context context, String types) {
        saveRecentNoteTypes(context, types);
    }

    // ---- reminders ----

    /** Reminder bits: 1 period, 2 fertile window, 4 ovulation, 0x40 period input. */
    public static int getAlertMode(Context context) {
        // A bit mask that defaults to 0, all off. For example, 5 is 1|4, so period and ovulation
        // reminders are on; test one reminder with (mode & 2) != 0 for the fertile window.
        return getInt(context, "alert_mode", 0);
    }

    public static void setAlertMode(Context context, int mode) {
        putInt(context, "alert_mode", mode);
    }

    public static int getNotificationMask(Context context) {
        return getAlertMode(context);
    }

    public static void setNotificationMask(Context context, int mode) {
        setAlertMode(context, mode);
    }

    public static int getReminderFlags(Context context) {
        return getAlertMode(context);
    }

    public static void saveReminderFlags(Context context, int mode) {
        setAlertMode(context, mode);
    }

    public static int getFlags(Context context) {
        return getAlertMode(context);
    }

    public static void setFlags(Context context, int mode) {
        setAlertMode(context, mode);
    }

    public static int getHideOptionsFlags(Context context) {
        return getAlertMode(context);
    }

    public static void setHideOptionsFlags(Context context, int mode) {
        setAlertMode(context, mode);
    }

    // Each reminder's setting, JSON {day, hour, minute, describe, isVibrate, ringUrl, ringPath}.
    // The keys period_alert, fertility_alert and ovulation_alert are the old format, which
    // NotificationPeriodService moves into these.

    public static String getPeriodAlert(Context context) {
        // "" when no reminder was set up, which callers must check before parsing.
        return getString(context, "period_alert_json", "");
    }

    public static void setPeriodAlert(Context context, String json) {
        putString(context, "period_alert_json", json);
    }

    public static String getPeriodAlertText(Context context) {
        return getPeriodAlert(context);
    }

    public static String getPeriodNotificationSetting(Context context) {
        return getPeriodAlert(context);
    }

    public static void setPeriodNotificationSetting(Context context, String json) {
        setPeriodAlert(context, json);
    }

    public static String getFertilityAlert(Context context) {
        return getString(context, "fertility_alert_json", "");
    }

    public static void setFertilityAlert(Context context, String json) {
        putString(context, "fertility_alert_json", json);
    }

    public static String getFertileAlertText(Context context) {
        return getFertilityAlert(context);
    }

    public static String getFertilityNotificationSetting(Context context) {
        return getFertilityAlert(context);
    }

    public static void setFertilityNotificationSetting(Context context, String json) {
        setFertilityAlert(context, json);
    }

    public static String getOvulationAlert(Context context) {
        return getString(context, "ovulation_alert_json", "");
    }

    public static void setOvulationAlert(Context context, String json) {
        putString(context, "ovulation_alert_json", json);
    }

    public static String getOvulationAlertText(Context context) {
        return getOvulationAlert(context);
    }

    public static String getOvulationNotificationSetting(Context context) {
        return getOvulationAlert(context);
    }

    public static void setOvulationNotificationSetting(Context context, String json) {
        setOvulationAlert(context, json);
    }

    /** The reminder to enter the period when it is late. */
    public static String getInputReminderSetting(Context context) {
        // Same JSON shape as the other reminders, "" when unset.
        return getString(context, "input_alert_json", "");
    }

    public static void setInputReminderSetting(Context context, String json) {
        putString(context, "input_alert_json", json);
    }

    public static String getPeriodInputAlertText(Context context) {
        return getInputReminderSetting(context);
    }

    public static String getNextPeriodAlert(Context context) {
        return getInputReminderSetting(context);
    }

    /** The reminders shown and pending, kept by ReminderStore. */
    public static String getReminderState(Context context) {
        // "" when nothing is stored.
        return getString(context, "reminder_state", "");
    }

    public static void setReminderState(Context context, String json) {
        putString(context, "reminder_state", json);
    }

    /** Set after the job scheduler crashed in the system; reminders then use alarms only. */
    public static boolean isJobSchedulerDisabled(Context context) {
        // Kept in ExtraSettings, so the flag stays with this install and is not carried by the
        // default preferences that backups save.
        return extra(context).getBoolean("job_failed", false);
    }

    public static void setJobFailed(Context context, boolean failed) {
        extra(context).edit().putBoolean("job_failed", failed).apply();
    }

    // ---- pill ----

    /** How many pills, patches, injections and rings were added, for their default names. */
    public static int getPillCount(Context context) {
        // Each kind has its own counter in the per-user store, 0 when none was added.
        return getInt(context, "pill_count", 0);
    }

    public static void setPillCount(Context context, int count) {
        putInt(context, "pill_count", count);
    }

    public static int getPatchCount(Context context) {
        return getInt(context, "patch_count", 0);
    }

    public static void setPatchCount(Context context, int count) {
        putInt(context, "patch_count", count);
    }

    public static int getInjectionCount(Context context) {
        return getInt(context, "injection_count", 0);
    }

    public static void setInjectionCount(Context context, int count) {
        putInt(context, "injection_count", count);
    }

    public static int getVRingCount(Context context) {
        return getInt(context, "vring_count", 0);
    }

    public static void setVRingCount(Context context, int count) {
        putInt(context, "vring_count", count);
    }

    /** The owner of the pills to remind of: the current user. */
    public static int getPillId(Context context) {
        // Returns the current uid, not a pill id.
        return getUid(context);
    }

    /** The pills taken today, {"date": day, "pills": [{"id": pill id}]}. */
    public static String getPillRecordJson(Context context) {
        // "" until the first pill is taken.
        return getString(context, "today_pills", "");
    }

    public static void setTodayPills(Context context, String json) {
        putString(context, "today_pills", json);
    }

    public static void setNewPillFlag(Context context, int flag) {
        putInt(context, "new_pill_flag", flag);
    }

    public static boolean shouldShowPillTip(Context context) {
        return getBool(context, "show_pill_tip", true);
    }

    public static void setShowPillTip(Context context, boolean show) {
        putBool(context, "show_pill_tip", show);
    }

    /** [{id, time}] of the snoozed pill reminders. */
    public static String getSnoozeJson(Context context) {
        // "" when nothing is snoozed.
        return getString(context, "snooze_json", "");
    }

    public static void setSnoozeJson(Context context, String json) {
        putString(context, "snooze_json", json);
    }

    /** The copy of the pill table kept in the settings by PillDao.savePills. */
    public static String getPillBackup(Context context) {
        // Written by PillDao.savePills through putString; pill_backup is not in INSTALL_KEYS, so
        // it lives in the default preferences.
        return getString(context, "pill_backup", "");
    }

    /** The user whose pills the settings copy holds. */
    public static int getLastRestoreVersion(Context context) {
        // Returns the current uid, the same value savePills uses to pick whose pills to copy.
        return getUid(context);
    }

    public static long getLastPillTime(Context context) {
        // 0 when the pill check never ran on this install.
        return getExtraTime(context, "last_pill_time");
    }

    public static void setLastPillTime(Context context) {
        putExtraTime(context, "last_pill_time", System.currentTimeMillis());
    }

    // ---- backup ----

    public static int getGeneration(Context context) {
        // 0 when unset.
        return getInt(context, "generation", 0);
    }

    public static void setGeneration(Context context, int generation) {
        putInt(context, "generation", generation);
    }

    public static void setLastGeneration(Context context, String record) {
        putString(context, "last_generation", record);
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads this app's own package, so NameNotFoundException is only caught to satisfy the
            // checked exception; 0 is returned then.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            // Same lookup as getVersionCode, with "" as the fallback.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** "previous#current" version codes, kept by VersionUpdater. */
    public static String getVersionRecord(Context context) {
        // Install-only, in ExtraSettings; "" before the first record.
        return extra(context).getString("version_record", "");
    }

    public static void setVersionRecord(Context context, String record) {
        extra(context).edit().putString("version_record", record).apply();
    }

    /** Backup reminder and auto backup: -1 off, 0 and 2 weekly, 1 and 3 monthly. */
    public static int getBackupFrequency(Context context, int def) {
        // The caller supplies the default, so an unset frequency depends on the call site.
        return getInt(context, "backup_frequency", def);
    }

    public static void setBackupFrequency(Context context, int frequency) {
        putInt(context, "backup_frequency", frequency);
    }

    public static int getBackupReminderType(Context context, int def) {
        return getBackupFrequency(context, def);
    }

    public static void setBackupReminderType(Context context, int type) {
        setBackupFrequency(context, type);
    }

    public static long getLastReminderTime(Context context) {
        // Read and written directly on the default preferences; 0 when the reminder was never
        // shown.
        return getPreferences(context).getLong("backup_reminder_time", 0);
    }

    public static void markReminderShown(Context context) {
        getPreferences(context).edit().putLong("backup_reminder_time", System.currentTimeMillis()).apply();
    }

    public static String getBackupFolder(Context context) {
        return getString(context, "backup_folder", "");
    }

    public static void setBackupFolder(Context context, String path) {
        putString(context, "backup_folder", path);
    }

    /** The file being read by BackupManager, "" when none. */
    public static String getTempFilePath(Context context) {
        // Install-only; "" when no file is in progress.
        return extra(context).getString("temp_file_path", "");
    }

    public static void setTempFilePath(Context context, String path) {
        extra(context).edit().putString("temp_file_path", path).apply();
    }

    public static void setAutoBackupPending(Context context, boolean pending) {
        extra(context).edit().putBoolean("auto_backup_pending", pending).apply();
    }

    public static void setAutoBackupFailed(Context context, boolean failed) {
        extra(context).edit().putBoolean("auto_backup_failed", failed).apply();
    }

    /** When the last auto backup was started (BackupReminder's check), 0 when never. */
    public static long getLastAutoBackupTime(Context context) {
        // Install-only, so a restore does not carry over the time of another device's auto backup.
        return getExtraTime(context, "last_auto_backup_time");
    }

    public static void markAutoBackupTime(Context context) {
        putExtraTime(context, "last_auto_backup_time", System.currentTimeMillis());
    }

    /** 1 once the NEW badge of the Google Drive row was seen. */
    public static int getGoogleDriveNewFlag(Context context) {
        // 0 until the badge has been seen.
        return getInt(context, "gdrive_new_flag", 0);
    }

    public static void setGoogleDriveNewFlag(Context context, int flag) {
        putInt(context, "gdrive_new_flag", flag);
    }

    public static int getGoogleDriveBadgeState(Context context) {
        return getGoogleDriveNewFlag(context);
    }

    public static void setGoogleDriveBadgeState(Context context, int flag) {
        setGoogleDriveNewFlag(context, flag);
    }

    /**
     * Both flags are written through store(), into the default preferences.
     */
    public static void setProListValid(Context context, boolean valid) {
        putBool(context, "pro_list_valid", valid);
    }

    public static void setProStatusValid(Context context, boolean valid) {
        putBool(context, "pro_status_valid", valid);
    }

    /** The restore options: keep the data already there instead of replacing it. */
    public static class RestoreCheck {

        /**
         * Both options default to false, so a restore replaces the data unless the user chose to
         * keep it.
         */
        public static boolean keepMainData(Context context) {
            return getBool(context, "restore_keep_data", false);
        }

        public static boolean keepPillData(Context context) {
            return getBool(context, "restore_keep_pill", false);
        }
    }

    // ---- language and region ----

    private static final Set<String> APP_LANGUAGES = new HashSet<>(Arrays.asList(
            "en", "fr", "it", "de", "es", "ko", "ja", "nl", "zh", "pl", "ru", "tr", "in", "id", "pt"));

    /**
     * A null locale counts as left-to-right. "iw" is checked next to "he" because Java's Locale
     * has reported Hebrew by the old code.
     */
    public static boolean isRtl(Locale locale) {
        if (locale == null) {
            return false;
        }
        String language = locale.getLanguage();
        return language.equals("ar") || language.equals("fa") || language.equals("iw")
                || language.equals("he") || language.equals("ur");
    }

    public static boolean isRightToLeft(Locale locale) {
        return isRtl(locale);
    }

    public static boolean isRtlLayout(Locale locale) {
        return isRtl(locale);
    }

    public static boolean isRtlLocale(Locale locale) {
        return isRtl(locale);
    }

    /** True when the app has no texts of its own in this language and shows English. */
    public static boolean isFallbackLocale(Locale locale) {
        // The set lists "in" next to "id" because Java's Locale has reported Indonesian by the old
        // code. For example, a Swedish locale is not in the set and gives true.
        return !APP_LANGUAGES.contains(locale.getLanguage());
    }

    public static boolean supportsTips(Locale locale) {
        return !isFallbackLocale(locale);
    }

    /** The language chosen for the app, "" for the system language. */
    public static String getLanguage(Context context) {
        // "" means the system language; the key is not in INSTALL_KEYS, so it lives in the default
        // preferences.
        return getString(context, "language", "");
    }

    public static String getCycleUnit(Context context) {
        // Returns the language setting under another name.
        return getLanguage(context);
    }

    /** Forum: ask for the forum language each time, or use the remembered choice. */
    public static boolean isAskLanguage(Context context) {
        // Defaults to true. setRememberChoice stores its argument unchanged, so passing true means
        // "ask every time".
        return getBool(context, "ask_language", true);
    }

    public static void setRememberChoice(Context context, boolean ask) {
        putBool(context, "ask_language", ask);
    }

    /** Forum: 0 the local forum, 1 the English one. */
    public static int getLanguageChoice(Context context) {
        // 0, the local forum, when unset.
        return getInt(context, "language_choice", 0);
    }

    public static void setLanguageChoice(Context context, int choice) {
        putInt(context, "language_choice", choice);
    }

    public static int getZhCnChoice(Context context) {
        // 0 when unset, like the traditional Chinese choice below.
        return getInt(context, "zh_cn_choice", 0);
    }

    public static void setZhCnChoice(Context context, int choice) {
        putInt(context, "zh_cn_choice", choice);
    }

    public static int getZhTwChoice(Context context) {
        return getInt(context, "zh_tw_choice", 0);
    }

    public static void setZhTwChoice(Context context, int choice) {
        putInt(context, "zh_tw_choice", choice);
    }

    public static void setRegion(Context context, int region) {
        // The region and country values are written here without a getter in this class.
        putInt(context, "region", region);
    }

    public static void setCountryType(Context context, int type) {
        putInt(context, "country_type", type);
    }

    public static void setCountryData(Context context, int data) {
        putInt(context, "country_data", data);
    }

    public static void setLanguageData(Context context, int data) {
        putInt(context, "language_data", data);
    }

    public static boolean isDebugMode(Context context) {
        // Install-only, off by default.
        return extra(context).getBoolean("debug_mode", false);
    }

    public static void setDebugMode(Context context, boolean on) {
        extra(context).edit().putBoolean("debug_mode", on).apply();
    }

    /** A theme that failed to load, "" when none. */
    public static String getSkinError(Context context) {
        // "" when no theme failed.
        return extra(context).getString("skin_error", "");
    }

    public static void setSkinError(Context context, String error) {
        extra(context).edit().putString("skin_error", error).apply();
    }

    // ---- launches, checks, ads ----

    public static int getLaunchCount(Context context) {
        // Defaults to 1, so before any count is saved the app reads as on its first launch.
        return extra(context).getInt("launch_count", 1);
    }

    public static void setLaunchCount(Context context, int count) {
        extra(context).edit().putInt("launch_count", count).apply();
    }

    /** 11 once the user rated or declined for good. */
    public static int getRateCount(Context context) {
        // 0 until the rating prompt records a count.
        return getInt(context, "rate_count", 0);
    }

    public static void setRateCount(Context context, int count) {
        putInt(context, "rate_count", count);
    }

    /** When the local clock was last checked against the network. */
    public static long getLastCheckTime(Context context) {
        // 0 when the clock was never checked.
        return getExtraTime(context, "last_check_time");
    }

    public static void markLastCheckTime(Context context) {
        putExtraTime(context, "last_check_time", System.currentTimeMillis());
    }

    public static long getLastDateTime(Context context) {
        return getLastCheckTime(context);
    }

    public static long getLastNetworkTime(Context context) {
        // 0 when never set.
        return getExtraTime(context, "last_network_time");
    }

    public static void setLastNetworkTime(Context context) {
        putExtraTime(context, "last_network_time", System.currentTimeMillis());
    }

    public static long getFullAdLoadTime(Context context) {
        // The caller passes the time, unlike the mark methods that stamp the current time
        // themselves.
        return getExtraTime(context, "full_ad_load_time");
    }

    public static void setFullAdLoadTime(Context context, long time) {
        putExtraTime(context, "full_ad_load_time", time);
    }

    public static long getFullAdShowTime(Context context) {
        return getExtraTime(context, "full_ad_show_time");
    }

    public static void setFullAdShowTime(Context context, long time) {
        putExtraTime(context, "full_ad_show_time", time);
    }

    public static boolean isFullAdEnabled(Context context) {
        // Defaults to true; only the ExtraSettings value can turn full-screen ads off.
        return extra(context).getBoolean("full_ad_enabled", true);
    }

    /** The ANR marker of the last run; the step AnrPrefs keeps stays for the check. */
    public static void clearAnrFlags(Context context) {
        // anr_tracker is removed from the settings file, not from the default preferences where
        // the other flags live.
        getPrefs(context).edit().remove("anr_tracker").apply();
    }

    /** 1 once the gift page was opened. */
    public static int getGiftStatus() {
        // Reads only the cache: before initSettings, or after clearSettings, it returns 0 even
        // when 1 is stored.
        return cachedValue == null ? 0 : cachedValue;
    }

    public static void setGiftStatus(Context context, int status) {
        // The cache is set first, so getGiftStatus sees the new value at once without a reload.
        cachedValue = status;
        putInt(context, "gift_status", status);
    }

    /** UpdateDialog: 1 after "later", which stops the update prompt. */
    public static int getUpdateStatus(Context context) {
        // 0 until the user answers the prompt.
        return getInt(context, "update_choice", 0);
    }

    public static void setUpdateChoice(Context context, int choice) {
        putInt(context, "update_choice", choice);
    }

    /** The version whose update prompt was shown. */
    public static int getSavedVersion(Context context) {
        // 0 when no prompt was shown.
        return getInt(context, "ignored_version", 0);
    }

    public static void setIgnoredVersion(Context context, int version) {
        putInt(context, "ignored_version", version);
    }

    /** 1 when the app is installed on external storage, else 0. */
    public static int getSdCardState(Context context) {
        // Tests the FLAG_EXTERNAL_STORAGE bit of the app's flags rather than any stored value.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 1 : 0;
    }

    /** The forum post cached for the intercourse pages. */
    public static String getBbsCache(Context context) {
        // "" until a post is cached.
        return getString(context, "bbs_cache", "");
    }

    public static void setBbsCache(Context context, String content) {
        putString(context, "bbs_cache", content);
    }

    public static void saveBbsCache(Context context, String content) {
        setBbsCache(context, content);
    }

    /** The answer of the help server, kept for the help page. */
    public static void saveServerData(Context context, String data) {
        // Write-only here; no getter in this class reads server_data.
        putString(context, "server_data", data);
    }

    // ---- periods ----

    public static ArrayList<PeriodCompat> getPeriods() {
        // Returns the live cached list, not a copy, so later reloads change what callers hold.
        return periods;
    }

    public static ArrayList<PeriodCompat> getPeriodList() {
        return periods;
    }

    /** Refills the period list from the database with the current user's periods, latest first. */
    public static void reloadPeriods(Context context, boolean checkDatabase) {
        // The query runs before the lock is taken; for uid 2 the selection is "uid=2". Only the
        // swap below is synchronized, so readers that also lock on periods see either the old
        // contents or the new, never a half-filled list.
        ArrayList<PeriodCompat> list = databaseUtils.queryPeriods(context, "uid=" + getUid(context), "", checkDatabase);
        synchronized (periods) {
            periods.clear();
            periods.addAll(list);
        }
    }

    public static void reloadPeriods(Context context) {
        // checkDatabase defaults to true, the same as initSettings.
        reloadPeriods(context, true);
    }

    public static void loadPeriods(Context context) {
        reloadPeriods(context);
    }

    /**
     * The nested name of the date helpers; the same static methods as database.DateUtils.
     */
    public static class DateUtils extends com.jalravia.period.database.DateUtils {
    }

    /**
     * The pill table of the pill database. Lists are in the order the pills were added. The flag
     * of the queries keeps only the pills whose reminder is on (notification_switch 1; 0 is off,
     * 2 a deleted reminder whose pill stays for the records).
     */
    public static class PillDao {

        /**
         * Every PillDao query and write names this table in the pill database opened by
         * PillDbHelper.
         */
        private static final String TABLE = "pill";

        /**
         * getColumnIndex gives -1 for a missing column, and the getter then throws; queryPillDb
         * catches that and keeps the rows read so far.
         */
        private static Pill readPill(Context context, Cursor cursor) {
            Pill pill = new Pill();
            pill.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            pill.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
            pill.setName(cursor.getString(cursor.getColumnIndex("name")));
            pill.setClassify(cursor.getInt(cursor.getColumnIndex("classify")));
            pill.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            pill.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
            pill.setPillExtensionJson(cursor.getString(cursor.getColumnIndex("pill_extension_json")));
            pill.setNotificationSwitch(cursor.getInt(cursor.getColumnIndex("notification_switch")));
            pill.setStartDate(cursor.getLong(cursor.getColumnIndex("start_date")));
            pill.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
            pill.setPillType(cursor.getInt(cursor.getColumnIndex("pill_type")));
            // Last: a new pill's empty settings start it today (Pill.loadFromJson).
            pill.loadFromJson(context, cursor.getString(cursor.getColumnIndex("pill_type_json")));
            return pill;
        }

        /**
         * _id is left out, so an insert lets SQLite assign the id and an update never changes it;
         * restorePills adds _id itself.
         */
        private static ContentValues toValues(Pill pill) {
            ContentValues values = new ContentValues();
            values.put("uid", pill.getUid());
            values.put("name", pill.getName());
            values.put("classify", pill.getClassify());
            values.put("date", pill.getDate());
            values.put("memo", pill.getMemo());
            values.put("pill_extension_json", pill.getPillExtensionJson());
            values.put("notification_switch", pill.getNotificationSwitch());
            values.put("start_date", pill.getStartDate());
            values.put("end_date", pill.getEndDate());
            values.put("pill_type", pill.getPillType());
            values.put("pill_type_json", pill.getPillTypeJson());
            return values;
        }

        /** Reads one row of a cursor on the pill database. */
        interface RowReader<T> {
            /**
             * Called once per row, with the cursor already on that row.
             */
            T read(Cursor cursor);
        }

        /** One write to the pill database; returns its count or row id. */
        interface Write {
            /**
             * Gets an open writable database, which writePillDb closes afterwards.
             */
            long run(SQLiteDatabase db);
        }

        /** The rows of table in the pill database, as reader reads them; those read before a failure. */
        static <T> ArrayList<T> queryPillDb(Context context, String table, String selection, String[] args,
                                            String order, RowReader<T> reader) {
            // The list starts empty and is returned even on failure, so callers get an empty or
            // partial list, never null.
            ArrayList<T> rows = new ArrayList<>();
            PillDbHelper helper = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                // A new helper is opened for each call, and the finally block closes cursor,
                // database and helper in that order.
                helper = new PillDbHelper(context);
                db = helper.getReadableDatabase();
                cursor = db.query(table, null, selection, args, null, null, order);
                while (cursor.moveToNext()) {
                    rows.add(reader.read(cursor));
                }
            } catch (Exception e) {
                // Every exception is only printed; the caller cannot tell a failed read from an
                // empty table.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }
            return rows;
        }

        /** Runs write on the pill database; failure when it throws. */
        static long writePillDb(Context context, long failure, Write write) {
            // The return inside try still runs finally, so the database is closed after write.run
            // has finished.
            PillDbHelper helper = null;
            SQLiteDatabase db = null;
            try {
                helper = new PillDbHelper(context);
                db = helper.getWritableDatabase();
                // The failure value comes from the caller: 0 for updates and deletes, so their ">
                // 0" checks fail, and -1 for inserts, matching what SQLite inserts return on
                // error.
                return write.run(db);
            } catch (Exception e) {
                e.printStackTrace();
                return failure;
            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }
        }

        private static ArrayList<Pill> query(final Context context, String selection, String[] args) {
            // Rows come back in ascending _id order.
            return queryPillDb(context, TABLE, selection, args, "_id asc", new RowReader<Pill>() {
                @Override
                public Pill read(Cursor cursor) {
                    return readPill(context, cursor);
                }
            });
        }

        /**
         * Narrows writePillDb's long to int; the count of changed rows, 0 on failure or when no
         * row matches.
         */
        private static int write(Context context, final ContentValues values, final String where, final String[] args,
                                 final boolean delete) {
            return (int) writePillDb(context, 0, new Write() {
                @Override
                public long run(SQLiteDatabase db) {
                    // A delete ignores values. Either call returns the affected row count, so
                    // updatePill for a missing id yields 0 and then false.
                    return delete ? db.delete(TABLE, where, args) : db.update(TABLE, values, where, args);
                }
            });
        }

        private static String[] idArgs(long id) {
            // Ids and uids are bound as text parameters rather than pasted into the selection.
            return new String[]{String.valueOf(id)};
        }

        /** The pill, or an empty Pill (id 0, type 0) when there is no such row. */
        public static Pill getPill(Context context, long id, boolean reminderOn) {
            ArrayList<Pill> pills = reminderOn
                    ? query(context, "_id = ? and notification_switch = 1", idArgs(id))
                    : query(context, "_id = ?", idArgs(id));
            // An empty Pill also comes back when reminderOn is true and the pill's reminder is off
            // or deleted, not only when the id is unknown.
            return pills.size() > 0 ? pills.get(0) : new Pill();
        }

        public static ArrayList<Pill> getPills(Context context, long uid, boolean reminderOn) {
            // With reminderOn false, deleted reminders (state 2) are included too.
            return reminderOn
                    ? query(context, "uid = ? and notification_switch = 1", idArgs(uid))
                    : query(context, "uid = ?", idArgs(uid));
        }

        public static ArrayList<Pill> getPills(Context context, long uid) {
            return getPills(context, uid, false);
        }

        public static ArrayList<Pill> queryPills(Context context, long uid, boolean reminderOn) {
            return getPills(context, uid, reminderOn);
        }

        /** The pills listed on the reminder page: all but the deleted reminders. */
        public static ArrayList<Pill> loadPills(Context context, long uid) {
            // Keeps states 0 and 1, so pills whose reminder is off still show on the page.
            return query(context, "uid = ? and notification_switch <> 2", idArgs(uid));
        }

        /**
         * Every user's pills, whatever their reminder: what a backup keeps. The flag is the
         * backup's "read the live database" flag (as in DatabaseUtils' queries), not a filter.
         */
        public static ArrayList<Pill> queryAll(Context context, boolean checkDatabase) {
            // A null selection means no WHERE clause, so rows of every uid are returned.
            return query(context, null, null);
        }

        /** The number of pills of the user, or of all users for -1. */
        public static int countPills(Context context, int uid) {
            // For example, uid 0 counts user 0's pills in every reminder state, including deleted
            // reminders, while -1 counts the whole table.
            return uid == -1 ? queryAll(context, false).size() : getPills(context, uid).size();
        }

        /** Adds the pill and returns its new id, -1 when it failed. */
        public static long insertPill(Context context, Pill pill) {
            // Because toValues carries no _id, CONFLICT_REPLACE never meets an id clash here, and
            // each call adds a new row.
            return insertRow(context, toValues(pill));
        }

        public static long addPill(Context context, Pill pill) {
            return insertPill(context, pill);
        }

        public static boolean updatePill(Context context, Pill pill) {
            // Rewrites every column from the pill. An empty Pill from getPill has id 0, matches no
            // row and returns false.
            return write(context, toValues(pill), "_id = ?", idArgs(pill.getId()), false) > 0;
        }

        /** Saves the pill with the type settings of its set-days page. */
        public static boolean updatePill(Context context, PillCompat control) {
            // The page's JSON is loaded into the pill before the row is written, so the update
            // carries the page's type settings.
            Pill pill = control.getPill();
            pill.loadFromJson(context, control.toJson());
            return updatePill(context, pill);
        }

        /**
         * Changes only the name column; false when the id matches no row or the write fails.
         */
        public static boolean updatePillName(Context context, String name, long id) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            return write(context, values, "_id = ?", idArgs(id), false) > 0;
        }

        /**
         * Setting 2 hides the pill from loadPills but keeps its row, unlike deletePill, which
         * removes it.
         */
        public static boolean setNotificationState(Context context, long id, int state) {
            ContentValues values = new ContentValues();
            values.put("notification_switch", state);
            return write(context, values, "_id = ?", idArgs(id), false) > 0;
        }

        public static boolean deletePill(Context context, long id) {
            return write(context, null, "_id = ?", idArgs(id), true) > 0;
        }

        /** Keeps a copy of the current user's pills in the settings (see restorePills). */
        public static void savePills(Context context) {
            // Copies only the current user's pills, in every reminder state, and each call
            // replaces the previous copy.
            JSONArray array = new JSONArray();
            for (Pill pill : getPills(context, getUid(context))) {
                array.put(pill.toJson());
            }
            putString(context, "pill_backup", array.toString());
        }

        public static void reloadPills(Context context) {
            // Only rewrites the settings copy; it does not reread or change the table.
            savePills(context);
        }

        /** Puts the pills of the settings copy back into the pill table. */
        public static void restorePills(Context context) {
            try {
                // An empty copy makes the JSONArray constructor throw, so nothing is inserted. A
                // failure midway leaves the pills before it inserted.
                JSONArray array = new JSONArray(getPillBackup(context));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Pill pill = new Pill();
                    // The type settings are loaded first, so the fields set after them take their
                    // values from the copy.
                    pill.loadFromJson(context, json.optString("pill_type_json", ""));
                    // A copy without uid gives the pill to the current user.
                    pill.setUid(json.optLong("uid", getUid(context)));
                    pill.setName(json.optString("name", ""));
                    pill.setClassify(json.optInt("classify", 0));
                    pill.setDate(json.optLong("date", 0L));
                    pill.setMemo(json.optString("memo", ""));
                    pill.setPillExtensionJson(json.optString("pill_extension_json", ""));
                    pill.setNotificationSwitch(json.optInt("notification_switch", 0));
                    pill.setStartDate(json.optLong("start_date", 0L));
                    pill.setEndDate(json.optLong("end_date", 0L));
                    pill.setPillType(json.optInt("pill_type", 0));
                    ContentValues values = toValues(pill);
                    // optLong gives 0 when the copy has no _id.
                    values.put("_id", json.optLong("_id"));
                    // The result is ignored; a failed insert only prints its stack trace inside
                    // writePillDb.
                    insertRow(context, values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private static long insertRow(Context context, final ContentValues values) {
            // -1 signals failure, the same value SQLite returns for a failed insert.
            return writePillDb(context, -1, new Write() {
                @Override
                public long run(SQLiteDatabase db) {
                    // With CONFLICT_REPLACE, a row that clashes on a unique column, such as the
                    // _id set by restorePills, is deleted and the new one inserted, and its row id
                    // is returned.
                    return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            });
        }
    }
}
