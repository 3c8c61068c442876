/*
 * Sends user feedback by email with log files attached. sendFeedbackEmail collects the debug,
 * crash and track logs, plus an archive of the remaining logs made by zipDebugLogs. The body holds
 * the feedback text, a tip string and two DeviceInfo reports, and the subject gets a count prefix.
 * It starts a multi-file send intent, first pinned to a detected mail app, then unpinned, and
 * shows a failure toast if both fail. Log folders come from BackupManager.
 */
package com.jalravia.period.analytics;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.period.tracker.pinkpad.calendar.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeedbackMailer {

    public static void sendFeedbackEmail(Context activity, String title, String feedback) {
        ArrayList<Uri> files = new ArrayList<>();
        File file;
        String errorFilePath = BackupManager.getInstance().getErrorLogFolder(activity);
        file = new File(errorFilePath + "/debug.log");
        if (file.exists()) {
            // From API 24, file URIs can't be shared with other apps, so a content URI from the
            // FileProvider authority is used. Older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                files.add(FileProvider.getUriForFile(activity, "com.dralavia.periodtracker.fileprovider", file));
            } else {
                files.add(Uri.fromFile(file));
            }
        }
        // errorFilePath now points to the general log folder, which is also where track.log is
        // read from.
        errorFilePath = BackupManager.getInstance().getLogFolder(activity);
        file = new File(errorFilePath + "/crash.log");
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= 24) {
                files.add(FileProvider.getUriForFile(activity, "com.dralavia.periodtracker.fileprovider", file));
            } else {
                files.add(Uri.fromFile(file));
            }
        }

        file = new File(errorFilePath + "/track.log");
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= 24) {
                files.add(FileProvider.getUriForFile(activity, "com.dralavia.periodtracker.fileprovider", file));
            } else {
                files.add(Uri.fromFile(file));
            }
        }

        // The archive holds the remaining logs. It is attached only if zipDebugLogs returned a
        // path to an existing file.
        String zipPath = zipDebugLogs(activity);
        if (zipPath != null) {
            File f = new File(zipPath);
            if (f.exists()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    files.add(FileProvider.getUriForFile(activity, "com.dralavia.periodtracker.fileprovider", f));
                } else {
                    files.add(Uri.fromFile(f));
                }
            }
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(feedback);
        buffer.append("\n\n");
        buffer.append(activity.getString(R.string.feedback_mail_tip));
        buffer.append(DeviceInfo.getInstance(activity).getDeviceInfo(activity));
        buffer.append(DeviceInfo.getInstance(activity).getReminderSummary(activity));

        Intent send = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        String[] addrs = new String[]{""};
        // application/octet-stream covers the mixed text and zip attachments.
        send.setType("application/octet-stream");
        send.putExtra(android.content.Intent.EXTRA_EMAIL, addrs);

        // A null or empty title falls back to the feedback_title string.
        if (title == null || title.equals("")) {
            title = activity.getString(R.string.feedback_title);
        }
        // The subject gets a count prefix. For languages matched by the first check it is the
        // character count; otherwise it is spaces plus one, so "app crashes on open" gives (4).
        // Empty feedback gives (0), and null feedback adds no prefix.
        if (feedback != null) {
            String language = activity.getResources().getConfiguration().locale.getLanguage() + ("");
            if (language.equals("") || language.equals("") || language.equals("") || language.equals("")) {
                title = "(" + feedback.length() + ")" + title;
            } else {
                if (feedback.equals("")) {
                    title = "(0)" + title;
                } else {
                    int count = 0;
                    for (int i = 0; i < feedback.length(); i++) {
                        if (feedback.charAt(i) == ' ') {
                            ++count;
                        }
                    }
                    title = "(" + (count + 1) + ")" + title;
                }
            }
        }
        send.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        send.putExtra(android.content.Intent.EXTRA_TEXT, buffer.toString());
        try {

            // A pinned package makes startActivity throw ActivityNotFoundException when that app
            // can't take the intent. The catch below handles this case.
            if (AppUtils.isGmailInstalled(activity)) {
                send.setPackage("com.google.android.gm");
            }
            activity.startActivity(send);
        } catch (ActivityNotFoundException e1) {
            // The retry sends the same subject, attachments and body with no target package, so
            // any handler can take it.
            try {
                // Codes 1 and 2 tell the first and second failed attempts apart in reports.
                AnalyticsHelper.getInstance().reportError(activity, "FeedBackUtil", 1, e1, "");
                e1.printStackTrace();
                Intent it = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                String[] addr = new String[]{""};
                it.setType("application/octet-stream");
                it.putExtra(android.content.Intent.EXTRA_EMAIL, addr);
                if (title != null && !title.equals("")) {
                    it.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                } else {
                    it.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_title));
                }
                it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                it.putExtra(android.content.Intent.EXTRA_TEXT, buffer.toString());
                activity.startActivity(it);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                AnalyticsHelper.getInstance().reportError(activity, "FeedBackUtil", 2, e2, "");
                // The user sees the failure toast only when both attempts fail.
                ToastUtils.show(new WeakReference<>(activity), activity.getString(R.string.feedback_failed_tip), "");
            }
        }
    }

    /**
     * Packs extra log files into a zip written as Debug1.log in the log folder. Returns its
     * absolute path, or null when no such file exists afterwards.
     */
    private static String zipDebugLogs(Context context) {

        FileOutputStream out = null;
        BufferedOutputStream bufferedOutputStream = null;
        ZipOutputStream zip = null;
        File zipfile = new File(BackupManager.getInstance().getLogFolder(context) + "/Debug1.log");
        try {

            ArrayList<File> logs = new ArrayList<>();

            String folder = BackupManager.getInstance().getErrorLogFolder(context);
            // Debug1.log and Debug2.log from the error log folder are included when present.
            File file1 = new File(folder + "/Debug1.log");
            if (file1.exists()) {
                logs.add(file1);
            }
            file1 = new File(folder + "/Debug2.log");
            if (file1.exists()) {
                logs.add(file1);
            }

            File logZipFile = new File(BackupManager.getInstance().getLogFolder(context));
            File[] logFiles = logZipFile.listFiles();
            for (File lf : logFiles) {
                // crash.log and track.log are attached separately, so they are left out of the
                // archive.
                if (lf.getName().equals("crash.log") || lf.getName().equals("track.log")) {
                    continue;
                }
                // an old archive has the same name as the new one
                if (lf.getName().equals("Debug1.log")) {
                    // Deleting it keeps the archive from being zipped into itself. It also means a
                    // run with no logs leaves no archive, so null is returned.
                    lf.delete();
                    continue;
                }
                logs.add(lf);
            }
            // No archive is written when there are no candidate files.
            if (logs.size() > 0) {
                if (!zipfile.exists()) {
                    zipfile.createNewFile();
                }
                out = new FileOutputStream(zipfile);
                bufferedOutputStream = new BufferedOutputStream(out);

                zip = new ZipOutputStream(bufferedOutputStream);
                for (File f : logs) {
                    // Empty files are skipped and get no entry.
                    if (f.length() > 0) {
                        zip.putNextEntry(new ZipEntry(f.getName()));
                        FileInputStream fileInputStream = new FileInputStream(f);

                        // Copies in 8 KB chunks until read returns -1 at end of file.
                        byte[] buf = new byte[8192];
                        int read = 0;
                        while ((read = fileInputStream.read(buf)) != -1) {
                            zip.write(buf, 0, read);
                        }
                        fileInputStream.close();
                        zip.closeEntry();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the ZipOutputStream writes the zip's central directory and closes the
            // wrapped streams. The later close calls then have no further effect.
            try {
                if (zip != null) {
                    zip.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The path is returned whenever the file exists, including after an exception part way
        // through writing.
        if (zipfile.exists()) {
            return zipfile.getAbsolutePath();
        } else {
            return null;
        }
    }

}
