/*
 * Builds a Dropbox API client with app-folder access and keeps its access token pair and the
 * account's display name in the app's shared preferences. If the SDK classes fail to load or
 * verify, the constructor leaves api null, and each method that calls into api checks for that
 * first, returning false or doing nothing. Sign-in runs in two steps: start the authentication
 * flow, then, once the user comes back, finishAuthentication stores the tokens and fetches the
 * display name. Later, isLinked loads the stored tokens back into the session. Errors go to the
 * analytics helper, with a distinct number for each catch site.
 */
package com.jalravia.period.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;

/**
 * Dropbox authorization used to receive the keys to access the API.
 */
public class DropboxAuth {

	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	private Context context;

	private DropboxAPI<AndroidAuthSession> api;

	/**
	 * Initializes the authorization for the given context
	 */
	public DropboxAuth(Context context) {
		this.context = context;

		// VerifyError and NoClassDefFoundError are caught so an instance still exists on a device
		// where the Dropbox SDK cannot load; api then stays null and getApi returns null.
		try {
			AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
			AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.APP_FOLDER);
			api = new DropboxAPI<>(session);
		} catch (VerifyError e) {
			AnalyticsHelper.getInstance()
					.reportError(context, "DropboxAuth", 0, e, "");
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			AnalyticsHelper.getInstance()
					.reportError(context, "DropboxAuth", 1, e, "");
			e.printStackTrace();
		}
	}

	public void unlink() {
		if (api != null) {
			try {
				// Starts the Dropbox authentication flow from the held context; any exception is
				// reported with code 2 and not rethrown.
				api.getSession().startAuthentication(context);
			} catch (Exception e) {
				AnalyticsHelper.getInstance().reportError(context, "DropboxAuth", 2, e, "");
				e.printStackTrace();
			}
		}
	}

	public DropboxAPI<AndroidAuthSession> getApi() {
		return this.api;
	}

	/**
	 * True only when api exists and both the stored key and secret are non-empty; as a side
	 * effect, restoreSession puts those tokens into the session.
	 */
	public boolean isLinked() {
		// check if keys are stored in shared preferences
		if (restoreSession()) return true;
		return false;
	}

	public void clearKeys() {
		SharedPreferences.Editor editor = AppSettings.getPreferences(context).edit();
		// Empty strings are written instead of removing the entries, which still reads as unlinked
		// because restoreSession treats an empty key or secret as no tokens.
		editor.putString("DB_ACCESS_KEY", "");
		editor.putString("DB_ACCESS_SECRET", "");
		editor.apply();
	}

	/**
	 * Finishes the authentication flow and stores the access tokens and the account's display name.
	 *
	 * @return true, if the authentication succeeded
	 */
	public boolean finishAuthentication() {
		if (api == null) {
			return false;
		}
		// Returns false without touching stored values when the user has not completed sign-in.
		if (api.getSession().authenticationSuccessful()) {
			try {
				// Complete the flow and retrieve the token
				api.getSession().finishAuthentication();
				AccessTokenPair tokens = api.getSession().getAccessTokenPair();
				// Save the keys to SharedPreferences
				saveTokens(tokens.key, tokens.secret);
				// saveDisplayName catches its own errors, so true here means the tokens were saved
				// even if the name was not.
				saveDisplayName();
				return true;
			} catch (IllegalStateException e) {
				AnalyticsHelper.getInstance().reportError(context, "DropboxAuth", 3, e, "");
				e.printStackTrace();
			}
		}
		return false;
	}

	public void saveTokens(String key, String secret) {
		SharedPreferences.Editor editor = AppSettings.getPreferences(context).edit();
		editor.putString("DB_ACCESS_KEY", key);
		editor.putString("DB_ACCESS_SECRET", secret);
		editor.apply();
	}

	public void saveDisplayName() {
		try {
			if (api == null) {
				return;
			}
			// accountInfo makes a network request; a DropboxException is reported with code 4 and
			// leaves any earlier stored name in place.
			String name = api.accountInfo().displayName;
			Log.e("display name", "" + name);
			SharedPreferences.Editor editor = AppSettings.getPreferences(context).edit();
			editor.putString("DROPBOX_NAME", name);
			editor.apply();
		} catch (DropboxException e) {
			AnalyticsHelper.getInstance().reportError(context, "DropboxAuth", 4, e, "");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			AnalyticsHelper.getInstance().reportError(context, "DropboxAuth", 5, e, "");
			e.printStackTrace();
		}
	}

	public String getDisplayName() {
		SharedPreferences prefs = AppSettings.getPreferences(context);
		// Returns an empty string when no name has been saved.
		String name = prefs.getString("DROPBOX_NAME", "");
		return name;
	}

	private boolean restoreSession() {
		SharedPreferences prefs = AppSettings.getPreferences(context);

		String key = prefs.getString("DB_ACCESS_KEY", "");
		String secret = prefs.getString("DB_ACCESS_SECRET", "");
		// The preferences are read before this check, but a null api still yields false regardless
		// of what is stored.
		if (api == null) {
			return false;
		}
		if (!key.equals("") && !secret.equals("")) {
			AccessTokenPair accesstoken = new AccessTokenPair(key, secret);
			api.getSession().setAccessTokenPair(accesstoken);
			return true;
		}
		return false;
	}
}
