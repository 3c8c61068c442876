/*
 * Extends User with a password type and an avatar string and converts them to and from JSON.
 * toJsonObject builds a full object from the inherited fields plus these two. toPrefsJson writes
 * only pwdType and avatar as a string, and fromJson reads that same shape back. The eight-argument
 * constructor runs the parent constructor, then restores both extras from a prefs string.
 */
package com.dralavia.periodcalendar.model_compat;

import com.dralavia.periodcalendar.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实体类
 *
 */
public class UserCompat extends User {
	private int pwdType;
	private String avatar = "";



    /**
     * fromJson runs after the field initialisers, so values found in prefsJson overwrite the
     * defaults. A null, empty or "null" prefsJson keeps pwdType 0 and avatar empty.
     */
    public UserCompat(int id, String email, String password, String question, String answer, String json, String uid, String prefsJson) {
        super(id, email, password, question, answer, json, uid);
        fromJson(prefsJson);
    }

    public UserCompat() {
    }

	/**
	 * All puts share one try block. A JSONException stops the remaining puts, and the partly
	 * filled object is still returned.
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("answer", getAnswer());
			json.put("email", getEmail());
			json.put("password", getPassword());
			json.put("question", getQuestion());
			json.put("setting", getSetting());
			json.put("uid", getUid());
			json.put("name", getName());
			json.put("pwdType",getPwdType());
			json.put("avatar",getAvatar());
		} catch (JSONException e) {
            e.printStackTrace();
		}

		return json;
	}

	public int getPwdType() {
		return pwdType;
	}

	public void setPwdType(int pwdType) {
		this.pwdType = pwdType;
	}

	/**
	 * Turns a stored null into an empty string when read, so toJsonObject writes "" for a missing
	 * avatar. toPrefsJson reads the field directly rather than through this getter.
	 */
	public String getAvatar() {
		if (avatar == null)
			avatar = "";
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String toPrefsJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("pwdType",pwdType);
			json.put("avatar",avatar);
		} catch (JSONException e) {
            e.printStackTrace();
		}

		return json.toString();
	}

	public void fromJson(String json) {
		// Null, empty or literal "null" input returns early and leaves both fields unchanged.
		// Malformed JSON is caught and printed, so it also changes nothing.
		if (json == null || json.equals("") || json.equals("null")) {
            return;
		}
		try {
            JSONObject orgJson = new JSONObject(json);
            // Each key is tested with has first, so an absent key keeps the current value instead
            // of being reset to 0 by optInt or to "" by optString.
            if (orgJson.has("pwdType")) {
                setPwdType(orgJson.optInt("pwdType"));
            }
            if (orgJson.has("avatar")) {
                setAvatar(orgJson.optString("avatar"));
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
}
