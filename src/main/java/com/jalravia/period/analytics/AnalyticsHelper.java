/*
 * Sends Google Analytics screen views and events through a process-wide singleton, and forwards
 * errors to CrashLogger. Every GA sending method returns early when a_2.a(context) is true or when
 * isGaDisabled reports the disabled state, and it swallows any Exception or Error so analytics
 * failures never reach the caller. Trackers are created from one lazily fetched GoogleAnalytics
 * instance. Those in the getters are cached in fields, while sendEventTracker18,
 * sendEventTracker19 and sendActiveReport build a new one on every call. The disabled state is a
 * persisted flag that expires 30 days after its last write, and it is read once per process into
 * gaErrorState.
 */
package com.jalravia.period.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.database.AppSettings;
import com.obrobex.baseadlib.a_2;

public class AnalyticsHelper {

    private static AnalyticsHelper instance;
    /**
     * Cached answer of isGaDisabled for this process: -1 not read yet, 0 disabled, 1 enabled.
     */
    private static int gaErrorState = -1;

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    private AnalyticsHelper() {
    }

    private com.google.android.gms.analytics.GoogleAnalytics analytics;

    /**
     * Uses the application context so the cached GoogleAnalytics does not hold on to whichever
     * activity called first.
     */
    private com.google.android.gms.analytics.GoogleAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context.getApplicationContext());
        }
        return analytics;
    }

    /**
     * Treats the stored flag as expired after 30 * 24 * 3600 * 1000L = 2,592,000,000 ms. When no
     * error time was ever stored, lastTime is 0, so the elapsed time is huge and the flag is
     * cleared and false returned.
     */
    public boolean isGaError(Context context) {
        SharedPreferences sp = AppSettings.getPreferences(context);
        long lastTime = sp.getLong("last_ga_error_time", 0);
        long report = System.currentTimeMillis() - lastTime;
        if (report > 30 * 24 * 3600 * 1000L) {
            // Clearing does not touch last_ga_error_time, so later calls keep taking this branch
            // until setGaError runs again.
            AppSettings.getPreferences(context).edit().putBoolean("is_ga_error", false).apply();
            return false;
        }

        return AppSettings.getPreferences(context).getBoolean("is_ga_error", false);
    }

    /**
     * Writes the flag together with the current time, which restarts the 30-day window in
     * isGaError. Passing true also disables sending at once in this process. Passing false leaves
     * gaErrorState as it is, so an already cached disabled state stays in force until a new
     * process reads the flag again.
     */
    public void setGaError(Context context, boolean isError) {
        if (isError) {
            gaErrorState = 0;
        }
        SharedPreferences.Editor editor = AppSettings.getPreferences(context).edit();
        editor.putBoolean("is_ga_error", isError);
        editor.putLong("last_ga_error_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Reads the persisted flag only on the first call in a process and answers from gaErrorState
     * afterwards, so a flag that expires later in the same process does not re-enable sending.
     */
    public boolean isGaDisabled(Context context) {
        if (gaErrorState == -1) {
            if (isGaError(context)) {
                gaErrorState = 0;
            } else {
                gaErrorState = 1;
            }
        }
        return gaErrorState == 0;
    }


    /**
     * Sends a screen view on the cached, unsampled tracker16. The screen name is set on the
     * tracker itself, so it stays attached to later hits sent through tracker16, including those
     * from sendEvent.
     */
    public void sendScreen(Context context, String screenName) {
        if (a_2.a(context)) {
            return;
        }

        AnalyticsHelper analyticsHelper = getInstance();
        if (isGaDisabled(context)) {
            return;
        }
        if (analyticsHelper != null) {
            try {
                com.google.android.gms.analytics.Tracker t = analyticsHelper.getTracker16(context);

                // Set screen name.
                t.setScreenName(screenName);

                // Send a screen view.
                t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the parts with underscores into the event action, e.g. ("click", "home", "banner")
     * gives "click_home_banner". The category is fixed and the label is the package name, and the
     * tracker is chosen by sendEventByMode's fullTracking switch.
     */
    public void sendAdEvent(Context context, String action, String location, String desc) {
        sendEventByMode(context, "广告统计", action + "_" + location + "_" + desc, context.getPackageName(), null);
    }

    private com.google.android.gms.analytics.Tracker sampledTracker;

    /**
     * Maps action to category, location to action and desc to label, then sends on tracker16.
     */
    public void sendEvent(Context context, String action, String location, String desc, Long value) {
        if (a_2.a(context)) {
            return;
        }

        AnalyticsHelper analyticsHelper = getInstance();
        if (isGaDisabled(context)) {
            return;
        }
        if (analyticsHelper != null) {
            try {
                com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
                builder.setCategory(action);
                builder.setAction(location);
                builder.setLabel(desc);
                // Build and send an Event.
                analyticsHelper.getTracker16(context).send(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only hands the throwable to CrashLogger with false as its third argument. Unlike the sending
     * methods, it does not consult isGaDisabled.
     */
    public void reportError(Context context, String type, int label, Throwable throwable, String msg) {
        if (a_2.a(context)) {
            return;
        }

        try {
            CrashLogger.getInstance().recordException(context, throwable, false);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendScreen, but on sampledAltTracker, whose sample rate keeps only about 5
     * percent of hits.
     */
    public void sendScreenAlt(Context context, String screenName) {
        if (a_2.a(context)) {
            return;
        }

        AnalyticsHelper analyticsHelper = getInstance();
        if (isGaDisabled(context)) {
            return;
        }
        if (analyticsHelper != null) {
            try {
                com.google.android.gms.analytics.Tracker t = analyticsHelper.getSampledAltTracker(context);

                // Set screen name.
                t.setScreenName(screenName);

                // Send a screen view.
                t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the tracker per call from AppState.fullTracking. When it is true, every hit goes to
     * the unsampled tracker17; otherwise it goes to sampledTracker, which keeps about 5 percent.
     */
    public void sendEventByMode(Context context, String action, String location, String desc, Long value) {
        if (a_2.a(context)) {
            return;
        }

        AnalyticsHelper analyticsHelper = getInstance();
        if (isGaDisabled(context)) {
            return;
        }
        if (analyticsHelper != null) {
            try {
                com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
                builder.setCategory(action);
                builder.setAction(location);
                builder.setLabel(desc);

                com.google.android.gms.analytics.Tracker t;
                if (AppState.getInstance().fullTracking) {
                    t = analyticsHelper.getTracker17(context);
                } else {
                    t = analyticsHelper.getSampledTracker(context);
                }
                t.send(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Like sendEvent, but always on tracker17 whatever AppState says.
     */
    public void sendEventTracker17(Context context, String action, String location, String desc, Long value) {
        if (a_2.a(context)) {
            return;
        }

        AnalyticsHelper analyticsHelper = getInstance();
        if (isGaDisabled(context)) {
            return;
        }
        if (analyticsHelper != null) {
            try {
                com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
                builder.setCategory(action);
                builder.setAction(location);
                builder.setLabel(desc);
                // Build and send an Event.
                analyticsHelper.getTracker17(context).send(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a fresh tracker through newTracker on every call instead of caching one;
     * sendEventTracker19 does the same for its own property id.
     */
    public void sendEventTracker18(Context context, String action, String location, String desc, Long value) {
        if (a_2.a(context)) {
            return;
        }

        if (isGaDisabled(context)) {
            return;
        }
        try {
            com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
            builder.setCategory(action);
            builder.setAction(location);
            builder.setLabel(desc);

            com.google.android.gms.analytics.Tracker t = getAnalytics(context).newTracker("UA-00000000-18");
            t.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    public void sendEventTracker19(Context context, String action, String location, String desc, Long value) {
        if (a_2.a(context)) {
            return;
        }

        if (isGaDisabled(context)) {
            return;
        }
        try {
            com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
            builder.setCategory(action);
            builder.setAction(location);
            builder.setLabel(desc);

            com.google.android.gms.analytics.Tracker t = getAnalytics(context).newTracker("UA-00000000-19");
            t.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    private com.google.android.gms.analytics.Tracker sampledAltTracker;

    /**
     * Both sampled getters use tracker16's property id but keep separate Tracker objects, so the
     * rate of 5.0 (a percentage in the GA API) applies only to hits sent through the object that
     * set it.
     */
    private com.google.android.gms.analytics.Tracker getSampledAltTracker(Context c) {

        if (sampledAltTracker == null) {
            sampledAltTracker = getAnalytics(c).newTracker("UA-00000000-16");
            sampledAltTracker.setSampleRate(5.0);
        }
        return sampledAltTracker;
    }

    private com.google.android.gms.analytics.Tracker getSampledTracker(Context c) {

        if (sampledTracker == null) {
            sampledTracker = getAnalytics(c).newTracker("UA-00000000-16");
            sampledTracker.setSampleRate(5.0);
        }
        return sampledTracker;
    }

    private com.google.android.gms.analytics.Tracker tracker17;

    /**
     * Unsampled tracker used by sendEventTracker17 and by the fullTracking branch of
     * sendEventByMode.
     */
    private com.google.android.gms.analytics.Tracker getTracker17(Context c) {

        if (tracker17 == null) {
            tracker17 = getAnalytics(c).newTracker("UA-00000000-17");

        }
        return tracker17;
    }

    private com.google.android.gms.analytics.Tracker tracker16;

    /**
     * No sample rate is set here, so sendScreen and sendEvent send every hit they are given.
     */
    private com.google.android.gms.analytics.Tracker getTracker16(Context c) {

        if (tracker16 == null) {
            tracker16 = getAnalytics(c).newTracker("UA-00000000-16");

        }
        return tracker16;
    }

    /**
     * Sends one screen view under a fixed screen name on a tracker built per call. Because the
     * whole body sits inside the try, failures from isGaDisabled are swallowed as well.
     */
    public void sendActiveReport(Context context) {
        if (a_2.a(context)) {
            return;
        }
        try {
            if (!isGaDisabled(context)) {
                com.google.android.gms.analytics.Tracker t = getAnalytics(context).newTracker("UA-00000000-12");

                // Set screen name.
                t.setScreenName("报活");

                // Send a screen view.
                t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

}
