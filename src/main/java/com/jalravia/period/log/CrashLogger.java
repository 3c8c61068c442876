/*
 * Keeps one shared logger that appends timestamped text to a crash log file and can send a report
 * to a remote endpoint by HTTP POST. recordException turns a throwable's stack trace into text,
 * marks it as caught or uncaught, adds the app version name and hands it to writeLog, which
 * appends it to the file and echoes it to logcat. uploadReport works on a new background thread:
 * it can add the whole crash log read back from the backup manager's log folder, then posts a form
 * body from buildReportData whose data field is AES-encrypted and encoded.
 */
package com.jalravia.period.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.crypto.AesCipher;
import com.dralavia.periodcalendar.crypto.Hasher;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.analytics.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class CrashLogger extends FileLogBase {

	private static CrashLogger instance;

	private CrashLogger() {
	}

	/**
	 * Created lazily; synchronized so two threads cannot each build their own instance.
	 */
	public static synchronized CrashLogger getInstance() {
		if (instance == null) {
			instance = new CrashLogger();
		}
		return instance;
	}

	/**
	 * Each entry starts on a new line with the date-time and an arrow, and the file is opened in
	 * append mode so earlier entries stay. Any failure, including locating the file, is printed
	 * and swallowed, so callers never see an exception. Text is encoded with the platform default
	 * charset.
	 */
	public synchronized void writeLog(Context context, String stringBuffer) {
		try {
			File file = getLogFile(context);
			String date = "\r\n" + getDateTime() + "-->";
			FileOutputStream fos = new FileOutputStream(file, true);
			try {
				fos.write(date.getBytes());
				fos.write(stringBuffer.getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
			// Reached only after a successful write, because an exception jumps past it.
			Log.e("Log", stringBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录异常
	 * 
	 * @param e
	 *            异常
	 * @param isUncaught
	 *            是否未捕获的异常
	 * @return 异常堆栈内容
	 */
	public synchronized String recordException(Context context, Throwable e,
			boolean isUncaught) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The trace goes into an in-memory writer so it can be both stored and returned.
		e.printStackTrace(pw);
		StringBuffer buffer = sw.getBuffer();

		//记录版本信息
		String versionName = "";

		// If the package lookup fails the version line is left blank and the exception is still
		// logged.
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		if (isUncaught) {
			// Converting every \n to \r\n matches the CRLF line breaks used by the rest of the
			// entry, so "a\nb" is stored as "a\r\nb".
			writeLog(context, "\r\n" + "Exception:uncatched\r\n" + versionName
					+ "\r\n" + buffer.toString().replaceAll("\n", "\r\n"));
		} else {
			writeLog(context, "\r\n" + "Exception:catched\r\n" + versionName
					+ "\r\n" + buffer.toString().replaceAll("\n", "\r\n"));
		}

		// Returns the trace with its own \n breaks, not the converted file text.
		return buffer.toString();

	}

	private File getLogFile(Context context) {
		return getFile(context, "crash.log");
	}

	/**
	 * Reads crash.log from the backup manager's log folder in 8 KB chunks. A missing file gives an
	 * empty result; a read error is printed and whatever was read so far is returned.
	 */
	private String readLog(Context context) {
		StringBuffer sb = new StringBuffer();

		BackupManager bm = BackupManager.getInstance();
		String folder = bm.getLogFolder(context);

		File file = new File(folder + "/crash.log");
		if (!file.exists()) {
			return sb.toString();
		}
		FileInputStream inputStream = null;
		InputStreamReader reader = null;
		try {
			inputStream = new FileInputStream(file);
			reader = new InputStreamReader(inputStream);
			char[] buf = new char[1024 * 8];
			for (int len = 0; (len = reader.read(buf)) != -1;) {
				sb.append(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * 报告异常
	 */
	public void uploadReport(final Context context, final String content, final boolean isAddLog) {

		// The network work runs on its own thread so the caller is not blocked; the caller gets no
		// result or error back.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String info = content;
				if (isAddLog) {
					info += "\n\n" + readLog(context);
				}

				String data = buildReportData(context, info);

				InputStreamReader reader = null;
				OutputStream outputStream = null;

				try {
					URL url = new URL("https://bugreport.example/error_report.php");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					conn.setDoOutput(true);
					conn.setDoInput(true);
					// Connecting and reading are each limited to 10 seconds.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.setRequestProperty("Charset", "utf-8");

					outputStream = conn.getOutputStream();

					if (data == null) {
						return;
					}

					outputStream.write(data.getBytes());

					// Asking for the response code completes the request; the body is read only on
					// HTTP 200.
					int reCode = conn.getResponseCode();
					if (HttpURLConnection.HTTP_OK == reCode) {
						reader = new InputStreamReader(conn.getInputStream());
						char[] buf = new char[1024];
						StringBuffer feedback = new StringBuffer();
						for (int k = 0; (k = reader.read(buf)) != -1;) {
							feedback.append(buf, 0, k);
						}
					}
					conn.disconnect();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				} finally {
					// Streams are flushed and closed here whether the request succeeded, failed or
					// stopped early.
					try {
						if (outputStream != null) {
							outputStream.flush();
							outputStream.close();
						}
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	/**
	 * 组装数据
	 */
	private String buildReportData(Context context, String info) {
		// Used as the version when the package lookup fails.
		int versionCode = 100;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		StringBuffer buffer = new StringBuffer();
		// 目的邮箱
		buffer.append("to=").append(URLEncoder.encode("bugs@mail.example"));
		// The body takes the form to=...&version=...&data=..., and data is filled only if
		// encryption succeeds.
		buffer.append("&version=").append(versionCode);
		buffer.append("&data=");
		{
			// 加密数据
			Hasher digest16 = new Hasher();
			// The AES key is the first 16 characters of this hash, so a null hash or one shorter
			// than 16 characters stops the report with null.
			String md5 = digest16.hash("email=bugs@mail.example");
			if (md5 == null || md5.equals("") || md5.length() < 16) {
				return null;
			} else {

				StringBuffer content = new StringBuffer();
				content.append("Exception:uncatched\n");
				// The plaintext joins the uncaught marker, the app state's source, the device info
				// and the report text.
				content.append("From:" + AppState.getInstance().source + "\n");
				content.append(
						DeviceInfo.getInstance(context).getDeviceInfo(context))
						.append(info);

				byte[] buffer2 = AesCipher.encrypt(md5.substring(0, 16),
						content.toString());
				// A failed encryption also makes the whole body null, so no data is written.
				if (buffer2 == null) {
					return null;
				}
				String summary = AesCipher.encode(buffer2);

				buffer.append(summary);
			}
		}

		return buffer.toString();
	}
}
