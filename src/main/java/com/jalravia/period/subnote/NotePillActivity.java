/*
 * Shows the user's medicines for one calendar day and keeps that day's stored pill entries in step
 * with what the user ticks. onCreate builds the views, then runs loadData and setupListeners. When
 * a restore is pending, those two calls wait until the restore callback posts message 0 to the
 * handler. loadData picks the day and the day before, loads the pill list and, for a negative
 * pill_id extra, shows a reminder dialog. refreshList rebuilds the rows through buildPillItems and
 * installs a new adapter. Ticking a row writes a PillRecord, and updateCellPills rewrites the
 * cell's JSON, saves it and refreshes the alarm cache. The static activeInstance and
 * reminderShowing track the page that is showing a reminder.
 */
package com.jalravia.period.subnote;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.common.GuideFlags;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.SnoozeReceiver;
import com.jalravia.period.adapter.PillAdapter;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.PillRecordStore;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.analytics.AppUtils;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.NotificationGuide;
import com.jalravia.period.analytics.RestorePillHelper;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.model.Cell;
import com.jalravia.period.notification.AlarmScheduler;
import com.jalravia.period.notification.NotificationChannelHelper;
import com.jalravia.period.pill.Pill;
import com.jalravia.period.pill.PillAlarm;
import com.jalravia.period.pill.PillBirthControl;
import com.jalravia.period.pill.PillRecord;
import com.jalravia.period.pill.notification.InjectionSetDaysActivity;
import com.jalravia.period.pill.notification.PatchSetDaysActivity;
import com.jalravia.period.pill.notification.PillSetDaysActivity;
import com.jalravia.period.pill.notification.VRingSetDaysActivity;
import com.jalravia.period.theme.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotePillActivity extends BaseSettingActivity {
	/**
	 * The user's pills, loaded in loadData and changed in place by onResume, by deletion and by
	 * adding a named pill. buildPillItems walks this list in order, so it sets the row order.
	 */
	private ArrayList<Pill> pills = new ArrayList<Pill>();
	/**
	 * Rows built by buildPillItems from pills and the two cells. The list is cleared and refilled
	 * on every refreshList, so it never holds rows from an earlier pass.
	 */
	private ArrayList<PillAlarm> pillItems = new ArrayList<PillAlarm>();
	private boolean showBanner;
	/**
	 * Id of the pill whose settings page was opened; 0 means nothing is pending. onResume reloads
	 * that pill, puts it back at the same list index, then resets this to 0.
	 */
	private long pendingPillId = 0;

	/**
	 * Shared by every instance: the page that currently owns a reminder dialog. loadData finishes
	 * any earlier holder before taking its place, so at most one page holds it.
	 */
	public static NotePillActivity activeInstance;
	public static boolean reminderShowing;

	private PillAdapter pillAdapter;

	private Cell currentCell;
	private Cell previousCell;
	private RecyclerView pillRecyclerView;
	private FloatingActionButton addButton;
	private ProgressDialog progressDialog;
	/**
	 * Guards updateCellPills, which does nothing while this is false. It turns true only after
	 * both loadData and setupListeners have run, either directly in onCreate or through the
	 * handler.
	 */
	private boolean dataLoaded;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. A
	 * restore callback that posts here therefore has the load run on that thread.
	 */
	private Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the only one handled. It closes the progress dialog, then runs the same
			// three steps as the branch in onCreate that needs no restore.
			if (msg.what == 0) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception e) {
					AnalyticsHelper.getInstance()
							.reportError(NotePillActivity.this,
									"NotePillActivity", 0, e, "");
					e.printStackTrace();
				}
				loadData();
				setupListeners();
				dataLoaded = true;
			}
		}
	};


	@Override
	public void setPageName() {
		// pageName is passed as the category of every sendEventByMode call on this page.
		this.pageName = "服药页面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This flag is raised by requestAutoCheck when a new pill is created. It is cleared right
		// away, so each raise tries the guide at most once.
		if (GuideFlags.getInstance().showAutoStartGuide) {
			GuideFlags.getInstance().showAutoStartGuide = false;
			if (AutoCheckStore.getInstance().getShowHuaweiDialog(this)
					&& !AutoCheckStore.getInstance().isPermissionGranted(this)
					&& NotificationGuide.getInstance()
					.shouldShowReminder(this)) {
				// When the guide reports success, the banner area is emptied. A failed or declined
				// result leaves the banner in place.
				NotificationGuide.getInstance().showFor(this, new NotificationGuide.ResultCallback() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							if (adLayout != null) {
								adLayout.removeAllViews();
							}
						}
					}
				}, true);
				AnalyticsHelper.getInstance().sendEvent(this, "通知问题", "自启设置", "pill界面", null);
				showBannerAd(true);
			}
		}

		if (GuideFlags.getInstance().showReminderBanner) {
			GuideFlags.getInstance().showReminderBanner = false;
			// The value passed here reaches showFor when the banner is clicked, so it is true
			// only while the permission is not granted.
			showBannerAd(!AutoCheckStore.getInstance().isPermissionGranted(this));
		}

		// showBannerAd runs above this line, so its layout lookup happens before the content view
		// is set.
		setContentView(R.layout.npc_activity_entry_medicine);
		dataLoaded = false;

		initViews();

		// While restoring, a progress dialog is shown and loading is deferred to the handler, so
		// dataLoaded stays false and no cell JSON is rewritten until the restore finishes.
		if (RestorePillHelper.getInstance().needsRestore(this)) {
			progressDialog = ProgressDialog.show(this, null,
					getString(R.string.loding));
			RestorePillHelper.getInstance().restoreAsync(this, new RestorePillHelper.RestoreCallback() {
				@Override
				public void onRestored() {
					handler.sendEmptyMessage(0);
				}
			});
		} else {
			loadData();
			setupListeners();
			dataLoaded = true;
		}
	}

	/**
	 * Replaces whatever is in ad_layout with the reminder banner. Clicking the banner opens the
	 * notification guide with showAd, and a successful result empties the layout again. If the
	 * layout cannot be found, nothing is shown and no event is sent.
	 */
	private void showBannerAd(final boolean showAd) {
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		if (adLayout != null) {
			adLayout.removeAllViews();
			View bannerView = LayoutInflater.from(this).inflate(R.layout.npc_banner_enable_reminder, null);
			bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NotificationGuide.getInstance().showFor(NotePillActivity.this, new NotificationGuide.ResultCallback() {
						@Override
						public void onResult(boolean result) {
							if (result) {
								if (adLayout != null) {
									adLayout.removeAllViews();
								}
							}
						}
					}, showAd);
					AnalyticsHelper.getInstance().sendEvent(NotePillActivity.this, "通知问题", "自启设置", "pill界面", null);
				}
			});
			adLayout.setVisibility(View.VISIBLE);
			adLayout.addView(bannerView);
			AnalyticsHelper.getInstance().sendEvent(this, "通知问题", "提示用户off", "pill界面", null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pill is looked up by id and swapped in at the same index, so the row keeps its
		// place, and only the first match is replaced. If no entry matches, the list is left alone
		// but the pending id is still reset to 0.
		if (pendingPillId != 0) {
			long pillId = pendingPillId;
			Pill pill = AppSettings.PillDao.getPill(this, pillId, false);
			for (int i = 0; i < pills.size(); i++) {
				if (pills.get(i).getId() == pill.getId()) {
					pills.remove(i);
					pills.add(i, pill);
					refreshList();
					break;
				}
			}
			pendingPillId = 0;
			return;
		}
	}

	/**
	 * Sets up the add button tint and a vertical list. Passing null as the item animator turns off
	 * row animations, since refreshList replaces the whole adapter each time.
	 */
	public void initViews() {
		addButton = (FloatingActionButton) findViewById(R.id.add_layout);
		addButton.setBackgroundTintList(ThemeColors.getColorStateList(this));
		pillRecyclerView = (RecyclerView) findViewById(R.id.pill_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		pillRecyclerView.setLayoutManager(layoutManager);
		pillRecyclerView.setItemAnimator(null);
	}
	
	public void loadData() {
		// Defaults to 0 when the extra is absent, which skips the reminder branch below.
		int pid = getIntent().getIntExtra("pill_id", 0);
		// Without a cell extra, the page shows today's cell.
		currentCell = (Cell) getIntent().getSerializableExtra("cell");
		if (currentCell == null) {
			currentCell = AppSettings.DateUtils.getCell(this,
					AppSettings.cellTable,
					AppSettings.DateUtils.today());
		}
		// The cell for one day before currentCell. It is used only for the extra yesterday rows of
		// type-3 pills and for saving their ticks.
		previousCell = AppSettings.DateUtils.getCell(this,
				AppSettings.cellTable,
				AppSettings.DateUtils.addDays(
						currentCell.getNote().getDate(), -1));
		pills = AppSettings.PillDao.getPills(this,
				AppSettings.getUserId(this));
		// a negative pill_id means the page was opened from a reminder notification
		if (pid < 0) {
			// A page already showing a reminder is finished so that only this one holds the static
			// fields. onDestroy checks identity, so the finished page cannot clear them.
			if (activeInstance != null) {
				activeInstance.finish();
				activeInstance = null;
			}
			activeInstance = this;
			reminderShowing = true;
			// Worked example: a pill_id extra of -12 gives pillId 12, so notification 20000012 is
			// cancelled.
			final int pillId = -pid;
			// reminder notification ids are 20000000 + pill id
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(20000000 + pillId);
			Pill pill = AppSettings.PillDao.getPill(this, (long) pillId, false);
			String yesTxt = getString(R.string.taking_pill);
			StringBuilder msg = new StringBuilder();
			// Picks the positive button label and the message by pill type. Types 7 and 5 show the
			// name and a description for the current moment, type 9 a fixed description, and type
			// 3 depends on the everyday check. Any other type gets the take_pill label and an
			// empty message.
			switch (pill.getPillType()) {
				case 7:
					yesTxt = getString(R.string.apply_patch);
					msg.append(pill.getName()).append("\n").append(pill.describeFor(this, System.currentTimeMillis()));
					break;
				case 5:
					yesTxt = getString(R.string.insert_ring);
					msg.append(pill.getName()).append("\n").append(pill.describeFor(this, System.currentTimeMillis()));
					break;
				case 9:
					yesTxt = getString(R.string.take_injeciton);
					msg.append(pill.getName()).append("\n").append(pill.getDescribe());
					break;
				case 3:
					PillBirthControl pillBirthControl = new PillBirthControl(this, pill);
					yesTxt = getString(R.string.taking_pill);
					// An everyday pill gets a single "time to take" line. Other pills get the name
					// plus a description for the current moment.
					if (pillBirthControl.isEverydayPill()) {
						msg.append(getString(R.string.time_to_take, pill.getName()));
					} else {
						msg.append(pill.getName()).append("\n").append(pill.describeFor(this, System.currentTimeMillis()));
					}
					break;
				default:
					yesTxt = getString(R.string.take_pill);
					break;
			}
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);

			builder.setTitle(R.string.tip);
			builder.setMessage(msg.toString());
			builder.setPositiveButton(yesTxt, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Finds the pill in the loaded list by id. If it is absent, nothing is
							// saved and the dialog just closes. Otherwise it records status 1 for
							// the current cell's date, marks a fresh alarm as taken and rewrites
							// the cell JSON. By the time a click arrives, dataLoaded has already
							// been set on the same thread.
							for (int j = 0; j < pills.size(); j++) {
								Pill pill = pills.get(j);
								if (pill.getId() == pillId) {
									savePillRecord(pill.getId(), 1, true, currentCell.getNote().getDate());
									PillAlarm alarm = new PillAlarm(pill,
											currentCell.getNote().getDate());
									alarm.setEnabled(true);
									updateCellPills(alarm, currentCell);
									refreshList();
									AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "通知服药", "", null);
									break;
								}
							}
							dialogInterface.dismiss();
						}
					});

			builder.setNegativeButton(R.string.later,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							// The snooze broadcast is limited to this package. Its id extra equals
							// the notification id cancelled above.
							Intent intent = new Intent();
							intent.setPackage(getPackageName());
							intent.setAction(SnoozeReceiver.getSnoozeAction());
							intent.putExtra("id", pillId + 20000000);
							sendBroadcast(intent);
							AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "通知later", "", null);
						}
					});
			builder.show();
		}
	}
	
	
	/**
	 * Must run after loadData, because refreshList reads currentCell, previousCell and pills.
	 */
	public void setupListeners() {
		setToolbarTitle(getString(R.string.add_pill_title));
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addPill();
			}
		});
		refreshList();

		if (showBanner && NotificationGuide.getInstance().shouldShowReminder(this)) {
			showBannerAd(false);
		}
	}

	/**
	 * Splits the rows into a classify-1 section and an "everything else" section, each with a
	 * header only when not empty, and always appends one add row (type 4) at the end. Example: two
	 * classify-1 rows and one other give header, row, row, header, row, add, for six items. A new
	 * adapter is built with the current cell's date, and its three listeners are attached on every
	 * call.
	 */
	private void refreshList() {
		buildPillItems();
		ArrayList<PillAlarm> contraceptivePill = new ArrayList<PillAlarm>();
		ArrayList<PillAlarm> otherPill = new ArrayList<PillAlarm>();
		for (int i = 0; i < pillItems.size(); i++) {
			PillAlarm pillAlarm = pillItems
					.get(i);
			if (pillAlarm.getPill().getClassify() == 1) {
				contraceptivePill.add(pillAlarm);
			} else {
				otherPill.add(pillAlarm);
			}
		}
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// 避孕药
		if (contraceptivePill.size() != 0) {
			HashMap<String, Object> header = new HashMap<String, Object>();
			header.put("type", 2);
			header.put("title", R.string.contraceptive_medicine);
			items.add(header);
			for (int i = 0; i < contraceptivePill.size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("type", 3);
				item.put("pill", contraceptivePill.get(i));
				items.add(item);
			}
		}
		// 普通药物
		if (otherPill.size() != 0) {
			HashMap<String, Object> header = new HashMap<String, Object>();
			header.put("type", 2);
			header.put("title", R.string.other_medicine);
			items.add(header);
			for (int i = 0; i < otherPill.size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("type", 3);
				item.put("pill", otherPill.get(i));
				items.add(item);
			}
		}
		HashMap<String, Object> add = new HashMap<String, Object>();
		add.put("type", 4);
		items.add(add);

		pillAdapter = new PillAdapter(this, items, currentCell.getNote().getDate());
		pillAdapter.setDeleteListener(new PillAdapter.OnPillDeleteListener() {
			@Override
			public void onPillDelete(PillAlarm pillAlarm) {
				AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "删除药物", "", null);
				confirmDeletePill(pillAlarm.getPill());
			}
		});
		pillAdapter.setTakeListener(new PillAdapter.OnPillTakeListener() {
			@Override
			public void onPillTake(PillAlarm pillAlarm, int i) {
				// The date check applies only when turning a row on. An off row whose date is more
				// than 7 days past now shows the error and stays off. Turning a row off is always
				// allowed.
				if (!pillAlarm.isEnabled()) {
					if (pillAlarm.getTime() > AppSettings.DateUtils.addDays(System
							.currentTimeMillis(), 7)) {
						showFutureTakenError(currentCell.getNote().getDate());
						return;
					}
				}
				// The new state decides between insert and delete in savePillRecord. The adapter
				// position i is stored as the record's status.
				pillAlarm.setEnabled(!pillAlarm.isEnabled());
				savePillRecord(pillAlarm.getPill().getId(), i,
						pillAlarm.isEnabled(), pillAlarm.getTime());
				pillAdapter.notifyDataSetChanged();

				// Only a row dated on one of the two loaded cells updates that cell's JSON. A row
				// with any other date gets only the record.
				if (pillAlarm.getTime() == currentCell.getNote().getDate()) {
					updateCellPills(pillAlarm, currentCell);
				} else if (pillAlarm.getTime() == previousCell.getNote()
						.getDate()) {
					updateCellPills(pillAlarm, previousCell);
				}
				AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "服药", "", null);
			}
		});
		pillAdapter.setSettingListener(new PillAdapter.OnPillSettingListener() {
			@Override
			public void onPillSetting(PillAlarm pillAlarm) {
				//click事件
				AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "进入提醒编辑页面", "点击Alarm Setting", null);
				// When isSystemApp is true, a tip dialog comes first and its OK button opens the
				// same settings page.
				if (AppUtils.isSystemApp(NotePillActivity.this)) {
					showTipAndOpen(pillAlarm);
				} else {
					openPillSetting(pillAlarm, false);
				}
			}
		});
		pillRecyclerView.setAdapter(pillAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home button ends the page the same way as the back key, returning the day's
		// data.
		case android.R.id.home:
			returnResult();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Marks a pill as taken today when its id is in the current cell's pill list. Matched entries
	 * are removed from that list, so the leftovers afterwards are entries with no matching pill.
	 * Each leftover becomes a ticked row with id 0, type 1 and classify 0, so a name recorded for
	 * the day still shows up.
	 */
	private void buildPillItems() {
		ArrayList<Pill> todayPills = currentCell.getNote().getPills();

		ArrayList<Pill> yesterdayPills = previousCell.getNote().getPills();
		pillItems.clear();
		for (int i = 0; i < pills.size(); i++) {
			Pill pill = pills.get(i);
			boolean alarmEnabled = false;
			boolean yesterdayAlarmEnabled = false;
			boolean showYesterdayPill = false;
			for (int j = 0; j < todayPills.size(); j++) {				
				if (todayPills.get(j).getId() == pill.getId()) {
					alarmEnabled = true;
					todayPills.remove(j);
					break;
				}
			}

			// A second, yesterday row is added only for type 3 pills that started before the shown
			// day, and only while the shown day is today. It is hidden when yesterday's entry for
			// the pill has an extra equal to yesterday's formatted date. If the entry exists with
			// another extra, the row shows as ticked. If there is no entry, it shows unticked.
			if (pill.getPillType() == 3 && pill.getStartDate() < currentCell.getNote().getDate() && currentCell.getNote().getDate() == AppSettings.DateUtils.today()) {
				showYesterdayPill = true;
				for (int j = 0; j < yesterdayPills.size(); j++) {
					Pill yesterdayPill = yesterdayPills.get(j);
					if (yesterdayPill.getId() == pill.getId()) {
						yesterdayAlarmEnabled = true;
						if (yesterdayPill.getExtra().equals(AppSettings.DateUtils.formatDate(previousCell
								.getNote().getDate()))) {
							showYesterdayPill = false;
						}
						break;
					}
				}
			}
			PillAlarm pillAlarm = new PillAlarm(pill, currentCell.getNote().getDate()); 
			pillAlarm.setEnabled(alarmEnabled);
			pillItems.add(pillAlarm);
			if (showYesterdayPill) {
				pillAlarm = new PillAlarm(pill, previousCell.getNote().getDate());
				pillAlarm.setEnabled(yesterdayAlarmEnabled);
				pillItems.add(pillAlarm);
			}
		}
		if (todayPills.size() > 0) {
			for (int i = 0; i < todayPills.size(); i++) {
				Pill pill = new Pill();
				pill.setId(0);
				pill.setName(todayPills.get(i).getName());
				pill.setActive(true);
				pill.setDate(System.currentTimeMillis());
				pill.setPillType(1);
				pill.setClassify(0);
				PillAlarm pillAlarm = new PillAlarm(pill,
						currentCell.getNote().getDate()); 
				pillAlarm.setEnabled(true);
				pillItems.add(pillAlarm);
			}
		}
		
	}

	/**
	 * On confirm, the pill is deleted from storage along with its notification channel, whose id
	 * uses the same 20000000 offset as the reminder. It is then removed from the in-memory list,
	 * the list is saved and the rows are rebuilt. A failure while building the dialog is reported
	 * with code 2.
	 */
	private void confirmDeletePill(final Pill pill) {
		try {
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
			builder.setMessage(getString(R.string.delete_Meds, pill.getName()));
			builder.setPositiveButton(getString(R.string.delete),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {
							AppSettings.PillDao.deletePill(NotePillActivity.this, pill.getId());
							NotificationChannelHelper.getInstance().deleteChannel(NotePillActivity.this, String.valueOf(pill.getId() + 20000000L));
							pills.remove(pill);
							AppSettings.PillDao.savePills(NotePillActivity.this);
							refreshList();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.show();
		} catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this,
					"NotePillActivity", 2, e, "");
			e.printStackTrace();
		}
	}

	/**
	 * The auto-start guide flag is raised only when the permission is not granted, no pill was
	 * deleted before, and countPills reports at most one. onCreate reads and clears it the next
	 * time this page is created.
	 */
	private void requestAutoCheck() {
		if (!AutoCheckStore.getInstance().isPermissionGranted(this)
				&& !AutoCheckStore.getInstance().hadDeletedPill(this)
				&& AppSettings.PillDao.countPills(this, -1) <= 1) {
			GuideFlags.getInstance().showAutoStartGuide = true;
		}
	}
	
	/**
	 * For a new pill, requestAutoCheck runs first so that the guide flag is set before this page
	 * closes. Types 3, 7, 5 and 9 each open their own settings page with the same extras. finish()
	 * runs for every type, so for any other type the page closes without opening anything.
	 */
	public void openPillSetting(PillAlarm pillAlarm, boolean isNew) {
		if (isNew) {
			requestAutoCheck();
		}
		pendingPillId = pillAlarm.getPill().getId();
		Intent i = new Intent();
		i.putExtra("pill_id", pillAlarm.getPill().getId());
		i.putExtra("pill_model", 1);
		switch (pillAlarm.getPill().getPillType()) {
		case 3:
			i.setClass(this, PillSetDaysActivity.class);
			i.putExtra("from", 1);
			i.putExtra("cell", currentCell);
			i.putExtra("isNew", isNew);
			startActivity(i);
			break;
		case 7:
			i.setClass(this, PatchSetDaysActivity.class);
			i.putExtra("from", 1);
			i.putExtra("cell", currentCell);
			i.putExtra("isNew", isNew);
			startActivity(i);
			break;
		case 5:
			i.setClass(this, VRingSetDaysActivity.class);
			i.putExtra("from", 1);
			i.putExtra("cell", currentCell);
			i.putExtra("isNew", isNew);
			startActivity(i);
			break;
		case 9:
			i.setClass(this, InjectionSetDaysActivity.class);
			i.putExtra("from", 1);
			i.putExtra("cell", currentCell);
			i.putExtra("isNew", isNew);
			startActivity(i);
			break;
		}
		finish();
	}

	/**
	 * The OK button opens settings with isNew false, even when the pill was just created in
	 * showPillTypeSelector. On this path requestAutoCheck is therefore not called.
	 */
	private void showTipAndOpen(final PillAlarm pillAlarm) {
		try {
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
					this);
			builder.setTitle(getString(R.string.tip));
			builder.setMessage(getString(R.string.on_sdcard_tip));
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							openPillSetting(pillAlarm, false);
						}
					});
			builder.create();
			builder.show();
		} catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this,
					"NotePillActivity", 3, e, "");
			e.printStackTrace();
		}
	}
	
	/**
	 * The message is HTML: the future_taken_tip text, two line breaks, then the error code label
	 * and the configured errorCode in red. The event reports that code and the day count between
	 * now and date. Failures are reported with code 3, the same code showTipAndOpen uses.
	 */
	private void showFutureTakenError(long date) {
		try {
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
					this);
			builder.setTitle(getString(R.string.tip));
			AppConfig config = AppConfig.getInstance();
			String syncTip = "<br><br>"
					+ getString(R.string.error_code)
					+ " : "
					+ "<font color='red'>" + config.errorCode + "</font>";
			builder.setMessage(Html.fromHtml(getString(R.string.future_taken_tip) + syncTip));
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
						}
					});
			builder.create();
			builder.show();
			AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode", config.errorCode + "", AppSettings.DateUtils.daysBetween(System.currentTimeMillis(), date) + "", null);
		} catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this,
					"NotePillActivity", 3, e, "");
			e.printStackTrace();
		}
	}

	/**
	 * The result carries the shown day's date, its pill JSON string and the note id. The same path
	 * serves both the back key and the toolbar home button.
	 */
	private void returnResult() {
		Intent result = new Intent();
		result.putExtra("date", currentCell.getNote().getDate());
		result.putExtra("pill_new", currentCell.getNote().getPillNew());
		
		result.putExtra("_id", currentCell.getNote().getId());
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * A record is keyed by pill id and date, with target stored as its status. When disabled, the
	 * same record is passed to deleteRecord rather than inserted.
	 */
	private void savePillRecord(long id, int target, boolean isEnabled, long time) {
		PillRecord record = new PillRecord();
		record.setPillId(id);
		record.setStatus(target);
		record.setDate(time);
		PillRecordStore recordStore = new PillRecordStore();
		if (isEnabled) {
			recordStore.insertRecord(this, record);
		} else {
			recordStore.deleteRecord(this, record);
		}
	}

	/***
	 * Returns a copy of the array without the entry at the given position.
	 */
	public JSONArray removeJsonEntry(JSONArray jArray, int pos) {
		JSONArray result = new JSONArray();
		// An out-of-range position returns an empty array, not a copy. A position equal to the
		// length skips nothing and copies every entry. Example: three entries with pos 1 give
		// entries 0 and 2.
		if (pos < 0) {
			return result;
		}

		if (pos > jArray.length()) {
			return result;
		}
		for (int i = 0; i < pos; i++) {
			try {
				result.put(jArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = pos + 1; i < jArray.length(); i++) {
			try {
				result.put(jArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private void updateCellPills(PillAlarm pillAlarm, Cell cell) {
		// Before loading finishes, nothing is written.
		if (!dataLoaded) {
			return;
		}
		String jsonString = cell.getNote().getPillNew();
		JSONArray jsonArray = new JSONArray();
		// An empty stored string means the day has no entries, matching the way an empty array is
		// saved as "" below.
		if (!jsonString.equals("")) {
			try {
				jsonArray = new JSONArray(jsonString);
				// Removes at most one entry, because each branch breaks after removing. It removes
				// either the first entry with this pill's id, or an entry with the same name whose
				// id no longer resolves to itself through getPill.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					long id = jsonObject.getLong("id");
					String pillName = jsonObject.getString("pill_name");
					if (id == pillAlarm.getPill().getId()) { // 对于数据库中的数据
						jsonArray = removeJsonEntry(jsonArray, i);
						break;
					}
					if (pillName
							.equals(pillAlarm.getPill().getName())) { 
						Pill pill = AppSettings.PillDao.getPill(this, id, false);
						if (id != pill.getId()) {
							jsonArray = removeJsonEntry(jsonArray, i);
							break;
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty array turns into the empty string, which is the form checked when the JSON is
		// read back.
		jsonString = jsonArray.toString().replace("[]", "");
		boolean nextPill = false;
		// Only a taken row adds an entry with id, name and input_time. An unticked row leaves the
		// entry removed above, so unticking deletes it from the day.
		if (pillAlarm.isEnabled()) {
			try {
				JSONObject object = new JSONObject();
				object.put("id", pillAlarm.getPill().getId());
				object.put("pill_name", pillAlarm.getPill().getName());
				String day = AppSettings.DateUtils.formatDate(currentCell.getNote().getDate());
				object.put("input_time",
						day);
				jsonArray.put(object);
				jsonString = jsonArray.toString().replace("[]", "");
				// For type 3, the pill's set time today is compared with now. Example: set for
				// 21:00 and ticked at 08:00, 21:00 is later, so nextPill is true. Ticked at 22:00,
				// it stays false.
				if (pillAlarm.getPill().getPillType() == 3) {					
					Calendar now = Calendar.getInstance();
					now.setTimeInMillis(System.currentTimeMillis());
					now.set(Calendar.HOUR_OF_DAY, pillAlarm.getPill().getHour());
					now.set(Calendar.MINUTE, pillAlarm.getPill().getMinute());
					now.set(Calendar.SECOND, 0);
					now.set(Calendar.MILLISECOND, 0);
					if (now.getTimeInMillis() >= System.currentTimeMillis()) {
						nextPill = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		// This is a reference comparison, so the today-snapshot is written only when the current
		// cell is the one being changed.
		if (cell == currentCell) {
			saveTodayPills(nextPill, jsonArray);
		}
		
		// The old pill value is cleared and the rebuilt JSON is stored in the same saveCell call. The
		// alarm cache is refreshed only after that save.
		cell.getNote().setContent("");
		cell.getNote().setPillNew(jsonString);
		AppSettings.DateUtils.saveCell(this, AppSettings.cellTable, cell.getNote());
		AlarmScheduler.getInstance().updatePillCache(this, true);
	}

	/**
	 * Writes a snapshot only when the shown day formats to the same day as now. It holds the date
	 * and the pill array, and when the pill was taken before its set time it also records that
	 * through setEarlyTakePill.
	 */
	private void saveTodayPills(boolean nextPill, JSONArray array) {
		String currentDay = AppSettings.DateUtils.formatDate(currentCell.getNote()
				.getDate());
		String today = AppSettings.DateUtils.formatDate(System.currentTimeMillis());
		if (currentDay.equals(today)) {
			if (nextPill) {
				AutoCheckStore.getInstance().setEarlyTakePill(this);
			}
			if (array.length() >= 0) {
				try {
					JSONObject pillObject = new JSONObject();
					pillObject.put("date", today);
					pillObject.put("pills", array);
					AppSettings.setTodayPills(this,
							pillObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Sets the new-pill flag, then, when pill types are enabled, asks for contraceptive or other.
	 * Contraceptive leads to the four-type selector, and other leads to the name dialog. Without
	 * pill types, the name dialog opens directly.
	 */
	private void addPill() {
		AppSettings.setNewPillFlag(this, 1);
		if (AppSettings.hasPillTypes(this)) {
			AlertDialog dialog = new AppAlertDialog.AppAlertDialogBuilder(
					this).create();
			dialog.show();
			// The custom layout is set after show(). Set any earlier, it would be replaced when
			// the dialog installs its own layout on first show, and the findViewById calls below
			// would not find these rows.
			Window window = dialog.getWindow();
			window.setContentView(R.layout.npc_select_pill_type_dialog);
			RelativeLayout contraceptiveLayout = (RelativeLayout) dialog
					.findViewById(R.id.contraceptive_medicine_layout);
			RelativeLayout otherLayout = (RelativeLayout) dialog
					.findViewById(R.id.other_medicine_layout);

			contraceptiveLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "药物类型对话框", "选择避孕类药物", null);
					dialog.dismiss();
					showPillTypeSelector();
				}

			});

			otherLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "药物类型对话框", "选择普通药物", null);
					dialog.dismiss();
					showAddPillNameDialog();
				}
			});
		} else {
			showAddPillNameDialog();
		}
	}

	/**
	 * The four choices map to pill type 3, patch 7, injection 9 and ring 5. Each choice inserts
	 * the new pill into storage through createPill before opening its settings page.
	 */
	private void showPillTypeSelector() {
		AlertDialog dialog = new AppAlertDialog.AppAlertDialogBuilder(
				this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.npc_select_pill_dialog);
		RelativeLayout pillLayout = (RelativeLayout) dialog
				.findViewById(R.id.pill_layout);
		RelativeLayout patchLayout = (RelativeLayout) dialog
				.findViewById(R.id.patch_layout);
		RelativeLayout injectionLayout = (RelativeLayout) dialog
				.findViewById(R.id.injection_layout);
		RelativeLayout vringLayout = (RelativeLayout) dialog
				.findViewById(R.id.vring_layout);
		pillLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "避孕药类型选择框", "选择避孕药", null);
				Pill pill = createPill(3); 
				PillAlarm pillAlarm = new PillAlarm(pill,
						currentCell.getNote().getDate());
				if (AppUtils.isSystemApp(NotePillActivity.this)) {
					showTipAndOpen(pillAlarm);
				} else {
					openPillSetting(pillAlarm, true);
				}
			}
		});
		patchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "避孕药类型选择框", "选择避孕贴", null);
				Pill pill = createPill(7);
				PillAlarm pillAlarm = new PillAlarm(pill, currentCell.getNote().getDate());
				if (AppUtils.isSystemApp(NotePillActivity.this)) {
					showTipAndOpen(pillAlarm);
				} else {
					openPillSetting(pillAlarm, true);
				}
			}
		});

		injectionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "避孕药类型选择框", "选择避孕针", null);
				Pill pill = createPill(9);
				PillAlarm pillAlarm = new PillAlarm(pill, currentCell.getNote().getDate());
				if (AppUtils.isSystemApp(NotePillActivity.this)) {
					showTipAndOpen(pillAlarm);
				} else {
					openPillSetting(pillAlarm, true);
				}
			}
		});
		vringLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AnalyticsHelper.getInstance().sendEventByMode(NotePillActivity.this, pageName, "避孕药类型选择框", "选择避孕环", null);
				Pill pill = createPill(5);
				PillAlarm pillAlarm = new PillAlarm(pill, currentCell.getNote().getDate());
				if (AppUtils.isSystemApp(NotePillActivity.this)) {
					showTipAndOpen(pillAlarm);
				} else {
					openPillSetting(pillAlarm, true);
				}
			}
		});
	}

	/**
	 * Contraceptive pills get classify 1 and a default name, which is the type's label followed by
	 * " N" when that type's stored count N is not zero. Example: a patch count of 2 gives the
	 * patch label plus " 2", and a count of 0 gives the bare label. The id comes from the insert,
	 * and the pill is not added to pills here.
	 */
	private Pill createPill(int type) {
		Pill pill = new Pill();
		pill.setUid(AppSettings.getUserId(this));
		pill.setDate(System.currentTimeMillis());
		pill.setClassify(1);
		pill.setPillType(type);
		switch (type) {
		case 3:
			pill.setName(getString(R.string.contracptive_pill)
					+ (AppSettings.getPillCount(this) == 0 ? "" : " "
							+ AppSettings.getPillCount(this)));
			break;
		case 7:
			pill.setName(getString(R.string.contracptive_patch)
					+ (AppSettings.getPatchCount(this) == 0 ? "" : " "
							+ AppSettings.getPatchCount(this)));
			break;
		case 5:
			pill.setName(getString(R.string.contracptive_vring)
					+ (AppSettings.getVRingCount(this) == 0 ? "" : " "
							+ AppSettings.getVRingCount(this)));
			break;
		case 9:
			pill.setName(getString(R.string.contracptive_injection)
					+ (AppSettings.getInjectionCount(this) == 0 ? "" : " "
							+ AppSettings.getInjectionCount(this)));
			break;
		}
		pill.setId(AppSettings.PillDao.insertPill(this, pill));
		return pill;
	}

	private void showAddPillNameDialog() {
		final EditText nameEdit;
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.npc_rename_dialog, null);
		nameEdit = (EditText) dialogView.findViewById(R.id.name);
		AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
				this);
		builder.setTitle(getString(R.string.add_pill_dialog_title));
		builder.setView(dialogView);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								nameEdit.getWindowToken(), 0);
						dialog.dismiss();

						// Blank or space-only input shows a toast and reopens the dialog. A name
						// already in pills, compared exactly, shows a toast but does not reopen
						// it.
						String name = "" + nameEdit.getText().toString().trim();
						if (name.equals("")) {
							ToastUtils.show(
									new WeakReference<>(NotePillActivity.this),
									getString(R.string.please_input_pill_name),
									"显示toast/药品输入页/药物名称为空");
							showAddPillNameDialog();
							return;
						}
						for (int i = 0; i < pills.size(); i++) {
							if (pills.get(i).getName().equals(name)) {
								ToastUtils.show(
										new WeakReference<>(NotePillActivity.this),
										getString(
												R.string.has_exsit,
												name),
										"显示toast/药品输入页/药品已经存在");
								return;
							}
						}
						// A user-named pill is stored as classify 0, type 1, with its id taken
						// from the insert. The active flag is set to false on the in-memory object
						// only after the insert.
						Pill pill = new Pill();
						pill.setUid(AppSettings.getUserId(NotePillActivity.this));
						pill.setDate(System.currentTimeMillis());
						pill.setName(name);
						pill.setClassify(0);
						pill.setPillType(1);
						pill.setId(AppSettings.PillDao.insertPill(
								NotePillActivity.this, pill));
						pill.setActive(false);
						pills.add(pill);
						AppSettings.PillDao.savePills(NotePillActivity.this);
						refreshList();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								nameEdit.getWindowToken(), 0);
						dialog.dismiss();
					}
				});

		builder.show();
		// After 100 ms, the soft keyboard is forced open so the user can type in the name field
		// right away.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(
						InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The identity check matters when a newer reminder page has already replaced this one in
		// loadData. The older page's destroy then leaves the newer page's static state alone.
		if (activeInstance == this) {
			activeInstance = null;
			reminderShowing = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and returns the day's result instead of the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
