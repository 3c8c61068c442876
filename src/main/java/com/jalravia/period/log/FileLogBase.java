package com.jalravia.period.log;

import android.content.Context;

import com.jalravia.period.analytics.BackupManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the loggers: their files in the log folder and the time stamps of the entries.
 */
public class FileLogBase {

    /** The file name in the log folder (BackupManager.getLogFolder). */
    protected File getFile(Context context, String name) {
        return new File(BackupManager.getInstance().getLogFolder(context), name);
    }

    protected String getDateTime() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    protected String getDate() {
        return now("yyyy-MM-dd");
    }

    protected String getTime() {
        return now("HH:mm:ss");
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
