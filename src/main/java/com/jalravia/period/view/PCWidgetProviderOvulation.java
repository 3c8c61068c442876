/*
 * Keeps the ovulation home-screen widgets up to date and records their ids. Each onUpdate first
 * queues WidgetService to refresh widget content. It then merges the incoming widget ids into a
 * JSON array held by AutoCheckStore, tagging each new entry with type "O", and sends an analytics
 * event. The period provider reads and writes the same stored string with the same {id, type}
 * objects, so both classes must keep that shape. Deletion and disabling only write a log line.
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

public class PCWidgetProviderOvulation extends AppWidgetProvider {

    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        try {
            super.onUpdate(context, appWidgetManager, appWidgetIds);
            // The refresh is queued before the id bookkeeping, so a JSON failure below still
            // leaves the refresh requested. JobIntentService needs one job id per service class,
            // and 5 matches the period provider.
            JobIntentService.enqueueWork(context, WidgetService.class, 5, new Intent());

            String str = AutoCheckStore.getInstance().getWidgetId(context);
            JSONArray array;
            // Any stored value that does not begin with "[" is dropped and a new array is started,
            // so unreadable contents are replaced on the next save.
            if (str.startsWith("[")) {
                array = new JSONArray(str);
            } else {
                array = new JSONArray();
            }

            // This is a linear scan per incoming id. An id already in the array keeps its existing
            // entry and type, so a widget saved as "P" is never retagged here. Example: stored
            // [{id:7,type:"P"}] with ids {7, 9} becomes [{id:7,type:"P"},{id:9,type:"O"}].
            for (int appWidgetId : appWidgetIds) {
                boolean hasId = false;
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not a JSON object, or has no integer "id", throws here.
                    // Control then jumps to the catch below and this update saves nothing.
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
                    jsonObject.put("type", "O");
                    array.put(jsonObject);
                }
            }
            // The whole merged array is written back. No code in this class removes ids, so
            // entries stay after their widget is deleted.
            AutoCheckStore.getInstance().setWidgetId(context, array.toString());

            AnalyticsHelper.getInstance().sendEventByMode(context, "widget", "update", "Ovulation", null);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "PCWidgetProviderOvulation", 0, e, "");
            e.printStackTrace();
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "PCWidgetProviderOvulation", 1, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Only logs the deletion; the ids of the deleted widgets remain in the stored array.
     */
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        CrashLogger.getInstance().writeLog(context, "Ovulation widget被删除");
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
        CrashLogger.getInstance().writeLog(context, "Ovulation widget disabled");
    }
}
