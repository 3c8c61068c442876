package com.dralavia.periodcalendar.common;

/**
 * The error code of the long bleeding-length warning on the period length page:
 * primaryCode + secondaryCode, in the numbering of config.AppConfig.
 */
public class ErrorCodes {

    private static ErrorCodes instance;

    public static synchronized ErrorCodes getInstance() {
        if (instance == null) {
            instance = new ErrorCodes();
        }
        return instance;
    }

    public int primaryCode = 15000;
    public int secondaryCode = 18;
}
