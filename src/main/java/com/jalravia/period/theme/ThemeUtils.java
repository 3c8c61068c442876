package com.jalravia.period.theme;

import com.period.tracker.pinkpad.calendar.R;

/**
 * The app's theme: its style and the background its coloured bars use.
 */
public class ThemeUtils {

    public static int getCurrentTheme() {
        return R.style.AppTheme;
    }

    /** Background of the coloured header bars, the same as the title background. */
    public static int getBackgroundResource() {
        return ThemeColors.getTitleBackgroundResId();
    }
}
