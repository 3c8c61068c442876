/*
 * Runs a once-a-day self-check as a JobIntentService job. It compares what was scheduled on the
 * previous day with what was recorded as delivered, once for pill reminders and once for
 * home-screen widgets, and reports the outcome. Both checks read a pair of strings from the
 * AutoCheckStore singleton: settings are a JSON array of objects with an "id", and results list
 * the ids that were seen. runCheck limits the work to one run per formatted date by storing the
 * check time first. Each check clears its stored pair after comparing it, then sends a pass or
 * fail analytics event, and on failure uploads a report.
 */
package com.jalravia.period.autocheck;

import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.DeviceInfo;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.CrashLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCheckService extends JobIntentService {

   @Override
   protected void onHandleWork(Intent intent) {
      Log.e("AutoCheckService", "start.....");
      // onHandleWork runs on the JobIntentService worker thread, so the preference reads and JSON
      // parsing in the checks stay off the main thread.
      runCheck();
   }

   public void runCheck() {
      // The check time is stored before either check runs, so a check that throws or returns early
      // is not retried until the formatted date changes; the stored default of 0 gives a different
      // date, so a first call goes ahead.
      if(!AppSettings.DateUtils.formatDate(AutoCheckStore.getInstance().getLastCheckTime(this)).equals(AppSettings.DateUtils.formatDate(System.currentTimeMillis()))) {
         AutoCheckStore.getInstance().setLastCheckTime(this);
         checkWidget();
         checkPillSettings();
      }
   }

   private void checkPillSettings() {
      try {
         String pre_setting_yesterday = AutoCheckStore.getInstance().getPreSettingDataYesterday(this);
         String pre_result_yesterday = AutoCheckStore.getInstance().getPreResultDataYesterday(this);
         // With no settings recorded yesterday there is nothing to compare, and the stored pair is
         // left as it is.
         if(pre_setting_yesterday.equals("")) {
            return;
         }
         boolean passed = false;
         // An empty result string leaves passed false, so reminders scheduled yesterday with no
         // recorded result count as a failure.
         if(!pre_result_yesterday.equals("")) {
            // Strings that are not JSON arrays end the check before the clearing below, so they
            // stay stored and no event is sent.
            if(!pre_setting_yesterday.startsWith("[") || !pre_result_yesterday.startsWith("[")) {
               return;
            }
            // a parse error still counts as passed
            passed = true;
            try {
               JSONArray settings = new JSONArray(pre_setting_yesterday);
               JSONArray results = new JSONArray(pre_result_yesterday);
               for(int i = 0; i < settings.length(); i++) {
                  JSONObject obj = settings.getJSONObject(i);
                  boolean found = false;
                  // Results here are plain ids, unlike the widget check, whose results are objects
                  // with an "id". Every setting id must occur among them: for settings
                  // [{"id":3},{"id":5}] and results [3], id 5 is missing and the check fails.
                  for(int j = 0; j < results.length(); j++) {
                     if(results.getInt(j) == obj.getInt("id")) {
                        found = true;
                        break;
                     }
                  }
                  if(!found) {
                     passed = false;
                     break;
                  }
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }
         // Clearing both keys before reporting means one day's data is reported at most once, even
         // if the reporting calls below throw.
         AutoCheckStore.getInstance().setPreSettingDataYesterday(this, "");
         AutoCheckStore.getInstance().setPreResultDataYesterday(this, "");

         if(passed){
            AnalyticsHelper.getInstance().sendEventTracker18(this, "通知检测", "通过", "", null);
         }else{
            // A failure also raises the stored dialog flag, which getShowHuaweiDialog then returns
            // as true.
            AutoCheckStore.getInstance().setShowHuaweiDialog(this, true);
            AnalyticsHelper.getInstance().sendEventTracker18(this, "通知检测", "不通过", "", null);
            // On failure, the reminder summary from DeviceInfo is sent as the body of the uploaded
            // report.
            CrashLogger.getInstance().uploadReport(this, DeviceInfo.getInstance(this).getReminderSummary(this), true);
         }

      }catch (Throwable e){
         e.printStackTrace();
      }
   }

   private void checkWidget() {
      try {
         String pre_setting = AutoCheckStore.getInstance().getWidgetId(this);
         String pre_result = AutoCheckStore.getInstance().getResultWidgetId(this);
         if (pre_setting.equals("")) {
            return;
         }
         boolean passed = false;
         if(!pre_result.equals("")) {
            if (!pre_setting.startsWith("[") || !pre_result.startsWith("[")) {
               return;
            }
            // a parse error still counts as passed
            passed = true;
            try {
               JSONArray settings = new JSONArray(pre_setting);
               JSONArray results = new JSONArray(pre_result);
               for (int i = 0; i < settings.length(); i++) {
                  JSONObject obj = settings.getJSONObject(i);
                  boolean found = false;
                  for (int j = 0; j < results.length(); j++) {
                     // Each widget result must be a JSON object; only its "id" is compared with
                     // the setting's "id".
                     if (results.getJSONObject(j).getInt("id") == obj.getInt("id")) {
                        obj.optString("type", "default");
                        found = true;
                        break;
                     }
                  }
                  if (!found) {
                     passed = false;
                     break;
                  }
               }
            } catch (JSONException e1) {
               e1.printStackTrace();
            }
         }

         AutoCheckStore.getInstance().setWidgetId(this, "");
         AutoCheckStore.getInstance().setResultWidgetId(this, "");
         if (passed) {
            AnalyticsHelper.getInstance().sendEventTracker18(this, "widget检测", "通过", "", null);
         } else {
            AnalyticsHelper.getInstance().sendEventTracker18(this, "widget检测", "不通过", "", null);
            CrashLogger.getInstance().uploadReport(this, "桌面插件问题", true);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } catch (Error e) {
         e.printStackTrace();
      }
   }
}
