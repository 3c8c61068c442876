/*
 * Produces a plain-text diagnostic report on the app's database file: whether it exists, its read
 * and write access, its size, and the free and total space of its folder. A lazily created
 * singleton offers two entry points that pass the same name to describeDatabase, so they return
 * the same text. Errors while probing are reported through AnalyticsHelper, and whatever text was
 * gathered is still returned.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public class DbStatusChecker {

    private static DbStatusChecker instance;

    private DbStatusChecker() {

    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static DbStatusChecker getInstance() {
        if (instance == null) {
            instance = new DbStatusChecker();
        }
        return instance;
    }

    public String getDatabaseStatus(Context context) {
        StringBuffer buffer = new StringBuffer();
        String dbName = "";

        buffer.append(describeDatabase(context, dbName));

        return buffer.toString();
    }

    public String getDatabaseStatusSummary(Context context) {
        StringBuffer buffer = new StringBuffer();
        String dbName = "";

        buffer.append(describeDatabase(context, dbName));

        return buffer.toString();
    }

    private String describeDatabase(Context c, String dbname) {

        StringBuffer buffer = new StringBuffer();


        try {

            // getDatabasePath resolves the name under the app's database directory without opening
            // or creating the file.
            File databasefile = c.getDatabasePath(dbname);
            if (databasefile == null) {
                buffer.append("databasefile == null" + "\n");

                return buffer.toString();
            } else {
                buffer.append("databasefile != null" + "\n");

                if (databasefile.exists()) {
                    buffer.append("databasefile exists " + databasefile.getAbsolutePath() + " can read:" + databasefile.canRead() + " can wirte:" + databasefile.canWrite() + "\n");

                    // Size and folder space are reported only when the file is readable.
                    if (databasefile.canRead()) {
                        if (databasefile.isFile()) {
                            buffer.append("file size:" + databasefile.length() + "\n");

                        }
                        File databaseFolder = new File(databasefile.getParent());
                        if (databaseFolder.exists()) {
                            StatFs stat = new StatFs(databaseFolder.getAbsolutePath());

                            long blockSize = stat.getBlockSize();
                            long totalBlocks = stat.getBlockCount();
                            long availableBlocks = stat.getFreeBlocks();

                            // The integer division yields KB and the float division yields MB.
                            // 1,000,000 blocks of 4096 bytes print as 3906.25.
                            buffer.append("db folder free:" + availableBlocks * blockSize / 1024 / 1024.0f + " total:" + totalBlocks * blockSize / 1024 / 1024.0f + "\n");
                        }


                    }

                } else {

                    buffer.append("databasefile not exists" + "\n");

                }
            }

        } catch (Exception e) {

            // The report stops at the failing step, and the partial text is returned below.
            AnalyticsHelper.getInstance().reportError(c, "DBStatusCheckUtils", 0, e, "");
            e.printStackTrace();
        }

        return buffer.toString();
    }


}
