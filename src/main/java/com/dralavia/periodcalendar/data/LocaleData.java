package com.dralavia.periodcalendar.data;

/**
 * The language names offered for the community forum and listed on the localization page, each
 * in its own language. ForumActivity picks them by index (0 English, 1 French, 2 Italian,
 * 3 German, 4 Spanish, 5 Korean, 6 Japanese, 8 Traditional and 9 Simplified Chinese, 11 Russian,
 * 14 Portuguese).
 */
public class LocaleData {

    private static LocaleData instance;

    public static synchronized LocaleData getInstance() {
        if (instance == null) {
            instance = new LocaleData();
        }
        return instance;
    }

    public final String[] languageNames = {
            "English", "Français", "Italiano", "Deutsch", "Español", "한국어", "日本語", "Nederlands",
            "繁體中文", "简体中文", "Polski", "Русский", "Türkçe", "Bahasa Indonesia", "Português"
    };
}
