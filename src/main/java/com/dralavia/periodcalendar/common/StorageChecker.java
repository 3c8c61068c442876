package com.dralavia.periodcalendar.common;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free storage space in MB.
 */
public class StorageChecker {

    public StorageChecker() {
    }

    /** The space free for the app in the folder at path, in MB. */
    public Float getAvailableSpace(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes() / 1048576f;
    }

    /** The free space of the app's internal storage, in MB. */
    public float getFreeSpace() {
        return getAvailableSpace(Environment.getDataDirectory().getPath());
    }

    /** Free and total space of internal and external storage, for reports. */
    public String getSummary() {
        StringBuilder summary = new StringBuilder();
        summary.append(describe("internal", Environment.getDataDirectory().getPath()));
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            summary.append(", ").append(describe("external", Environment.getExternalStorageDirectory().getPath()));
        }
        return summary.toString();
    }

    private String describe(String name, String path) {
        StatFs stat = new StatFs(path);
        return String.format(java.util.Locale.US, "%s %.1f/%.1f MB", name,
                stat.getAvailableBytes() / 1048576f, stat.getTotalBytes() / 1048576f);
    }
}
