/*
 * Shows a web page whose address comes from a remote configuration value, in a WebView built in
 * code and added to a container layout. onCreate marks the gift status as 1, builds the views,
 * then calls loadGiftPage, which parses the config string as JSON and passes its "url" field to
 * loadPage. A fixed fallback link is loaded when parsing fails. Every link tapped inside the page
 * opens a store intent, or a plain view intent when no app handles the store one.
 */
package com.jalravia.period.setting;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.LinkConfig;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.RemoteConfig;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.GooglePlayUtils;

import org.json.JSONObject;

public class GiftActivity extends BaseSettingActivity {
	private WebView webView;
	private LinearLayout webContainer;
	private ProgressBar progressBar;

	@Override
	public void setPageName() {
		pageName = "礼物盒子页面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npc_setting_gift);
		// Written only when different, so repeat visits skip the store.
		if (AppSettings.getGiftStatus() != 1) {
			AppSettings.setGiftStatus(this, 1);
		}
		initViews();
		loadGiftPage();
	}

	public void initViews() {
		webContainer = findViewById(R.id.webview);
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webContainer.addView(webView);
		progressBar = findViewById(R.id.progress_bar);
	}

	public void loadGiftPage() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		try {
			// The config value must be a JSON object with a string "url" field; invalid JSON or a
			// missing key is reported under code 0 and the fallback link is loaded instead.
			String url = RemoteConfig.getMoreAppCode(this);
			JSONObject json = new JSONObject(url);
			loadPage(json.getString("url"));
		} catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "GiftActivity", 0, e, "");
			loadPage(LinkConfig.getFallbackUrl(""));
		}

	}

	private void loadPage(final String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					startActivity(GooglePlayUtils.getPlayStoreIntent(GiftActivity.this, url));
				} catch (ActivityNotFoundException e) {
					AnalyticsHelper.getInstance().reportError(GiftActivity.this, "GiftActivity", 1, e, "");
					startActivity(GooglePlayUtils.getViewIntent(GiftActivity.this, url));
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through WebView history first and finishes the activity only when there
			// is none.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
