package com.jalravia.period.database;

import android.content.Context;

import com.dralavia.periodcalendar.model_compat.ReminderConfig;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.analytics.CalendarCellBuilder;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.view.CellDefinitionLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Date math, the period and note writes over DatabaseUtils, and the cycle computations. All
 * methods are static, so they are called both on the shared instance (AppSettings.dateUtils and
 * its other names) and on the class (DateUtils, AppSettings.DateUtils).
 * <p>
 * Days are local calendar days; a stored day is its midnight. Period rows map onto PeriodCompat as
 * DatabaseUtils reads them: getCycleLength() is the bleeding length (menses_length: the offset of
 * the last bleeding day, negative while only predicted) and getPeriodLength() the cycle length
 * (period_length: days to the next start). AppSettings.periods holds the current user's periods,
 * latest first.
 */
public class CycleCalculator {

    private static final long DAY = 86400000L;

    // ---- days ----

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return now();
    }

    /** Midnight of the day of time. */
    public static long startOfDay(long time) {
        return startOfDay(time, 0);
    }

    /** The day of time at the given hour (0 is midnight, 12 noon). */
    public static long startOfDay(long time, int hour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long getStartOfDay(long time) {
        return startOfDay(time);
    }

    public static long getDayStart(long time) {
        return startOfDay(time);
    }

    public static long normalizeDate(long time) {
        return startOfDay(time);
    }

    public static long normalizeDate(long time, int hour) {
        return startOfDay(time, hour);
    }

    public static long dayStart(long time, int hour) {
        return startOfDay(time, hour);
    }

    public static long adjustToHour(long time, int hour) {
        return startOfDay(time, hour);
    }

    public static long formatDateWithHour(long time, int hour) {
        return startOfDay(time, hour);
    }

    /** The last millisecond of the day of time. */
    public static long getEndDate(long time) {
        return addDays(startOfDay(time), 1) - 1;
    }

    public static long getWeekEnd(long time) {
        return getEndDate(time);
    }

    public static long today() {
        return startOfDay(now());
    }

    public static long getToday() {
        return today();
    }

    public static long getTodayMillis() {
        return today();
    }

    public static long getTodayStart() {
        return today();
    }

    /** The same time of day, days later (earlier when negative). */
    public static long addDays(long time, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    public static long plusDays(long time, int days) {
        return addDays(time, days);
    }

    public static long shiftDays(long time, int days) {
        return addDays(time, days);
    }

    public static long getNextChunkStart(long time, int days) {
        return addDays(time, days);
    }

    /** Calendar days from the day of start to the day of end; negative when end is earlier. */
    public static int daysBetween(long start, long end) {
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / (double) DAY);
    }

    public static int getDaysBetween(long start, long end) {
        return daysBetween(start, end);
    }

    public static int getDayDiff(long start, long end) {
        return daysBetween(start, end);
    }

    /** Midnight of the day; month counts from 0 as in Calendar. */
    public static long toMillis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    public static long getDateMillis(int year, int month, int day) {
        return toMillis(year, month, day);
    }

    public static long getDayMillis(int year, int month, int day) {
        return toMillis(year, month, day);
    }

    public static long toDayIndex(int year, int month, int day) {
        return toMillis(year, month, day);
    }

    public static long toDate(int year, int month, int day) {
        return toMillis(year, month, day);
    }

    /** Month counts from 0. */
    public static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysInMonth(int year, int month) {
        return daysInMonth(year, month);
    }

    private static long shiftMonths(long time, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    /** The first day of the month of time. */
    public static long getMonthStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(time));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** The first day of the following month, where the month of time ends (exclusive). */
    public static long getMonthEnd(long time) {
        return shiftMonths(getMonthStart(time), 1);
    }

    public static long nextMonth(long time) {
        return shiftMonths(time, 1);
    }

    public static long getNextMonth(long time) {
        return nextMonth(time);
    }

    public static long getPreviousMonth(long time) {
        return shiftMonths(time, -1);
    }

    /** The first day of the twelve months that end with the month of time. */
    public static long getYearStart(long time) {
        return shiftMonths(getMonthStart(time), -11);
    }

    /** January 1st of the year of time. */
    public static long getCycleStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getMonthStart(time));
        c.set(Calendar.MONTH, Calendar.JANUARY);
        return c.getTimeInMillis();
    }

    /** December 31st of the year of time. */
    public static long getCycleEnd(long time) {
        return addDays(shiftMonths(getCycleStart(time), 12), -1);
    }

    /** The first day of the week of time, after the first-day-of-week setting. */
    public static long getWeekStart(long time, Context context) {
        int first = AppSettings.getFirstDayOfWeek(context);
        int weekday = first == 1 ? Calendar.MONDAY : first == 6 ? Calendar.SATURDAY : Calendar.SUNDAY;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(time));
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return c.getTimeInMillis();
    }

    /** The x value of a day on the weight chart, which plots against time. */
    public static double toChartX(long time) {
        return (double) time;
    }

    // ---- text ----

    /** The day as yyyy-MM-dd: the key of a day and the date_str kept in the data. */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static String format(long time) {
        return formatDate(time);
    }

    public static String formatShortDate(long time) {
        return formatDate(time);
    }

    public static String toDateString(long time) {
        return formatDate(time);
    }

    public static String getDateKey(long time) {
        return formatDate(time);
    }

    public static String dateKey(long time) {
        return formatDate(time);
    }

    public static String formatFileDate(long time) {
        return formatDate(time);
    }

    public static String getOffsetDateKey(long time, int days) {
        return formatDate(addDays(time, days));
    }

    public static String formatDateOffset(long time, int days) {
        return getOffsetDateKey(time, days);
    }

    /** Midnight of a yyyy-MM-dd day; 0 when the text is not a date. */
    public static long parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatTimestamp(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String formatTime(long time) {
        return formatTimestamp(time);
    }

    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** The time of day of time in the device's 12 or 24 hour style. */
    public static String formatTime(Context context, long time, Locale locale) {
        String pattern = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    public static String formatTime(Context context, int hour, int minute) {
        return formatTime(context, startOfDay(now(), hour) + minute * 60000L, Locale.getDefault());
    }

    /**
     * The date in the format picked on the calendar settings page (AppSettings.getDateFormat: 0 to
     * 8 the patterns listed there, 9 the system format).
     */
    public static String formatDate(Context context, long time, Locale locale) {
        String lang = locale.getLanguage().toLowerCase();
        String pattern;
        switch (AppSettings.getDateFormat(context)) {
            case 0: pattern = "dd/MM/yyyy"; break;
            case 1: pattern = "MM/dd/yyyy"; break;
            case 2: pattern = "yyyy/MM/dd"; break;
            case 3: pattern = "dd.MM.yyyy"; break;
            case 4: pattern = "yyyy.MM.dd"; break;
            case 5: pattern = "yyyy-MM-dd"; break;
            case 6: pattern = lang.equals("zh") ? "MM月dd日, yyyy" : "MMM d, yyyy"; break;
            case 7: pattern = lang.equals("zh") ? "dd日MM月 yyyy" : lang.equals("de") ? "d. MMM yyyy" : "d MMM yyyy"; break;
            case 8: pattern = lang.equals("zh") ? "yyyy年MM月dd日" : "yyyy MMM d"; break;
            default:
                return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(new Date(time));
        }
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    public static String formatDisplayDate(Context context, long time, Locale locale) {
        return formatDate(context, time, locale);
    }

    /** The weekday, then the date as formatDate gives it. */
    public static String formatWithWeekday(Context context, long time, Locale locale) {
        return formatWeek(context, time, locale) + ", " + formatDate(context, time, locale);
    }

    public static String formatFullDate(Context context, long time, Locale locale) {
        return formatWithWeekday(context, time, locale);
    }

    public static String formatDateLong(Context context, long time, Locale locale) {
        return formatWithWeekday(context, time, locale);
    }

    public static String formatDateTime(Context context, long time, Locale locale) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return formatDate(context, time, locale) + " " + formatTime(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public static String formatMonth(Context context, long time, Locale locale) {
        String lang = locale.getLanguage().toLowerCase();
        String pattern = lang.equals("zh") || lang.equals("ja") ? "yyyy年M月" : "MMMM yyyy";
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    /** The name of the weekday. */
    public static String formatWeek(Context context, long time, Locale locale) {
        return new SimpleDateFormat("EEEE", locale).format(new Date(time));
    }

    /** The short weekday name, shown under the day number on the period edit strips. */
    public static String getDateLabel(Context context, long time, Locale locale) {
        return new SimpleDateFormat("EEE", locale).format(new Date(time));
    }

    /** Month and year, shown under the day number on the timeline. */
    public static String formatYear(Context context, long time, Locale locale) {
        String lang = locale.getLanguage().toLowerCase();
        String pattern = lang.equals("zh") || lang.equals("ja") ? "yyyy年M月" : "MMM yyyy";
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    /** The number in the digits of the locale. */
    public static String formatDayNumber(int day, Locale locale) {
        return String.format(locale, "%d", day);
    }

    /** The text that makes the number an ordinal: "st", "nd", "rd", "th" in English, 第 in Chinese. */
    public static String getDayNumberAffix(int day, Locale locale) {
        String lang = locale.getLanguage().toLowerCase();
        if (lang.equals("zh")) {
            return "第";
        }
        if (!lang.equals("en")) {
            return "";
        }
        if (day % 100 >= 11 && day % 100 <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    // ---- settings as numbers ----

    /**
     * How many recent cycles an average type takes: 0 the last one, 3 three, 2 six, 1 (smart) all
     * of them. Type 4 is the fixed value from the settings and takes none.
     */
    private static int averageCount(int type) {
        switch (type) {
            case 0: return 1;
            case 3: return 3;
            case 2: return 6;
            case 1: return Integer.MAX_VALUE;
            default: return 0;
        }
    }

    /** The nearest period that starts after the day of time, or null. */
    private static PeriodCompat newerThan(long time) {
        PeriodCompat newer = null;
        for (PeriodCompat p : AppSettings.periods) {
            if (daysBetween(time, p.getStartDate()) > 0) {
                newer = p;
            } else {
                break;
            }
        }
        return newer;
    }

    /** The latest period that starts before the day of time, or null. */
    private static PeriodCompat olderThan(long time) {
        for (PeriodCompat p : AppSettings.periods) {
            if (daysBetween(p.getStartDate(), time) > 0) {
                return p;
            }
        }
        return null;
    }

    /**
     * The cycle length of period: the days to the next recorded start when there is one, else the
     * setting or the average of the recent recorded cycles, after the average type. With smart
     * prediction on, the average leaves out unusual cycles (20 days or less, 37 or more: those the
     * cycle length page warns about).
     */
    public static int calcCycleLength(Context context, PeriodCompat period) {
        if (period != null && period.getStartDate() > 0) {
            PeriodCompat newer = newerThan(period.getStartDate());
            if (newer != null) {
                return daysBetween(period.getStartDate(), newer.getStartDate());
            }
        }
        int fixed = AppSettings.getCycleLength(context, 28);
        int count = averageCount(AppSettings.getAverageType(context));
        boolean ignoreUnusual = AppSettings.isSmartPrediction(context);
        ArrayList<PeriodCompat> list = AppSettings.periods;
        int sum = 0;
        int n = 0;
        for (int i = 1; i < list.size() && n < count; i++) {
            // a pregnancy is no cycle
            if (list.get(i).isPredicted()) {
                continue;
            }
            int days = daysBetween(list.get(i).getStartDate(), list.get(i - 1).getStartDate());
            if (ignoreUnusual && (days <= 20 || days >= 37)) {
                continue;
            }
            sum += days;
            n++;
        }
        return n == 0 ? fixed : Math.round(sum / (float) n);
    }

    public static int getCycleLength(Context context, PeriodCompat period) {
        return calcCycleLength(context, period);
    }

    public static int calculatePeriodLength(Context context, PeriodCompat period) {
        return calcCycleLength(context, period);
    }

    /** The cycle length predicted for the next period. */
    public static int getCycleLength(Context context) {
        return calcCycleLength(context, null);
    }

    /**
     * The bleeding length to predict, as the offset of its last day (4 is five days): the setting,
     * or the average of the recent ended periods after the average type.
     */
    public static int getMensesLength(Context context) {
        int count = averageCount(AppSettings.getAverageType(context));
        int sum = 0;
        int n = 0;
        for (PeriodCompat p : AppSettings.periods) {
            if (n >= count) {
                break;
            }
            if (!p.isPredicted() && p.getCycleLength() >= 0) {
                sum += p.getCycleLength();
                n++;
            }
        }
        return n == 0 ? AppSettings.getPeriodLength(context) : Math.round(sum / (float) n);
    }

    public static int getDefaultPeriodLength(Context context) {
        return getMensesLength(context);
    }

    public static int getPeriodLength(Context context) {
        return getMensesLength(context);
    }

    public static int getPeriodLengthSetting(Context context) {
        return getMensesLength(context);
    }

    public static int getDayOffset(Context context) {
        return getMensesLength(context);
    }

    public static int getTimeZoneOffset(Context context) {
        return getMensesLength(context);
    }

    /** The predicted number of bleeding days. */
    public static int getPeriodDays(Context context) {
        return getMensesLength(context) + 1;
    }

    public static int getPredictedPeriodLength(Context context) {
        return getPeriodDays(context);
    }

    /** The most bleeding days period can have: its cycle length. */
    public static int getMaxPeriodLength(Context context, PeriodCompat period) {
        return period.getPeriodLength() > 0 ? period.getPeriodLength() : calcCycleLength(context, period);
    }

    public static int getMaxMensesLength(Context context, PeriodCompat period) {
        return getMaxPeriodLength(context, period);
    }

    /**
     * Days from ovulation to the next period, from the luteal length setting. Negative when the
     * ovulation prediction is off, which tells the callers to mark no ovulation.
     */
    public static int getLutealLength(Context context, DatabaseUtils db, PeriodCompat period) {
        int luteal = AppSettings.getLutealLengthSetting(context);
        return AppSettings.isOvulationPredictionOn(context) ? luteal : -luteal;
    }

    public static int getOvulationOffset(Context context, DatabaseUtils db, PeriodCompat period) {
        return getLutealLength(context, db, period);
    }

    public static int getCycleOffset(Context context, DatabaseUtils db, PeriodCompat period) {
        return getLutealLength(context, db, period);
    }

    public static int countRecordedDays(Context context, DatabaseUtils db, PeriodCompat period) {
        return getLutealLength(context, db, period);
    }

    /**
     * The fertile window of period's cycle as day numbers (day 1 is the start): fertile start,
     * ovulation day and fertile end. Ovulation is the luteal length before the next start; the
     * window runs five days before it to one day after and begins after the bleeding. All three are
     * -1 when the cycle has none (shorter than 21 days, ovulation too early or prediction off).
     */
    public static ArrayList<Integer> getOvulationDays(Context context, PeriodCompat period) {
        ArrayList<Integer> days = new ArrayList<>();
        int cycle = period.getPeriodLength();
        int bleeding = Math.abs(period.getPeriodLength(true));
        int luteal = getLutealLength(context, null, period);
        int ovulation = cycle - luteal;
        if (luteal < 0 || cycle < 21 || ovulation < bleeding + 1) {
            days.add(-1);
            days.add(-1);
            days.add(-1);
            return days;
        }
        days.add(Math.max(ovulation - 5, bleeding + 1) + 1);
        days.add(ovulation + 1);
        days.add(ovulation + 2);
        return days;
    }

    public static ArrayList<Integer> getCycleStats(Context context, PeriodCompat period) {
        return getOvulationDays(context, period);
    }

    // ---- period look-ups ----

    /**
     * The period expected in the cycle that holds the day of time, or the next one with ahead 1,
     * after the latest period: first at its start plus its cycle length, then in regular cycles.
     * After a pregnancy, those are the cycle from the settings, never the pregnancy's length.
     */
    private static PeriodCompat predicted(Context context, PeriodCompat latest, long time, int ahead) {
        long expected = addDays(latest.getStartDate(), latest.getPeriodLength());
        int cycle = getFollowingCycleLength(context, latest);
        int days = daysBetween(expected, time);
        int cycles = days < 0 ? 0 : days / cycle + ahead;
        PeriodCompat p = new PeriodCompat();
        p.setStartDate(addDays(expected, cycles * cycle));
        p.setCycleLength(-getMensesLength(context));
        p.setPeriodLength(cycle);
        p.setFlowLevel(latest.getFlowLevel());
        return p;
    }

    /**
     * The length of the cycles that follow period when it is the latest: its own, or after a
     * pregnancy the regular cycle from the settings.
     */
    public static int getFollowingCycleLength(Context context, PeriodCompat period) {
        return period.isPredicted() ? calcCycleLength(context, null) : period.getPeriodLength();
    }

    /**
     * The period whose cycle holds the day of time: a recorded one, or one predicted from the
     * latest after its cycle length. Null before the first period.
     */
    public static PeriodCompat findLatestPeriod(Context context, long time) {
        ArrayList<PeriodCompat> list = AppSettings.periods;
        if (list.size() == 0) {
            return null;
        }
        PeriodCompat latest = list.get(0);
        int cycle = latest.getPeriodLength();
        if (daysBetween(latest.getStartDate(), time) >= 0) {
            if (cycle <= 0 || daysBetween(latest.getStartDate(), time) < cycle) {
                return latest;
            }
            return predicted(context, latest, time, 0);
        }
        for (PeriodCompat p : list) {
            if (daysBetween(p.getStartDate(), time) >= 0) {
                return p;
            }
        }
        return null;
    }

    public static PeriodCompat getNextPeriod(Context context, long time) {
        return findLatestPeriod(context, time);
    }

    public static PeriodCompat getPreviousPeriod(Context context, long time) {
        return findLatestPeriod(context, time);
    }

    /**
     * The first period that starts after the day of time: a recorded one, or the one predicted
     * from the latest. Null when there are no periods.
     */
    public static PeriodCompat findNextPeriod(Context context, long time) {
        PeriodCompat newer = newerThan(time);
        ArrayList<PeriodCompat> list = AppSettings.periods;
        if (newer != null || list.size() == 0) {
            return newer;
        }
        PeriodCompat latest = list.get(0);
        int cycle = latest.getPeriodLength();
        if (cycle <= 0) {
            return null;
        }
        return predicted(context, latest, time, 1);
    }

    public static PeriodCompat getCurrentPeriod(Context context, long time) {
        return findNextPeriod(context, time);
    }

    /** The recorded period whose start is nearest to time, or null. */
    public static PeriodCompat findPeriodNear(Context context, long time) {
        PeriodCompat nearest = null;
        for (PeriodCompat p : AppSettings.periods) {
            if (nearest == null || Math.abs(daysBetween(p.getStartDate(), time)) < Math.abs(daysBetween(nearest.getStartDate(), time))) {
                nearest = p;
            }
        }
        return nearest;
    }

    public static PeriodCompat findPeriodAt(Context context, long time) {
        return findPeriodNear(context, time);
    }

    public static PeriodCompat findPeriod(Context context, long time) {
        return findPeriodNear(context, time);
    }

    public static PeriodCompat getClosestPeriod(Context context, long time) {
        return findPeriodNear(context, time);
    }

    /** The latest recorded period that starts on or before the day of time, or null. */
    public static PeriodCompat getPeriodByDate(Context context, long time) {
        for (PeriodCompat p : AppSettings.periods) {
            if (daysBetween(p.getStartDate(), time) >= 0) {
                return p;
            }
        }
        return null;
    }

    /** The recorded periods whose bleeding days meet [start, end], latest first. */
    public static ArrayList<PeriodCompat> getPeriodsBetween(Context context, long start, long end) {
        if (AppSettings.periods.size() == 0) {
            AppSettings.reloadPeriods(context);
        }
        ArrayList<PeriodCompat> list = new ArrayList<>();
        for (PeriodCompat p : AppSettings.periods) {
            long last = addDays(p.getStartDate(), Math.abs(p.getPeriodLength(true)));
            if (p.getStartDate() <= end && last >= start) {
                list.add(p);
            }
        }
        return list;
    }

    /** Where to start reading for [start, end]: the start of the period whose cycle holds start. */
    public static long getRangeStart(Context context, long start, long end) {
        PeriodCompat p = getPeriodByDate(context, start);
        return p == null ? start : Math.min(start, p.getStartDate());
    }

    // ---- period writes ----

    /** Reloads the period list and the predictions that the notifications and widgets show. */
    private static void periodsChanged(Context context) {
        AppSettings.reloadPeriods(context);
        NotificationHelper.getInstance().updatePeriodCache(context, true);
    }

    /** Writes the new cycle length of a stored period whose start stays. */
    private static void writeCycleLength(Context context, DatabaseUtils db, PeriodCompat period, int cycle) {
        period.setPeriodLength(cycle);
        period.setStartDate2(period.getStartDate());
        db.updatePeriod(context, period);
    }

    /**
     * Adds period. False when a period starts on that day already. A period without a bleeding
     * length gets the predicted one (negative until its end is set), a pregnancy none; its cycle
     * runs to the next recorded start, or is calculated when it is the latest (a pregnancy keeps
     * its own length).
     * The period before it then ends its cycle at the new start, unless it is a pregnancy, which
     * keeps its length.
     */
    public static boolean addPeriod(Context context, DatabaseUtils db, PeriodCompat period) {
        if (db.hasPeriodNear(context, period)) {
            return false;
        }
        long start = period.getStartDate();
        period.setFlowLevel(AppSettings.getUid(context));
        if (period.getCycleLength() == 0 && !period.isPredicted()) {
            period.setCycleLength(-getMensesLength(context));
        }
        PeriodCompat newer = newerThan(start);
        if (newer != null) {
            period.setPeriodLength(daysBetween(start, newer.getStartDate()));
        } else if (!period.isPredicted() || period.getPeriodLength() <= 0) {
            period.setPeriodLength(calcCycleLength(context, null));
        }
        if (!db.insertPeriod(context, period)) {
            return false;
        }
        PeriodCompat older = olderThan(start);
        if (older != null && !older.isPredicted()) {
            writeCycleLength(context, db, older, daysBetween(older.getStartDate(), start));
        }
        periodsChanged(context);
        return true;
    }

    public static boolean insertPeriod(Context context, DatabaseUtils db, PeriodCompat period) {
        return addPeriod(context, db, period);
    }

    public static boolean savePeriod(Context context, DatabaseUtils db, PeriodCompat period) {
        return addPeriod(context, db, period);
    }

    public static boolean insertPeriodChecked(Context context, DatabaseUtils db, PeriodCompat period) {
        return addPeriod(context, db, period);
    }

    /** Adds a period that starts on the day of start. */
    public static boolean insertDate(Context context, DatabaseUtils db, long start) {
        PeriodCompat period = new PeriodCompat();
        period.setStartDate(start);
        return addPeriod(context, db, period);
    }

    /**
     * Deletes the period that starts on the day of start. The period before it then runs its
     * cycle to the next start, or gets the calculated length when it became the latest (a
     * pregnancy keeps its length).
     */
    public static boolean deleteDate(Context context, DatabaseUtils db, long start) {
        if (!db.deletePeriod(context, start)) {
            return false;
        }
        AppSettings.reloadPeriods(context);
        PeriodCompat older = olderThan(start);
        if (older != null && !older.isPredicted()) {
            PeriodCompat newer = newerThan(start);
            writeCycleLength(context, db, older, newer != null
                    ? daysBetween(older.getStartDate(), newer.getStartDate())
                    : calcCycleLength(context, null));
        }
        periodsChanged(context);
        return true;
    }

    public static boolean deletePeriod(Context context, DatabaseUtils db, PeriodCompat period) {
        return deleteDate(context, db, period.getStartDate());
    }

    public static boolean removePeriod(Context context, DatabaseUtils db, PeriodCompat period) {
        return deletePeriod(context, db, period);
    }

    public static boolean deleteFromPeriods(Context context, DatabaseUtils db, PeriodCompat period) {
        return deletePeriod(context, db, period);
    }

    /**
     * Ends the latest period that starts on or before the day of end on that day, which also
     * stretches a period to a day just after it.
     */
    public static boolean setPeriodEnd(Context context, DatabaseUtils db, long end) {
        PeriodCompat period = getPeriodByDate(context, end);
        if (period == null) {
            return false;
        }
        period.setCycleLength(daysBetween(period.getStartDate(), end));
        period.setStartDate2(period.getStartDate());
        boolean result = db.updatePeriod(context, period);
        periodsChanged(context);
        return result;
    }

    public static boolean updatePeriodEnd(Context context, DatabaseUtils db, long end) {
        return setPeriodEnd(context, db, end);
    }

    public static boolean addPeriodEnd(Context context, DatabaseUtils db, long end) {
        return setPeriodEnd(context, db, end);
    }

    public static boolean saveMensesEnd(Context context, DatabaseUtils db, long end) {
        return setPeriodEnd(context, db, end);
    }

    public static boolean extendPeriod(Context context, DatabaseUtils db, long end) {
        return setPeriodEnd(context, db, end);
    }

    public static boolean saveStartDate(Context context, DatabaseUtils db, long end) {
        return setPeriodEnd(context, db, end);
    }

    public static boolean savePeriod(Context context, DatabaseUtils db, long end) {
        return setPeriodEnd(context, db, end);
    }

    /** Writes period as it is now. */
    public static boolean updatePeriod(Context context, DatabaseUtils db, PeriodCompat period) {
        boolean result = db.updatePeriod(context, period);
        periodsChanged(context);
        return result;
    }

    public static boolean updatePeriod(Context context, PeriodCompat period) {
        return updatePeriod(context, AppSettings.databaseUtils, period);
    }

    public static boolean savePeriod(Context context, PeriodCompat period) {
        return updatePeriod(context, period);
    }

    public static boolean saveCycle(Context context, PeriodCompat period) {
        return updatePeriod(context, period);
    }

    public static boolean refreshPeriod(Context context, PeriodCompat period) {
        return updatePeriod(context, period);
    }

    // ---- notes and days ----

    /** Stores the note of a day: a new one is added (and gets its id), a stored one updated. */
    public static boolean updateNote(Context context, DatabaseUtils db, NoteCompat note) {
        if (note.getId() >= 0) {
            return db.updateNote(context, note);
        }
        note.setType(AppSettings.getUid(context));
        return db.insertNote(context, note);
    }

    public static boolean saveNote(Context context, DatabaseUtils db, NoteCompat note) {
        return updateNote(context, db, note);
    }

    public static boolean saveCell(Context context, DatabaseUtils db, NoteCompat note) {
        return updateNote(context, db, note);
    }

    /** The calendar cells from 100 days before the day of time to that day, by day key. */
    private static HashMap<String, Cell> cellsUpTo(Context context, DatabaseUtils db, long time) {
        return new CalendarCellBuilder().buildCellMap(context, AppSettings.cycleCalculator, db, addDays(time, -100), getEndDate(time));
    }

    /** The day of time with its note (a new one when none is stored) and its period marks. */
    public static Cell getCell(Context context, DatabaseUtils db, long time) {
        long day = startOfDay(time);
        Cell cell = cellsUpTo(context, db, day).get(getDateKey(day));
        if (cell == null) {
            cell = new Cell();
        }
        NoteCompat note = db.getNoteNearDate(context, day, false);
        if (note == null) {
            note = new NoteCompat();
            note.setDate(day);
            note.setType(AppSettings.getUid(context));
        }
        cell.setNote(note);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        cell.setDay(c.get(Calendar.DAY_OF_MONTH));
        return cell;
    }

    public static Cell findCell(Context context, DatabaseUtils db, long time) {
        return getCell(context, db, time);
    }

    /**
     * One entry per day for the given number of months up to the day of time, latest first: the
     * day, whether intercourse was logged, and the chance of pregnancy that day (0 low, 1 medium,
     * 2 high).
     */
    public static ArrayList<ReminderConfig> getCalendarDays(Context context, long time, int months) {
        DatabaseUtils db = AppSettings.databaseUtils;
        long last = startOfDay(time);
        long first = startOfDay(shiftMonths(last, -months));
        HashMap<String, Cell> cells = new CalendarCellBuilder().buildCellMap(context, AppSettings.cycleCalculator, db, addDays(first, -100), getEndDate(last));
        LinkedHashMap<String, NoteCompat> notes = db.queryNotesByDay(context, first, getEndDate(last));
        ArrayList<ReminderConfig> list = new ArrayList<>();
        for (long day = last; day >= first; day = addDays(day, -1)) {
            String key = getDateKey(day);
            ReminderConfig item = new ReminderConfig();
            item.setInterval(day);
            item.setEnabled(notes.containsKey(key) && notes.get(key).isReminded());
            Cell cell = cells.get(key);
            item.setCount(cell == null ? 0 : Math.max(cell.getPregnancy_chance(), 0));
            list.add(item);
        }
        return list;
    }

    /** The notes of [start, end], one a day, by the midnight of their day. */
    public static HashMap<Long, NoteCompat> getNotesByDay(Context context, DatabaseUtils db, long start, long end) {
        HashMap<Long, NoteCompat> map = new HashMap<>();
        for (NoteCompat note : db.queryNotesByDay(context, start, end).values()) {
            map.put(startOfDay(note.getDate()), note);
        }
        return map;
    }

    /** The logged weights of [start, end], by chart x or, with byWeekday, by day of the week 1 to 7. */
    private static HashMap<Double, Double> weights(Context context, DatabaseUtils db, long start, long end, boolean byWeekday) {
        HashMap<Double, Double> map = new HashMap<>();
        for (NoteCompat note : db.queryNotesByDay(context, start, end).values()) {
            if (note.getRatio() > 0) {
                double x = byWeekday ? daysBetween(start, note.getDate()) + 1 : toChartX(startOfDay(note.getDate()));
                map.put(x, note.getRatio());
            }
        }
        return map;
    }

    public static HashMap<Double, Double> getWeeklyWeights(Context context, DatabaseUtils db, long time) {
        long start = getWeekStart(time, context);
        return weights(context, db, start, addDays(start, 7) - 1, true);
    }

    /** The twelve months that end with the month of time. */
    public static HashMap<Double, Double> getMonthlyWeights(Context context, DatabaseUtils db, long time) {
        return weights(context, db, getYearStart(time), getMonthEnd(time) - 1, false);
    }

    /** The calendar year of time. */
    public static HashMap<Double, Double> getCycleWeights(Context context, DatabaseUtils db, long time) {
        return weights(context, db, getCycleStart(time), getEndDate(getCycleEnd(time)), false);
    }

    // ---- users and symptoms ----

    /** Makes sure the current user has a user row; false when it could not be written. */
    public static boolean ensureUserData(Context context, DatabaseUtils db) {
        int uid = AppSettings.getUid(context);
        if (db.getUser(context, uid) != null) {
            return true;
        }
        return db.insertUser(context, new UserCompat(uid, "", "", "", "", "", "", ""));
    }

    public static boolean hasUserData(Context context, DatabaseUtils db) {
        return ensureUserData(context, db);
    }

    public static boolean hasPeriod(Context context, DatabaseUtils db) {
        return ensureUserData(context, db);
    }

    public static boolean prepare(Context context, DatabaseUtils db) {
        return ensureUserData(context, db);
    }

    /**
     * Symptom id to its name. renameJson is the symptom rename setting
     * ({"symp_rename_list":[{"id":"name"}]}); its names replace the built-in ones, "" keeps them.
     */
    public static LinkedHashMap<Integer, String> getSymptomNames(Context context, String renameJson) {
        LinkedHashMap<Integer, String> names = new LinkedHashMap<>();
        LinkedHashMap<Integer, HashMap<String, Integer>> definitions = new CellDefinitionLoader(context).load();
        for (int id : definitions.keySet()) {
            names.put(id, context.getString(definitions.get(id).get("name")));
        }
        if (renameJson != null && !renameJson.equals("")) {
            try {
                JSONArray renames = new JSONObject(renameJson).getJSONArray("symp_rename_list");
                for (int i = 0; i < renames.length(); i++) {
                    JSONObject item = renames.getJSONObject(i);
                    for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        String name = item.getString(key);
                        if (!name.equals("")) {
                            names.put(Integer.valueOf(key), name);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return names;
    }
}
