/*
 * Keeps one shared logger that turns period and setting changes into readable lines appended to a
 * track log file. Each event method formats its message and passes it to writeEntry, which writes
 * a date header whenever the date changes from the last one written, then a three-digit running
 * line number, the current prefix, the message and the time. The last date, line counter and
 * prefix live in the single instance, so they carry across calls and restart with the process;
 * enter sets the prefix that later entries carry.
 */
package com.jalravia.period.log;

import android.content.Context;

import com.jalravia.period.database.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PeriodLogger extends FileLogBase {

	private static PeriodLogger instance;

	/**
	 * Counts entries written since this instance was created, not lines already in the file.
	 */
	private int lineCount = 0;
	/**
	 * Empty means nothing has been written yet in this process, so the next entry gets a date
	 * header.
	 */
	private String lastDate = "";
	private String eventPrefix = "";

	private PeriodLogger() {
	}

	public static synchronized PeriodLogger getInstance() {
		if (instance == null) {
			instance = new PeriodLogger();
		}
		return instance;
	}

	/**
	 * A zero daysOfPeriod logs the start only; any other value is formatted as a date, just like
	 * the start.
	 */
	public void addPeriod(Context context, long today, long daysOfPeriod) {
		StringBuffer msg = new StringBuffer();
		if (daysOfPeriod == 0) {
			msg.append(String.format("Add Period start %s",
					DateUtils.format(today)));
		} else {
			msg.append(String.format("Add Period start %s end %s",
					DateUtils.format(today), DateUtils.format(daysOfPeriod)));
		}
		writeEntry(context, msg.toString());
	}

	public void deletePeriod(Context context, long today) {
		StringBuffer msg = new StringBuffer();
		msg.append(String
				.format("Delete Period start %s", DateUtils.format(today)));
		writeEntry(context, msg.toString());
	}

	public void replacePeriod(Context context, long startDate, long endDate,
			long newStartDate, long newEndDate) {
		StringBuffer msg = new StringBuffer();
		msg.append(String.format(
				"Replace Period start %s end %s --> start %s end %s",
				DateUtils.format(startDate), DateUtils.format(endDate),
				DateUtils.format(newStartDate), DateUtils.format(newEndDate)));
		writeEntry(context, msg.toString());
	}

	public void updatePeriod(Context context, long startDate, long endDate,
			long newStartDate, long newEndDate) {
		StringBuffer msg = new StringBuffer();
		msg.append(String.format(
				"Update Period start %s end %s --> start %s end %s",
				DateUtils.format(startDate), DateUtils.format(endDate),
				DateUtils.format(newStartDate), DateUtils.format(newEndDate)));
		writeEntry(context, msg.toString());
	}

	public void setPeriodLength(Context context, int periodLength,
			boolean isAverage, int mode) {
		StringBuffer msg = new StringBuffer();
		msg.append(periodLength);
		if (isAverage) {
			// Mode 0 is 1 month, 3 is 3 months, 2 is 6 months and 1 is smart prediction; any other
			// mode appends nothing. For example length 5, averaging, mode 3 logs "Set period
			// length 5 average ON 3 months".
			switch (mode) {
			case 0: {
				msg.append(" average ON 1 month");
				break;
			}
			case 3: {
				msg.append(" average ON 3 months");
				break;
			}
			case 2: {
				msg.append(" average ON 6 months");
				break;
			}
			case 1: {
				msg.append(" average ON smart prediction");
				break;
			}
			default:
				break;
			}

		} else {
			msg.append(" average OFF");
		}
		writeEntry(context, String.format("Set period length %s",
				msg.toString()));
	}

	public void setCycleLength(Context context, int cycleLength,
			boolean isAverage, boolean isIgnoreIrregular, int mode) {
		StringBuffer msg = new StringBuffer();
		msg.append(cycleLength);
		if (isAverage) {

			switch (mode) {
			case 0: {
				msg.append(" average ON 1 month");
				break;
			}
			case 3: {
				msg.append(" average ON 3 months");
				break;
			}
			case 2: {
				msg.append(" average ON 6 months");
				break;
			}
			case 1: {
				msg.append(" average ON smart prediction");
				break;
			}
			default:
				break;
			}

			// The irregular-cycle flag is logged only while averaging is on.
			if (isIgnoreIrregular) {
				msg.append(" ignore irregular ON");
			} else {
				msg.append(" ignore irregular OFF");
			}

		} else {
			msg.append(" average OFF");
		}
		writeEntry(context,
				String.format("Set cycle length %s", msg.toString()));
	}

	public void setOvulationLength(Context context, int ovulationLength,
			boolean isAverage, int mode) {

		StringBuffer msg = new StringBuffer();
		msg.append(ovulationLength);
		if (isAverage) {
			// Only modes 0 and 1 add text here; other modes leave just the number.
			switch (mode) {
			case 0: {
				msg.append(" average ON 1 month");
				break;
			}
			case 1: {
				msg.append(" average ON 3 month");
				break;
			}
			default:
				break;
			}
		} else {
			msg.append(" average OFF");
		}
		writeEntry(context,
				String.format("set ovulation length %s", msg.toString()));
	}

	public void undo(Context context) {
		writeEntry(context, "Undo");
	}

	public void logError(Context context, String code) {
		writeEntry(context, String.format("Error Code %s", code));
	}

	/**
	 * The prefix is stored before writing, so this entry already carries it.
	 */
	public void enter(Context context, String prefix) {
		eventPrefix = prefix;
		writeEntry(context, "进入");
	}

	public String getEventPrefix() {
		return eventPrefix;
	}

	/**
	 * Synchronized so the line counter and last date stay consistent when threads log at once.
	 */
	public synchronized void writeEntry(Context context, String message) {
		FileOutputStream fos = null;
		try {
			File file = getTrackFile(context);

			String date = getDate();

			String output = null;

			// The first entry and a new day produce the same layout; for example a first entry
			// reads "\r\n<date>\r\n001 <prefix><message>  <time>", and a later one the same day
			// reads "\r\n002 ...".
			if (lastDate.equals("")) {
				// 第一次
				output = "\r\n" + date + "\r\n" + formatLineNumber()
						+ eventPrefix + message + "  " + getTime();
				lastDate = date;
			} else if (lastDate.equals(date)) {
				// 同一天
				output = "\r\n" + formatLineNumber() + eventPrefix + message
						+ "  " + getTime();
			} else {
				// 不同天
				output = "\r\n" + date + "\r\n" + formatLineNumber()
						+ eventPrefix + message + "  " + getTime();
				lastDate = date;
			}

			// The file is opened only after the text is built, in append mode, and is closed in
			// the finally block even if the write fails.
			fos = new FileOutputStream(file, true);
			fos.write(output.getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Increments on every call, so it must be called once per entry. Pads to three digits: 7
	 * becomes "007 ", 42 becomes "042 ", and 100 or more are unpadded, such as "1234 ".
	 */
	private String formatLineNumber() {
		lineCount++;
		String formatString = "";
		// 3位
		if (lineCount < 10) {
			formatString = "00" + lineCount + " ";
		} else if (lineCount < 100) {
			formatString = "0" + lineCount + " ";
		} else {
			formatString = lineCount + " ";
		}

		return formatString;
	}

	/**
	 * Resolved through the base class under the name track.log.
	 */
	private File getTrackFile(Context context) {
		return getFile(context, "track.log");
	}
}
