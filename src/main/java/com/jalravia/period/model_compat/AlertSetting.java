/*
 * Holds a notification alert preference: whether to ring, whether to vibrate, a ringtone Uri
 * string and a local file path. It is loaded from and saved to a JSON string with the keys isRing,
 * ringUrl, isVibrate and ringPath. The stored Context is used to look up ringtones and string
 * resources and to report errors to AnalyticsHelper, and each failure site uses its own code from
 * 0 to 6. getRingtoneUri and getRingtoneTitle turn the stored values into the sound to play and
 * the name to show.
 */
package com.jalravia.period.model_compat;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.analytics.AnalyticsHelper;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertSetting implements Serializable {

    /**
     * These field defaults apply when JSON parsing fails: ring on, vibrate off, and an empty Uri
     * and path.
     */
    private boolean ring = true;
    private boolean vibrate;
    private String ringUrl = "";
    private String ringPath = "";
    private Context context;

    public AlertSetting(Context context, String data) {
        this.context = context;
        // Null or empty data means no saved setting, so the system default notification sound and
        // vibration are chosen.
        if (data == null || data.equals("")) {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (ringtoneUri != null) {
                setRing(true);
                setRingUrl(ringtoneUri.toString());
            }
            setVibrate(true);
        } else {
            try {
                JSONObject obj = new JSONObject(data);
                // Missing keys default to ring and vibrate on, with an empty Uri and path.
                setRing(obj.optBoolean("isRing", true));
                setRingUrl(obj.optString("ringUrl", ""));
                setVibrate(obj.optBoolean("isVibrate", true));
            	setRingPath(obj.optString("ringPath", ""));
            	
            } catch (JSONException e) {
                AnalyticsHelper.getInstance().reportError(context, "AlertSetting", 0, e, "");
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置默认提示音
     */
    public AlertSetting(Context context, boolean isDefaultRingtone) {
        this.context = context;
        // When false, ringUrl stays empty while ring keeps its field default of true, so
        // getRingtoneUri returns null and the title reads silent.
        if (isDefaultRingtone) {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (ringtoneUri != null) {
                setRing(true);
                setRingUrl(ringtoneUri.toString());
            }
        }
        setVibrate(true);

    }

    public Uri getRingtoneUri() {
        try {
            // A file path takes precedence over the Uri string. A path whose file no longer exists
            // falls back to the default notification sound, and with neither value set the result
            // is null. Only a thrown exception or error reaches the final default lookup below.
            if (ringPath != null && !ringPath.equals("")) {
                Uri url;
                File file = new File(ringPath);
              	if (file.exists()) {
              		 url = Uri.fromFile(file);
              	}
              	else {
              		url = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
              	}
              		return url;
            } 
            else if (ringUrl != null && !ringUrl.equals("")) {
                return Uri.parse(ringUrl);
            } else {
                return null;
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "AlertSetting", 1, e, "");
            e.printStackTrace();
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "AlertSetting", 2, e, "");
            e.printStackTrace();
        }
        try {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "AlertSetting", 3, e, "");
            e.printStackTrace();
            return null;
        }
    }

    public String getRingtoneTitle() {
        String title;
        try {
            // Only ringUrl decides the branch. The file name is used only when a Uri is stored but
            // RingtoneManager cannot resolve it, and a path with an empty Uri still reads as
            // silent.
            if (ringUrl != null && !ringUrl.equals("")) {
                Ringtone ringtone = RingtoneManager.getRingtone(context,
                        Uri.parse(ringUrl));
                if (ringtone != null) {
                    title = ringtone.getTitle(context);
                } else {
                    File file = new File(ringPath);
                  	if (file.exists()) {
                  		title = file.getName();
                  	}
                  	else title = context.getString(R.string.silent);
                }
            } else {
                title = context.getString(R.string.silent);
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "AlertSetting", 4, e, "");
            title = context.getString(R.string.silent);
            e.printStackTrace();
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "AlertSetting", 5, e, "");
            title = context.getString(R.string.silent);
            e.printStackTrace();
        }

        return title;
    }

    public String toJson() {
        // An empty string is returned if any put fails.
        String json = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("isRing", isRing());
            obj.put("ringUrl", getRingUrl());
            obj.put("isVibrate", isVibrate());
            obj.put("ringPath", getRingPath());
            json = obj.toString();
        } catch (JSONException e) {
            AnalyticsHelper.getInstance().reportError(context, "AlertSetting", 6, e, "");
            e.printStackTrace();
        }
        return json;
    }

    public boolean isRing() {
        return ring;
    }

    public void setRing(boolean ring) {
        this.ring = ring;
    }

    public String getRingUrl() {
        // Concatenation turns a null field into the text null instead of returning null.
        return "" + ringUrl;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getRingPath() {
        return "" + ringPath;
    }

    public void setRingPath(String ringPath) {
        this.ringPath = ringPath;
    }
    
    
}
