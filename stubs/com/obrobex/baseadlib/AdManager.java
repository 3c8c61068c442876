// Stand-in for the ad library's start-up entry: no ad server exists here, so load fetches no remote ad config.
package com.obrobex.baseadlib;

import android.content.Context;
import android.util.Log;

public class AdManager {

    /**
     * What the app hands over at start: extra JSON, publisher id, config url, backup path and
     * permission/test flags.
     */
    public static class Config {
        public String extras;
        public String publisherId;
        public String url;
        public String filePath;
        public boolean storageGranted;
        public boolean testMode;
    }

    /**
     * There is no config server to ask, so the stored ad config stays as it is (empty on a fresh
     * install) and every placement keeps its built-in request order.
     */
    public static void load(Context context, Config config) {
        Log.i("AdManager", "no ad server: config of " + config.publisherId + " not fetched");
    }
}
