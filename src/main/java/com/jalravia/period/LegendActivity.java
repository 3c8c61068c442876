/*
 * Shows a legend screen with two captions for intimate activity, one with a condom and one
 * without. onCreate picks an RTL or LTR layout from the inherited locale, binds the two text views
 * and then fills them. The back key finishes the screen.
 */
package com.jalravia.period;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.database.AppSettings;

/**
 * 性行为图例说明页面类。<br/>
 * 在本页显示性行为相关项目的图例说明：
 * <ul>
 * <li>避孕
 * <li>不避孕
 * </ul>
 * <ul>
 * <li>{@link #onCreate(Bundle)}
 * <li>{@link #initViews()}
 * <li>{@link #initListeners()}
 * <li>{@link #initData()}
 * <li>{@link #closeLegend()}
 * <li>{@link #onKeyDown(int, KeyEvent)}
 * <li>{@link #setPageName()}
 * </ul>
 * 
 *
 */
public class LegendActivity extends BaseSettingActivity {
	private TextView withoutCondomText;
	private TextView withCondomText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale field comes from BaseSettingActivity.
		if (AppSettings.isRtlLayout(locale)) {
			setContentView(R.layout.npc_ldrtl_legend);
		} else {
			setContentView(R.layout.npc_legend);
		}
		// initViews must run before initData, which writes to the fields that initViews assigns.
		initViews();
		initListeners();
		initData();
	}

	/**
	 * TODO 活化Views<br>
	 * 
	 */
	public void initViews() {
		withoutCondomText = (TextView) findViewById(R.id.without_condom);
		withCondomText = (TextView) findViewById(R.id.with_condom);
	}

	public void initListeners() {

	}

	/**
	 * 设置标题和图例文字<br>
	 * 
	 */
	public void initData() {
		setToolbarTitle(getString(R.string.legend));

		// Each caption is the shared legend_intimate string, a space, and the condom label
		// lower-cased with the default locale.
		withoutCondomText.setText(getString(R.string.legend_intimate) + " "
				+ getString(R.string.notelist_no_condom).toLowerCase());
		withCondomText.setText(getString(R.string.legend_intimate) + " "
				+ getString(R.string.notelist_with_condom).toLowerCase());
	}

	/**
	 * TODO 关闭图例说明页面。<br>
	 * 
	 */
	private void closeLegend() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and returns true, so super.onKeyDown is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeLegend();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setPageName() {
		pageName = "帮助页面";
	}
}
