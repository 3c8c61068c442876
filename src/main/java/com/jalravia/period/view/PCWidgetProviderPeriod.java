/*
 * Keeps the period home-screen widgets up to date and records their ids. Each onUpdate queues a
 * WidgetService refresh, then adds any unseen widget ids to the shared JSON array in
 * AutoCheckStore as {id, type:"P"} objects, and sends an analytics event. This follows the same
 * steps as the ovulation provider, which writes to the same stored string. Any failure is reported
 * through AnalyticsHelper rather than thrown.
 */
package com.jalravia.period.view;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.service.WidgetService;

import org.json.JSONArray;
import org.json.JSONObject;

public class PCWidgetProviderPeriod extends AppWidgetProvider {

    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        try {
            super.onUpdate(context, appWidgetManager, appWidgetIds);
            // Job id 5 is the same one the ovulation provider uses for WidgetService;
            // JobIntentService requires one id per service class.
            JobIntentService.enqueueWork(context, WidgetService.class, 5, new Intent());

            String str = AutoCheckStore.getInstance().getWidgetId(context);
            JSONArray array;
            // A stored value that does not start with "[" is not parsed; a new empty array
            // replaces it.
            if (str.startsWith("[")) {
                array = new JSONArray(str);
            } else {
                array = new JSONArray();
            }
            // Only ids not already listed are appended, so an existing entry keeps whatever type
            // it was saved with, even "O". Example: stored [{id:3,type:"O"}] with ids {3, 4} gains
            // only {id:4,type:"P"}.
            for (int appWidgetId : appWidgetIds) {
                boolean hasId = false;
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element or a missing "id" throws here and skips the save
                    // through the catch below.
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    int id = jsonObject.getInt("id");
                    if (id == appWidgetId) {
                        hasId = true;
                        break;
                    }
                }
                if (!hasId) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", appWidgetId);
                    jsonObject.put("type", "P");
                    array.put(jsonObject);
                }
            }
            // The merged array replaces the stored string. Ids are only ever added here.
            AutoCheckStore.getInstance().setWidgetId(context, array.toString());

            AnalyticsHelper.getInstance().sendEventByMode(context, "widget", "update", "Period", null);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "PCWidgetProviderPeriod", 0, e, "");
            e.printStackTrace();

        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "PCWidgetProviderPeriod", 1, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Logging only; the stored id list is left unchanged.
     */
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        CrashLogger.getInstance().writeLog(context, "Period widget被删除");
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
        CrashLogger.getInstance().writeLog(context, "Period widget disabled");
    }
}
