/*
 * App-widget provider for the "P&O" widget. On each update it queues WidgetService work, then
 * records every widget id in a JSON array kept as a string in AutoCheckStore, tagging new ids with
 * type "P&O". It also sends an analytics event. Any exception or error is reported through
 * AnalyticsHelper rather than thrown. Deletion and disabling are only logged.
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

public class PCWidgetProviderAll extends AppWidgetProvider
{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try
		{
			super.onUpdate(context, appWidgetManager, appWidgetIds);
			Intent intent = new Intent();
			// Queues the refresh with job id 5 and an empty intent. JobIntentService needs one job
			// id per service class, and the cycle-day provider uses the same 5.
			JobIntentService.enqueueWork(context, WidgetService.class, 5, intent);
			// id 存入数据
			String id = AutoCheckStore.getInstance().getWidgetId(context);
			JSONArray array;
			// A stored value that does not begin with "[" is treated as no data. The array is
			// rebuilt from scratch and the old value is overwritten on save.
			if (id.startsWith("["))
				array = new JSONArray(id);
			else
				array = new JSONArray();
			for (int i = 0; i < appWidgetIds.length; i++)
			{
				int appWidgetId = appWidgetIds[i];
				boolean flag = false;
				// Linear scan for this id. An entry already present, whatever its type, is kept as
				// is, so repeated updates add no duplicates.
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
					obj.put("type", "P&O");
					array.put(obj);
				}
			}
			// Writes the merged array back, so ids from the other widget type stored there are
			// kept.
			AutoCheckStore.getInstance().setWidgetId(context, array.toString());
			AnalyticsHelper.getInstance().sendEventByMode(context, "widget", "update", "P&O", null);
		}
		catch (Exception e)
		{
			// Exceptions report with code 0 and Errors with code 1, so the two can be told apart
			// in the report.
			AnalyticsHelper.getInstance().reportError(context, "PCWidgetProviderAll", 0, e, "");
			e.printStackTrace();
		}
		catch (Error e)
		{
			AnalyticsHelper.getInstance().reportError(context, "PCWidgetProviderAll", 1, e, "");
			e.printStackTrace();
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
		// Only logged; removed ids stay in the stored array.
		CrashLogger.getInstance().writeLog(context, "P&O widget被删除");
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		CrashLogger.getInstance().writeLog(context, "P&O widget disabled");
	}
}
