/*
 * Lists the weight, height and temperature unit settings, with each row showing its current unit
 * as a subtitle, and opens a single-choice dialog to change one. Weight and temperature store the
 * chosen array index directly under their preference keys. Height goes through heightIndexToValue
 * and valueToHeightIndex, which map list index 1 to stored value 3. Each dialog choice saves,
 * rebuilds the rows and dismisses, and onResume also rebuilds them.
 */
package com.jalravia.period.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model.DayInfo;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.SettingListAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;

import java.util.ArrayList;

public class UnitActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ArrayList<DayInfo> items;
	private SettingListAdapter adapter;
	private String weightUnits[];
	private String heightUnits[];
	private String temperatureUnits[];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npc_setting);
		findViews();	
		setupAdapter();
		setupList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadItems();
	}
	
	public void findViews() {
		listView = (ListView) findViewById(R.id.setting_list);
	}

	public void setupList() {
		setToolbarTitle(getString(R.string.set_units));
		listView.setOnItemClickListener(this);
	}

	public void setupAdapter() {
		// The label arrays are loaded before any rows are built because loadItems indexes them
		// with stored settings.
		weightUnits = getResources().getStringArray(R.array.weight_unit);
		heightUnits = getResources().getStringArray(R.array.npc_height_unit);
		temperatureUnits = getResources().getStringArray(R.array.temperature_unit);
		
		items = new ArrayList<DayInfo>();
		adapter = new SettingListAdapter(this, items);
		listView.setAdapter(adapter);
	}

	private void loadItems() {
		items.clear();
		DayInfo dayInfo = new DayInfo();
		dayInfo.setCount(0);
		dayInfo.setPosition(R.string.weight_unit);
		dayInfo.setTitle(getString(R.string.weight_unit));
		// The stored weight unit is used directly as an array index, so it must lie within the
		// bounds of weight_unit.
		dayInfo.setSubtitle(weightUnits[AppSettings.getWeightUnit(this)]);
		items.add(dayInfo);
		
		dayInfo = new DayInfo();
		dayInfo.setCount(0);
		dayInfo.setPosition(R.string.height_unit);
		dayInfo.setTitle(getString(R.string.height_unit));
		// Height goes through valueToHeightIndex: a stored 3 shows heightUnits[1], and any other
		// stored value shows heightUnits[0].
		dayInfo.setSubtitle(heightUnits[valueToHeightIndex(AppSettings.getHeightUnit(this))]);
		items.add(dayInfo);
		
		dayInfo = new DayInfo();
		dayInfo.setCount(0);
		dayInfo.setPosition(R.string.temperature_unit);
		dayInfo.setTitle(getString(R.string.temperature_unit));
		dayInfo.setSubtitle(temperatureUnits[AppSettings.getTemperatureUnit(this)]);
		items.add(dayInfo);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		DayInfo dayInfo = items.get(position);
		int id2 = dayInfo.getPosition();
		if (id2 == R.string.weight_unit) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "体重单位", "", null);
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
			builder.setTitle(getString(R.string.weight_unit));
			// The current unit preselects its radio button; a choice writes its index straight to
			// the weight_unit preference.
			builder.setSingleChoiceItems(weightUnits, AppSettings.getWeightUnit(this), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppSettings.getPrefs(UnitActivity.this).edit().putInt("weight_unit", which).apply();
					loadItems();
					dialog.dismiss();
				}
			});
			builder.show();
		} else if (id2 == R.string.height_unit) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "身高单位", "", null);
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
			builder.setTitle(R.string.height_unit);
			// The preselected index is converted from the stored value, and the chosen index is
			// converted back before saving, e.g. picking index 1 stores 3.
			builder.setSingleChoiceItems(heightUnits, valueToHeightIndex(AppSettings.getHeightUnit(this)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int value = heightIndexToValue(which);
					AppSettings.setHeightUnit(UnitActivity.this, value);
					loadItems();
					dialog.dismiss();
				}
			});
			builder.show();
		} else if (id2 == R.string.temperature_unit) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "体温单位", "", null);
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
			builder.setTitle(getString(R.string.temperature_unit));
			builder.setSingleChoiceItems(temperatureUnits, AppSettings.getTemperatureUnit(this), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Temperature, like weight, stores the chosen index itself with no mapping.
					AppSettings.getPrefs(UnitActivity.this).edit().putInt("temperature_unit", which).apply();
					loadItems();
					dialog.dismiss();
				}
			});
			builder.show();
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
		// This name is passed with every analytics event sent from this screen.
		pageName = "单位设置页面";
	}
	
	// Maps the height list index to the stored unit value
	private int heightIndexToValue(int index) {
		int result = 0;
		// Index 1 maps to 3; index 0 and any other index map to 0.
		switch (index) {
		case 1:
			result = 3;
			break;
		case 0:
		default:
			result = 0;
			break;
		}
		return result;
	}
	
	// Maps the stored height unit value to its list index
	private int valueToHeightIndex(int value) {
		int result = 0;
		// A stored 3 maps to 1; 0 and any unknown value fall back to index 0, which keeps the
		// array lookup in range.
		switch (value) {
		case 3:
			result = 1;
			break;
		case 0:
		default:
			result = 0;
			break;
		}
		return result;
	}

}
