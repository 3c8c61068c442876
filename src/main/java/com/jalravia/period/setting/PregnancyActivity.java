/*
 * Shows and edits the pregnancy settings kept on the first record of the shared
 * AppSettings.periods list. onResume rebuilds the rows through refreshItems, which shows either
 * the pregnancy rows or a start-pregnancy prompt depending on AppSettings.isPregnancyMode. Each
 * row stores its string resource id in its position field, and onItemClick uses that id to choose
 * a dialog. The date-picker listeners and the dialog buttons change the first record's pregnancy
 * offset, length and flags, save it, write a log entry and call refreshItems again. Back
 * navigation opens the main screen or the report screen, depending on the "from" intent extra.
 */
package com.jalravia.period.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.config.AppConfig;
import com.dralavia.periodcalendar.model.DayInfo;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.MainActivity;
import com.jalravia.period.ReportActivity;
import com.jalravia.period.adapter.SettingListAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.DatabaseUtils;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.dialog.PeriodDatePickerDialog;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rows are matched by string resource id rather than by list index, so the row order can differ
 * between modes and languages without breaking clicks.
 */
public class PregnancyActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private SettingListAdapter adapter;
	private DatabaseUtils periodUtil;
	private CycleCalculator calculator;
	/**
	 * Backing list of the adapter; refreshItems clears and refills it in place, so the adapter
	 * created in initData stays bound to the same list.
	 */
	private ArrayList<DayInfo> items;
	/**
	 * Value of the "from" intent extra; goBack reads it to pick the screen to open.
	 */
	private int source;
	/**
	 * Holds the last alert stored by the by-mistake or pregnancy-over paths so onPause can dismiss
	 * it; the date pickers use a local variable of the same name and are not kept here.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npc_setting);
		// Puts the app into mode 1 when it is not already set, before any rows are built.
		if (AppSettings.getAppMode(this) != 1) {
			AppSettings.setAppMode(PregnancyActivity.this, 1);

		}

		// findViews must run before initData, because initData attaches the adapter to listView.
		findViews();
		initData();
		initViews();
		PeriodLogger.getInstance().enter(this, "SetPregnancy     ");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the rows on every resume, including the first one after onCreate, so items is
		// never read before initData has created it.
		refreshItems();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// The toolbar home button takes the same path as the hardware back key.
			goBack();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public void onPause() {
		// Dismissing here keeps a stored alert from outliving the paused activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}

	public void findViews() {

		listView = (ListView) findViewById(R.id.setting_list);

	}

	public void initViews() {
		setToolbarTitle(getString(R.string.pregnancy));
		listView.setOnItemClickListener(this);
	}

	public void initData() {
		source = getIntent().getIntExtra("from", 0);
		// Two shared helpers are taken from AppSettings; calculator is the same object that later
		// code also reaches as AppSettings.DateUtils.
		periodUtil = AppSettings.PasswordStore;
		calculator = AppSettings.DateUtils;
		items = new ArrayList<DayInfo>();
		adapter = new SettingListAdapter(this, items);
		listView.setAdapter(adapter);
	}

	private void refreshItems() {
		items.clear();
		// Pregnancy rows need a first period record, so pregnancy mode with an empty list falls
		// back to the prompt rows.
		if (AppSettings.isPregnancyMode(this) && AppSettings.periods.size() > 0) {
			DayInfo info = new DayInfo();
			info.setCount(0);
			info.setPosition(R.string.start_date);
			info.setTitle(getString(R.string.start_date));

			// Pregnancy start is the record's start date plus getPregnancyDate days; for example,
			// a start of 1 March with an offset of 14 shows 15 March.
			long t = calculator.addDays(AppSettings.periods.get(0).getStartDate(), AppSettings.periods.get(0).getPregnancyDate());
			info.setSubtitle(calculator.formatDate(this, t, locale));
			items.add(info);

			info = new DayInfo();
			info.setCount(0);
			info.setPosition(R.string.due_date);
			info.setTitle(getString(R.string.due_date));
			// The due date is the last day of the stored length; a length of 280 shows the start
			// date plus 279 days.
			t = calculator.addDays(AppSettings.periods.get(0).getStartDate(), AppSettings.periods.get(0).getPeriodLength() - 1);
			info.setSubtitle(calculator.formatDate(this, t, locale));
			items.add(info);

			info = new DayInfo();
			info.setCount(0);
			info.setPosition(R.string.delivery_or_miscarriage);
			info.setTitle(getString(R.string.delivery_or_miscarriage));
			info.setSubtitle(getString(R.string.pregnancy_over));
			items.add(info);

			info = new DayInfo();
			info.setCount(0);
			info.setPosition(R.string.by_mistake);
			info.setTitle(getString(R.string.by_mistake));

			info.setSubtitle(getString(R.string.pregnancy_mistake));
			items.add(info);

			// The forum row is added only when the inherited locale's language is English.
			if (locale.getLanguage().toLowerCase().equals("en")) {
				info = new DayInfo();
				info.setCount(0);
				info.setPosition(R.string.im_pregnant);
				info.setTitle(getString(R.string.im_pregnant));
				items.add(info);
			}

		} else {
			DayInfo info = new DayInfo();
			// tip
			info.setCount(0);
			// The tip row has count 0, and the action row below has count 1.
			info.setPosition(R.string.set_pregnancy_tip);
			info.setTitle(getString(R.string.set_pregnancy_tip));
			items.add(info);
			// i am pregnant now

			info = new DayInfo();
			info.setCount(1);
			info.setPosition(R.string.i_now_pregnancy);
			info.setTitle(getString(R.string.i_now_pregnancy));
			info.setSelected(false);
			items.add(info);
			if (locale.getLanguage().toLowerCase().equals("en")) {
				info = new DayInfo();
				info.setCount(0);
				info.setPosition(R.string.im_pregnant);
				info.setTitle(getString(R.string.im_pregnant));
				items.add(info);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private PeriodDatePickerDialog.DateSetListener startDateListener = new PeriodDatePickerDialog.DateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if (AppSettings.periods.size() > 0) {
				// oldD is the new pregnancy offset in days from the record's start date.
				int oldD = AppSettings.DateUtils.daysBetween(AppSettings.periods.get(0).getStartDate(),
						AppSettings.DateUtils.toMillis(year, month, day));
				int pregnancy = AppSettings.periods.get(0).getPregnancyDate();
				AppSettings.periods.get(0).setPregnancyDate(oldD);
				// Shifts the length by the change in offset, so the due date keeps the same
				// distance from pregnancy start. For example, offset 0 and length 280, with a pick
				// 14 days later, give length 294, and the due date moves from day 279 to day 293.
				AppSettings.periods.get(0).setPeriodLength(AppSettings.periods.get(0).getPeriodLength() + oldD - pregnancy);
				AppSettings.DateUtils.savePeriod(PregnancyActivity.this, AppSettings.periods.get(0));
				refreshItems();
				PeriodLogger.getInstance().writeEntry(PregnancyActivity.this,
						"修改怀孕开始时间为:" + year + "-" + (month + 1) + "-" + day);
			}

		}
	};
	private PeriodDatePickerDialog.DateSetListener dueDateListener = new PeriodDatePickerDialog.DateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if (AppSettings.periods.size() > 0) {

				int period = AppSettings.DateUtils.daysBetween(AppSettings.periods.get(0).getStartDate(),
						AppSettings.DateUtils.toMillis(year, month, day));
				// Adds 1 so that refreshItems, which subtracts 1, shows the chosen day as the due
				// date again.
				AppSettings.periods.get(0).setPeriodLength(period + 1);
				AppSettings.DateUtils.savePeriod(PregnancyActivity.this, AppSettings.periods.get(0));
				refreshItems();
				PeriodLogger.getInstance().writeEntry(PregnancyActivity.this,
						"修改怀孕预测结束时间为:" + year + "-" + (month + 1) + "-" + day);
			}

		}
	};

	private PeriodDatePickerDialog.DateSetListener endDateListener = new PeriodDatePickerDialog.DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			// Reached only from showEndDateDialog, which reads periods.get(0) as well.
			PeriodCompat period = AppSettings.periods.get(0);
			long end = calculator.toMillis(year, month, day);
			long start = AppSettings.DateUtils.addDays(period.getStartDate(), period.getPregnancyDate());
			int length = calculator.daysBetween(start, end);
			// Counts days from pregnancy start to the end date inclusive; an end 9 days after
			// pregnancy start gives 10.
			int monthLen = length + 1;
			monthLen = monthLen > 290 ? 280 : monthLen;
			// A span under 11 days is handled like turning pregnancy off by mistake: the record is
			// no longer predicted and its length is recalculated. Longer spans keep the record and
			// end its length at the chosen date.
			if (monthLen < 11) {
				AppSettings.setPregnant(PregnancyActivity.this, false);
				AppSettings.setShowPregnancyTip(PregnancyActivity.this, true);
				period.setPredicted(false);
				period.setPeriodLength(calculator.calculatePeriodLength(PregnancyActivity.this, period));
				calculator.savePeriod(PregnancyActivity.this, period);
			} else {
				AppSettings.setPregnant(PregnancyActivity.this, false);
				AppSettings.setShowPregnancyTip(PregnancyActivity.this, true);
				// Inclusive length from the record's start date to the end date.
				period.setPeriodLength(calculator.daysBetween(period.getStartDate(), end) + 1);
				// When the new length is shorter than the magnitude of getPeriodLength(true), the
				// cycle length is derived from the new length. It is the length minus 1 when
				// getPeriodLength(true) is positive, and its negation plus 1 otherwise; a length
				// of 200 with a positive value of 250 gives 199.
				if (period.getPeriodLength() < Math.abs(period.getPeriodLength(true))) {
					period.setCycleLength(period.getPeriodLength(true) > 0 ? period.getPeriodLength() - 1 : -period.getPeriodLength() + 1);
				}
				AppSettings.DateUtils.savePeriod(PregnancyActivity.this, period);
			}

			refreshItems();
			PeriodLogger.getInstance().writeEntry(PregnancyActivity.this,
					"怀孕结束:" + year + "-" + (month + 1) + "-" + day);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = items.get(position).getPosition();
		if (type == R.string.i_now_pregnancy) {
			showStartPregnancyDialog();
		} else if (type == R.string.start_date) {
			Calendar calendar = Calendar.getInstance();
			// The picker opens on the current pregnancy start. Its range runs from 0L to the start
			// date plus the stored length, one day past the due date.
			calendar.setTimeInMillis(AppSettings.DateUtils.addDays(AppSettings.periods.get(0).getStartDate(),
					AppSettings.periods.get(0).getPregnancyDate()));
			long max = AppSettings.DateUtils.addDays(AppSettings.periods.get(0).getStartDate(),
					AppSettings.periods.get(0).getPeriodLength());
			PeriodDatePickerDialog dialog = new PeriodDatePickerDialog(this, startDateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					0L, max, AppConfig.getInstance().datePickerOption);
			dialog.setLabels(getString(R.string.start_date), getString(R.string.date_time_set), getString(R.string.cancel));
			dialog.setInputState(6);
			dialog.show();
		} else if (type == R.string.due_date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(AppSettings.DateUtils.addDays(AppSettings.periods.get(0).getStartDate(),
					AppSettings.periods.get(0).getPeriodLength() - 1));
			long min = AppSettings.periods.get(0).getStartDate();
			int cycleType = 4;
			// With a pregnancy offset set, the earliest allowed due date moves to pregnancy start
			// and cycle type 3 is used instead of 4.
			if (AppSettings.periods.get(0).getPregnancyDate() > 0) {
				min = AppSettings.DateUtils.addDays(min, AppSettings.periods.get(0).getPregnancyDate());
				cycleType = 3;
			}
			// The latest allowed due date is the start date plus 279 + 35 + 35, that is 349 days.
			long max = AppSettings.DateUtils.addDays(AppSettings.periods.get(0).getStartDate(), 279 + 35 + 35);
			PeriodDatePickerDialog dialog = new PeriodDatePickerDialog(this, dueDateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), min,
					max, AppConfig.getInstance().datePickerOption);
			dialog.setAllowFuture(true);
			dialog.setLabels(getString(R.string.due_date), getString(R.string.date_time_set), getString(R.string.cancel));
			dialog.setCycleType(cycleType);
			dialog.setInputState(8);
			dialog.show();
		} else if (type == R.string.by_mistake) {
			AppAlertDialog.AppAlertDialogBuilder b = new AppAlertDialog.AppAlertDialogBuilder(this);
			b.setMessage(getString(R.string.pregnancy_mistake_tip));
			b.setPositiveButton(getString(R.string.turn_off), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming turns pregnancy off, shows the tip again and recalculates the
					// first record's length from the calculator instead of keeping the pregnancy
					// length.
					AppSettings.setPregnant(PregnancyActivity.this, false);
					AppSettings.setShowPregnancyTip(PregnancyActivity.this, true);
					PeriodCompat period = AppSettings.periods.get(0);
					period.setPredicted(false);
					period.setPeriodLength(calculator.calculatePeriodLength(PregnancyActivity.this, period));
					calculator.savePeriod(PregnancyActivity.this, period);
					refreshItems();
					PeriodLogger.getInstance().writeEntry(PregnancyActivity.this,
							"关闭怀孕模式");
				}
			});
			b.setNegativeButton(getString(R.string.cancel), null);
			dialog = b.create();
			dialog.show();
		} else if (type == R.string.delivery_or_miscarriage) {
			showPregnancyOverDialog();
		} else if (type == R.string.im_pregnant) {
			Intent intent = new Intent(PregnancyActivity.this, ForumActivity.class);
			// Opens ForumActivity with the extra "Type" set to 3.
			intent.putExtra("Type", 3);
			startActivity(intent);
		}

	}

	private void showStartPregnancyDialog() {
		try {
			// pageName is filled in by setPageName below.
			AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "点击怀孕开始", "", null);

			AppAlertDialog.AppAlertDialogBuilder b = new AppAlertDialog.AppAlertDialogBuilder(this);
			b.setMessage(getString(R.string.pregnancy_begin));
			b.setPositiveButton(getString(R.string.continue_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no records, a new record starting today is inserted. Otherwise the
					// first record is reused, and its start date and pregnancy offset are left as
					// they are.
					if (AppSettings.periods.size() <= 0) {
						// insert
						Calendar calendar = Calendar.getInstance();
						long current = calculator.toMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
						PeriodCompat compat = new PeriodCompat();
						compat.setStartDate(current);
						// A new pregnancy spans 280 days from the record start, so the due date is
						// the start date plus 279.
						compat.setPeriodLength(280);
						compat.setPredicted(true);
						boolean success = AppSettings.DateUtils.insertPeriodChecked(PregnancyActivity.this, periodUtil, compat);
						if (!success) {
							// A failed insert returns before the pregnant flag is set, so the
							// screen stays in prompt mode.
							return;
						}
					} else {
						// update
						PeriodCompat compat = AppSettings.periods.get(0);
						compat.setPeriodLength(280);
						compat.setPredicted(true);
						AppSettings.DateUtils.savePeriod(PregnancyActivity.this, compat);
					}
					AppSettings.setPregnant(PregnancyActivity.this, true);
					AppSettings.setShowPregnancyTip(PregnancyActivity.this, false);
					refreshItems();
					PeriodLogger.getInstance().writeEntry(PregnancyActivity.this,
							"开始怀孕");
				}
			});
			b.setNegativeButton(getString(R.string.cancel), null);
			b.show();
		} catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "PregnancyActivity", 0, e, "");
			e.printStackTrace();
		}
	}

	private void showPregnancyOverDialog() {
		AppAlertDialog.AppAlertDialogBuilder b = new AppAlertDialog.AppAlertDialogBuilder(this);
		b.setMessage(getString(R.string.pregnancy_over_tip));
		// The end date is asked for only after this confirmation; the picker's listener then does
		// the saving.
		b.setPositiveButton(getString(R.string.no_longer_pregnant), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showEndDateDialog();
			}
		});
		b.setNegativeButton(getString(R.string.cancel), null);
		dialog = b.create();
		dialog.show();
	}

	private void showEndDateDialog() {
		Calendar calendar = Calendar.getInstance();

		long min = AppSettings.periods.get(0).getStartDate();
		// The picker starts today, or at the start date plus 279 days once more than 279 days have
		// passed since the start.
		if (AppSettings.DateUtils.daysBetween(min, System.currentTimeMillis()) > 279) {
			calendar.setTimeInMillis(AppSettings.DateUtils.addDays(min, 279));
		}
		int cycleType = 4;
		// With a pregnancy offset, both the earliest date and the initial date count from
		// pregnancy start instead of the record start.
		if (AppSettings.periods.get(0).getPregnancyDate() > 0) {
			min = AppSettings.DateUtils.addDays(min, AppSettings.periods.get(0).getPregnancyDate());
			calendar.setTimeInMillis(AppSettings.DateUtils.addDays(min, 279));
			cycleType = 3;
		}
		// The latest allowed end date is 349 days after the earliest one.
		long max = AppSettings.DateUtils.addDays(min, 279 + 35 + 35);
		PeriodDatePickerDialog dialog = new PeriodDatePickerDialog(this, endDateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), min,
				max, AppConfig.getInstance().datePickerOption);
		dialog.setAllowFuture(true);
		dialog.setLabels(getString(R.string.pregnant_end_date), getString(R.string.date_time_set), getString(R.string.cancel));
		dialog.setCycleType(cycleType);
		dialog.setInputState(8);
		dialog.show();
	}

	private void goBack() {
		switch (source) {
		// A "from" value of 1 reopens the main screen, and 3 reopens the report screen; any other
		// value only finishes this screen.
		case 1:
			Intent intent = new Intent(PregnancyActivity.this, MainActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(PregnancyActivity.this, ReportActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		finish();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it always goes through goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setPageName() {
		// Read by the analytics event sent in showStartPregnancyDialog.
		pageName = "怀孕设置页面";
	}
}
