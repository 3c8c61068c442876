package com.dralavia.periodcalendar.common;

/**
 * One-shot requests to the pill page: show the auto-start guide (asked for when the first pill is
 * added) and the reminder banner. The page clears each flag when it acts on it.
 */
public class GuideFlags {

    private static GuideFlags instance;

    public static synchronized GuideFlags getInstance() {
        if (instance == null) {
            instance = new GuideFlags();
        }
        return instance;
    }

    public boolean showAutoStartGuide;
    public boolean showReminderBanner = true;
}
