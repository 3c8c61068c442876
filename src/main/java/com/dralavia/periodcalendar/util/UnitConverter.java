package com.dralavia.periodcalendar.util;

import java.math.BigDecimal;

/**
 * Weight and height between the stored units and the ones shown. Weights are stored in pounds
 * (unit 1 shows kilograms, 0 pounds); heights in centimetres (unit 3 shows inches, for feet and
 * inches, others centimetres).
 */
public class UnitConverter {

    private static final double KG_PER_LB = 0.45359237;

    public static double toDisplayWeight(double stored, int unit) {
        return unit == 1 ? stored * KG_PER_LB : stored;
    }

    public static double convertWeight(double stored, int unit) {
        return toDisplayWeight(stored, unit);
    }

    public static double toStoredWeight(double shown, int unit) {
        return unit == 1 ? shown / KG_PER_LB : shown;
    }

    public static double toDisplayHeight(double cm, int unit) {
        return unit == 3 ? cm / 2.54 : cm;
    }

    public static double toStoredHeight(double shown, int unit) {
        return unit == 3 ? shown * 2.54 : shown;
    }

    /** The value rounded half up to the given decimals, e.g. format(2, 60.5) gives "60.50". */
    public static String format(int decimals, double value) {
        return BigDecimal.valueOf(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatDecimal(int decimals, double value) {
        return format(decimals, value);
    }
}
