/*
 * Colour lookups for the green theme: each helper returns a colour resource id, a colour resolved
 * from theme_color_npc_green, or a fixed hex colour. Several are aliases: getThemeColor,
 * getThemeColorValue and getAccentColor resolve the same resource, and getButtonBackground returns
 * the same id as getThemeColorResId.
 */
package com.jalravia.period.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.period.tracker.pinkpad.calendar.R;

public class ThemeColors {

    public static int getThemeColor(Context context) {
        return context.getResources().getColor(R.color.theme_color_npc_green);
    }

    public static int getThemeColorValue(Context context) {
        return context.getResources().getColor(R.color.theme_color_npc_green);
    }

    public static int getDarkTealColor() {
        return Color.parseColor("#009380");
    }

    public static int getTealColor() {
        return Color.parseColor("#0CC3A1");
    }

    /** The accent of the theme: its colour. */
    public static int getAccentColor(Context context) {
        return getThemeColor(context);
    }

    public static ColorStateList getColorStateList(Context context) {
        return createColorStateList(getThemeColor(context));
    }

    /**
     * Despite its name, the parameter is used as a colour value, as getColorStateList passes in a
     * resolved colour; both states map to it, so enabled and pressed look alike.
     */
    public static ColorStateList createColorStateList(int defaultColorResId) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                defaultColorResId,
                defaultColorResId
        };

        return new ColorStateList(states, colors);
    }

    public static int getThemeColorResId() {
        return R.color.theme_color_npc_green;
    }

    /** Background of a button filled with the theme colour. */
    public static int getButtonBackground() {
        return getThemeColorResId();
    }

    /** Light background of a tip panel. */
    public static int getTipBackgroundColor() {
        return Color.parseColor("#E0F6F1");
    }

    /** Background of the panel under a tip, the same as the tip's. */
    public static int getBackgroundColor(Context context) {
        // The context is not used.
        return getTipBackgroundColor();
    }

    public static int getTitleBackgroundResId() {
        return R.drawable.settting_title_background_npc_green;
    }
}
