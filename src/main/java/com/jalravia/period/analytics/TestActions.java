/*
 * Supplies the test action string and empties AppSettings.testCache when that cache has been
 * created.
 */
package com.jalravia.period.analytics;

import com.jalravia.period.database.AppSettings;

public class TestActions {

    public static String getTestActionName() {
        return "com.jalravia.period.test.testAction";
    }

    public static void clearTestCache() {
        if (AppSettings.testCache != null) {
            AppSettings.testCache.clear();
        }
    }
}
