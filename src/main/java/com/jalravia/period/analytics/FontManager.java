/*
 * Loads Roboto Medium from the system fonts folder on the first call and returns that same cached
 * Typeface afterwards, falling back to Typeface.DEFAULT if loading throws.
 */
package com.jalravia.period.analytics;

import android.graphics.Typeface;

public class FontManager {

    private static FontManager instance;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    private Typeface typeface;

    public Typeface getFont() {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
