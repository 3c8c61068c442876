/*
 * Runs the backup and restore screen. A short settings list (restore, backup and, when no Google
 * Drive account email is stored, an auto-backup reminder) opens choosers for local storage, email,
 * a document picker, Dropbox and Google Drive. Most long jobs show a progress dialog, run on a new
 * Thread and post a Message to messageHandler: its what names the job and arg1 carries one of the
 * result* codes, and the handler then shows a toast, opens the next screen or shows an error
 * dialog with a numeric code. currentMode, set when a chooser opens, tells the sign-in, login and
 * Dropbox callbacks whether to continue a backup or a restore, and dropboxAuthStarted hands the
 * Dropbox sign-in over to onResume. restoreFromFile, restoreFromDropbox and
 * restoreFromGoogleDriveFile write a snapshot of the current data through BackupUtils.backupManual
 * before RestoreUtils overwrites it.
 */
package com.jalravia.period.setting;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Revision;
import com.google.api.services.drive.model.RevisionList;
import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.googledrive.ShowFile;
import com.dralavia.periodcalendar.model.DayInfo;
import com.dralavia.periodcalendar.net.ConnectionUtil;
import com.dralavia.periodcalendar.common.StorageChecker;
import com.jalravia.period.AdActivity;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.NewUserActivity;
import com.jalravia.period.adapter.SettingListAdapter;
import com.jalravia.period.analytics.AccountUtils;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.analytics.BackupUtils;
import com.jalravia.period.analytics.FeedbackMailer;
import com.jalravia.period.analytics.GooglePlayUtils;
import com.jalravia.period.analytics.HistoryExporter;
import com.jalravia.period.analytics.RestoreUtils;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.DatabaseUtils;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.dialog.BackupRestoreDialog;
import com.jalravia.period.dialog.RestoreSourceDialog;
import com.jalravia.period.dialog.FeedbackDialog;
import com.jalravia.period.dropbox.DropboxActivity;
import com.jalravia.period.dropbox.DropboxAuth;
import com.jalravia.period.dropbox.DropboxBackup;
import com.jalravia.period.dropbox.DropboxFileActivity;
import com.jalravia.period.googledrive.GoogleDriveFileActivity;
import com.jalravia.period.googledrive.GoogleDriveHelper;
import com.jalravia.period.log.CrashLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The activity is its own list click listener, registered in setupViews, so onItemClick dispatches
 * on the tapped row. pageName, locale and syncing are used here but are not declared in this
 * class.
 */
