package com.dralavia.periodcalendar.common;

/**
 * The one lock that backups and restores hold, so they never run at the same time.
 */
public class GlobalLock {

    private static final GlobalLock INSTANCE = new GlobalLock();

    private GlobalLock() {
    }

    public static GlobalLock getInstance() {
        return INSTANCE;
    }

    public static GlobalLock getLock() {
        return INSTANCE;
    }
}
