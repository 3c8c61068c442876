/*
 * Builds a list of display toggles, each a DayInfo row keyed by a string resource id, and flips
 * the matching AppSettings value when a row is tapped. onCreate binds the ListView to a
 * SettingListAdapter over the items list. onResume and each click handler rebuild that list from
 * AppSettings and notify the adapter. Turning off ovulation or future-period display also clears
 * bits in the hide-options flag word and updates the notification period cache. Hiding
 * contraceptive medicine asks for confirmation first when pill records exist, and the symptom row
 * opens SypmSettingActivity instead of toggling.
 */
package com.jalravia.period.setting;

import android.content.DialogInterface;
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
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.log.CrashLogger;
import com.jalravia.period.notification.NotificationHelper;

import java.util.ArrayList;

public class ShowHideOptionActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener  {
	private ListView listView;
	/**
	 * loadItems clears and refills this same instance rather than assigning a new list, then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<DayInfo> items;
	private SettingListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npc_setting);
		// findViews must run before setupAdapter, which calls setAdapter on listView; the rows
		// themselves are filled later by onResume.
		findViews();
		setupAdapter();
		setupList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up any AppSettings changes made while another screen
		// was in front.
		loadItems();
	}

	public void findViews() {
		listView = (ListView) findViewById(R.id.setting_list);
	}

	public void setupList() {
		setToolbarTitle(getString(R.string.set_show_options));
		listView.setOnItemClickListener(this);
	}

	public void setupAdapter() {
		items = new ArrayList<DayInfo>();
		adapter = new SettingListAdapter(this, items);
		listView.setAdapter(adapter);
	}

	private void loadItems() {
		// Rows are recreated from AppSettings each time, so selection state never goes stale; the
		// symptom row gets no selected state because it opens a screen rather than toggling.
		items.clear();
		DayInfo dayInfo = new DayInfo();
		dayInfo.setCount(0);
		dayInfo.setPosition(R.string.notelist_symptom);
		dayInfo.setTitle(getString(R.string.notelist_symptom));
		items.add(dayInfo);

		dayInfo = new DayInfo();
		dayInfo.setCount(1);
		dayInfo.setPosition(R.string.notelist_intercourse);
		dayInfo.setTitle(getString(R.string.notelist_intercourse));
		dayInfo.setSelected(AppSettings.isIntercourseEnabled(this));
		items.add(dayInfo);

		// The condom row exists only while intercourse is enabled, so later rows shift by one;
		// onItemClick therefore matches on the stored string id, not the list position.
		if (AppSettings.isIntercourseEnabled(this)) {
			dayInfo = new DayInfo();
			dayInfo.setCount(1);
			dayInfo.setPosition(R.string.set_condom_option);
			dayInfo.setTitle(getString(R.string.set_condom_option));
			dayInfo.setSelected(AppSettings.isCondomEnabled(this));
			items.add(dayInfo);
		}

		dayInfo = new DayInfo();
		dayInfo.setCount(1);
		dayInfo.setPosition(R.string.pregnancy_chance);
		dayInfo.setTitle(getString(R.string.pregnancy_chance));
		dayInfo.setSelected(AppSettings.isPregnancyChanceEnabled(this));
		items.add(dayInfo);

		dayInfo = new DayInfo();
		dayInfo.setCount(1);
		dayInfo.setPosition(R.string.set_has_ovulation);
		dayInfo.setTitle(getString(R.string.set_has_ovulation));
		dayInfo.setSelected(AppSettings.isOvulationEnabled(this));
		items.add(dayInfo);

		dayInfo = new DayInfo();
		dayInfo.setCount(1);
		dayInfo.setPosition(R.string.future_period);
		dayInfo.setTitle(getString(R.string.future_period));
		dayInfo.setSelected(AppSettings.isFuturePeriodEnabled(this));
		items.add(dayInfo);

		dayInfo = new DayInfo();
		dayInfo.setCount(1);
		dayInfo.setPosition(R.string.contraceptive_medicine);
		dayInfo.setTitle(getString(R.string.contraceptive_medicine));
		dayInfo.setSelected(AppSettings.isContraceptiveMedicineEnabled(this));
		items.add(dayInfo);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		DayInfo dayInfo = items.get(position);
		// The string resource id stored through setPosition is the row's key, independent of where
		// the row sits in the list.
		int id2 = dayInfo.getPosition();
		if (id2 == R.string.notelist_symptom) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "点击症状", "", null);
			startActivity(new Intent(this, SypmSettingActivity.class));
		} else if (id2 == R.string.notelist_intercourse) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "点击同房", "", null);
			AppSettings.setIntercourseEnabled(this, !AppSettings.isIntercourseEnabled(this));
			loadItems();
		} else if (id2 == R.string.set_condom_option) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "点击同房避孕套", "", null);
			// Writes option 2 while isCondomEnabled reads true and 1 while it reads false, so the
			// next reload shows the toggle flipped.
			AppSettings.setCondomOption(this, AppSettings.isCondomEnabled(this) ? 2 : 1);
			loadItems();
		} else if (id2 == R.string.set_has_ovulation) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "点击排卵日和受孕期", "", null);
			if (AppSettings.isOvulationEnabled(this)) {
				AppSettings.setOvulationEnabled(this, false);
				// Turning ovulation off also clears bits 0x2 and 0x4 of the hide-options flags and
				// keeps the rest, e.g. 0x47 becomes 0x41; turning it on leaves the flags
				// untouched.
				int mode = AppSettings.getHideOptionsFlags(this);
				mode = mode & ~2;
				mode = mode & ~4;
				AppSettings.setHideOptionsFlags(this, mode);
			} else {
				AppSettings.setOvulationEnabled(this, true);
			}
			// Runs after either direction of the toggle, before the list is reloaded.
			NotificationHelper.getInstance().updatePeriodCache(this, true);
			loadItems();
		} else if (id2 == R.string.contraceptive_medicine) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "点击避孕药", "", null);
			if (AppSettings.isContraceptiveMedicineEnabled(this)) {
				// Pills are queried for the current user with the true flag; any result means
				// hiding needs confirmation, while an empty result hides at once.
				if (AppSettings.pillDao.queryPills(this, AppSettings.getUserId(this), true).size() > 0) {
					try {
						AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "有通知隐藏避孕药", "", null);
						AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
						builder.setTitle(getString(R.string.tip));
						builder.setMessage(getString(R.string.disable_reminder));
						// Only the positive button changes the setting and reloads; the negative
						// button just dismisses, leaving the medicine shown.
						builder.setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								CrashLogger.getInstance().writeLog(ShowHideOptionActivity.this, "隐藏避孕药-有服药通知");
								AppSettings.setContraceptiveMedicineShown(ShowHideOptionActivity.this, false);
								loadItems();
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								});
						builder.create();
						builder.show();
					} catch (Exception e) {
						AnalyticsHelper.getInstance().reportError(this, "ShowHideOptionActivity", 0, e, "");
						e.printStackTrace();
					}
				} else {
					CrashLogger.getInstance().writeLog(this, "隐藏避孕药-无服药通知");
					AppSettings.setContraceptiveMedicineShown(this, false);
					loadItems();
				}
			} else {
				CrashLogger.getInstance().writeLog(this, "显示避孕药");
				AppSettings.setContraceptiveMedicineShown(this, true);
				loadItems();
			}
		} else if (id2 == R.string.age_appropriate_ads) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "成人广告", "", null);
			AppSettings.setAgeAppropriateAds(this, !AppSettings.isAgeAppropriateAdsEnabled(this));
			loadItems();
		} else if (id2 == R.string.pregnancy_chance) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "怀孕几率", "", null);
			AppSettings.setPregnancyChanceEnabled(this, !AppSettings.isPregnancyChanceEnabled(this));
			loadItems();
		} else if (id2 == R.string.future_period) {
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "点击经期预测", "", null);
			// Turning future period off clears bits 0x1, 0x2, 0x4 and 0x40 together, e.g. flags
			// 0x47 drop to 0x00 while a 0x80 bit would survive; turning it on leaves the flags
			// alone.
			if (AppSettings.isFuturePeriodEnabled(this)) {
				AppSettings.setFuturePeriodEnabled(this, false);
				int mode = AppSettings.getHideOptionsFlags(this);
				mode = mode & ~1;
				mode = mode & ~2;
				mode = mode & ~4;
				mode = mode & ~0x40;
				AppSettings.setHideOptionsFlags(this, mode);
			} else {
				AppSettings.setFuturePeriodEnabled(this, true);
			}
			NotificationHelper.getInstance().updatePeriodCache(this, true);
			loadItems();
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
		pageName = "显示隐藏选项页面";
	}

}
