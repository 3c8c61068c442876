package com.dralavia.periodcalendar.config;

/**
 * The numbers shown as "error code" in the warning dialogs. A code is a base (which check
 * failed) plus the code of the screen that asked: the screen codes are thousands, the check codes
 * small, so every sum names both.
 */
public class AppConfig {

    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    // screen codes
    public int defaultMode = 1000;      // report page, start date picker
    public int cycleType = 2000;        // report page, period writes
    public int locale = 3000;           // report list and period edit page
    public int cycleLength = 4000;      // add period start
    public int datePickerOption = 5000; // pregnancy page
    public int editSettings = 6000;     // calendar edit
    public int errorPrefix = 7000;      // logged period edit dialog
    public int memoryThreshold = 8000;  // start-up

    // check codes
    public int twoPeriodShortCodeBase = 1;
    public int periodExistCodeBase = 2;
    public int aheadErrorCode = 3;
    public int lengthErrorCode = 4;
    public int pregnancyStartLateCode = 5;
    public int aheadCode = 6;
    public int pregnancyEndTooLongCode = 7;
    public int periodEndEarlyCode = 8;
    public int pregnancyEndEarlyCode = 9;
    public int pregnantEndEarlyCode = 10;
    public int shortCycleCode = 11;
    public int longPeriodCode = 12;
    public int errorCodeOffset = 13;
    public int errorEndTooEarly = 14;
    public int errorEndAfterNext = 15;
    public int errorEndTooLong = 16;
    public int codeOffset = 17;

    // bases of the dialogs that have no screen code
    public int errorCodeBase = 9000;
    public int errorCodeBase2 = 10000;
    public int pregnancyErrorBase = 11000;
    public int codeBase = 12000;
    public int errorMemoryLow = 14000;
    public int errorCode = 13001;
}
