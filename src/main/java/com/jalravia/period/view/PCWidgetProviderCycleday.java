/*
 * Provider for the cycle-day widget, the same as the P&O provider apart from its tags. Each update
 * queues WidgetService work and merges the widget ids into the shared JSON array in AutoCheckStore
 * with type "CD". It also sends a "cycleday" analytics event. Exceptions and errors are caught and
 * reported, and removal is only logged.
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

public class PCWidgetProviderCycleday extends AppWidgetProvider
{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try
		{
			super.onUpdate(context, appWidgetManager, appWidgetIds);
			Intent intent = new Intent();
			// Uses job id 5, the same id the P&O provider passes for WidgetService, as
			// JobIntentService requires for a single service class.
			JobIntentService.enqueueWork(context, WidgetService.class, 5, intent);
			// id 存入数据
			String id = AutoCheckStore.getInstance().getWidgetId(context);
			JSONArray array;
			// The stored string is parsed only when it looks like a JSON array, otherwise an empty
			// array replaces it.
			if (id.startsWith("["))
				array = new JSONArray(id);
			else
				array = new JSONArray();
			for (int i = 0; i < appWidgetIds.length; i++)
			{
				int appWidgetId = appWidgetIds[i];
				boolean flag = false;
				// An id found in any entry, including one saved by the P&O provider, is skipped,
				// so the array never holds the same id twice.
				for (int j = 0; j < array.length(); j++)
				{
					JSONObject obj = (JSONObject) array.get(j);
					if (obj.getInt("id") == appWidgetId)
					{
						flag = true;
						break;
					}
				}
				if (!flag)
				{
					JSONObject obj = new JSONObject();
					obj.put("id", appWidgetId);
					obj.put("type", "CD");
					array.put(obj);
				}
			}
			// The whole array, with entries of both widget types, replaces the stored string.
			AutoCheckStore.getInstance().setWidgetId(context, array.toString());
			AnalyticsHelper.getInstance().sendEventByMode(context, "widget", "update", "cycleday", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AnalyticsHelper.getInstance().reportError(context, "PCWidgetProviderCycleday", 0, e, "");

		}
		catch (Error e)
		{
			// Catching Error as well keeps failures such as out-of-memory from escaping the
			// broadcast, and they report with code 1.
			AnalyticsHelper.getInstance().reportError(context, "PCWidgetProviderCycleday", 1, e, "");
			e.printStackTrace();
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
		// Deleted ids are logged but not removed from the stored array.
		CrashLogger.getInstance().writeLog(context, "CD widget被删除");
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		CrashLogger.getInstance().writeLog(context, "CD widget disabled");
	}
}
