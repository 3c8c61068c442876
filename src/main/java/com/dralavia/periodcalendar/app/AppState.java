package com.dralavia.periodcalendar.app;

import android.app.Activity;

import com.dralavia.periodcalendar.data.LocaleData;

import java.util.List;

/**
 * Process-wide state shared by the screens and services: start-up flags, lock state, the running
 * backup/service flags and the last values handed from one screen to the next. Nothing here is
 * stored; clearState() starts over with a fresh instance.
 */
public class AppState {

    private static AppState instance;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public static synchronized void clearState() {
        instance = new AppState();
    }

    // start-up (AdActivity)
    public boolean splashShown;
    public boolean appStarted;
    public boolean initialized;
    public boolean adReady;
    public boolean timedOut;
    public boolean firstLaunch;
    public boolean pendingCheck;
    public boolean busy;
    public boolean started;
    public long startTime;
    public long resumeTime = -1;
    public String activityName = "";
    public boolean needsRestart;
    public boolean appRunning;

    // lock and accounts
    public boolean pinUnlocked;
    public boolean pinRequired;
    public boolean pinSet;
    public boolean unlocked;
    public boolean lockRequested;
    public boolean autoFillPassword;
    public boolean addAccountMode;
    public boolean needsRefresh;
    public boolean reinstallDialogShowing;
    public boolean reinstallCancelled;
    public boolean permissionRequested;

    // where the last period change came from, written into crash reports
    public String source = "";

    // screens
    public Activity mainActivity;
    public boolean checkReminderOnResume;
    public boolean refreshBannerOnResume;
    public boolean needAutoCheck;
    public boolean showFlagColors;
    public boolean debugMode;
    public long pickedDate;
    public Object cachedData;
    public Object cachedPeriods;
    public String[] languagesPrimary = LocaleData.getInstance().languageNames;
    public String[] languagesSecondary = new String[0];

    // backup and services
    public List backupFiles;
    public boolean manualBackup;
    public boolean showBackupToast;
    public boolean serviceStarting;
    public long ntpSyncTime;

    // ads, analytics, crash reports
    public boolean adEnabled;
    public boolean fullTracking;
    public boolean bugReportPending;
    public boolean logSent;
}