public class BackupActivity extends BaseSettingActivity implements
		AdapterView.OnItemClickListener {

	// Handler message types
	private final int messageWhat_restoreFileResult = 0;
	/**
	 * Result of backupToEmail. On success arg2 selects the target mail app: 0 pins the Gmail
	 * package and 1 leaves the choice to the system. obj holds the written path, or the failure
	 * token when the backup failed.
	 */
	private final int messageWhat_backupToEmail = 1;
	/**
	 * Shared by backupToLocal and backupToCustomFolder. For resultReadOnly the handler compares
	 * obj with the default backup path to choose between showReadOnlyError and
	 * showBackupReadOnlyError.
	 */
	private final int messageWhat_backupToLocalResult = 2;
	private final int messageWhat_scanLocalResult = 4;
	/**
	 * The numbers 5, 6 and 7, which fall between these constants, and also 19 are taken by literal
	 * cases in messageHandler. A new constant must avoid those values as well as the ones listed
	 * here, or two kinds of message would share one case.
	 */
	private final int messageWhat_searchLocalResult = 8;
	/**
	 * Posted once by backupToDropbox with the local-backup or upload outcome in arg1. When the
	 * upload returns the string "null", messageWhat_dropboxNull is sent in its place.
	 */
	private final int messageWhat_backupToDropboxResult = 9;
	/**
	 * Only the outcome travels in arg1. The list of backups itself is stored in
	 * AppState.backupFiles before this message is sent.
	 */
	private final int messageWhat_fetchDropboxResult = 11;
	/**
	 * Outcome of restoreFromDropbox, including the arg1 codes mapped from
	 * RestoreUtils.restoreFromFile.
	 */
	private final int messageWhat_dropboxRestoreResult = 12;
	/**
	 * Sent with no arguments when a Dropbox call returned the string "null". The handler clears
	 * the progress dialog and starts the Dropbox link again through dropboxAuthStarted.
	 */
	private final int messageWhat_dropboxNull = 14;
	/**
	 * Outcome of backupToGoogleDrive. Besides the result* codes, arg1 can be codeDriveQuota (403)
	 * when an exception message names the Drive storage quota.
	 */
	private final int messageWhat_backupToGoogleDriveResult = 15;
	/**
	 * Outcome of fetchGoogleDriveBackups. On success obj is an ArrayList of ShowFile that is
	 * already sorted newest first.
	 */
	private final int messageWhat_fetchGoogleDriveResult = 16;
	/**
	 * Used by both restoreFromGoogleDrive and restoreFromGoogleDriveFile. The first reports
	 * success as resultCoverSuccess and the second as resultSuccess, and the handler toasts and
	 * finishes for either.
	 */
	private final int messageWhat_restoreFromGoogleDriveResult = 17;
	/**
	 * Outcome of loginGoogleDrive. When a Drive backup was found during a backup login, arg2 is
	 * codeTwelve and obj is the downloaded path.
	 */
	private final int messageWhat_loginGoogleDriveResult = 18;
	/**
	 * Posted by sendDebugLog after it has tried to copy a backup into debug.log. The handler then
	 * opens the feedback dialog.
	 */
	private final int messageWhat_showFeedbackDialog = 21;
	/**
	 * Posted by finishDropboxAuth once the Dropbox tokens have been taken, or have failed to
	 * arrive.
	 */
	private final int messageWhat_dropboxAuthResult = 22;

	/**
	 * Values of currentMode, and also of the "type" intent extra read by onCreate. finishRestore
	 * and handleBackPress both treat type 1 separately from every other value.
	 */
	private final int modeRestore = 1;
	private final int modeBackup = 2;

	// Activity request codes
	private final int requestSelectFolder = 0;
	/**
	 * These request codes equal the literal numbers passed to startActivityForResult and matched
	 * in onActivityResult: 0 for the folder picker, 1 for the file picker, 2 for the Dropbox
	 * screen, 3 for the Dropbox file list, 4 for the document picker and 6 for the Drive revision
	 * list. A change has to be made in both places.
	 */
	private final int requestSelectFile = 1;
	private final int requestDropbox = 2;
	private final int requestDropboxFile = 3;
	private final int requestGetContent = 4;
	private final int requestGoogleDriveFile = 6;

	// Result codes carried in Message.arg1
	private final int resultSuccess = 1;
	/**
	 * Codes carried in Message.arg1. Each what case maps them to its own dialog and error number,
	 * so one code can lead to different dialogs. For example, resultReadOnly shows
	 * showFileSystemError(1405) after an email backup but showRestoreReadOnlyError(2105) after a
	 * local restore.
	 */
	private final int resultFailed = 2;
	private final int resultNeedAuth = 3;
	/**
	 * Reported when Dropbox answers "no file", when its list is empty, or when no Drive file
	 * carries a description.
	 */
	private final int resultNoFile = 4;
	private final int resultNetworkError = 5;
	private final int resultNeedUpgrade = 6;
	/**
	 * Used for caught exceptions. obj then carries a short tag such as "IO", "Security" or
	 * "other", while the handler picks its dialog from what and arg1 alone.
	 */
	private final int resultException = 7;
	private final int resultNoSpace = 8;
	private final int resultReadOnly = 9;
	/**
	 * Means the Dropbox account is full, as opposed to resultNoSpace for local storage. It leads
	 * to showCloudNoSpaceError with type 10.
	 */
	private final int resultDropboxNoSpace = 10;
	private final int resultFileSystemError = 11;
	private final int resultHasBackup = 12;
	/**
	 * Set only by restoreFromGoogleDrive, the restore offered from showCoverDataDialog. The
	 * handler treats it like a plain successful restore.
	 */
	private final int resultCoverSuccess = 13;
	/**
	 * The catch-all code used by restoreFromGoogleDrive and restoreFromDropbox for RestoreUtils
	 * values outside 0 to 5.
	 */
	private final int resultCoverFailed = 14;
	/**
	 * Mapped from RestoreUtils result 2. It leads to showWrongFileTypeError without the reselect
	 * button.
	 */
	private final int resultWrongFormat = 15;
	/**
	 * Used as arg1 when a Drive exception message contains the storage-quota text. It is also
	 * passed as the type to showCloudNoSpaceError, where any type other than codeTen selects the
	 * Google Drive wording.
	 */
	private final int codeDriveQuota = 403;
	private final String needUseGdKey = "needUseGd";

	private final int codeBaseLocal = 1000;
	/**
	 * Added to the code shown by showNeedUpgradeDialog, showUnknownRestoreError and
	 * showWrongFileTypeError. For example, showUnknownRestoreError(209) displays 2209. The other
	 * error dialogs display their code unchanged.
	 */
	private final int codeBaseCloud = 2000;

	private final int codeStep100 = 100;
	private final int codeStep200 = 200;
	private final int codeStep300 = 300;
	private final int codeStep400 = 400;
	private final int codeStep500 = 500;

	private final int codeZero = 0;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;
	private final int codeSix = 6;
	private final int codeNine = 9;
	/**
	 * The type that showCloudNoSpaceError treats as Dropbox. The Dropbox handler passes the
	 * literal 10, which equals it.
	 */
	private final int codeTen = 10;
	private final int codeEleven = 11;
	/**
	 * Marks a login result that found a Drive backup. loginGoogleDrive sets it as arg2 together
	 * with the path in obj, and the backup branch of the handler checks both before offering
	 * showCoverDataDialog.
	 */
	private final int codeTwelve = 12;
	private final int codeThirteen = 13;
	private final int codeFourteen = 14;
	private final int codeFifteen = 15;
	private final int codeSixteen = 16;

	// Permission request codes
	private final int permissionRequestBackup = 1;
	/**
	 * Request codes for the READ_CONTACTS prompt. The backup chooser passes 1 and the restore
	 * chooser passes 2 to checkContactsPermission as literals, and onRequestPermissionsResult
	 * switches on the same numbers.
	 */
	private final int permissionRequestRestore = 2;

	private ListView settingList;
	/**
	 * Rows of the settings list, rebuilt by refreshMenu. DayInfo serves as the row model, and its
	 * position field holds the string resource id that onItemClick matches.
	 */
	private ArrayList<DayInfo> menuItems;
	private SettingListAdapter adapter;
	/**
	 * Each job stores its dialog here before starting its thread. When the result arrives,
	 * dismissProgressDialog closes whatever this field holds at that moment.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Used only by searchLocalFiles. The handler acts on the search result only while this dialog
	 * is still showing, so a dialog that was already dismissed drops the result.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * The last chooser or list dialog opened here, dismissed by onPause. Dialogs from
	 * AppAlertDialogBuilder.show calls and from the chooser classes are not stored in this field.
	 */
	private Dialog currentDialog;
	/**
	 * Either modeRestore or modeBackup, set when a chooser opens. The Google sign-in callback, the
	 * login result and the Dropbox auth result read it to decide how to continue. It stays 0 until
	 * a chooser has opened, and with 0 those switches fall to default and do nothing.
	 */
	private int currentMode;
	/**
	 * Built once in initData and used for link checks, tokens, the session API and unlink.
	 * showDropboxLogoutDialog builds a separate DropboxAuth only to read the display name.
	 */
	private DropboxAuth dropboxHelper;
	/** Set when a chooser started the Dropbox sign-in; onResume then takes its result. */
	private boolean dropboxAuthStarted;
	/**
	 * Progress dialog for scanBackupFolders. updateScanProgress rewrites its message, and the
	 * scan-related handler cases only act while it is showing.
	 */
	private ProgressDialog scanDialog;
	/**
	 * Number of files found in the current scan. scanBackupFolders resets it to 0 and each what 7
	 * message adds its arg1.
	 */
	private int fileCount;
	/**
	 * Taken from AppSettings.PasswordStore in initData and passed to the backup and restore
	 * helpers. Several workers read AppSettings.PasswordStore directly instead, and both refer to
	 * the same static value.
	 */
	private DatabaseUtils dbHelper;
	/**
	 * Taken from AppSettings.DateUtils. It is passed to backupManual, to the history exporter and
	 * to the email text that formats today's date.
	 */
	private CycleCalculator dateFormatter;

	/**
	 * Builds the list and then, if the caller set the "type" extra, opens a chooser at once: 1
	 * opens the restore chooser and 2 the backup chooser. A missing extra reads as 0 and only
	 * shows the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npc_setting);
		// bindViews has to run before initData, because initData sets the adapter on the
		// settingList that bindViews looks up.
		bindViews();
		initData();
		setupViews();
		int type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case modeRestore:
			showRestoreDialog();
			break;
		case modeBackup:
			showBackupDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the list whenever the screen returns, so an account, link or frequency change made
	 * elsewhere shows up. The flag is cleared before finishDropboxAuth runs so that a later resume
	 * does not finish the same sign-in twice.
	 */
	@Override
	public void onResume() {
		refreshMenu();
		super.onResume();
		if (dropboxAuthStarted) {
			dropboxAuthStarted = false;
			finishDropboxAuth();
		}
	}

	/**
	 * Back from the Dropbox sign-in: the tokens are taken off the main thread and the outcome is
	 * posted as messageWhat_dropboxAuthResult, arg1 0 when linked (the backup or restore goes
	 * on), else arg1 and arg2 1 (the chooser opens again).
	 */
	private void finishDropboxAuth() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loding));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = messageWhat_dropboxAuthResult;
				message.arg1 = dropboxHelper.finishAuthentication() ? 0 : 1;
				message.arg2 = message.arg1;
				messageHandler.sendMessage(message);
			}
		}).start();
	}

	public void bindViews() {
		settingList = (ListView) findViewById(R.id.setting_list);
	}

	/**
	 * Needs settingList from bindViews. The adapter holds menuItems itself, so refreshMenu changes
	 * that list in place and then only notifies the adapter.
	 */
	public void initData() {
		dropboxHelper = new DropboxAuth(this);
		dbHelper = AppSettings.PasswordStore;
		dateFormatter = AppSettings.DateUtils;
		menuItems = new ArrayList<>();
		adapter = new SettingListAdapter(this, menuItems);
		settingList.setAdapter(adapter);
	}

	/** The menu item that exports the history as text. */
	private final int menuExportHistory = 1;

	/**
	 * Adds the export entry with id menuExportHistory, in group 0 and order 0, ahead of whatever
	 * the superclass adds.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, menuExportHistory, 0, R.string.export_history);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The action bar's home arrow goes through handleBackPress, the same path as the back key, so
	 * a screen opened with type 1 leads to NewUserActivity either way.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			handleBackPress();
			return true;
		case menuExportHistory:
			exportHistory();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the history as text (HistoryExporter: one tab-separated line per event) into the
	 * export folder on its own thread; the exporter's progress (what 4) fills the bar, and the
	 * file's path is shown at the end.
	 */
	private void exportHistory() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.export_history));
		progressDialog.setCancelable(false);
		progressDialog.show();
		// This handler is created on the main thread, so its handleMessage may touch
		// progressDialog. Every message that is not tagged 4 counts as completion; the worker
		// sends what 0 with the exported path as obj.
		final Handler exportHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4) {
					progressDialog.setProgress(msg.arg1);
				} else {
					dismissProgressDialog();
					ToastUtils.show(new WeakReference<>(BackupActivity.this),
							getString(R.string.export_history_done, msg.obj), "显示toast/备份恢复页/导出历史");
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = new HistoryExporter().exportHistory(BackupActivity.this, dateFormatter,
						dbHelper, locale, exportHandler);
				// obj is the path returned by exportHistory, and it is formatted into the
				// export_history_done text of the toast.
				exportHandler.obtainMessage(0, path).sendToTarget();
			}
		}).start();
	}

	public void setupViews() {
		setTitle(getString(R.string.set_backup));
		settingList.setOnItemClickListener(this);
	}

	private int getRestoreMode() {
		return 1;
	}

	private int getBackupMode() {
		return 1;
	}

	/**
	 * Rebuilds the rows from scratch on each call. Restore and backup rows are always present; the
	 * reminder row is added only when GoogleDriveHelper returns no account email. Its selected
	 * state and subtitle come from the stored backup frequency.
	 */
	private void refreshMenu() {
		// The list is cleared in place because the adapter holds this same list object, and a new
		// list would not reach it.
		menuItems.clear();
		DayInfo restore = new DayInfo();
		restore.setCount(0);
		restore.setPosition(R.string.restore);
		restore.setTitle(getString(R.string.restore));
		restore.setLevel(getRestoreMode());
		menuItems.add(restore);
		DayInfo backup = new DayInfo();
		backup.setCount(0);
		backup.setPosition(R.string.backup);
		backup.setTitle(getString(R.string.backup));
		backup.setLevel(getBackupMode());
		menuItems.add(backup);
		// TextUtils.isEmpty treats both null and "" as no account, and either one shows the
		// reminder row.
		if (TextUtils.isEmpty(GoogleDriveHelper
				.getAccountEmail(BackupActivity.this))) {
			DayInfo autoBackup = new DayInfo();
			autoBackup.setCount(1);
			autoBackup.setPosition(R.string.backup_reminder);
			autoBackup.setTitle(getString(R.string.backup_reminder));
			int frenquency = AppSettings.getBackupFrequency(
					BackupActivity.this, -1);
			// -1 is passed as the default, so a missing setting reads as off. 0 and 2 show the
			// weekly subtitle and 1 and 3 the monthly one; showBackupFrequencyDialog stores 0 or
			// 1. Any other non-negative value marks the row selected with no subtitle.
			if (frenquency > -1) {
				autoBackup.setSelected(true);
				switch (frenquency) {
				case 0:
				case 2:
					autoBackup.setSubtitle(getString(R.string.backup_weekly));
					break;
				case 1:
				case 3:
					autoBackup.setSubtitle(getString(R.string.backup_monthly));
					break;
				}
			} else {
				autoBackup.setSelected(false);
			}
			menuItems.add(autoBackup);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Toggles the reminder. With no frequency stored (-1) the chooser opens and stores one;
	 * otherwise the frequency is reset to -1 and the row is rebuilt as off.
	 */
	private void onAutoBackupClick() {
		if (AppSettings.getBackupFrequency(this, -1) == -1) {
			showBackupFrequencyDialog();
		} else {
			AppSettings.setBackupFrequency(BackupActivity.this, -1);
			refreshMenu();
		}
	}

    /**
     * Looks for the newest local backup on a worker thread. If none is found (path null) the
     * handler scans storage at once; otherwise it offers the choice between that file and a scan.
     */
    private void searchLocalFiles() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loding));
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                String latestBackup = new RestoreUtils()
                        .findLatestBackup(BackupActivity.this);
                // The path travels in the Bundle rather than in obj. A null path is stored as null
                // and read back as null, which is how the handler tells "nothing found" apart from
                // a path.
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("path", latestBackup);
                message.setData(bundle);
                message.what = messageWhat_searchLocalResult;
                messageHandler.sendMessage(message);
            }

        }).start();
    }

	/**
	 * Dispatches on the row's position, which holds the string resource id set by refreshMenu
	 * rather than the row index, so changing the row order needs no change here.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int position = menuItems.get(arg2).getPosition();
		if (position == R.string.restore) {
			showRestoreDialog();
		} else if (position == R.string.backup) {
			showBackupDialog();
		} else if (position == R.string.backup_reminder) {
			onAutoBackupClick();
		}
	}

	/**
	 * Closes only the dialog kept in currentDialog when the activity leaves the foreground.
	 * Progress dialogs and alerts shown straight from builders are left as they are.
	 */
	@Override
	public void onPause() {
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		super.onPause();
	}

    /**
     * Shows the default backup folder. The positive button backs up there, and the negative button
     * opens FolderSelectActivity with request 0; onActivityResult then checks the chosen folder
     * for write access before backupToCustomFolder runs.
     */
    private void showLocalBackupDialog() {
        AppAlertDialog.AppAlertDialogBuilder builder2 = new AppAlertDialog.AppAlertDialogBuilder(
                this);
        builder2.setTitle(R.string.backup_to);
        builder2.setMessage(BackupManager.getInstance().getBackupPath(this));
        builder2.setPositiveButton(R.string.backup,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backupToLocal(false);
                    }
                });
        builder2.setNegativeButton(R.string.select_folder,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent selectFolder = new Intent(BackupActivity.this,
                                FolderSelectActivity.class);
                        startActivityForResult(selectFolder, 0);
                    }
                });
        currentDialog = builder2.create();
        currentDialog.show();
    }

	/**
	 * Every result first goes to GoogleDriveHelper.onSignInResult, whose callbacks continue
	 * according to currentMode. After that, only a RESULT_OK result reaches the request-code
	 * switch, and the menu is rebuilt in every case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GoogleDriveHelper.onSignInResult(this, requestCode, resultCode, data,
				new GoogleDriveHelper.GoogleDriveCallback() {

					@Override
					public void onSuccess() {
						// After a successful sign-in, a restore logs in without looking for an
						// existing backup. A backup logs in with that lookup, so an existing Drive
						// backup can be offered through showCoverDataDialog before anything is
						// uploaded.
						switch (currentMode) {
						case modeRestore:
							loginGoogleDrive(false);
							break;
						case modeBackup:
							loginGoogleDrive(true);
							break;
						default:
							break;
						}
					}

					@Override
					public void onFailure(String error) {
						// A cancelled sign-in arrives as the text "Auth Cancel" and shows no
						// dialog. Any other failure shows code 209, which the restore dialog
						// displays as 2209 and the backup dialog as 209.
						if (error.equals("Auth Cancel")) {
							return;
						}
						switch (currentMode) {
						case modeRestore:
							showUnknownRestoreError(209);
							break;
						case modeBackup:
							showUnknownBackupError(209);
							break;
						default:
							break;
						}
					}
				});
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The folder chosen in FolderSelectActivity, returned in the "folder" extra. canWrite
			// decides up front: a folder that cannot be written shows tip 1112, whose OK button
			// backs up to the default folder instead.
			case 0:
				String backupPath = data.getStringExtra("folder");
				if (new File(backupPath).canWrite()) {
					backupToCustomFolder(backupPath);
				} else {
					showRestoreReadOnlyTip(1112);
				}
				break;
			// A file chosen in FileSelectActivity. The value "dropbox" skips the local restore and
			// goes straight to finishRestore; any other value is treated as a path and restored.
			case 1:
				String filePath = data.getStringExtra("file");
				if (!filePath.equals("dropbox")) {
					AnalyticsHelper.getInstance().sendEvent(this, pageName, "本地恢复", "选择文件恢复", null);
					restoreFromFile(filePath, null, false);
				} else {
					finishRestore();
				}
				break;
			// Request 2 is the DropboxActivity opened when sharing a backup by email failed. An OK
			// result from it also ends in finishRestore.
			case 2:
				finishRestore();
				break;
			// The Dropbox file list returns the chosen "path" and "rev" extras, and both are
			// handed to restoreFromDropbox.
			case 3:
				String path = data.getStringExtra("path");
				String rev = data.getStringExtra("rev");
				restoreFromDropbox(path, rev);
				break;
			// Result of the document picker. A file: URI becomes a File and must end in .pc, while
			// a content: URI is read as a stream with no name check. Any other scheme does
			// nothing. Both accepted cases ask for confirmation before the current data is
			// overwritten.
			case 4:
				if (data != null && data.getData() != null) {
					try {
						final Uri fileUri = data.getData();

						if (fileUri.toString().startsWith("file:")) {
							// new URI can throw URISyntaxException, which is only printed. The
							// File constructor rejects URIs it cannot map with
							// IllegalArgumentException, which reaches the generic catch and shows
							// the wrong-type dialog.
							File file = new File(new URI(data.getData().toString()));
							// For example, backup.pc passes this check, while backup.txt shows the
							// wrong-type dialog with code 516, displayed as 2516 because the
							// dialog adds codeBaseCloud.
							if (file.getName().endsWith(".pc")) {
								try {
									final String filePath2 = file.getAbsolutePath();
									AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
											BackupActivity.this);
									builder.setTitle(getString(R.string.tip));
									builder.setMessage(getString(R.string.is_cover_data_tip));
									builder.setPositiveButton(getString(R.string.restore), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
																							pageName, "本地恢复", "云存储", null);
				                                    restoreFromFile(filePath2, null, false);
				                                    dialog.dismiss();
												}
											});
									builder.setNegativeButton(getString(R.string.cancel), null);
									builder.create();
									builder.show();

								} catch (Exception e) {
									AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 10, e, "");
									e.printStackTrace();
								}
							} else {
								showWrongFileTypeError(true, 516);
							}
						} else if (fileUri.toString().startsWith("content:")) {
							try {
								AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
										this);
								builder.setTitle(getString(R.string.tip));
								builder.setMessage(getString(R.string.is_cover_data_tip));
								builder.setPositiveButton(getString(R.string.restore), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
																						pageName, "本地恢复", "云存储", null);
												// Passes a null path, the URI and contentFile true,
												// so restoreFromFile reads through the
												// ContentResolver instead of opening a path.
												restoreFromFile(null, fileUri, true);
												dialog.dismiss();
											}
				                        });
								builder.setNegativeButton(getString(R.string.cancel), null);
								builder.create();
								builder.show();
							} catch (Exception e) {
								AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 11, e, "");
								e.printStackTrace();
							}
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (Exception e) {
						AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 13, e, "");
						e.printStackTrace();
						showWrongFileTypeError(true, 516);
					}
				}
				break;
			// GoogleDriveFileActivity returns fileId and revisionId. Both must be non-null,
			// otherwise nothing happens and the list is simply rebuilt.
			case 6:
				if (data.getExtras().getString("fileId") != null && data.getExtras().getString("revisionId") != null) {
					String fileId = data.getExtras().getString("fileId");
					String revisionId = data.getExtras().getString("revisionId");
					restoreFromGoogleDriveFile(fileId, revisionId);
				}
				break;
			default:
				break;
			}
		}
		refreshMenu();
	}

    /**
     * Writes a backup into the default folder on a worker thread. backupManual returns either the
     * written path or one of the tokens ENOSPC, ENOENT, EROFS or UNKNOWN, and each token becomes
     * an arg1 code for the handler.
     */
    private void backupToLocal(final boolean needUseGd) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.backup_to_sdcard));
        progressDialog.setCancelable(false);
        progressDialog.show();
        AnalyticsHelper.getInstance().sendEvent(this, pageName, "备份方式",
                "本地备份_默认文件夹", null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                        pageName, "备份至本地", "开始备份", null);
                BackupUtils backupHelper = new BackupUtils();
                // The last argument is true for backups started by the user. The restore snapshots
                // and sendDebugLog call the same method with false.
                String filePath = backupHelper.backupManual(BackupActivity.this, this,
                        dateFormatter, dbHelper, BackupManager.getInstance()
                                .getBackupPath(BackupActivity.this), true);
                Message message = Message.obtain();
                message.what = messageWhat_backupToLocalResult;
                // The tokens are checked before the string is treated as a path. Any other string
                // counts as success and is shown to the user as the written path.
                if (filePath.equals("ENOSPC")) {
                    message.arg1 = resultNoSpace;
                } else if (filePath.equals("ENOENT")) {
                    message.arg1 = resultFileSystemError;
                } else if (filePath.equals("EROFS")) {
                    message.arg1 = resultReadOnly;
                    // On a read-only failure, obj holds the folder that was written to. The handler
                    // compares it with the default backup path to choose between two read-only dialogs.
                    message.obj = BackupManager.getInstance().getBackupPath(BackupActivity.this);
                } else if (filePath.equals("UNKNOWN")) {
                    message.arg1 = resultFailed;
                } else {
                    message.arg1 = resultSuccess;
                    message.obj = filePath;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(needUseGdKey, needUseGd);
                    message.setData(bundle);
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Same steps and token mapping as backupToLocal, but the backup is written into the folder
     * picked in FolderSelectActivity, which was already found writable.
     */
    private void backupToCustomFolder(final String backupFolder) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.backup_to_sdcard));
        progressDialog.setCancelable(false);
        progressDialog.show();
        AnalyticsHelper.getInstance().sendEvent(this, pageName, "备份方式",
                "本地备份_自定义文件夹", null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                        pageName, "备份至本地", "开始备份", null);
                BackupUtils backupHelper = new BackupUtils();
                String filePath = backupHelper.backupManual(BackupActivity.this, this,
                        dateFormatter, dbHelper, backupFolder, true);
                Message message = Message.obtain();
                message.what = messageWhat_backupToLocalResult;
                if (filePath.equals("ENOSPC")) {
                    message.arg1 = resultNoSpace;
                } else if (filePath.equals("ENOENT")) {
                    message.arg1 = resultFileSystemError;
                } else if (filePath.equals("EROFS")) {
                    message.arg1 = resultReadOnly;
                    // Here obj is the token "EROFS" itself, which differs from the default backup
                    // path. The handler therefore shows showBackupReadOnlyError, whose OK button
                    // retries in the default folder.
                    message.obj = filePath;
                } else if (filePath.equals("UNKNOWN")) {
                    message.arg1 = resultFailed;
                } else {
                    message.arg1 = resultSuccess;
                    message.obj = filePath;
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Writes a backup into the default folder, and the handler then shares it through ACTION_SEND.
     * gmail true pins the Gmail app (arg2 0); gmail false leaves the choice of app open (arg2 1).
     */
    private void backupToEmail(final boolean gmail) {
        progressDialog = new ProgressDialog(BackupActivity.this);
        if (gmail) {
            progressDialog.setMessage(getString(R.string.backup_to_gmail));
            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                    pageName, "备份方式", "email_gmail", null);
        } else {
            progressDialog.setMessage(getString(R.string.backup_to_cloud));
            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                    pageName, "备份方式", "email_云存储", null);
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份至email", "开始备份", null);
                BackupUtils backupHelper = new BackupUtils();
                String filePath = backupHelper.backupManual(BackupActivity.this, this, dateFormatter, dbHelper,
                		BackupManager.getInstance().getBackupPath(BackupActivity.this), true);
                Message message = Message.obtain();
                // obj is set before the token check, so after a failure it holds the token. The
                // handler reads it only on success, as the file to attach.
                message.obj = filePath;
                message.what = messageWhat_backupToEmail;
                if (filePath.equals("ENOSPC")) {
                    message.arg1 = resultNoSpace;
                } else if (filePath.equals("ENOENT")) {
                    message.arg1 = resultFileSystemError;
                } else if (filePath.equals("EROFS")) {
                    message.arg1 = resultReadOnly;
                } else if (filePath.equals("UNKNOWN")) {
                    message.arg1 = resultFailed;
                } else {
                    message.arg1 = resultSuccess;
                    if (gmail) {
                        message.arg2 = 0;
                    } else {
                        message.arg2 = 1;
                    }
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Lists the direct entries of the default backup folder without filtering by type. File.list
     * returns null when the folder is missing or cannot be read, and that case shows the same
     * no-backup dialog (2110) as an empty folder.
     */
    private void showLocalRestoreList() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    this);
            final String[] names = new File(BackupManager.getInstance()
                    .getBackupPath(this)).list();
            if (names == null || names.length <= 0) { // 没有发现备份文件
                showNoBackupFileError(2110);
                return;
            } else {
                builder.setTitle("");
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is rebuilt from the folder and the chosen name; for example,
                        // folder /x and name a.pc give /x/a.pc.
                        restoreFromFile(BackupManager
                                .getInstance().getBackupPath(BackupActivity.this)
                                + "/" + names[which], null, false);
                    }
                });
                currentDialog = builder.create();
                currentDialog.show();
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 14, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Searches storage for backup folders on a worker thread and passes messageHandler into the
     * search. The handler's cases 5, 6 and 7 update scanDialog and fileCount during the scan. The
     * final message carries arg1 0 with a LinkedHashMap from folder to file paths, or arg1 1 after
     * a StackOverflowError.
     */
    private void scanBackupFolders() {
        scanDialog = new ProgressDialog(this);
        scanDialog.setMessage(getString(R.string.loding));
        scanDialog.show();
        // Reset before the thread starts, so counts from an earlier scan do not carry into the new
        // dialog text.
        fileCount = 0;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    LinkedHashMap<String, ArrayList<String>> folders = BackupManager
                            .getInstance().findBackupFolders(BackupActivity.this,
                                    messageHandler, 5);
                    Message message = Message.obtain();
                    message.what = messageWhat_scanLocalResult;
                    message.arg1 = 0;
                    message.obj = folders;
                    messageHandler.sendMessage(message);
                } catch (StackOverflowError e) {
                    AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                            "BackupActivity", 15, e, "");
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.what = messageWhat_scanLocalResult;
                    message.arg1 = 1;
                    messageHandler.sendMessage(message);
                }
            }

        }).start();

    }

    /**
     * Rebuilds the whole scan message on each call. For example, with fileCount 3 and a
     * 30-character path it reads "3 files found", a line break, "..." and the path's last 20
     * characters. Counts of 0 and 1 both use "file".
     */
    private void updateScanProgress(final String message) {
        StringBuffer text = new StringBuffer();
        text.append(fileCount);
        if (fileCount > 1) {
            text.append(" files");
        } else {
            text.append(" file");
        }
        text.append(" found\n");
        if (message.length() > 20) {
            text.append("...");
            text.append(message.substring(message.length() - 20));
        } else {
            text.append(message);
        }
        scanDialog.setMessage(text.toString());
    }

    /**
     * Row 0 restores the newest file found by searchLocalFiles and row 1 starts a full scan. The
     * row texts come from R.array.local_restore_ways, whose order must match these indexes.
     */
    private void showLocalRestoreChoice(final String path) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    this);
            builder.setItems(getResources().getStringArray(R.array.local_restore_ways),
            		new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                        restoreFromFile(path, null, false);
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName,
                                "恢复方式", "本地_自动恢复", null);
                        break;
                    case 1:
                        scanBackupFolders();
                        break;
                    }
                }
            });
            currentDialog = builder.create();
            currentDialog.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 16, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Opens the restore source chooser and gives each source its own click listener; every
     * listener dismisses the chooser after starting its step. currentMode is set first so that
     * later sign-in, login and Dropbox callbacks continue as a restore. The chooser receives
     * whether Drive is available or the Play Store is installed, and also messageHandler.
     */
    private void showRestoreDialog() {
        try {
            currentMode = modeRestore;
            final RestoreSourceDialog dialog2 = new RestoreSourceDialog(
                    this, GoogleDriveHelper.isGoogleDriveAvailable(this) || GoogleDriveHelper.isPlayStoreInstalled((Context) this), messageHandler);
            dialog2.setCanceledOnTouchOutside(true);
            dialog2.show();
            dialog2.getDropboxLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "恢复对话框", "点击dropbox", null);
                            if (ConnectionUtil.isNetworkAvailable(BackupActivity.this)) {
                            	// Without a Dropbox link, the flag is set before unlink. When the
                            	// user returns, onResume runs finishDropboxAuth, and a successful
                            	// link continues with fetchDropboxBackups because currentMode is
                            	// modeRestore.
                            	if (dropboxHelper.isLinked()) {
	                                fetchDropboxBackups();
	                            } else {
	                                dropboxAuthStarted = true;
	                                dropboxHelper.unlink();
	                            }
                            } else {
                            	showNetworkErrorDialog(false, 2313);
                            }
                            dialog2.dismiss();
                        }
                    });
            // The account status row gets a logout listener only while Dropbox is linked;
            // otherwise tapping it does nothing here.
            if (dropboxHelper.isLinked()) {
                dialog2.getDropboxAuthStatus().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDropboxLogoutDialog();
                                dialog2.dismiss();
                            }
                        });
            }
            dialog2.getLocalLayout().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "恢复对话框",
                                    "点击本地存储", null);
                            searchLocalFiles();
                            dialog2.dismiss();
                        }
                    });
            dialog2.getGmailLayout().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "恢复对话框",
                                    "点击gmail", null);
                            // A Gmail restore starts no job here. It opens HowRestoreActivity with
                            // type 2.
                            Intent intent = new Intent(BackupActivity.this, HowRestoreActivity.class);
                            intent.putExtra("type", 2);
                            startActivity(intent);
                            dialog2.dismiss();
                        }
                    });
            dialog2.getCloudLayout().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "恢复对话框", "点击云存储", null);
                            // Any MIME type can be picked. The file is checked only when it comes
                            // back to onActivityResult under request 4.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            startActivityForResult(intent, 4);
                            dialog2.dismiss();
                        }
                    });
            dialog2.getGoogleDriveLayout().setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "恢复对话框",
                                    "点击googledrive", null);
							// checkContactsPermission returns true when it had to ask, and the
							// Drive steps then resume in onRequestPermissionsResult under code 2.
							// Otherwise the order is: no network, Drive unavailable, not signed in
							// (start sign-in, which continues in onActivityResult), or fetch the
							// backup list.
							if (!checkContactsPermission(2)) {
								if (ConnectionUtil.isNetworkAvailable(BackupActivity.this)) {
		                            if (!GoogleDriveHelper
		                                    .isGoogleDriveAvailable(BackupActivity.this)) {
		                                showGooglePlayServicesError();
		                            } else if (!GoogleDriveHelper
		                                    .isSignedIn(BackupActivity.this)) {
		                        		try {
		                        			GoogleDriveHelper.startSignIn(BackupActivity.this);
		                        		} catch (Exception e) {
		                        			e.printStackTrace();
			                                showUnknownRestoreError(209);
		                        		}
		                            } else {
		                                fetchGoogleDriveBackups();
		                            }
		                        } else {
		                        	showNetworkErrorDialog(false, 2213);
		                        }
							}
                            dialog2.dismiss();
                        }
                    });
            // The Drive account status row gets a logout listener only when an account email is
            // stored.
            if (!TextUtils.isEmpty(GoogleDriveHelper
                    .getAccountEmail(BackupActivity.this))) {
                dialog2.getGoogleDriveAuthStatus().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showGoogleDriveLogoutDialog();
                                dialog2.dismiss();
                            }
                        });
            }
        } catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 18, e, "");
			e.printStackTrace();
		}
    }

    /**
     * The backup counterpart of showRestoreDialog. Local opens the folder dialog, Gmail and cloud
     * share a backup by email, and Dropbox and Drive upload after the same link, permission and
     * network checks, using permission code 1.
     */
    private void showBackupDialog() {
        try {
            currentMode = modeBackup;
            final BackupRestoreDialog dialog = new BackupRestoreDialog(this,
                    GoogleDriveHelper.isGoogleDriveAvailable(this) || GoogleDriveHelper.isPlayStoreInstalled((Context) this), messageHandler);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.getDropboxLayout().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份对话框", "点击dropbox", null);
                            if (ConnectionUtil.isNetworkAvailable(BackupActivity.this)) {
                            	// As in the restore chooser, an unlinked account sets
                            	// dropboxAuthStarted before unlink. With currentMode set to
                            	// modeBackup, a successful link then continues with
                            	// backupToDropbox.
                            	if (dropboxHelper.isLinked()) {
	                                backupToDropbox();
	                            } else {
	                                dropboxAuthStarted = true;
	                                dropboxHelper.unlink();
	                            }
                            } else {
                            	showNetworkBackupError(1313);
                            }
                            dialog.dismiss();
                        }
                    });
            if (dropboxHelper.isLinked()) {
                dialog.getDropboxAuthStatus().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showDropboxLogoutDialog();
                                dialog.dismiss();
                            }
                        });
            }
            dialog.getLocalLayout().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份对话框",
                                    "点击本地存储", null);
                            showLocalBackupDialog();
                            dialog.dismiss();
                        }
                    });
            dialog.getGmailLayout().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份对话框", "点击gmail", null);
                            backupToEmail(true);
                            dialog.dismiss();
                        }
                    });
            dialog.getCloudLayout().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份对话框", "点击云存储", null);
                            // The cloud row uses the same email share without pinning an app, so
                            // any app that accepts ACTION_SEND can receive the backup file.
                            backupToEmail(false);
                            dialog.dismiss();
                        }
                    });
            dialog.getGoogleDriveLayout().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份对话框", "点击googledrive", null);
							// Code 1 sends the permission result to the backup branch of
							// onRequestPermissionsResult. When no prompt was needed, the checks
							// run here in the same order as in the restore chooser.
							if (!checkContactsPermission(1)) {
								if (ConnectionUtil.isNetworkAvailable(BackupActivity.this)) {
		                            if (!GoogleDriveHelper
		                                    .isGoogleDriveAvailable(BackupActivity.this)) {
		                                showGooglePlayServicesError();
		                            } else if (!GoogleDriveHelper
		                                    .isSignedIn(BackupActivity.this)) {
		                        		try {
			                            	GoogleDriveHelper.startSignIn(BackupActivity.this);
		                        		} catch (Exception e) {
		                        			e.printStackTrace();
			                                showUnknownBackupError(209);
		                        		}
		                            } else {
		                                backupToGoogleDrive();
		                            }
		                        } else {
		                        	showNetworkBackupError(1213);
		                        }
							}
                            dialog.dismiss();
                        }
                    });
            if (!TextUtils.isEmpty(GoogleDriveHelper
                    .getAccountEmail(BackupActivity.this))) {
                dialog.getGoogleDriveAuthStatus().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showGoogleDriveLogoutDialog();
                                dialog.dismiss();
                            }
                        });
            }
        } catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 20, e, "");
			e.printStackTrace();
		}
    }

    /**
     * Only on API 23 and up, and only when READ_CONTACTS is not yet granted, starts the runtime
     * request with type as the request code and returns true. Callers then stop and wait for
     * onRequestPermissionsResult. Below API 23, or when the permission is already granted, it
     * returns false and the caller continues.
     */
    public boolean checkContactsPermission(int type) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                type);
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes the Drive step that asked for the permission: code 1 continues a backup and code 2 a
     * restore. A denial, or a dismissed prompt that gives empty arrays, does nothing. Here sign-in
     * starts when no account email is stored, instead of checking isSignedIn as the choosers do.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ConnectionUtil.isNetworkAvailable(this)) {
                        if (!GoogleDriveHelper.isGoogleDriveAvailable(this)) {
                            showGooglePlayServicesError();
                        } else if (TextUtils.isEmpty(GoogleDriveHelper
                                .getAccountEmail(BackupActivity.this))) {
                            try {
                                GoogleDriveHelper.startSignIn(BackupActivity.this);
                            } catch (ActivityNotFoundException e) {
                                AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 4, e, "");
                                e.printStackTrace();
                                // The backup failure shows 1209 unchanged, because
                                // showUnknownBackupError adds no base.
                                showUnknownBackupError(1209);
                            }
                        } else {
                            backupToGoogleDrive();
                        }
                    } else {
                        showNetworkBackupError(1213);
                    }
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ConnectionUtil.isNetworkAvailable(this)) {
                        if (!GoogleDriveHelper.isGoogleDriveAvailable(this)) {
                            showGooglePlayServicesError();
                        } else if (TextUtils.isEmpty(GoogleDriveHelper
                                .getAccountEmail(BackupActivity.this))) {
                            try {
                                GoogleDriveHelper.startSignIn(BackupActivity.this);
                            } catch (ActivityNotFoundException e) {
                                AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 4, e, "");
                                e.printStackTrace();
                                // The restore failure passes 209, which the dialog displays as
                                // 2209.
                                showUnknownRestoreError(209);
                            }
                        } else {
                            fetchGoogleDriveBackups();
                        }
                    } else {
                        showNetworkErrorDialog(false, 2213);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

	/**
	 * Asks for confirmation before logging out of Dropbox; the message names the account through a
	 * freshly built DropboxAuth. Confirming clears the stored keys and rebuilds the list.
	 */
	private void showDropboxLogoutDialog() {
		try {
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
					BackupActivity.this);
			builder.setTitle(getString(R.string.tip));
			builder.setMessage(getString(R.string.dropbox_log_out,
					(new DropboxAuth(BackupActivity.this)).getDisplayName()));
			builder.setPositiveButton(getString(R.string.log_out),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "点击注销dropbox", "", null);
							dropboxHelper.clearKeys();
							refreshMenu();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 21, e, "");
			e.printStackTrace();
		}
	}

    /**
     * Writes a local backup into the default folder first and then uploads that file. The upload's
     * return value decides the result: null is a network error, the string "null" restarts the
     * Dropbox link, "ENOSPC" means the Dropbox account is full, and anything else counts as
     * success.
     */
    private void backupToDropbox() {
        // This can also run from the Dropbox auth result. A failure to show the dialog is only
        // printed, and the backup still starts.
        try {
            progressDialog = new ProgressDialog(BackupActivity.this);
            progressDialog.setMessage(getString(R.string.backup_to_dropbox));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份方式", "dropbox", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份至Dropbox", "开始备份", null);
                String tempDir = BackupManager.getInstance().getBackupPath(BackupActivity.this);
                BackupUtils backupHelper = new BackupUtils();
                // Uses AppSettings.DateUtils and AppSettings.PasswordStore directly, the same
                // objects initData stored in dateFormatter and dbHelper.
                String filePath = backupHelper.backupManual(BackupActivity.this, this,
                        AppSettings.DateUtils, AppSettings.PasswordStore,
                        tempDir, true);
                Message message = Message.obtain();
                message.what = messageWhat_backupToDropboxResult;
                if (filePath.equals("ENOSPC")) {
                    message.arg1 = resultNoSpace;
                    messageHandler.sendMessage(message);
                } else if (filePath.equals("ENOENT")) {
                    message.arg1 = resultFileSystemError;
                    messageHandler.sendMessage(message);
                } else if (filePath.equals("EROFS")) {
                    message.arg1 = resultReadOnly;
                    messageHandler.sendMessage(message);
                } else if (filePath.equals("UNKNOWN")) {
                    message.arg1 = resultFailed;
                    messageHandler.sendMessage(message);
                } else {
                    // Runs only after the local backup succeeded, so filePath here is always a
                    // real path and never one of the tokens.
                    String result = DropboxBackup.uploadBackup(BackupActivity.this,
                            dropboxHelper.getApi(), filePath);
                    if (result != null) {
                        if (result.equals("null")) {
                            messageHandler.sendEmptyMessage(messageWhat_dropboxNull);
                        } else if (result.equals("ENOSPC")) {
                            message.arg1 = resultDropboxNoSpace;
                            messageHandler.sendMessage(message);
                        } else {
                            message.arg1 = resultSuccess;
                            messageHandler.sendMessage(message);
                        }
                    } else {
                        message.arg1 = resultNetworkError;
                        messageHandler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    /**
     * Lists the Dropbox backups on a worker thread. The status string chooses the outcome: "null"
     * restarts the link, "no file" reports that there are none, and anything else is judged by the
     * list (null is a network error, empty means no file, otherwise success). On success the
     * handler opens DropboxFileActivity with request 3.
     */
    private void fetchDropboxBackups() {
        AnalyticsHelper.getInstance().sendEvent(this, pageName, "dropbox恢复", "获取备份文件", null);
        try {
            progressDialog = new ProgressDialog(BackupActivity.this);
            progressDialog.setMessage(getString(R.string.loding));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object[] response = new DropboxBackup()
                        .listBackupEntries(BackupActivity.this,
                                dropboxHelper.getApi());
                // Element 0 is the list, which may be null, and element 1 is the status string.
                // The raw cast depends on that order.
                AppState.getInstance().backupFiles = (List) response[0];
                String code = (String) response[1];
                if (code.equals("null")) {
                    messageHandler.sendEmptyMessage(messageWhat_dropboxNull);
                } else if (code.equals("no file")) {
                    Message message = Message.obtain();
                    message.what = messageWhat_fetchDropboxResult;
                    message.arg1 = resultNoFile;
                    messageHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = messageWhat_fetchDropboxResult;
                    if (AppState.getInstance().backupFiles == null) {
                        message.arg1 = resultNetworkError;
                    } else if (AppState.getInstance().backupFiles.size() <= 0) {
                        message.arg1 = resultNoFile;
                    } else {
                        message.arg1 = resultSuccess;
                    }
                    messageHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Downloads the chosen Dropbox file at the given revision. A null return is reported as a
     * network error, the string "null" restarts the link, and any other value is used as a path.
     * That path is restored like a local file after a snapshot of the current data.
     */
    private void restoreFromDropbox(final String id, final String rev) {
        progressDialog = new ProgressDialog(BackupActivity.this);
        progressDialog.setMessage(getString(R.string.restore_data));
        progressDialog.setCancelable(false);
        progressDialog.show();
        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "恢复方式", "dropbox", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "从Dropbox恢复", "开始恢复", null);
                String result = DropboxBackup.restoreBackup(BackupActivity.this,
                        dropboxHelper.getApi(), id, rev);
                Message message = Message.obtain();
                message.what = messageWhat_dropboxRestoreResult;
                // 有异常
                if (result == null) {
                    message.arg1 = resultNetworkError;
                } else if (!result.equals("null")) {
                    // 备份当前数据
                    BackupUtils backupHelper = new BackupUtils();
                    String backupPath = backupHelper.backupManual(BackupActivity.this,
                            this, AppSettings.DateUtils,
                            AppSettings.PasswordStore,
                            BackupManager.getInstance().getBackupPath(
                                    BackupActivity.this), false);
                    // The previously stored snapshot path is replaced only when isSuccessResult
                    // accepts the new one.
                    if (backupHelper.isSuccessResult(backupPath)) {
                        BackupManager.getInstance().saveBackupPath(
                                BackupActivity.this, backupPath);
                    }
                    // 开始恢复
                    RestoreUtils restoreHelper = new RestoreUtils();
                    int restoreResult = restoreHelper.restoreFromFile(
                            BackupActivity.this, this,
                            AppSettings.PasswordStore, result);
                    // RestoreUtils values 0 to 5 map to specific codes, and any other value
                    // becomes resultCoverFailed.
                    switch (restoreResult) {
                        case 0: // 恢复成功
                            // 保存access token
                            AccessTokenPair pair = ((AndroidAuthSession) dropboxHelper
                                    .getApi().getSession()).getAccessTokenPair();
                            dropboxHelper.saveTokens(pair.key, pair.secret);
                            message.arg1 = resultSuccess;
                            break;
                        case 1: // 版本不支持
                            message.arg1 = resultNeedUpgrade;
                            break;
                        case 2: // 文件格式错误
                            message.arg1 = resultWrongFormat;
                            break;
                        case 3: // 文件只读
                            message.arg1 = resultReadOnly;
                            break;
                        case 4: // 空间不足
                            message.arg1 = resultNoSpace;
                            break;
                        case 5: // 文件系统损坏
                            message.arg1 = resultFileSystemError;
                            break;
                        default: // 未知错误
                            message.arg1 = resultCoverFailed;
                            break;
                    }
                } else {
                    // 如果dropbox返回的是null
                    messageHandler.sendEmptyMessage(messageWhat_dropboxNull);
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Writes a local backup, then gives uploadFile the id from findBackupFileId together with the
     * backup file. arg1 starts as resultSuccess and changes only for a failure token or a null
     * upload result. Exceptions become resultNeedAuth, codeDriveQuota or resultException.
     */
    private void backupToGoogleDrive() {
        progressDialog = new ProgressDialog(BackupActivity.this);
        progressDialog.setMessage(getString(R.string.backup_to_google_drive));
        progressDialog.setCancelable(false);
        progressDialog.show();
        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName,
                "备份方式", "googledrive", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                            pageName, "备份至GoogleDrive", "开始备份", null);
                    String tempDir = BackupManager.getInstance().getBackupPath(
                            BackupActivity.this);
                    BackupUtils backupHelper = new BackupUtils();
                    String filePath = backupHelper.backupManual(BackupActivity.this,
                            this, AppSettings.DateUtils,
                            AppSettings.PasswordStore, tempDir, true);
                    Message message = Message.obtain();
                    message.what = messageWhat_backupToGoogleDriveResult;
                    message.arg1 = resultSuccess;
                    if (filePath.equals("ENOSPC")) {
                        message.arg1 = resultNoSpace;
                    } else if (filePath.equals("ENOENT")) {
                        message.arg1 = resultFileSystemError;
                    } else if (filePath.equals("EROFS")) {
                        message.arg1 = resultReadOnly;
                    } else if (filePath.equals("UNKNOWN")) {
                        message.arg1 = resultFailed;
                    } else {
                        String backupId = GoogleDriveHelper.findBackupFileId(BackupActivity.this);
                        if (GoogleDriveHelper.uploadFile(BackupActivity.this, backupId, filePath) == null) {
                            message.arg1 = resultNetworkError;
                        }
                    }
                    messageHandler.sendMessage(message);
                } catch (UserRecoverableAuthIOException e) {
					try {
	                    e.printStackTrace();
	                    Message message = Message.obtain();
	                    message.what = messageWhat_backupToGoogleDriveResult;
	                    message.arg1 = resultNeedAuth;
	                    message.obj = e.d();
	                    messageHandler.sendMessage(message);
					} catch (NullPointerException npe) {
						npe.printStackTrace();
                        AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                                "BackupActivity", 22, e, "");
						Message message = Message.obtain();
						message.what = messageWhat_backupToGoogleDriveResult;
						message.arg1 = resultException;
						message.obj = "intent_null";
						messageHandler.sendMessage(message);
						Crashlytics.logException(npe);
					}
                } catch (IOException e) {
                    e.printStackTrace();
                    String msg = "" + e.getMessage();
                    if (!msg.equals("NetworkError")) {
                        AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                            		"BackupActivity", 23, e, "");
                    }
					Message message = Message.obtain();
					message.what = messageWhat_backupToGoogleDriveResult;
					if (msg.contains("The user has exceeded their Drive storage quota")) {
						message.arg1 = codeDriveQuota;
					} else {
						message.arg1 = resultException;
					}
					message.obj = "IO";
					messageHandler.sendMessage(message);
					Crashlytics.logException(e);
                } catch (SecurityException e) {
                    AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                    		"BackupActivity", 24, e, "");
                    AppSettings.saveAccount(BackupActivity.this, "");
                    e.printStackTrace();
					Message message = Message.obtain();
					message.what = messageWhat_backupToGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "Security";
					messageHandler.sendMessage(message);
					Crashlytics.logException(e);
				} catch (NoSuchFieldError e) {
					e.printStackTrace();
					AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                            "BackupActivity", 25, e, "");
					Message message = Message.obtain();
					message.what = messageWhat_backupToGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "NoSuchFieldError";
					messageHandler.sendMessage(message);
					Crashlytics.logException(e);
				} catch (VerifyError e) {
					e.printStackTrace();
					AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                            "BackupActivity", 77, e, "");
					Message message = Message.obtain();
					message.what = messageWhat_backupToGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "VerifyError";
					messageHandler.sendMessage(message);
					Crashlytics.logException(e);
				} catch (Exception e) {
                    e.printStackTrace();
                    String msg = "" + e.getMessage();
                    AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                            "BackupActivity", 26, e, "");
					Message message = Message.obtain();
					message.what = messageWhat_backupToGoogleDriveResult;
					if (msg.contains("The user has exceeded their Drive storage quota")) {
						message.arg1 = codeDriveQuota;
					} else {
						message.arg1 = resultException;
					}
					message.obj = "other";
					messageHandler.sendMessage(message);
					Crashlytics.logException(e);
				}
            }
        }).start();
    }

	/**
	 * Asks for confirmation before logging out of Drive and names the stored account email in the
	 * message. A successful sign-out rebuilds the list; a failed one changes nothing.
	 */
	private void showGoogleDriveLogoutDialog() {
		try {
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(BackupActivity.this);
			builder.setTitle(getString(R.string.tip));
			builder.setMessage(getString(R.string.google_drive_log_out, GoogleDriveHelper.getAccountEmail(this)));
			builder.setPositiveButton(getString(R.string.log_out), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "点击注销googledrive", "", null);
					GoogleDriveHelper.signOut(BackupActivity.this, new GoogleDriveHelper.GoogleDriveCallback() {
							@Override
							public void onSuccess() {
								refreshMenu();
							}

							@Override
							public void onFailure(String reason) {
							}
						});
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 27, e, "");
			e.printStackTrace();
		}
	}

    /**
     * Runs after a successful Google sign-in. With restoreLatest true, which the backup flow
     * passes, it downloads the newest Drive backup; a non-empty path comes back with arg2
     * codeTwelve, so the handler asks whether to restore it or continue the backup. The restore
     * flow passes false and the handler goes straight to the backup list.
     */
    private void loginGoogleDrive(final boolean restoreLatest) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login) + "...");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message message = Message.obtain();
                    message.what = messageWhat_loginGoogleDriveResult;
                    message.arg1 = resultNetworkError;
                    message.arg1 = resultSuccess;
                    // For example, a download that returns "" or null leaves arg2 at 0, so the
                    // backup branch of the handler uploads at once without asking.
                    if (restoreLatest) {
                        String filePath = GoogleDriveHelper.downloadLatestBackup(BackupActivity.this);
                        if (filePath != null && !filePath.equals("")) {
                            message.arg2 = codeTwelve;
                            message.obj = filePath;
                        }
                    }
                    messageHandler.sendMessage(message);
				} catch (UserRecoverableAuthIOException e) {
					try {
	                    e.printStackTrace();
	                    Message message = Message.obtain();
	                    message.what = messageWhat_loginGoogleDriveResult;
	                    message.arg1 = resultNeedAuth;
	                    message.obj = e.d();
	                    messageHandler.sendMessage(message);
					} catch (NullPointerException npe) {
						Message message = Message.obtain();
						message.what = messageWhat_loginGoogleDriveResult;
						message.arg1 = resultException;
						message.obj = "intent_null";
						messageHandler.sendMessage(message);
					}
				} catch (IOException e) {
					("" + e.getMessage()).equals("NetworkError");
					Message message = Message.obtain();
					message.what = messageWhat_loginGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "IO";
					messageHandler.sendMessage(message);
				} catch (NullPointerException e) {
					Message message = Message.obtain();
					message.what = messageWhat_loginGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "NullPoint";
					messageHandler.sendMessage(message);
				} catch (SecurityException e) {
					Message message = Message.obtain();
					message.what = messageWhat_loginGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "Security";
					messageHandler.sendMessage(message);
				} catch (IllegalArgumentException e) {
					Message message = Message.obtain();
					message.what = messageWhat_loginGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "IllegalArgument";
					messageHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = messageWhat_loginGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "other";
					messageHandler.sendMessage(message);
				} catch (NoSuchFieldError e) {
					Message message = Message.obtain();
					message.what = messageWhat_loginGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "NoSuchFieldError";
					messageHandler.sendMessage(message);
				}
            }

        }).start();
    }

    /**
     * Offers the Drive backup that the login found before anything is uploaded. Restore runs
     * restoreFromGoogleDrive, which downloads the newest backup again; continue runs
     * backupToGoogleDrive.
     */
    private void showCoverDataDialog() {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    BackupActivity.this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.cover_data_tip);
            builder.setPositiveButton(R.string.restore,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            restoreFromGoogleDrive();
                        }
                    });
            builder.setNegativeButton(R.string.continue_backup,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            backupToGoogleDrive();
                        }
                    });
            builder.create();
            builder.show();
        } catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 35, e, "");
			e.printStackTrace();
		}
    }

    /**
     * Downloads and restores the newest Drive backup. No snapshot of the current data is taken
     * here, and every Throwable is swallowed, so a failure shows up only as the result code.
     */
    private void restoreFromGoogleDrive() {
        progressDialog = new ProgressDialog(BackupActivity.this);
        progressDialog.setMessage(getString(R.string.restore_data));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "从GoogleDrive恢复", "开始恢复", null);
                // Starts at 14, outside RestoreUtils' 0 to 5. A failed download or an empty name
                // therefore ends as resultCoverFailed, whose dialog (2200) retries this same
                // method.
                int restoreResult = 14;
                try {
                    String backupName = GoogleDriveHelper.downloadLatestBackup(BackupActivity.this);
                    if (!TextUtils.isEmpty(backupName)) {
                        RestoreUtils restoreHelper = new RestoreUtils();
                        restoreResult = restoreHelper.restoreFromFile(BackupActivity.this, this,
                                dbHelper, backupName);
                    } else {
                        restoreResult = 14;
                    }
                } catch (Throwable ignored) {
                }

                Message message = Message.obtain();
                message.what = messageWhat_restoreFromGoogleDriveResult;
                switch (restoreResult) {
                    case 0: // 恢复成功
                        message.arg1 = resultCoverSuccess;
                        break;
                    case 1: // 版本不支持
                        message.arg1 = resultNeedUpgrade;
                        break;
                    case 2: // 文件格式错误
                        message.arg1 = resultWrongFormat;
                        break;
                    case 3: // 文件只读
                        message.arg1 = resultReadOnly;
                        break;
                    case 4: // 空间不足
                        message.arg1 = resultNoSpace;
                        break;
                    case 5: // 文件系统损坏
                        message.arg1 = resultFileSystemError;
                        break;
                    default: // 未知错误
                        message.arg1 = resultCoverFailed;
                        break;
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Summarises the newest backup: the first file and its first revision, which
     * fetchGoogleDriveBackups sorted newest first. Each revision map holds "title" (a time value
     * as text, parsed with Long.parseLong), "id" and "size" such as "3 KB". Restore uses that
     * revision; "more" opens GoogleDriveFileActivity with the whole list, and its choice returns
     * under request 6.
     */
    private void showGoogleDriveBackupInfo(final ArrayList<ShowFile> folderList) {
        // A null or empty list, or a null first element, returns without any dialog.
        if (folderList == null || folderList.size() <= 0
                || folderList.get(0) == null) {
            return;
        }
        try {
            final ShowFile folder = folderList.get(0);
            StringBuffer message = new StringBuffer();
            message.append(folder.getTitle()).append("\n")
                    .append(getString(R.string.backup_time))
                    .append(" " + AppSettings.DateUtils.formatDateTime(this,
                    Long.parseLong((String) ((HashMap) folder.getRevisions().get(0))
                            .get("title")), locale))
                    .append("\n").append(getString(R.string.file_size))
                    .append(" " + (String) ((HashMap) folder.getRevisions().get(0)).get("size"));
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(BackupActivity.this);
            builder.setTitle(R.string.google_drive);
            builder.setMessage(message.toString());
            builder.setNegativeButton(R.string.more_backup,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BackupActivity.this,
                                    GoogleDriveFileActivity.class);
                            intent.putExtra("list", folderList);
                            startActivityForResult(intent, 6);
                        }
                    });
            builder.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    restoreFromGoogleDriveFile(
                            folder.getId(),
                            (String) ((HashMap) folder.getRevisions().get(0))
                                    .get("id"));
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 38, e, "");
			e.printStackTrace();
		}
    }

    /**
     * Builds the list of Drive backups page by page. Files without a description are skipped; for
     * every other file its revisions are fetched and turned into maps. Revisions, and then files
     * by their first revision, are sorted newest first. An empty result becomes resultNoFile, and
     * otherwise the sorted list travels as obj.
     */
    private void fetchGoogleDriveBackups() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loding));
            progressDialog.setCancelable(false);
            progressDialog.show();
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 39, e, "");
			e.printStackTrace();
			return;
		}
        new Thread(new Runnable() {
            @Override
            public void run() {
				try {
	                Message message = Message.obtain();
	                message.what = messageWhat_fetchGoogleDriveResult;
	                message.arg1 = resultSuccess;
	                ArrayList<ShowFile> showFiles = new ArrayList<>();
	                String nextPageToken = null;
	                // The first call passes a null token. The loop continues while the page
	                // succeeded and a non-empty next-page token came back; a null page sets
	                // resultNetworkError and ends the loop.
	                do {
	                    FileList files = GoogleDriveHelper.listFilesPage(BackupActivity.this, nextPageToken);
	                    if (files != null) {
	                        for (com.google.api.services.drive.model.File file : files.getFiles()) {
	                            if (file.getDescription() != null) {
	                                ShowFile showFile = new ShowFile();
	                                showFile.setId(file.getId());
	                                // The description becomes the title shown to the user, which
	                                // is why files without one are left out.
	                                showFile.setTitle(file.getDescription());
	                                List<Revision> revisions = ((RevisionList) GoogleDriveHelper
	                                        .buildDriveService(BackupActivity.this).k()
	                                        .a(file.getId())
	                                        .a("revisions(id, size, modifiedTime)").h()).getRevisions();
	                                ArrayList<HashMap<String, String>> showRevisions = new ArrayList<>();
	                                for (Revision revision : revisions) {
	                                    HashMap<String, String> map = new HashMap<>();
	                                    map.put("title", String.valueOf(revision.getModifiedTime().a()));
	                                    map.put("id", revision.getId());
	                                    // Whole-KB integer division with a floor of 1: 500 bytes
	                                    // give 0, raised to "1 KB", and 2560 bytes give "2 KB".
	                                    long size = revision.getSize() / 1024L;
	                                    if (size == 0L) {
	                                        size = 1L;
	                                    }
	                                    map.put("size", size + " KB");
	                                    showRevisions.add(map);
	                                }
	                                // Returns 1 when the first time is smaller, so larger times
	                                // come first. Comparing the longs directly, rather than
	                                // subtracting, avoids int overflow in the result.
	                                Collections.sort(showRevisions, new Comparator() {
	                                    @Override
	                                    public int compare(Object o1, Object o2) {
	                                        HashMap<String, String> map1 = (HashMap<String, String>) o1;
	                                        HashMap<String, String> map2 = (HashMap<String, String>) o2;
	                                        return compareRevisions(map1, map2);
	                                    }

	                                    public int compareRevisions(HashMap<String, String> map1,
	                                                                HashMap<String, String> map2) {// 按照从大到小的顺序排序
	                                        long time1 = Long.parseLong(map1.get("title"));
	                                        long time2 = Long.parseLong(map2.get("title"));
	                                        if (time1 < time2) {
	                                            return 1;
	                                        } else if (time1 == time2) {
	                                            return 0;
	                                        } else {
	                                            return -1;
	                                        }
	                                    }

	                                });
	                                showFile.setRevisions(showRevisions);
	                                showFiles.add(showFile);
	                            }
	                        }
	                    } else {
	                        message.arg1 = resultNetworkError;
	                    }
	                    nextPageToken = files != null ? files.getNextPageToken() : null;
	                } while (message.arg1 == resultSuccess && nextPageToken != null && nextPageToken.length() > 0);

	                if (showFiles.size() == 0) {
	                    message.arg1 = resultNoFile;
	                } else {
	                    // Files are ordered by their first revision, which is already the newest
	                    // after the inner sort. For example, a file last changed at time 200 comes
	                    // before one changed at time 100.
	                    Collections.sort(showFiles, new Comparator() {
	                        @Override
	                        public int compare(Object o1, Object o2) {
	                            ShowFile file1 = (ShowFile) o1;
	                            ShowFile file2 = (ShowFile) o2;
	                            return compareFiles(file1, file2);
	                        }

	                        public int compareFiles(ShowFile file1, ShowFile file2) {// 按照从大到小的顺序排序
	                            long time1 = Long.parseLong((String) ((HashMap) file1.getRevisions().get(0))
								                            .get("title"));
	                            long time2 = Long.parseLong((String) ((HashMap) file2.getRevisions().get(0))
								                            .get("title"));
	                            if (time1 < time2) {
	                                return 1;
	                            } else if (time1 == time2) {
	                                return 0;
	                            } else {
	                                return -1;
	                            }
	                        }

	                    });
	                    message.obj = showFiles;
	                }
	                messageHandler.sendMessage(message);
                } catch (UserRecoverableAuthIOException e) {
					try {
	                    e.printStackTrace();
	                    Message message = Message.obtain();
	                    message.what = messageWhat_fetchGoogleDriveResult;
	                    message.arg1 = resultNeedAuth;
	                    message.obj = e.d();
	                    messageHandler.sendMessage(message);
					} catch (Exception npe) {
						npe.printStackTrace();
						AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                                "BackupActivity", 40, npe, "");
						Message message = Message.obtain();
						message.what = messageWhat_fetchGoogleDriveResult;
						message.arg1 = resultException;
						message.obj = "intent_null";
						messageHandler.sendMessage(message);
						Crashlytics.logException(npe);
					}
				} catch (IOException e) {
					e.printStackTrace();
					String msg = "" + e.getMessage();
					if (!msg.equals("NetworkError")) {
                            AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                                    "BackupActivity", 41, e, "");
					}
					Message message = Message.obtain();
					message.what = messageWhat_fetchGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "IO";
					messageHandler.sendMessage(message);
					Crashlytics.logException(e);
				} catch (SecurityException e) {
					AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 42, e, "");
					AppSettings.saveAccount(BackupActivity.this, "");
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = messageWhat_fetchGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "Security";
					messageHandler.sendMessage(message);
					Crashlytics.logException(e);
				} catch (Exception e) {
				    e.printStackTrace();
                    AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 43, e, "");
				    Message message = Message.obtain();
                    message.what = messageWhat_fetchGoogleDriveResult;
                    message.arg1 = resultException;
                    message.obj = "other";
                    messageHandler.sendMessage(message);
                    Crashlytics.logException(e);
                } catch (NoSuchFieldError e) {
					e.printStackTrace();
					AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 44, e, "");
					Message message = Message.obtain();
					message.what = messageWhat_fetchGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "NoSuchFieldError";
					messageHandler.sendMessage(message);
					Crashlytics.logException(e);
				} catch (VerifyError e) {
					e.printStackTrace();
					AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 78, e, "");
					Message message = Message.obtain();
					message.what = messageWhat_fetchGoogleDriveResult;
					message.arg1 = resultException;
					message.obj = "VerifyError";
					messageHandler.sendMessage(message);
					Crashlytics.logException(e);
				}
            }
        }).start();
    }

    /**
     * Restores one chosen Drive revision. It downloads the revision into GoogleDrive.pc in the
     * temp dir, takes a snapshot of the current data, then restores the downloaded file. Unknown
     * results map to resultFailed, and exceptions are split by type into resultNeedAuth or
     * resultException.
     */
    private void restoreFromGoogleDriveFile(final String fileId,
                                            final String revisionId) {
        progressDialog = new ProgressDialog(BackupActivity.this);
        progressDialog.setMessage(getString(R.string.restore_data));
        progressDialog.setCancelable(false);
        progressDialog.show();
        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName,
                "恢复方式", "googledrive", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
				try {
	                AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
	                        pageName, "从GoogleDrive恢复", "开始恢复", null);
					Message message = Message.obtain();
					message.what = messageWhat_restoreFromGoogleDriveResult;
		            String filePath = BackupManager.getInstance().getTempDir(BackupActivity.this)
						            + "/GoogleDrive.pc";
					// Opening the stream throws FileNotFoundException when the temp path cannot be
					// created, reported with the tag "FileNotFound". The finally block closes the
					// stream even when the download throws.
					FileOutputStream fos = new FileOutputStream(filePath);
					try {
		                GoogleDriveHelper.buildDriveService(BackupActivity.this)
	                            .k().a(fileId, revisionId).a(fos);
					} finally {
						fos.close();
					}
	                new File(filePath);
	                // 备份当前数据
	                BackupUtils backupHelper = new BackupUtils();
	                String backupPath = backupHelper.backupManual(BackupActivity.this,
	                        this, AppSettings.DateUtils,
	                        AppSettings.PasswordStore, BackupManager.getInstance()
	                                .getBackupPath(BackupActivity.this), false);
	                // These are the same four failure tokens backupManual can return; any other
	                // string is taken as the snapshot path and saved.
	                if (!backupPath.equals("ENOSPC")
	                        && !backupPath.equals("EROFS")
	                        && !backupPath.equals("UNKNOWN")
	                        && !backupPath.equals("ENOENT")) {
	                    BackupManager.getInstance().saveBackupPath(BackupActivity.this,
	                            backupPath);
	                }
	                // 开始恢复
	                RestoreUtils restoreHelper = new RestoreUtils();
	                int restoreResult = restoreHelper.restoreFromFile(BackupActivity.this, this,
	                        						AppSettings.PasswordStore, filePath);
	                switch (restoreResult) {
	                case 0: // 恢复成功
	                    message.arg1 = resultSuccess;
	                    break;
	                case 1: // 版本不支持
	                    message.arg1 = resultNeedUpgrade;
	                    break;
	                case 2: // 文件格式错误
	                    message.arg1 = resultWrongFormat;
	                    break;
	                case 3: // 文件只读
	                    message.arg1 = resultReadOnly;
	                    break;
	                case 4: // 空间不足
	                    message.arg1 = resultNoSpace;
	                    break;
	                case 5: // 文件系统损坏
	                    message.arg1 = resultFileSystemError;
	                    break;
	                default: // 未知错误
	                    message.arg1 = resultFailed;
	                    break;
	                }
	                messageHandler.sendMessage(message);
				} catch (UserRecoverableAuthIOException e) {
					try {
	                    e.printStackTrace();
	                    Message message = Message.obtain();
	                    message.what = messageWhat_restoreFromGoogleDriveResult;
	                    message.arg1 = resultNeedAuth;
	                    message.obj = e.d();
	                    messageHandler.sendMessage(message);
					} catch (NullPointerException npe) {
	                    npe.printStackTrace();
						AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 45, npe, "");
	                    Message message = Message.obtain();
	                    message.what = messageWhat_restoreFromGoogleDriveResult;
	                    message.arg1 = resultException;
	                    message.obj = "intent_null";
	                    messageHandler.sendMessage(message);
	                    Crashlytics.logException(npe);
	                }
	            } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	                    AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 46, e, "");
	                    Message message = Message.obtain();
	                    message.what = messageWhat_restoreFromGoogleDriveResult;
	                    message.arg1 = resultException;
	                    message.obj = "FileNotFound";
	                    messageHandler.sendMessage(message);
	                    Crashlytics.logException(e);
	            } catch (IOException e) {
	                    e.printStackTrace();
	                    String msg = "" + e.getMessage();
	                    if (!msg.equals("NetworkError")) {
	                    	AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 47, e, "");
                        }
	                    Message message = Message.obtain();
	                    message.what = messageWhat_restoreFromGoogleDriveResult;
	                    message.arg1 = resultException;
	                    message.obj = "IO";
	                    messageHandler.sendMessage(message);
	                    Crashlytics.logException(e);
	            } catch (SecurityException e) {
	                    AppSettings.saveAccount(BackupActivity.this, "");
	                    e.printStackTrace();
	                    AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 48, e, "");
	                    Message message = Message.obtain();
	                    message.what = messageWhat_restoreFromGoogleDriveResult;
	                    message.arg1 = resultException;
	                    message.obj = "Security";
	                    messageHandler.sendMessage(message);
	                    Crashlytics.logException(e);
	            } catch (Exception e) {
	                    e.printStackTrace();
	                    AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 49, e, "");
	                    Message message = Message.obtain();
	                    message.what = messageWhat_restoreFromGoogleDriveResult;
	                    message.arg1 = resultException;
	                    message.obj = "other";
	                    messageHandler.sendMessage(message);
	                    Crashlytics.logException(e);
	            } catch (NoSuchFieldError e) {
                        e.printStackTrace();
                        AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                                "BackupActivity", 50, e, "");
                        Message message = Message.obtain();
                        message.what = messageWhat_restoreFromGoogleDriveResult;
                        message.arg1 = resultException;
                        message.obj = "NoSuchFieldError";
                        messageHandler.sendMessage(message);
						Crashlytics.logException(e);
	            } catch (VerifyError e) {
                    e.printStackTrace();
                    AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                            "BackupActivity", 76, e, "");
                    Message message = Message.obtain();
                    message.what = messageWhat_restoreFromGoogleDriveResult;
                    message.arg1 = resultException;
                    message.obj = "VerifyError";
                    messageHandler.sendMessage(message);
					Crashlytics.logException(e);
	            }
            }
        }).start();
    }

    /**
     * Restores either a file path (contentFile false, fileUri unused) or a content URI
     * (contentFile true, filePath null). A snapshot of the current data is written first. On
     * success obj holds the name shown in the toast: /storage/backups/data.pc gives data.pc, and a
     * URI gives "".
     */
    private void restoreFromFile(final String filePath, final Uri fileUri,
                                 final boolean contentFile) {
        progressDialog = new ProgressDialog(BackupActivity.this);
        progressDialog.setMessage(getString(R.string.restore_data));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "恢复", "开始恢复", null);
                // 备份当前数据
                BackupUtils backupHelper = new BackupUtils();
                String backupPath = backupHelper.backupManual(BackupActivity.this,
                        this, AppSettings.DateUtils,
                        AppSettings.PasswordStore, BackupManager.getInstance()
                                .getBackupPath(BackupActivity.this), false);
                // The snapshot path is recorded only when isSuccessResult accepts it, so a failed
                // snapshot does not replace the previously saved path.
                if (backupHelper.isSuccessResult(backupPath)) {
                    BackupManager.getInstance().saveBackupPath(BackupActivity.this,
                            backupPath);
                }
                // 开始恢复
                Message message = Message.obtain();
                RestoreUtils restoreHelper = new RestoreUtils();
                if (contentFile) {
                    ContentResolver resolver = getContentResolver();
                    InputStream inputStream = null;
                    try {
                        // openInputStream throws FileNotFoundException when the provider has no
                        // such content and SecurityException when access is refused; both become
                        // resultFailed. The stream is closed in finally whatever happened.
                        inputStream = resolver.openInputStream(fileUri);
                        int restoreResult = restoreHelper.restoreFromStream(BackupActivity.this,
                                this, AppSettings.PasswordStore,
                                inputStream, false);
                        switch (restoreResult) {
                            case 0: // 恢复成功
                                message.arg1 = resultSuccess;
                                message.obj = "";
                                break;
                            case 1: // 版本不支持
                                message.arg1 = resultNeedUpgrade;
                                break;
                            case 2: // 文件格式错误
                                message.arg1 = resultWrongFormat;
                                break;
                            case 3: // 文件只读
                                message.arg1 = resultReadOnly;
                                break;
                            case 4: // 空间不足
                                message.arg1 = resultNoSpace;
                                break;
                            case 5: // 文件系统损坏
                                message.arg1 = resultFileSystemError;
                                break;
                            default: // 未知错误
                                message.arg1 = resultFailed;
                                break;
                        }
                    } catch (FileNotFoundException e) {
                        message.arg1 = resultFailed;
                        AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 51, e, "");
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        message.arg1 = resultFailed;
                        AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 52, e, "");
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 53, e, "");
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    int restoreResult = restoreHelper.restoreFromFile(
                            BackupActivity.this, this, dbHelper, filePath);
                    switch (restoreResult) {
                        case 0: // 恢复成功
                            message.arg1 = resultSuccess;
                            // lastIndexOf returns -1 when there is no slash, so the whole string
                            // is used as the name.
                            message.obj = filePath.substring(filePath.lastIndexOf("/") + 1);
                            break;
                        case 1: // 版本不支持
                            message.arg1 = resultNeedUpgrade;
                            break;
                        case 2: // 文件格式错误
                            message.arg1 = resultWrongFormat;
                            break;
                        case 3: // 文件只读
                            message.arg1 = resultReadOnly;
                            break;
                        case 4: // 空间不足
                            message.arg1 = resultNoSpace;
                            break;
                        case 5: // 文件系统损坏
                            message.arg1 = resultFileSystemError;
                            break;
                        default: // 未知错误
                            message.arg1 = resultFailed;
                            break;
                    }
                }
                // what is set after either branch, so both branches report through the same
                // handler case.
                message.what = messageWhat_restoreFileResult;
                messageHandler.sendMessage(message);
            }
        }).start();
    }

	/**
	 * The chosen index (0 for weekly, 1 for monthly) is stored as the frequency, and no item is
	 * preselected (-1). Cancelling only rebuilds the list. This dialog opens only while the
	 * frequency is -1, so the value stays at -1.
	 */
	private void showBackupFrequencyDialog() {
		try {
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(BackupActivity.this);
			String[] fre = new String[] { getResources().getString(R.string.backup_weekly),
					getResources().getString(R.string.backup_monthly) };
			builder.setSingleChoiceItems(fre, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppSettings.setBackupFrequency(BackupActivity.this, which);
					refreshMenu();
					dialog.dismiss();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					refreshMenu();
				}
			});
			builder.create();
			builder.show();
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 56, e, "");
			e.printStackTrace();
		}
	}

	/**
	 * Displays codeBaseCloud + code, so 111 is shown as 2111. Newlines in the text become <br>
	 * because Html.fromHtml treats a plain newline as a space. Update opens the store listing
	 * given here, and falls back to a view intent when no store app handles it.
	 */
	private void showNeedUpgradeDialog(Context context, final int code) {
		try {
			AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, "恢复错误提示", "需要升级", pageName, null);
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
					context);
			builder.setTitle(getString(R.string.tip));
			String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + (codeBaseCloud + code) + "</font>";
			String html = (getString(R.string.cannt_restore_tip) + errorCode).replace("\n", "<br>");
			Spanned span = Html.fromHtml(html);
			builder.setMessage(span);
			builder.setPositiveButton(getString(R.string.update),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								startActivity(GooglePlayUtils.getPlayStoreIntent(BackupActivity.this,
										"https://play.google.com/store/apps/details?id=com.northpark.test"));
							} catch (ActivityNotFoundException anfe) {
								AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 54, anfe, "");
								startActivity(GooglePlayUtils.getViewIntent(BackupActivity.this,
										"https://play.google.com/store/apps/details?id=com.northpark.test"));
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create();
			builder.show();
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 55, e, "");
			e.printStackTrace();
		}
	}

    /**
     * Retry reopens the restore chooser. Like the other error dialogs, it also sends the code to
     * analytics as an ErrorCode event and writes it through CrashLogger.
     */
    private void showNoBackupFileError(int code) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    BackupActivity.this);
            builder.setTitle(getString(R.string.tip));
            String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
            String html = getString(R.string.no_backup_file_tip) + errorCode;
            Spanned span = Html.fromHtml(html);
            builder.setMessage(span);
            builder.setPositiveButton(getString(R.string.restore),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showRestoreDialog();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create();
            builder.show();
            AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode", code
                    + "", "", null);
            CrashLogger.getInstance().writeLog(this, code + "");
        } catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 57, e, "");
			e.printStackTrace();
		}
    }

	/**
	 * With restore true, retry runs restoreFromGoogleDrive directly; with false it reopens the
	 * restore chooser. Every caller here passes false except the resultCoverFailed case.
	 */
	private void showNetworkErrorDialog(final boolean restore, int code) {
		try {
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(BackupActivity.this);
			builder.setTitle(getString(R.string.tip));
			String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
			String html = getString(R.string.network_error_restore_tip) + errorCode;
			Spanned span = Html.fromHtml(html);
			builder.setMessage(span);
			builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (restore) {
						restoreFromGoogleDrive();
					} else {
						showRestoreDialog();
					}
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
			AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
					"ErrorCode", code + "", "", null);
			CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 58, e, "");
			e.printStackTrace();
		}
	}

    /**
     * Adds codeBaseCloud to the code shown (100 appears as 2100), while analytics and the log
     * receive the raw code. "Send us log" runs sendDebugLog, and retry reopens the restore
     * chooser.
     */
    private void showUnknownRestoreError(int code) {
        try {
            AnalyticsHelper.getInstance().sendEvent(this, "恢复错误提示", "未知错误", pageName, null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    BackupActivity.this);
            builder.setTitle(getString(R.string.tip));
            String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + (codeBaseCloud + code) + "</font>";
            String html = getString(R.string.unknown_error_restore_tip) + errorCode;
            Spanned span = Html.fromHtml(html);
            builder.setMessage(span);
            builder.setPositiveButton(
                    getString(R.string.send_us_log),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendDebugLog();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showRestoreDialog();
                            dialog.dismiss();
                        }
                    });
            builder.create();
            builder.show();
            AnalyticsHelper.getInstance().sendEvent(this, "ErrorCode",
                    code + "", "", null);
            CrashLogger.getInstance().writeLog(this, code + "");
        } catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 59, e, "");
			e.printStackTrace();
		}
    }

	/**
	 * Retry reopens the backup chooser, and cancel only closes the dialog.
	 */
	private void showNetworkBackupError(int code) {
		try {
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(BackupActivity.this);
			builder.setTitle(getString(R.string.tip));
			String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
			String html = getString(R.string.network_error_backup_tip) + errorCode;
			Spanned span = Html.fromHtml(html);
			builder.setMessage(span);
			builder.setPositiveButton(getString(R.string.retry),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showBackupDialog();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.show();
			AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
					"ErrorCode", code + "", "", null);
			CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 60, e, "");
			e.printStackTrace();
		}
	}

    /**
     * Shows the code as passed, with no base added. "Send us log" runs sendDebugLog, and retry
     * reopens the backup chooser.
     */
    private void showUnknownBackupError(int code) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    BackupActivity.this);
            builder.setTitle(getString(R.string.tip));
            String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
            String html = getString(R.string.unknown_error_backup_tip) + errorCode;
            Spanned span = Html.fromHtml(html);
            builder.setMessage(span);
            builder.setPositiveButton(
                    getString(R.string.send_us_log),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendDebugLog();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showBackupDialog();
                            dialog.dismiss();
                        }
                    });
            builder.create();
            builder.show();
            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                    "ErrorCode", code + "", "", null);
            CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
        } catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 61, e, "");
			e.printStackTrace();
		}
    }

	/**
	 * Shown when a backup into the default folder hit a read-only result. It only has an OK
	 * button, because that folder is the place any retry would use.
	 */
	private void showReadOnlyError(int code) {
		try {
	        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(BackupActivity.this);
	        builder.setTitle(getString(R.string.tip));
	        String errorCode = "<br>" + getString(R.string.error_code)
	        				   + " : <font color='red'>" + code + "</font>";
	        String html = getString(R.string.read_only_error) + errorCode;
	        Spanned span = Html.fromHtml(html);
	        builder.setMessage(span);
	        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        });
	        builder.create();
	        builder.show();
	        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
	        		"ErrorCode", code + "", "", null);
	        CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 62, e, "");
			e.printStackTrace();
		}
	}

	/**
	 * Shown when a backup into a picked folder hit a read-only result. OK also runs
	 * backupToLocal(true), which retries in the default folder.
	 */
	private void showBackupReadOnlyError(int code) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    BackupActivity.this);
            builder.setTitle(getString(R.string.tip));
            String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
            String html = getString(R.string.backup_failed_read_only) + errorCode;
            html = html.replace("\n", "<br>");
            Spanned span = Html.fromHtml(html);
            builder.setMessage(span);
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            backupToLocal(true);
                        }
                    });
            builder.create();
            builder.show();
            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                    "ErrorCode", code + "", "", null);
            CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
        } catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 63, e, "");
			e.printStackTrace();
		}
    }

    /**
     * Shown when the folder returned by FolderSelectActivity cannot be written (code 1112). OK
     * backs up to the default folder instead.
     */
    private void showRestoreReadOnlyTip(int code) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
                    BackupActivity.this);
            builder.setTitle(getString(R.string.tip));
            String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
            String restoreTip = getString(R.string.read_onlt_tip) + errorCode;
            Spanned span = Html.fromHtml(restoreTip);
            builder.setMessage(span);
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            backupToLocal(true);
                        }
                    });
            builder.create();
            builder.show();
            AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                    "ErrorCode", code + "", "", null);
            CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
        } catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 64, e, "");
			e.printStackTrace();
		}
    }

	/**
	 * Measures free space on external storage when it is mounted, and otherwise in the app's cache
	 * directory. That value and the fixed value 6 are formatted into no_space_error, and newlines
	 * are converted for Html.fromHtml.
	 */
	private void showNoSpaceError(int code) {
		try {
	        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
	                BackupActivity.this);
	        builder.setTitle(getString(R.string.tip));
	        Float blocksize = 0f;
	        StorageChecker storageChecker = new StorageChecker();
	        if (Environment.getExternalStorageState()
	                .equals(Environment.MEDIA_MOUNTED)) {
	            // 检查sd可用空间
	            blocksize = storageChecker.getAvailableSpace(Environment
	                    .getExternalStorageDirectory().getPath());
	        } else {
	            // 检查手机可用空间
	            blocksize = storageChecker.getAvailableSpace(BackupActivity.this
	                    .getCacheDir().getAbsolutePath());
	        }
	        String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
	        String html = getString(R.string.no_space_error, blocksize, 6) + errorCode;
	        html = html.replace("\n", "<br>");
	        Spanned span = Html.fromHtml(html);
	        builder.setMessage(span);
	        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        builder.create();
	        builder.show();
	        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
	                "ErrorCode", code + "", "", null);
	        CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 65, e, "");
			e.printStackTrace();
		}
	}

	private void showRestoreReadOnlyError(int code) {
		try {
			AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
					"恢复错误提示", "文件只读",
					pageName, null);
	        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
	        		BackupActivity.this);
	        builder.setTitle(getString(R.string.tip));
	        String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
	        String html = getString(R.string.restore_read_only_error) + errorCode;
	        Spanned span = Html.fromHtml(html);
	        builder.setMessage(span);
	        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        });
	        builder.create();
	        builder.show();
	        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
	        		"ErrorCode", code + "", "", null);
	        CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 66, e, "");
			e.printStackTrace();
		}
	}

	/**
	 * Same space measurement as showNoSpaceError, but with the restore wording and its own
	 * analytics event.
	 */
	private void showRestoreNoSpaceError(int code) {
		try {
			AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
					"恢复错误提示", "空间不足",
					pageName, null);
	        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
	        		BackupActivity.this);
	        builder.setTitle(getString(R.string.tip));

	        Float blocksize = 0f;
	        StorageChecker storageChecker = new StorageChecker();
	        if (Environment.getExternalStorageState()
	                .equals(Environment.MEDIA_MOUNTED)) {
	            // 检查sd可用空间
	            blocksize = storageChecker.getAvailableSpace(Environment
	                    .getExternalStorageDirectory().getPath());
	        } else {
	            // 检查手机可用空间
	            blocksize = storageChecker.getAvailableSpace(BackupActivity.this
	                    .getCacheDir().getAbsolutePath());
	        }

	        String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
	        String html = getString(R.string.restore_no_space_error, blocksize, 6) + errorCode;
	        html = html.replace("\n", "<br>");
	        Spanned span = Html.fromHtml(html);
	        builder.setMessage(span);
	        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        });
	        builder.create();
	        builder.show();
	        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
	        		"ErrorCode", code + "", "", null);
	        CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 67, e, "");
			e.printStackTrace();
		}
	}

	/**
	 * type equal to codeTen selects the Dropbox wording; any other type, such as codeDriveQuota
	 * from the Drive handler, selects the Google Drive wording.
	 */
	private void showCloudNoSpaceError(int type, int code) {
		try {
	        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
	        		BackupActivity.this);
	        builder.setTitle(getString(R.string.tip));
	        String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
	        String html = "";
	        if (type == codeTen) {
	        	html = getString(R.string.dropbox_no_space_tip) + errorCode;
	        } else {
	        	html = getString(R.string.google_no_space_tip) + errorCode;
	        }
	        Spanned span = Html.fromHtml(html);
	        builder.setMessage(span);
	        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        });
	        builder.create();
	        builder.show();
	        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
	        		"ErrorCode", code + "", "", null);
	        CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 66, e, "");
			e.printStackTrace();
		}
	}

	/**
	 * Both buttons close the dialog, and the negative one also runs sendDebugLog.
	 */
	private void showFileSystemError(int code) {
		try {
			AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
					"恢复错误提示", "文件系统损坏",
					pageName, null);
	        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
	        		BackupActivity.this);
	        builder.setTitle(getString(R.string.tip));
	        String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + code + "</font>";
	        String html = getString(R.string.restart_phone_tip) + errorCode;
	        Spanned span = Html.fromHtml(html);
	        builder.setMessage(span);
	        builder.setPositiveButton(getString(R.string.restart_phone), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        });
	        builder.setNegativeButton(getString(R.string.send_us_log), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	sendDebugLog();
	                dialog.dismiss();
	            }
	        });
	        builder.create();
	        builder.show();
	        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
	        		"ErrorCode", code + "", "", null);
	        CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 67, e, "");
			e.printStackTrace();
		}
	}

	/**
	 * Adds codeBaseCloud to the code shown, so 116 appears as 2116. With selectable true a
	 * reselect button opens the document picker again under request 4; with false there is only
	 * OK.
	 */
	private void showWrongFileTypeError(final boolean selectable, int code) {
		try {
			AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
					"恢复错误提示", "格式错误",
					pageName, null);
	        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
	        		BackupActivity.this);
	        builder.setTitle(getString(R.string.tip));
	        String errorCode = "<br>" + getString(R.string.error_code) + " : <font color='red'>" + (codeBaseCloud + code) + "</font>";
	        String html = getString(R.string.wrong_file_type_tip,
	        						getString(R.string.pc_name)) + errorCode;
	        Spanned span = Html.fromHtml(html);
	        builder.setMessage(span);
			if (selectable) {
				builder.setPositiveButton(getString(R.string.reselect), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("*/*");
						startActivityForResult(intent, 4);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), null);
			} else {
				builder.setPositiveButton(getString(R.string.ok), null);
			}
	        builder.create();
	        builder.show();
	        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
	        		"ErrorCode", code + "", "", null);
	        CrashLogger.getInstance().writeLog(BackupActivity.this, code + "");
		} catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 9, e, "");
			e.printStackTrace();
		}

	}

    /**
     * Writes a fresh backup, copies it over debug.log in the log dir in 4 KB chunks, then posts
     * messageWhat_showFeedbackDialog whether or not the copy worked. If backupManual returned a
     * failure token, opening it as a file throws, and the error is only reported.
     */
    private void sendDebugLog() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loding));
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                BackupUtils backupHelper = new BackupUtils();
                String backupPath = backupHelper.backupManual(BackupActivity.this,
                        this, dateFormatter, dbHelper, BackupManager.getInstance()
                                .getBackupPath(BackupActivity.this), false);
                File debugFile = new File(BackupManager.getInstance().getLogDir(BackupActivity.this) + "/debug.log");
				FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    if (!debugFile.exists()) {
                        debugFile.createNewFile();
                    }
                    fis = new FileInputStream(
                            new File(backupPath));
                    fos = new FileOutputStream(debugFile);
                    int temp = 0;
                    byte[] temp_bytes = new byte[4096];
                    // read returns -1 at the end of the file, and only the bytes actually read are
                    // written on each pass.
                    while ((temp = fis.read(temp_bytes)) != -1) {
                        fos.write(temp_bytes, 0, temp);
                    }
                } catch (IOException e) {
                    AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 68, e, "");
                    e.printStackTrace();
                } finally {
                	try {
	                    if (fos != null) {
	                        fos.flush();
	                        fos.close();
	                    }
	                    if (fis != null) {
	                        fis.close();
	                    }
                    } catch (IOException e) {
                    	AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 69, e, "");
                    	e.printStackTrace();
                    }
                }
                messageHandler.sendEmptyMessage(messageWhat_showFeedbackDialog);
            }

        }).start();
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built on the
     * main thread, so handleMessage runs on the main looper. The workers post here instead of
     * touching views themselves.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The restore toast formats obj into restore_success: the file name for a path, or ""
            // for a content URI.
            case messageWhat_restoreFileResult: { // 从本地恢复 - restoreFromFile
                dismissProgressDialog();
                switch (msg.arg1) {
                    case resultSuccess:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "恢复", "成功", null);
                        ToastUtils.show(new WeakReference<>(BackupActivity.this),
                                getString(R.string.restore_success, msg.obj), "显示toast/备份恢复页/本地恢复成功");
                        finishRestore();
                        break;
                    case resultFailed:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "恢复", "失败", null);
                        showUnknownRestoreError(100);
                        break;
                    case resultNeedUpgrade:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "恢复", "失败-需要升级", null);
                        showNeedUpgradeDialog(BackupActivity.this, 111);
                        break;
                    case resultNoSpace:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "恢复", "失败-空间不足", null);
                        showRestoreNoSpaceError(2102);
                        break;
                    case resultReadOnly:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "恢复", "失败-文件只读", null);
                        showRestoreReadOnlyError(2105);
                        break;
                    case resultFileSystemError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "恢复", "失败-文件系统损坏", null);
                        showFileSystemError(2106);
                        break;
                    case resultWrongFormat:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "恢复", "失败-文件格式错误", null);
                        showWrongFileTypeError(false, 116);
                        break;
                    default:
                        break;
                }
                break;
            }
            case messageWhat_backupToEmail: { // 备份至email - backupToEmail
                dismissProgressDialog();
                switch (msg.arg1) {
                    case resultSuccess: {
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至email", "成功", null);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        File backupFile = new File((String) msg.obj);
                        Uri backupUri;
                        // From API 24 a file URI given to another app through an intent is
                        // refused, so a FileProvider content URI is shared instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            backupUri = FileProvider.getUriForFile(BackupActivity.this,
                                    "com.dralavia.periodtracker.fileprovider", backupFile);
                        } else {
                            backupUri = Uri.fromFile(backupFile);
                        }
                        try {
                            intent.setType("application/octet-stream");
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.backup_gmail_title));
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AccountUtils.getGmailAccount(BackupActivity.this)});
                            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.backup_gmail_tip,
                                    dateFormatter.formatDate(System.currentTimeMillis())));
                            intent.putExtra(Intent.EXTRA_STREAM, backupUri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // arg2 0, the Gmail choice, pins the Gmail package; arg2 1 lets the
                            // system choose.
                            if (msg.arg2 == 0) {
                                intent.setPackage("com.google.android.gm");
                            }
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 0, e, "");
                            e.printStackTrace();
                            if (msg.arg2 == 0) {
                                try {
                                    intent.setPackage("com.android.email");
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 1, e, "");
                                    ex.printStackTrace();
                                    try {
                                        intent.setPackage(null);
                                        startActivity(intent);
                                    } catch (Exception ep) {
                                        AnalyticsHelper.getInstance().
                                                reportError(BackupActivity.this, "BackupActivity", 2, e, "");
                                        Intent dropboxIntent = new Intent(
                                                BackupActivity.this,
                                                DropboxActivity.class);
                                        dropboxIntent.putExtra("from", 3);
                                        startActivityForResult(dropboxIntent, 2);
                                        ep.printStackTrace();
                                    }
                                }
                            } else {
                                Intent dropboxIntent = new Intent(
                                        BackupActivity.this,
                                        DropboxActivity.class);
                                dropboxIntent.putExtra("from", 3);
                                startActivityForResult(dropboxIntent, 2);
                            }
                        }
                        break;
                    }
                    case resultFailed:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至email", "失败", null);
                        showUnknownBackupError(1400);
                        break;
                    case resultNoSpace:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至email", "失败-空间不足", null);
                        showNoSpaceError(1402);
                        break;
                    case resultReadOnly:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至email", "失败-文件只读", null);
                        showFileSystemError(1405);
                        break;
                    case resultFileSystemError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至email", "失败-文件系统损坏", null);
                        showFileSystemError(1406);
                        break;
                    default:
                        break;
                }
                break;
            }
            case messageWhat_backupToLocalResult: { // 备份到本地 - backupToLocal
                dismissProgressDialog();
                switch (msg.arg1) {
                    case resultSuccess:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至本地", "成功", null);
                        // obj is the path returned by backupManual, shown under the success text.
                        String filePath = (String) msg.obj;
                        ToastUtils.show(new WeakReference<>(BackupActivity.this),
                                getString(R.string.backup_google_drive_success) + "\n" + filePath, "显示toast/备份恢复页/备份到本地成功");
                        break;
                    case resultFailed:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至本地", "失败", null);
                        showUnknownBackupError(1100);
                        break;
                    case resultNoSpace:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至本地", "失败-空间不足", null);
                        showNoSpaceError(1102);
                        break;
                    case resultReadOnly:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至本地", "失败-文件只读", null);
                        String fileDir = (String) msg.obj;
                        // backupToLocal sets obj to the default path, so this matches and shows
                        // the plain read-only dialog. backupToCustomFolder sets obj to the token
                        // "EROFS", which leads to the dialog that retries in the default folder.
                        if (fileDir.equals(BackupManager.getInstance().getBackupPath(BackupActivity.this))) {
                            showReadOnlyError(1105);
                        } else {
                            showBackupReadOnlyError(1105);
                        }
                        break;
                    case resultFileSystemError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至本地", "失败-文件系统损坏", null);
                        showFileSystemError(1106);
                        break;
                    default:
                        break;
                }
                break;
            }
            case messageWhat_scanLocalResult: { // 扫描本地备份 - scanBackupFolders
                // The scan result is handled only while scanDialog is showing. dismiss can throw
                // IllegalArgumentException when the window is already gone, and that is only
                // reported.
                if (scanDialog != null && scanDialog.isShowing()) {
                    try {
                        scanDialog.dismiss();
        			} catch (IllegalArgumentException e) {
        				AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 3, e, "");
        				e.printStackTrace();
        			}
                    // Flattens the map for FileSelectActivity: each folder is followed by its
                    // files, with mark 1 for a folder and 0 for a file. For example, {"/a":
                    // ["/a/x.pc", "/a/y.pc"]} gives the list ["/a", "/a/x.pc", "/a/y.pc"] and the
                    // marks [1, 0, 0].
                    if (msg.arg1 == 0) {
                        Intent intent = new Intent(BackupActivity.this,
                                FileSelectActivity.class);
                        LinkedHashMap<String, ArrayList<String>> backupFolders = (LinkedHashMap<String, ArrayList<String>>) msg.obj;
                        Iterator<String> it = backupFolders.keySet().iterator();
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<Integer> markList = new ArrayList<>();
                        while (it.hasNext()) {
                            String key = it.next();
                            ArrayList<String> folderList = backupFolders
                                    .get(key);
                            list.add(key);
                            markList.add(1);
                            for (String filePath : folderList) {
                                list.add(filePath);
                                markList.add(0);
                            }
                        }
                        intent.putExtra("folder_list", list);
                        intent.putExtra("mark_list", markList);
                        startActivityForResult(intent, 1);
                        // This break leaves the switch, so the plain folder list below is shown
                        // only when arg1 is not 0.
                        break;
                    }
                    showLocalRestoreList();
                }
                break;
            }
            case 5: { // 扫描本地备份 - 未发现记忆卡
                if (scanDialog != null && scanDialog.isShowing()) {
                    scanDialog.dismiss();
                }
                ToastUtils.show(new WeakReference<>(BackupActivity.this),
                        getString(R.string.sd_unmount), "显示toast/备份恢复页/不能发现记忆卡");
                break;
            }
            case 6: { // 扫描本地备份 - 更新当前扫描路径
                if (scanDialog != null && scanDialog.isShowing()) {
                    // Only refreshes the text while the dialog is up. fileCount is updated
                    // separately by what 7.
                    updateScanProgress(msg.obj.toString());
                }
                break;
            }
            case 7: { // 扫描本地备份 - 累计发现的文件数
                // Adds arg1 to the running total that updateScanProgress prints.
                fileCount += msg.arg1;
                break;
            }
            case messageWhat_searchLocalResult: { // 从本地恢复 - searchLocalFiles
                // A dismissed loadingDialog means the search result is dropped and nothing more
                // happens.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    String path = msg.getData().getString("path");
                    if (path == null) {
                        scanBackupFolders();
                    } else {
                        showLocalRestoreChoice(path);
                    }
                }
                break;
            }
            case messageWhat_backupToDropboxResult: { // 备份到Dropbox - backupToDropbox
                dismissProgressDialog();
                switch (msg.arg1) {
                    case resultSuccess:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份至Dropbox", "成功", null);
                        ToastUtils.show(new WeakReference<>(BackupActivity.this),
                                getString(R.string.backup_dropbox_success),
                                "显示toast/备份恢复页/备份dropbox成功");
                        break;
                    case resultFailed:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份至Dropbox", "失败", null);
                        showUnknownBackupError(1300);
                        break;
                    case resultNetworkError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份至Dropbox", "失败-网络异常", null);
                        showNetworkBackupError(1313);
                        break;
                    case resultNoSpace:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份至Dropbox", "失败-空间不足", null);
                        showNoSpaceError(1302);
                        break;
                    case resultReadOnly:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份至Dropbox", "失败-文件只读", null);
                        showFileSystemError(1305);
                        break;
                    case resultDropboxNoSpace:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份至Dropbox", "失败-dropbox空间不足", null);
                        // Passes type 10, the Dropbox value that showCloudNoSpaceError compares
                        // against codeTen.
                        showCloudNoSpaceError(10, 1303);
                        break;
                    case resultFileSystemError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, pageName, "备份至Dropbox", "失败-文件系统损坏", null);
                        showFileSystemError(1306);
                        break;
                    default:
                        break;
                }
                break;
            }
            case messageWhat_fetchDropboxResult: { // 获取Dropbox备份列表 - fetchDropboxBackups
                dismissProgressDialog();
                switch (msg.arg1) {
                    case resultSuccess:
                        Intent intent = new Intent(BackupActivity.this, DropboxFileActivity.class);
                        // DropboxFileActivity opens under request 3; its pick returns to
                        // onActivityResult, which calls restoreFromDropbox.
                        startActivityForResult(intent, 3);
                        break;
                    case resultNoFile:
                        showNoBackupFileError(2310);
                        break;
                    case resultNetworkError:
                        showNetworkErrorDialog(false, 2313);
                        break;
                    default:
                        break;
                }
                break;
            }
            case messageWhat_dropboxRestoreResult: { // 恢复Dropbox备份 - restoreFromDropbox
                dismissProgressDialog();
                switch (msg.arg1) {
                    case resultSuccess:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从Dropbox恢复", "成功", null);
                        ToastUtils.show(new WeakReference<>(BackupActivity.this),
                                getString(R.string.restore_success, "Dropbox"), "显示toast/备份恢复页/dropbox恢复成功");
                        finishRestore();
                        break;
                    case resultFailed:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从Dropbox恢复", "失败", null);
                        showUnknownRestoreError(300);
                        break;
                    case resultNetworkError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从Dropbox恢复", "失败-网络异常", null);
                        showNetworkErrorDialog(false, 2313);
                        break;
                    case resultNeedUpgrade:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从Dropbox恢复", "失败-需要升级", null);
                        showNeedUpgradeDialog(BackupActivity.this, 311);
                        break;
                    case resultNoSpace:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从Dropbox恢复", "失败-空间不足", null);
                        showRestoreNoSpaceError(2303);
                        break;
                    case resultReadOnly:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从Dropbox恢复", "失败-文件只读", null);
                        showRestoreReadOnlyError(2305);
                        break;
                    case resultFileSystemError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从Dropbox恢复", "失败-文件系统损坏", null);
                        showFileSystemError(2306);
                        break;
                    case resultWrongFormat:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从Dropbox恢复", "失败-文件格式错误", null);
                        showWrongFileTypeError(false, 316);
                        break;
                    default:
                        break;
                }
                break;
            }
            // Posted when Dropbox returned the string "null" (the link is gone): a new sign-in
            // starts, and onResume goes on with the backup or restore once it is linked.
            case messageWhat_dropboxNull: {
                // Sets the flag before unlink so that the next onResume runs finishDropboxAuth and
                // continues according to currentMode.
                dismissProgressDialog();
                dropboxAuthStarted = true;
                dropboxHelper.unlink();
                break;
            }
            case messageWhat_backupToGoogleDriveResult: { // 备份到GoogleDrive - backupToGoogleDrive
                dismissProgressDialog();
                switch (msg.arg1) {
                    case resultSuccess:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至GoogleDrive", "成功", null);
                        ToastUtils.show(new WeakReference<>(BackupActivity.this),
                                getString(R.string.backup_google_drive_success), "显示toast/备份恢复页/备份googledrive成功");
                        break;
                    case resultFailed:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至GoogleDrive", "失败", null);
                        showUnknownBackupError(1200);
                        break;
                    case resultNeedAuth:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至GoogleDrive", "失败-需要授权", null);
                        try {
                            // resultNeedAuth starts the Google sign-in again, and onActivityResult
                            // continues the backup through loginGoogleDrive once the sign-in
                            // succeeds.
                            GoogleDriveHelper.startSignIn(BackupActivity.this);
                        } catch (ActivityNotFoundException e) {
                            AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 4, e, "");
                            e.printStackTrace();
                            showUnknownBackupError(1209);
                        }
                        break;
                    case resultNetworkError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至GoogleDrive", "失败-网络异常", null);
                        showNetworkBackupError(1213);
                        break;
                    case resultException:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至GoogleDrive", "失败-抛出异常", null);
                        showNetworkBackupError(1213);
                        break;
                    case resultNoSpace:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至GoogleDrive", "失败-空间不足", null);
                        showNoSpaceError(1202);
                        break;
                    case resultReadOnly:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至GoogleDrive", "失败-文件只读", null);
                        showFileSystemError(1205);
                        break;
                    case resultFileSystemError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至GoogleDrive", "失败-文件系统损坏", null);
                        showFileSystemError(1206);
                        break;
                    // The case label reuses codeDriveQuota, which backupToGoogleDrive puts into
                    // arg1 instead of a result* code.
                    case codeDriveQuota:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "备份至GoogleDrive", "失败-drive 空间不足", null);
                        showCloudNoSpaceError(403, 1204);
                        break;
                    default:
                        break;
                }
                break;
            }
            case messageWhat_fetchGoogleDriveResult: { // 获取GoogleDrive备份列表 - fetchGoogleDriveBackups
                dismissProgressDialog();
                switch (msg.arg1) {
                    case resultSuccess:
                        // obj is the sorted list, and only its first file and first revision are
                        // shown at this point.
                        showGoogleDriveBackupInfo((ArrayList<ShowFile>) msg.obj);
                        break;
                    case resultNeedAuth:
                        try {
                            GoogleDriveHelper.startSignIn(BackupActivity.this);
                        } catch (ActivityNotFoundException e) {
                            AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 5, e, "");
                            e.printStackTrace();
                            showUnknownRestoreError(209);
                        }
                        break;
                    case resultNoFile:
                        showNoBackupFileError(2210);
                        break;
                    case resultNetworkError:
                        showNetworkErrorDialog(false, 2213);
                        break;
                    // A caught exception is shown as a network error with its own code, 2214.
                    case resultException:
                        showNetworkErrorDialog(false, 2214);
                        break;
                    default:
                        break;
                }
                break;
            }
            case messageWhat_restoreFromGoogleDriveResult: { // 从GoogleDrive恢复
                dismissProgressDialog();
                switch (msg.arg1) {
                    case resultSuccess:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "成功", null);
                        ToastUtils.show(new WeakReference<>(BackupActivity.this),
                                getString(R.string.restore_success, "GoogleDrive"), "显示toast/备份恢复页/googledrive恢复成功");
                        finishRestore();
                        break;
                    case resultFailed:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "失败", null);
                        showUnknownRestoreError(200);
                        break;
                    case resultNeedAuth:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "失败-需要授权", null);
                        try {
                            GoogleDriveHelper.startSignIn(BackupActivity.this);
                        } catch (ActivityNotFoundException e) {
                            AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 6, e, "");
                            e.printStackTrace();
                            showUnknownRestoreError(209);
                        }
                        break;
                    case resultNetworkError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "失败-网络异常", null);
                        showNetworkErrorDialog(false, 2213);
                        break;
                    case resultNeedUpgrade:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "失败-需要升级", null);
                        showNeedUpgradeDialog(BackupActivity.this, 211);
                        break;
                    case resultException:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "", null);
                        showNetworkErrorDialog(false, 2214);
                        break;
                    case resultNoSpace:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "覆盖失败-空间不足", null);
                        showRestoreNoSpaceError(2204);
                        break;
                    case resultReadOnly:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "覆盖失败-文件只读", null);
                        showRestoreReadOnlyError(2205);
                        break;
                    case resultFileSystemError:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "覆盖失败-文件系统损坏", null);
                        showFileSystemError(2206);
                        break;
                    case resultCoverSuccess:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "覆盖成功", null);
                        ToastUtils.show(new WeakReference<>(BackupActivity.this),
                                getString(R.string.restore_success, "GoogleDrive"), "显示toast/备份恢复页/googledrive恢复成功");
                        finishRestore();
                        break;
                    case resultCoverFailed:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "覆盖失败", null);
                        // restore true makes the retry button run restoreFromGoogleDrive again.
                        showNetworkErrorDialog(true, 2200);
                        break;
                    case resultWrongFormat:
                        AnalyticsHelper.getInstance().sendEvent(BackupActivity.this,
                                pageName, "从GoogleDrive恢复", "覆盖失败-文件格式错误", null);
                        showWrongFileTypeError(false, 216);
                        break;
                    default:
                        break;
                }
                break;
            }
            case messageWhat_loginGoogleDriveResult: { // 登录GoogleDrive - loginGoogleDrive
                // The login result is acted on only while its progress dialog is still showing, so
                // a dialog already closed drops the result.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 7, e, "");
                    }
                    switch (msg.arg1) {
                        case resultSuccess:
                            switch (currentMode) {
                                case modeRestore:
                                    fetchGoogleDriveBackups();
                                    break;
                                case modeBackup:
                                    // Both the path and arg2 codeTwelve must be present, which
                                    // only a backup-flow login that found a Drive backup produces.
                                    if (msg.obj != null && msg.arg2 == codeTwelve) {
                                        showCoverDataDialog();
                                    } else {
                                        backupToGoogleDrive();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case resultNeedAuth:
                            try {
                                GoogleDriveHelper.startSignIn(BackupActivity.this);
                            } catch (ActivityNotFoundException e) {
                                AnalyticsHelper.getInstance().reportError(BackupActivity.this, "BackupActivity", 8, e, "");
                                e.printStackTrace();
                                switch (currentMode) {
                                    case modeRestore:
                                        showUnknownRestoreError(209);
                                        break;
                                    case modeBackup:
                                        showUnknownBackupError(1209);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case resultNetworkError:
                            switch (currentMode) {
                                case modeRestore:
                                    showNetworkErrorDialog(false, 2213);
                                    break;
                                case modeBackup:
                                    showNetworkBackupError(1213);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case resultException:
                            switch (currentMode) {
                                case modeRestore:
                                    showNetworkErrorDialog(false, 2214);
                                    break;
                                case modeBackup:
                                    showNetworkBackupError(1214);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            // Outside the named constants. It clears syncing and rebuilds the menu.
            case 19: // 授权GoogleDrive结束的回调
                syncing = false;
                refreshMenu();
                break;
            case messageWhat_showFeedbackDialog: {
                dismissProgressDialog();
                // The dialog's submit sends the typed text by email and logs an analytics event;
                // skip does nothing.
                new FeedbackDialog(
                        new FeedbackDialog.OnFeedbackListener() {

                            @Override
                            public void onSubmitted(String text) {
                                FeedbackMailer.sendFeedbackEmail(BackupActivity.this, "Backup&Restore feedback", text);
                                AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, "feedback", "Backup&Restore", pageName, null);
                            }

                            @Override
                            public void onSkipped() {
                            }

                        }).showFeedbackDialog(BackupActivity.this);
                break;
            }
            case messageWhat_dropboxAuthResult: {
                // Unlike dismissProgressDialog, this dismiss is not wrapped in a try.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // arg1 0 means linked, so the job chosen by currentMode goes on.
                if (msg.arg1 == 0) {
                    switch (currentMode) {
                        case modeRestore:
                            fetchDropboxBackups();
                            break;
                        case modeBackup:
                            backupToDropbox();
                            break;
                        default:
                            break;
                    }
                } else if (msg.arg2 == 1) {
                    switch (currentMode) {
                        case modeRestore:
                            showRestoreDialog();
                            break;
                        case modeBackup:
                            showBackupDialog();
                            break;
                        default:
                            break;
                    }
                }
                // Rebuilt in every outcome, so the list reflects the new link state.
                refreshMenu();
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Does nothing for a null or hidden dialog. dismiss can throw once its window is gone, and
     * that is reported, not rethrown.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 72, e, "");
			e.printStackTrace();
		}
    }

    /**
     * A screen opened with type 1 (a restore started from onCreate) closes the main activity held
     * in AppState, if there is one, and opens AdActivity. Any other caller receives RESULT_OK and
     * this screen closes.
     */
    private void finishRestore() {
        Intent giftIntent = getIntent();
        int from = giftIntent.getIntExtra("type", 0);
        if (from != 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            if (AppState.getInstance().mainActivity != null) {
                AppState.getInstance().mainActivity.finish();
            }
            Intent intent = new Intent(this, AdActivity.class);
            startActivity(intent);
            finish();
        }
    }

	/**
	 * OK opens the store listing given here and falls back to a view intent when no store app can
	 * handle it. Cancel only closes the dialog.
	 */
	private void showGooglePlayServicesError() {
		try {
			AnalyticsHelper.getInstance().sendEvent(BackupActivity.this, "备份恢复错误提示", "需要下载google service", pageName, null);
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
					BackupActivity.this);
			builder.setTitle(getString(R.string.tip));
			builder.setMessage(getString(R.string.reset_for_google_play));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						startActivity(GooglePlayUtils.getPlayStoreIntent(
										BackupActivity.this,
										"https://play.google.com/store/apps/details?id=com.google.android.gms"));
					} catch (ActivityNotFoundException anfe) {
						AnalyticsHelper.getInstance().reportError(BackupActivity.this,
                                "BackupActivity", 54, anfe, "");
						startActivity(GooglePlayUtils.getViewIntent(BackupActivity.this,
										"https://play.google.com/store/apps/details?id=com.google.android.gms"));
					}
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} catch (WindowManager.BadTokenException e) {
			AnalyticsHelper.getInstance().reportError(this, "BackupActivity", 73, e, "");
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it always goes through handleBackPress instead of the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With type 1 the screen opens NewUserActivity with isNewUser true before finishing; any other
	 * type, including a null intent, only finishes.
	 */
	private void handleBackPress() {
		Intent intent = getIntent();
		int type = intent != null ? intent.getIntExtra("type", 0) : 0;
		if (type == 1) {
			Intent i2 = new Intent(this, NewUserActivity.class);
			i2.putExtra("isNewUser", true);
			startActivity(i2);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * pageName is the label passed with most analytics events and error reports on this screen.
	 */
	@Override
	public void setPageName() {
		pageName = "备份恢复页面";
	}

}
