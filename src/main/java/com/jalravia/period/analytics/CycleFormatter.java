package com.jalravia.period.analytics;

import android.content.Context;
import android.content.res.Configuration;

import com.github.mikephil.charting.f.k;
import com.period.tracker.pinkpad.calendar.R;

import java.util.Locale;

/**
 * Words for day counts and the choice among a string's three plural forms: res1 for one, res2
 * for the "few" form of languages that have one (Slavic languages, the Arabic dual), res for the
 * rest. Also the app language as a Locale.
 */
public class CycleFormatter {

    /**
     * The string id for n in the context's language. Example (English): 1 gives res1, 2 and 5
     * give res. Russian: 1 and 21 give res1, 3 and 24 give res2, 5 and 11 give res.
     */
    public static int getPluralResId(Context context, int n, int res1, int res, int res2) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        int abs = Math.abs(n);
        int mod10 = abs % 10;
        int mod100 = abs % 100;
        boolean few = mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14);
        switch (language) {
            case "ja": case "zh": case "ko": case "th": case "vi": case "in": case "id": case "ms":
                return res;
            case "ru": case "uk": case "be": case "sr": case "hr": case "bs":
                if (mod10 == 1 && mod100 != 11) return res1;
                return few ? res2 : res;
            case "pl":
                if (abs == 1) return res1;
                return few ? res2 : res;
            case "cs": case "sk":
                if (abs == 1) return res1;
                return abs >= 2 && abs <= 4 ? res2 : res;
            case "ar":
                if (abs == 1) return res1;
                return abs == 2 ? res2 : res;
            case "fr": case "pt":
                return abs <= 1 ? res1 : res;
            default:
                return abs == 1 ? res1 : res;
        }
    }

    public static int getPluralStringId(Context context, int n, int res1, int res, int res2) {
        return getPluralResId(context, n, res1, res, res2);
    }

    public static int getQuantityRes(Context context, int n, int res1, int res, int res2) {
        return getPluralResId(context, n, res1, res, res2);
    }

    public static int getDaysLeftRes(Context context, int n, int res1, int res, int res2) {
        return getPluralResId(context, n, res1, res, res2);
    }

    public static int pickStringRes(Context context, int n, int res1, int res, int res2) {
        return getPluralResId(context, n, res1, res, res2);
    }

    public static int pickTextRes(Context context, int n, int res1, int res, int res2) {
        return getPluralResId(context, n, res1, res, res2);
    }

    public static int selectShortTip(Context context, int n, int res1, int res, int res2) {
        return getPluralResId(context, n, res1, res, res2);
    }

    /** The word for n days ("day" or "days"), without the number. */
    public static String getDayUnit(int n, Context context) {
        return context.getString(getPluralResId(context, n, R.string.day, R.string.days, R.string.days));
    }

    public static String formatDays(int n, Context context) {
        return getDayUnit(n, context);
    }

    public static String formatCycleLength(int n, Context context) {
        return getDayUnit(n, context);
    }

    public static String format(int n, Context context) {
        return getDayUnit(n, context);
    }

    public static String getDayString(int n, Context context) {
        return getDayUnit(n, context);
    }

    public static String getDayText(int n, Context context) {
        return getDayUnit(n, context);
    }

    public static String getDaysText(int n, Context context) {
        return getDayUnit(n, context);
    }

    public static String getDaysWord(int n, Context context) {
        return getDayUnit(n, context);
    }

    public static String getDaysLabel(int n, Context context) {
        return getDayUnit(n, context);
    }

    /** The number with its day word, e.g. "5 days". */
    public static String formatDays(Context context, int n) {
        return n + " " + getDayUnit(n, context);
    }

    /**
     * The Locale of a language setting such as "de" or "zh_TW"; an empty setting means the
     * language the context already uses.
     */
    public static Locale getLocale(Context context, String language) {
        if (language == null || language.equals("")) {
            return context.getResources().getConfiguration().locale;
        }
        String[] parts = language.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** Puts the app's resources in the given language setting, so later strings follow it. */
    public static void format(Context context, String language) {
        Locale locale = getLocale(context, language);
        Configuration config = context.getResources().getConfiguration();
        if (!locale.equals(config.locale)) {
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /** Labels for chart points: the value with the given number of decimals. */
    public static k formatPointStyle(final Context context, final int decimals) {
        return new k() {
            @Override
            public String a(float value) {
                return String.format(context.getResources().getConfiguration().locale, "%." + decimals + "f", value);
            }
        };
    }
}
