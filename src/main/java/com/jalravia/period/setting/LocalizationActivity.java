/*
 * Lists the app's supported languages, opens the correction screen, mails a request to help
 * translate, and hides a tap counter that toggles a stored debug flag. Both the page layout and
 * the row layout switch to their right-to-left variants when AppSettings.isRtl reports the current
 * locale as right-to-left. The language rows come from two arrays in AppState, primary names first
 * and then secondary ones, each added as one inflated row. The debug toggle writes through
 * AppSettings and then copies the stored value back into AppState, so the in-memory flag follows
 * what was saved.
 */
package com.jalravia.period.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.database.AppSettings;

public class LocalizationActivity extends BaseSettingActivity {
	private Button helpCorrectionButton;
	private Button helpLocalizationButton;
	private TextView debugSwitch;
	private LinearLayout localizationLayout;
	/**
	 * Taps since the last toggle; it counts up to 10 and then resets, and it lives only as long as
	 * this activity instance.
	 */
	private int debugClickCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be chosen before initViews, which looks up the same ids in whichever
		// variant is set.
		if (AppSettings.isRtl(locale)) {
			setContentView(R.layout.npc_ldrtl_setting_localization);
		} else {
			setContentView(R.layout.npc_setting_localization);
		}
		initViews();
		initData();
		initListeners();
	}

	public void initViews() {
		helpCorrectionButton = findViewById(R.id.help_us_correction);
		helpLocalizationButton = findViewById(R.id.help_us_localization);
		debugSwitch = findViewById(R.id.debug_switch);
		localizationLayout = findViewById(R.id.setting_localization_layout);
	}

	public void initListeners() {
		int resourceId = R.layout.npc_setting_localization_item;
		if (AppSettings.isRtl(locale)) {
			resourceId = R.layout.npc_ldrtl_setting_localization_item;
		}
		for (int i = 0; i < AppState.getInstance().languagesPrimary.length; i++) {
			// Each row has its own try, so a row that fails to inflate or fill is reported with
			// code 0 and skipped, while the rest are still added.
			try {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View itemView = layoutInflater.inflate(resourceId, null);
				TextView localizationItem = itemView.findViewById(R.id.localization_item);
				localizationItem.setText(AppState.getInstance().languagesPrimary[i]);
				localizationLayout.addView(itemView);
			} catch (Exception e) {
				AnalyticsHelper.getInstance().reportError(this, "LocalizationActivity", 0, e, "");
				e.printStackTrace();
			}
		}
		for (int i = 0; i < AppState.getInstance().languagesSecondary.length; i++) {
			try {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View itemView = layoutInflater.inflate(resourceId, null);
				TextView localizationItem = itemView.findViewById(R.id.localization_item);
				localizationItem.setText(AppState.getInstance().languagesSecondary[i]);
				localizationLayout.addView(itemView);
			} catch (Exception e) {
				e.printStackTrace();
				// Secondary rows report failures with code 1, keeping them apart from the primary
				// loop's code 0 and sendEmail's code 2.
				AnalyticsHelper.getInstance().reportError(this, "LocalizationActivity", 1, e, "");
			}
		}
		String title = getString(R.string.help_us_localization);
		setTitle(title);
		helpCorrectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LocalizationActivity.this, HelpCorrectActivity.class);
				startActivity(intent);
			}
		});
		helpLocalizationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
		// Ten taps toggle debug mode
		debugSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				debugClickCount++;
				// Only the tenth tap acts: taps 1 to 9 just count. After the toggle the count
				// starts again from 0, so tap 20 toggles back.
				if (debugClickCount == 10) {
					debugClickCount = 0;
					if (AppState.getInstance().debugMode) {
						AppSettings.setDebugMode(LocalizationActivity.this, false);
						Toast.makeText(LocalizationActivity.this, "debugMode off",
								Toast.LENGTH_SHORT).show();
					} else {
						AppSettings.setDebugMode(LocalizationActivity.this, true);
						Toast.makeText(LocalizationActivity.this, "debugMode on",
								Toast.LENGTH_SHORT).show();
					}
					// Reading the flag back from AppSettings keeps AppState in step with the
					// stored value rather than the one just requested.
					AppState.getInstance().debugMode = AppSettings.isDebugMode(LocalizationActivity.this);
				}
			}
		});
	}

	public void initData() {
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
		pageName = "帮助本地化";
	}

	private void sendEmail() {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String[] tos = {"feedback@support.example"};
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.set_help_us_email_title));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.set_help_us_email_tip));
			// The intent is pinned to the mail package only when the check passes; otherwise the
			// system chooses a handler.
			if (AppUtils.isGmailInstalled(this)) {
				intent.setPackage("com.google.android.gm");
			}
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AnalyticsHelper.getInstance().reportError(this, "LocalizationActivity", 2, e, "");
			e.printStackTrace();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String[] tos = {"feedback@support.example"};
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.set_help_us_email_title));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.set_help_us_email_tip));
			startActivity(intent);
		}
	}
}
