/*
 * Provides fixed pastel colours, each parsed from a hex string on every call, plus palette(),
 * which returns six of them in a fixed order.
 */
package com.jalravia.period.view;

import android.graphics.Color;

public class PastelPalette {
    public static int peachColor() {
        return Color.parseColor("#fae1bb");
    }

    public static int skyColor() {
        return Color.parseColor("#bbe0fa");
    }

    public static int periwinkleColor() {
        return Color.parseColor("#b9cbf9");
    }

    public static int mintColor() {
        return Color.parseColor("#a7dbb5");
    }

    public static int limeColor() {
        return Color.parseColor("#e0eca8");
    }

    public static int butterColor() {
        return Color.parseColor("#f9eabf");
    }

    public static int roseColor() {
        return Color.parseColor("#fbc0c6");
    }

    public static int orchidColor() {
        return Color.parseColor("#f4c0fb");
    }

    /**
     * Peach and orchid are left out, so index 0 is sky and index 5 is rose; a new array is built
     * on each call.
     */
    public static int[] palette() {
        return new int[]{skyColor(), periwinkleColor(), mintColor(), limeColor(), butterColor(), roseColor()};
    }
}
