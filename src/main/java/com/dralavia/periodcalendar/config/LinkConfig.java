package com.dralavia.periodcalendar.config;

/**
 * The page the gift screen opens when the remote config gives no link.
 */
public class LinkConfig {

    private static final String MORE_APPS_URL = "https://apps.example/more";

    public static String getFallbackUrl(String language) {
        if (language == null || language.equals("")) {
            return MORE_APPS_URL;
        }
        return MORE_APPS_URL + "?hl=" + language;
    }
}
