/*
 * Handles any exception that escapes a thread. It bumps a persisted error count, reports the crash
 * through AnalyticsHelper and CrashLogger, then checks the exception class, message, thread name
 * and stack frames to set flags in AdRequestConfig, AnalyticsHelper, RemoteConfig and AppSettings.
 * All of this runs before the previously installed handler is called, because that handler may end
 * the process. The constructor captures whatever default handler exists at that moment, so an
 * instance must be created before it is itself installed as the default, or it would delegate to
 * itself.
 */
package com.jalravia.period.analytics;

import android.content.Context;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.notification.ReminderScheduler;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context){
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable err) {
		int error_count = CrashPrefs.getErrorCount(context);
		// A stored count below 1000 is written as 1000, and a count of 1000 or more is
		// incremented: a stored 3 writes 1000, and a stored 1000 writes 1001. The reported count
		// is the old value plus one, so a stored 3 reports 4.
		CrashPrefs.setErrorCount(context, error_count>=1000 ? error_count+1 : 1000);
		int reported_count = error_count + 1;

		AnalyticsHelper.getInstance().reportError(context, "UCEHandler", 0, err, "ErrorCount: " + reported_count);
		String msg = CrashLogger.getInstance().recordException(context, err, true);
		CrashLogger.getInstance().uploadReport(context, msg + "\nErrorCount: " + reported_count, false);

		StackTraceElement[] elements = err.getStackTrace();
		String msg1 = "";
		if (err.getClass() != null) {
			msg1 += err.getClass().getName();
		}
		if (msg1.equals("java.lang.NullPointerException")) {
			for (int i = 0; i < elements.length; i++) {
				String msg2 = "" + elements[i].getClassName();
				if (msg2.contains("zo") && elements[i].getMethodName().equals("a") && elements[i].getLineNumber() == 172) {
					AdRequestConfig.saveAdError(context, 1);
				}
				if (msg2.contains("android.webkit.WebViewClassic")) {
					AdRequestConfig.saveAdError(context, 1);
				}
				if (msg2.contains("com.google.android.gms.ads")) {
					AdRequestConfig.saveAdError(context, 1);
				}
			}
		} else if (msg1.equals("java.lang.SecurityException")) {
			String msg2 = "" + err.getMessage();
			if (msg2.contains("READ_GSERVICES")) {
				AdRequestConfig.saveAdError(context, 1);
			}
		}
		if (msg1.equals("java.lang.SecurityException")) {
			for (int i = 0; i < elements.length; i++) {
				String msg2 = "" + elements[i].getClassName();
				if (msg2.contains("com.google.android.gms.analytics")) {
					AnalyticsHelper.getInstance().setGaError(context, true);
				}
			}
		}
		String msg2 = "" + err.getMessage();
		if (msg2.contains("Cannot load WebView")) {
			AdRequestConfig.saveAdError(context, 1);
		}
		if (t.getName() != null && t.getName().contains("AdWorker")){
			AdRequestConfig.saveAdError(context, 1);
		}

		// The first frame from either crash library is enough, so the loop stops there instead of
		// writing the same value again.
		for (StackTraceElement element : elements) {
			String msg3 = "" + element.getClassName();
			if (msg3.contains("com.crashlytics.android")
					|| msg3.contains("io.fabric.sdk.android")) {
				com.jalravia.period.database.RemoteConfig.setUseCount(context, -1);
				break;
			}
		}

		String msgForJob = "" + err.getMessage();
		if (msgForJob.contains("com.android.server.job.controllers.JobStatus.getUid()")) {
			AppSettings.setJobFailed(context, true);
			ReminderScheduler.getInstance().resetCache();
		}

        defaultHandler.uncaughtException(t, err);
	}

}
