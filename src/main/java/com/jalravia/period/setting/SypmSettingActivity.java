/*
 * Shows the symptom cells loaded by CellDefinitionLoader in a CustomizeSympListAdapter, choosing a
 * right-to-left layout when the locale calls for it. The data is loaded once in onCreate before
 * setupList and is not refreshed on resume. Toolbar home and the back key both close the screen.
 */
package com.jalravia.period.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.CustomizeSympListAdapter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.view.CellDefinitionLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SypmSettingActivity extends BaseSettingActivity {
	private ListView listView;
	// 显示的细胞的信息
	private LinkedHashMap<Integer, HashMap<String, Integer>> symptomMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must contain symp_list, since findViews looks it up after either one is
		// set.
		if (AppSettings.isRtl(locale)) {
			setContentView(R.layout.npc_ldrtl_setting_appearance_sypm);
		} else {
			setContentView(R.layout.npc_setting_appearance_sypm);
		}
		findViews();
		// loadSymptoms must run before setupList, which reads symptomMap.
		loadSymptoms();
		setupList();
	}

	public void findViews() {
		listView = (ListView) findViewById(R.id.symp_list);
	}

	public void loadSymptoms() {
		symptomMap = new CellDefinitionLoader(this).load();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishActivity();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void setupList() {
		setToolbarTitle(getString(R.string.notelist_symptom));

		// Copying the keys through the LinkedHashMap iterator keeps their insertion order in data.
		Iterator<Integer> iterator = symptomMap.keySet().iterator();
		ArrayList<Integer> data = new ArrayList<Integer>();
		while (iterator.hasNext()) {
			data.add(iterator.next());
		}
		CustomizeSympListAdapter adapter2 = new CustomizeSympListAdapter(this, symptomMap, data, 0);
		listView.setAdapter(adapter2);
	}

	public void finishActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setPageName() {
		pageName = "症状设置页面";
	}

}
