/*
 * Keeps the auto-check state in the private "AutoCheck" SharedPreferences file behind a lazily
 * created singleton: timestamps, today's and yesterday's pill schedule and result lists as JSON
 * strings, widget id lists, and a few flags. savePill and removePill keep today's schedule as an
 * array of {id, hour, min} objects, and recordPillResult keeps today's results as an array of ids.
 * Both savePill and recordPillResult move the current lists into the yesterday keys when the
 * formatted date has changed. refreshSchedule uses the stored boot and shutdown times to add
 * results for reminders that fell while the device was off, then enqueues AutoCheckService, which
 * compares and clears the yesterday keys. The methods that rewrite these lists are synchronized on
 * the instance, so their read-modify-write steps do not interleave.
 */
package com.jalravia.period.autocheck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;

import com.jalravia.period.database.AppSettings;
import com.jalravia.period.pill.Pill;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoCheckStore {
   /**
    * Created on the first getInstance call; it holds no state of its own, since everything lives
    * in preferences.
    */
   private static AutoCheckStore instance;

   private AutoCheckStore(){

   }

   /**
    * Synchronized so that two threads racing on the first call cannot each create an instance.
    */
   public synchronized static AutoCheckStore getInstance() {
      if (instance == null) {instance = new AutoCheckStore();}
      return instance;
   }

   /**
    * Every key below lives in this one private preferences file. The key strings, including their
    * spelling, must stay unchanged, or values written earlier are no longer found.
    */
   public SharedPreferences getPrefs(Context con) {
      try {
         return con.getSharedPreferences("AutoCheck", Context.MODE_PRIVATE);
      } catch (NullPointerException e) {
         e.printStackTrace();
         return con.getSharedPreferences("AutoCheck", Context.MODE_PRIVATE);
      }
   }

   /**
    * Each set...Time method stores the current wall-clock time in milliseconds, and the matching
    * getter returns 0 when nothing has been stored yet.
    */
   public void setLastBootTime(Context c) {
      getPrefs(c).edit().putLong("last_boot_time", System.currentTimeMillis()).apply();
   }
   public Long getLastBootTime(Context c) {
      return getPrefs(c).getLong("last_boot_time", 0l);
   }

   public void setLastShutdownTime(Context c) {
      getPrefs(c).edit().putLong("last_shutdown_time", System.currentTimeMillis()).apply();
   }
   public Long getLastShutdownTime(Context c) {
      return getPrefs(c).getLong("last_shutdown_time", 0l);
   }

   public void setLastCheckTime(Context c) {
      getPrefs(c).edit().putLong("last_check_time", System.currentTimeMillis()).apply();
   }
   public Long getLastCheckTime(Context c) {
      return getPrefs(c).getLong("last_check_time", 0l);
   }

   public void setLastUpdateSettingTime(Context c) {
      getPrefs(c).edit().putLong("last_update_setting_time", System.currentTimeMillis()).apply();
   }
   public Long getLastUpdateSettingTime(Context c) {
      return getPrefs(c).getLong("last_update_setting_time", 0l);
   }

   public void setLastResultTime(Context c) {
      getPrefs(c).edit().putLong("last_result_time", System.currentTimeMillis()).apply();
   }
   public Long getLastResultTime(Context c) {
      return getPrefs(c).getLong("last_result_time", 0l);
   }

   /**
    * pre_setting_data holds today's schedule as a JSON array of objects with "id", "hour" and
    * "min"; savePill and removePill write it and refreshSchedule reads it.
    */
   public void setPreSettingData(Context c, String data) {
      getPrefs(c).edit().putString("pre_setting_data", data).apply();
   }
   public String getPreSettingData(Context c) {
      return getPrefs(c).getString("pre_setting_data", "");
   }

   /**
    * The yesterday keys are filled by the rollovers in savePill, recordPillResult and
    * refreshSchedule, and are read and emptied by AutoCheckService.checkPillSettings.
    */
   public void setPreSettingDataYesterday(Context c, String data) {
      getPrefs(c).edit().putString("pre_setting_data_yestoday", data).apply();
   }
   public String getPreSettingDataYesterday(Context c) {
      return getPrefs(c).getString("pre_setting_data_yestoday", "");
   }


   /**
    * pre_result_data holds today's results as a JSON array of plain pill ids, with each id at most
    * once.
    */
   public void setPreResultData(Context c, String data) {
      getPrefs(c).edit().putString("pre_result_data", data).apply();
   }
   public String getPreResultData(Context c) {
      return getPrefs(c).getString("pre_result_data", "");
   }


   public void setPreResultDataYesterday(Context c, String data) {
      getPrefs(c).edit().putString("pre_result_data_yestoday", data).apply();
   }
   public String getPreResultDataYesterday(Context c) {
      return getPrefs(c).getString("pre_result_data_yestoday", "");
   }

   /**
    * The widget setting and result lists are compared by AutoCheckService.checkWidget, which
    * expects both to be arrays of objects with an "id".
    */
   public void setWidgetId(Context c, String data) {
      getPrefs(c).edit().putString("widget_id", data).apply();
   }

   public String getWidgetId(Context c) {
      return getPrefs(c).getString("widget_id", "");
   }

   public void setShowHuaweiDialog(Context c, boolean show) {
      getPrefs(c).edit().putBoolean("show_huawei_dialog", show).apply();
   }

   public boolean getShowHuaweiDialog(Context c) {
      return getPrefs(c).getBoolean("show_huawei_dialog", false);
   }

   public void setResultWidgetId(Context c, String data) {
      getPrefs(c).edit().putString("result_widget_id", data).apply();
   }

   public String getResultWidgetId(Context c) {
      return getPrefs(c).getString("result_widget_id", "");
   }

   public void setEarlyTakePill(Context c) {
      getPrefs(c).edit().putLong("early_take_pill", System.currentTimeMillis()).apply();
   }

   public boolean isEarlyTakePillRecent(Context c){
      // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, so this is true for 48 hours after
      // setEarlyTakePill. Before any call, the stored 0 makes the difference far larger and the
      // result false.
      return ( System.currentTimeMillis() - getPrefs(c).getLong("early_take_pill", 0l) ) < 2 * 24 * 60 * 60 * 1000l;
   }

   /**
    * Rewrites today's schedule without the entries whose "id" equals the pill's id. A string that
    * is not a JSON array is left untouched, and parse errors are printed and swallowed.
    */
   public synchronized void removePill(Context c, Pill pill) {
      try {
         String pre_setting = getPreSettingData(c);
         JSONArray arr = null;
         if(pre_setting.startsWith("[")) {
            arr = new JSONArray(pre_setting);
            JSONArray newArr = new JSONArray();
            for(int i = 0; i < arr.length(); i++) {
               JSONObject obj = arr.getJSONObject(i);
               if(obj.getLong("id") != pill.getId()) {
                  newArr.put(obj);
               }
            }
            setPreSettingData(c, newArr.toString());
         }
      }catch (Exception e) {
         e.printStackTrace();
      }
   }

   public synchronized void savePill(Context c, Pill pill) {
      try {
         String last_update = AppSettings.DateUtils.formatDate(getLastUpdateSettingTime(c));
         String now = AppSettings.DateUtils.formatDate(System.currentTimeMillis());

         String pre_setting = getPreSettingData(c);
         JSONArray arr = null;
         // On the same formatted day as the last schedule update, the pill's entry is updated in
         // place by id, or appended if absent, so ids stay unique within the array.
         if (last_update.equals(now)) {
            setLastUpdateSettingTime(c);
            if(pre_setting.startsWith("[")) {
               arr = new JSONArray(pre_setting);
               boolean needAdd = true;
               for(int i = 0; i < arr.length(); i++) {
                  JSONObject obj = arr.getJSONObject(i);
                  if(obj.getLong("id") == pill.getId()) {
                     needAdd = false;
                     obj.put("hour", pill.getHour());
                     obj.put("min", pill.getMinute());
                     arr.put(i, obj);
                     break;
                  }
               }
               if(needAdd){
                  JSONObject obj = new JSONObject();
                  obj.put("id", pill.getId());
                  obj.put("hour", pill.getHour());
                  obj.put("min", pill.getMinute());
                  arr.put(obj);
               }
            }else{
               // An empty or non-array string is replaced by a fresh array with this pill as its
               // only entry.
               arr = new JSONArray();
               JSONObject obj = new JSONObject();
               obj.put("id", pill.getId());
               obj.put("hour", pill.getHour());
               obj.put("min", pill.getMinute());
               arr.put(obj);
            }

         } else {
            // On the first save of a new day, today's schedule becomes yesterday's schedule.
            // Today's results move too, unless recordPillResult has already started today's list
            // and run its own rollover. Today's schedule then restarts with this pill alone, so
            // other pills appear in it again only when they are saved.
            setLastUpdateSettingTime(c);
            setPreSettingDataYesterday(c, pre_setting);
            if (!AppSettings.DateUtils.formatDate(getLastResultTime(c)).equals(now)) {
               setPreResultDataYesterday(c, getPreResultData(c));
            }
            arr = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("id", pill.getId());
            obj.put("hour", pill.getHour());
            obj.put("min", pill.getMinute());
            arr.put(obj);
         }
         // Every branch ends here, replacing the stored schedule; both branches have already
         // refreshed the update time.
         setPreSettingData(c, arr.toString());


      } catch (Exception e) {
         e.printStackTrace();
      } catch (Error e) {
         e.printStackTrace();
      }
   }

   /**
    * Adds a pill id to the current day's results at most once. The first record on a new day,
    * judged by last_result_time, discards earlier ids; ids from the day before are kept as
    * yesterday's results first.
    */
   public synchronized void recordPillResult(Context c, long pill_id) {
      try{
         String last_update = AppSettings.DateUtils.formatDate(getLastResultTime(c));
         String now = AppSettings.DateUtils.formatDate(System.currentTimeMillis());

         String pre_setting = getPreResultData(c);
         JSONArray arr = null;
         // Within the same day an id is added only once: with [4,7] stored, recording 7 leaves
         // [4,7] and recording 9 gives [4,7,9].
         if (last_update.equals(now)) {
            setLastResultTime(c);
            if(pre_setting.startsWith("[")) {
               arr = new JSONArray(pre_setting);
               boolean found = false;
               for (int i = 0; i < arr.length(); i++) {
                  if (arr.getLong(i) == pill_id) {
                     found = true;
                     break;
                  }
               }
               if(!found){
                  arr.put(pill_id);
               }
            }else{
               arr = new JSONArray();
               arr.put(pill_id);
            }
         } else {
            // The old list becomes yesterday's results only when the last result was exactly one
            // day ago. After a longer gap the yesterday key keeps what it held, and the old ids
            // are dropped.
            if (AppSettings.DateUtils.daysBetween(getLastResultTime(c), System.currentTimeMillis()) == 1) {
               setPreResultDataYesterday(c, pre_setting);
            }
            setLastResultTime(c);
            arr = new JSONArray();
            arr.put(pill_id);

         }
         setPreResultData(c, arr.toString());
      } catch (Exception e) {
         e.printStackTrace();
      } catch (Error e) {
         e.printStackTrace();
      }
   }

   public synchronized void refreshSchedule(Context c) {
      try{
         String now0 = AppSettings.DateUtils.formatDate(System.currentTimeMillis());
         String last_update0 = AppSettings.DateUtils.formatDate(getLastUpdateSettingTime(c));
         // This is the same rollover as in savePill's new-day branch, except that today's schedule
         // is kept as it is.
         if(!last_update0.equals(now0)){
            setPreSettingDataYesterday(c, getPreSettingData(c));
            if (!AppSettings.DateUtils.formatDate(getLastResultTime(c)).equals(now0)) {
               setPreResultDataYesterday(c, getPreResultData(c));
            }
         }

         long shutDown = getLastShutdownTime(c);
         int days = AppSettings.DateUtils.daysBetween(shutDown, System.currentTimeMillis());
         // Shut down earlier today: each scheduled time today that lies strictly after the
         // shutdown and before the last boot is added to today's results, once per id. For a
         // shutdown at 08:00, a boot at 10:00 and a pill at 09:00, its id is added; a pill at
         // 11:00 is not.
         if(days == 0) {
            String preSettingData = getPreSettingData(c);
            if(preSettingData.startsWith("[")) {
               JSONArray arr = new JSONArray(preSettingData);
               long bootTime = getLastBootTime(c);

               for(int i = 0; i < arr.length(); i++) {
                  JSONObject obj = arr.getJSONObject(i);

                  int hour = obj.getInt("hour");
                  int minute = obj.getInt("min");
                  Calendar calendar = Calendar.getInstance();
                  calendar.set(Calendar.HOUR_OF_DAY, hour);
                  calendar.set(Calendar.MINUTE, minute);
                  calendar.set(Calendar.MILLISECOND, 0);
                  // The calendar keeps today's date and the current seconds; only the hour, minute
                  // and milliseconds are replaced.
                  long time = calendar.getTimeInMillis();
                  // Read again on every pass because apply() updates the in-memory preferences at
                  // once, so ids added for earlier entries are seen and not duplicated.
                  String preResultData = getPreResultData(c);
                  if(time > shutDown && time < bootTime){
                     int pill_id = obj.getInt("id");
                     JSONArray result = null;
                     if(preResultData.startsWith("[")){
                        result = new JSONArray(preResultData);
                        boolean found = false;
                        for(int k = 0; k < result.length(); k++){
                           if(result.getLong(k) == pill_id){
                              found = true;
                              break;
                           }
                        }
                        if(!found){
                           result.put(pill_id);
                        }
                     }else{
                        result = new JSONArray();
                        result.put(pill_id);
                     }
                     setPreResultData(c, result.toString());
                  }

               }
            }
         }else if(days == 1){
            // Shut down yesterday: today's times from midnight, taken by parsing today's formatted
            // date, up to the boot time go to today's results. The same hour and minute one day
            // earlier go to yesterday's results when at or after the shutdown. For a shutdown at
            // 22:00, a boot at 07:00 and a pill at 23:00, only yesterday's 23:00 counts.
            String preSettingData = getPreSettingData(c);
            if(preSettingData.startsWith("[")) {
               JSONArray arr = new JSONArray(preSettingData);
               long bootTime = getLastBootTime(c);

               for(int i = 0; i < arr.length(); i++) {
                  JSONObject obj = arr.getJSONObject(i);

                  int hour = obj.getInt("hour");
                  int minute = obj.getInt("min");
                  Calendar calendar = Calendar.getInstance();
                  calendar.set(Calendar.HOUR_OF_DAY, hour);
                  calendar.set(Calendar.MINUTE, minute);
                  calendar.set(Calendar.MILLISECOND, 0);
                  long time = calendar.getTimeInMillis();
                  long today = AppSettings.DateUtils.parseDate(now0);
                  String preResultData = getPreResultData(c);

                  if(time >= today && time <= bootTime){
                     int pill_id = obj.getInt("id");
                     JSONArray result = null;
                     if(preResultData.startsWith("[")){
                        result = new JSONArray(preResultData);
                        boolean found = false;
                        for(int k = 0; k < result.length(); k++){
                           if(result.getLong(k) == pill_id){
                              found = true;
                              break;
                           }
                        }
                        if(!found){
                           result.put(pill_id);
                        }
                     }else{
                        result = new JSONArray();
                        result.put(pill_id);
                     }
                     setPreResultData(c, result.toString());
                  }
                  // Moves the same calendar back one day, so yesterday's time keeps this entry's
                  // hour and minute.
                  calendar.add(Calendar.DATE, -1);
                  long yesterday = calendar.getTimeInMillis();
                  String preResultDataYesterday = getPreResultDataYesterday(c);
                  if(yesterday < today && yesterday >= shutDown){
                     int pill_id = obj.getInt("id");
                     JSONArray result = null;
                     if(preResultDataYesterday.startsWith("[")){
                        result = new JSONArray(preResultDataYesterday);
                        boolean found = false;
                        for(int k = 0; k < result.length(); k++){
                           if(result.getLong(k) == pill_id){
                              found = true;
                              break;
                           }
                        }
                        if(!found){
                           result.put(pill_id);
                        }
                     }else{
                        result = new JSONArray();
                        result.put(pill_id);
                     }
                     setPreResultDataYesterday(c, result.toString());
                  }
               }
            }
         }else if(days < 21){ //under 21 days: drop yesterday's data
            // This branch covers any count below 21 other than 0 or 1; from 21 days on, the
            // yesterday keys keep their values.
            setPreSettingDataYesterday(c, "");
            setPreResultDataYesterday(c, "");
         }

         // The check job is queued with job id 3 after all the updates above, so AutoCheckService
         // reads the yesterday data as just rewritten. It is skipped when auto-check is disabled
         // in AppSettings.
         if(AppSettings.isAutoCheckEnabled(c)) {
            JobIntentService.enqueueWork(c, AutoCheckService.class, 3, new Intent());
         }
      }catch (Exception e) {
         // Any exception or error is printed and swallowed, so a malformed schedule entry stops
         // the remaining entries and also skips the enqueue.
         e.printStackTrace();
      } catch (Error e) {
         e.printStackTrace();
      }
   }

   /**
    * Stores a level: isPermissionGranted needs a value above 0 and isPermissionFullyGranted a
    * value above 1, so 1 counts as granted but not fully granted, and 2 or more counts as both.
    */
   public void setGrantPermission(Context context, int h) {
      getPrefs(context).edit().putInt("grand_permission", h).apply();
   }

   public boolean isPermissionGranted(Context context) {
      return getPrefs(context).getInt("grand_permission", 0) > 0;
   }

   public boolean isPermissionFullyGranted(Context context) {
      return getPrefs(context).getInt("grand_permission", 0) > 1;
   }

   public boolean hadDeletedPill(Context context) {
      return getPrefs(context).getBoolean("had_delete_pill", false);
   }

   public void setHasViewReminderVideoTutorial(Context context, boolean has) {
      getPrefs(context).edit().putBoolean("has_view_reminder_video_tutorial", has).apply();
   }

}
