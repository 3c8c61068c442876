/*
 * Turns caught exceptions into user-facing reports. handleException posts to the caller's Handler:
 * what 128 for a full disk, or what 127 carrying a formatted stack trace. showBugReportDialog asks
 * the user; database errors go back to the Handler as what 126 with a doSendLog flag, while other
 * errors become a plain-text email through sendCrashLog. AppState.bugReportPending is the shared
 * guard: the dialog raises it, each dialog outcome lowers it, and handleException posts nothing
 * while it is set.
 */
package com.jalravia.period.analytics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.dialog.AppAlertDialog;

public class CrashReporter {

    /**
     * Builds one header line "ClassName:message" and then one "at Class.method(File:line)" line
     * per stack frame; a null message appears as the text "null".
     */
    private static String getStackTraceString(Exception t) {
        StringBuffer stringBuffer = new StringBuffer();
        StackTraceElement[] stackTraceElements = t.getStackTrace();
        stringBuffer.append(t.getClass().getName() + ":" + t.getMessage());
        stringBuffer.append("\n");
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            stringBuffer.append("at " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(" + stackTraceElement.getFileName()
                    + ":" + stackTraceElement.getLineNumber() + ")\n");
        }
        return stringBuffer.toString() + "";
    }

    public static void handleException(BaseActivity activity, Handler handler, Exception e) {
        // Nothing is posted when there is no handler, the activity is not active, or a report is
        // already pending, so the exception is dropped silently.
        if (handler != null && activity.isActive && !AppState.getInstance().bugReportPending) {
            // Appending "" turns a null message into "null", so contains never receives null.
            if ((e.getMessage() + "").contains("database or disk is full")) {
                // Only the disk-full path sets the pending and restart flags here; the 127 path
                // sets neither.
                AppState.getInstance().bugReportPending = true;
                AppState.getInstance().needsRestart = true;
                handler.sendEmptyMessage(128);
            } else {
                Message msg = Message.obtain();
                msg.what = 127;
                msg.obj = getStackTraceString(e);
                handler.sendMessage(msg);
            }
        }
    }

    public static void sendCrashLog(Context context, String exception) {
        StringBuffer buffer = new StringBuffer();
        // The device summary comes first, then the exception text, each followed by a newline.
        buffer.append(DeviceInfo.getInstance(context).getDeviceInfo(context));
        buffer.append("\n");
        buffer.append(exception);
        buffer.append("\n");
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Period Calendar Crash Log V" + "1.29.27");
            intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
            // The first attempt is pinned to the package that isGmailInstalled checks, but only
            // when that package is installed.
            if (AppUtils.isGmailInstalled(context)) {
                intent.setPackage("com.google.android.gm");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AnalyticsHelper.getInstance().reportError(context, "CEHandler", 1, e, "");
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Period Calendar Crash Log V" + "1.29.27");
            intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        AnalyticsHelper.getInstance().sendEvent(context, "数据库异常", "点击发送log", "", null);
        // logSent is set after either send attempt has started, just after the event is recorded.
        AppState.getInstance().logSent = true;
    }


    public static void showBugReportDialog(final Handler handler, final Activity activity, final String exception) {
        // The flag is raised before the dialog is built, so handleException stays quiet while the
        // user decides.
        AppState.getInstance().bugReportPending = true;
        try {
            AnalyticsHelper.getInstance().sendEvent(activity, "数据库异常", "提示发送bug report", "", null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setTitle(activity.getString(R.string.bug_dialog_title));
            builder.setMessage(activity.getString(R.string.bug_dialog_content));
            builder.setPositiveButton(activity.getString(R.string.send), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppState.getInstance().bugReportPending = false;
                    // Database errors are not mailed here; they go back to the handler with
                    // doSendLog true, and its receiver decides what to send.
                    if (isDatabaseError(activity, exception)) {
                        sendExceptionMessage(exception, handler, true);
                    } else {
                        sendCrashLog(activity, exception);
                    }
                    dialog.dismiss();
                }

            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling also lowers the flag; only database errors notify the handler,
                    // with doSendLog false, and other errors are dropped.
                    AppState.getInstance().bugReportPending = false;
                    if (isDatabaseError(activity, exception)) {
                        sendExceptionMessage(exception, handler, false);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the flag is lowered again so later
            // exceptions can still be reported, and the failure is logged with code 2.
            AppState.getInstance().bugReportPending = false;
            AnalyticsHelper.getInstance().reportError(activity, "CEHandler", 2, e, "");
            e.printStackTrace();
        }
    }

    /**
     * The exception text and the flag travel in the message's Bundle rather than in obj, as the
     * 127 message carries them.
     */
    private static void sendExceptionMessage(String exception, Handler handler, boolean sendLog) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("exception", exception);
        bundle.putBoolean("doSendLog", sendLog);
        msg.setData(bundle);
        msg.what = 126;
        handler.sendMessage(msg);
    }

    private static boolean isDatabaseError(Context context, String exception) {
        // A case-sensitive substring match against five fixed messages; any other text is treated
        // as an ordinary crash.
        if (exception.contains("unsupported file format")
                || exception.contains("database disk image is malformed")
                || exception.contains("file is encrypted or is not a database")
                || exception.contains("unable to open database file")
                || exception.contains("Could not open")) {
            return true;
        }
        return false;
    }
}
