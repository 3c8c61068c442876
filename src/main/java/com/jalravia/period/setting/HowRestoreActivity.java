/*
 * Shows a three-page help guide in a WebView, with previous and next controls moving between pages
 * whose address depends on the current locale's language. The step field holds the page number
 * from 1 to 3. The buttons change it and call loadStep, which rebuilds the address, sets which
 * buttons are visible and starts the load; the WebView client hides the progress bar when a page
 * finishes. The first load happens in the handler, 100 ms after the listeners are set. The
 * intent's type extra decides whether the full guide opens on page 1 or only page 2 is shown with
 * both buttons hidden.
 */
package com.jalravia.period.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.AnalyticsHelper;

public class HowRestoreActivity extends BaseSettingActivity {
	private LinearLayout webviewLayout;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Replaced by loadStep on each load; it holds this default only before the first page is
	 * requested.
	 */
	private String language = "en";
	private LinearLayout preButton;
	private LinearLayout nextButton;
	private String url = "";
	/**
	 * Current page, kept between 1 and 3 by the button handlers.
	 */
	private int step = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npc_setting_help);
		initViews();
		initData();
		initListeners();
	}

	public void initViews() {
		webviewLayout = findViewById(R.id.webview_layout);
		// The WebView is built in code and added to the placeholder layout, filling it in both
		// directions.
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webviewLayout.addView(webView);
		progressBar = findViewById(R.id.progress_bar);
		preButton = findViewById(R.id.method_pre);
		nextButton = findViewById(R.id.method_next);
	}

	public void initListeners() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this WebView instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, final int errorCode, final String description, String failingUrl) {
				// The language reported here is the locale-based value that loadStep
				// stores in the field.
				AnalyticsHelper.getInstance().sendEvent(HowRestoreActivity.this, pageName, "Error",
						"error_code:" + errorCode + "#" + language + "#" + description, null);
			}
		});
		preButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (step > 1) {
					step--;
					loadStep(step);
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (step < 3) {
					step++;
					loadStep(step);
				}
			}
		});
		// Delays the first load by 100 ms so it runs after onCreate returns; the handler reads the
		// intent at that point.
		handler.sendEmptyMessageDelayed(1, 100);
	}

	public void initData() {
	}

	private void loadStep(int step) {
		progressBar.setVisibility(View.VISIBLE);
		// For zh, the country picks the variant: TW or HK gives zh_TW, and any other country gives
		// zh_CN. Other languages such as fr are used as is, so the path segment becomes fr.
		language = locale.getLanguage().toLowerCase();
		if (language.equals("zh")) {
			String country = locale.getCountry().toLowerCase();
			if (country.equals("tw") || country.equals("hk")) {
				language = "zh_TW";
			} else {
				language = "zh_CN";
			}
		}
		// A step outside 1 to 3 matches no case and reloads the previous url unchanged.
		switch (step) {
			case 1:
				url = "https://www.help.example/pc_help/" + language + "/setting_how_to_restore_gd.html";
				preButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				url = "https://www.help.example/pc_help/" + language + "/setting_how_to_restore_email.html";
				preButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				url = "https://www.help.example/pc_help/" + language + "/setting_how_to_restore_local.html";
				preButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
				break;
		}
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void setPageName() {
		pageName = "帮助-如何恢复";
	}

	// Sets the title and loads the first page for the requested type once the views are ready
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					int type = getIntent().getIntExtra("type", 1);
					switch (type) {
						case 1:
							String title = getString(R.string.legend_title);
							setTitle(title);
							loadStep(step);
							break;
						case 2:
							String title2 = getString(R.string.how_to_backup_u);
							setTitle(title2);
							// Type 2 loads page 2 and then hides both buttons after loadStep has
							// shown them; the step field stays at 1. Any other type value sets no
							// title and loads nothing.
							loadStep(2);
							preButton.setVisibility(View.GONE);
							nextButton.setVisibility(View.GONE);
							break;
					}
				} catch (Exception e) {
					AnalyticsHelper.getInstance().reportError(HowRestoreActivity.this, "HowRestoreActivity", 0, e, "");
					e.printStackTrace();
				}
			}
		}
	};
}
