/*
 * Shows a two-row menu whose rows open the symptom or the mood settings screen, using a DayInfo
 * list behind a SettingListAdapter. onCreate binds the list and click listener, onResume rebuilds
 * the rows, and onItemClick picks the target activity by the row's stored string resource id.
 */
package com.jalravia.period.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model.DayInfo;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.SettingListAdapter;

import java.util.ArrayList;

public class SymptomAndMoodActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ArrayList<DayInfo> items;
	private SettingListAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npc_setting);
		// Order matters: setupAdapter calls setAdapter on the listView that findViews looks up.
		findViews();	
		setupAdapter();
		setupList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rows are rebuilt on every resume, after onCreate has created the list and adapter.
		loadItems();
	}
	
	public void findViews() {
		listView = (ListView) findViewById(R.id.setting_list);
	}

	public void setupList() {
		setToolbarTitle(getString(R.string.notelist_symptom));
		listView.setOnItemClickListener(this);
	}

	public void setupAdapter() {
		items = new ArrayList<DayInfo>();
		adapter = new SettingListAdapter(this, items);
		listView.setAdapter(adapter);
	}

	private void loadItems() {
		items.clear();
		DayInfo dayInfo = new DayInfo();
		dayInfo.setCount(0);
		dayInfo.setPosition(R.string.notelist_symptom);
		dayInfo.setTitle(getString(R.string.notelist_symptom));
		items.add(dayInfo);
		
		dayInfo = new DayInfo();
		dayInfo.setCount(0);
		dayInfo.setPosition(R.string.notelist_mood);
		dayInfo.setTitle(getString(R.string.notelist_mood));
		// The mood row is flagged not visible, yet onItemClick still maps its id to
		// MoodSettingActivity.
		dayInfo.setVisible(false);
		items.add(dayInfo);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		DayInfo dayInfo = items.get(position);
		// Routing keys off the stored string id, so reordering rows does not change which screen
		// opens.
		int id2 = dayInfo.getPosition();
		if (id2 == R.string.notelist_symptom) {
			startActivity(new Intent(this, SypmSettingActivity.class));
		} else if (id2 == R.string.notelist_mood) {
			startActivity(new Intent(this, MoodSettingActivity.class));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the event; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setPageName() {
		pageName = "心情症状设置页面";
	}

}
