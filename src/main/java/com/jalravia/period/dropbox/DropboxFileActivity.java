/*
 * Lists the backup entries held in AppState's shared backupFiles list and returns the chosen one
 * to the activity that started it. A tap opens a confirmation dialog. Confirming sets a RESULT_OK
 * intent carrying that entry's path and rev and finishes the activity. Cancelling only closes the
 * dialog.
 */
package com.jalravia.period.dropbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dropbox.client2.DropboxAPI;
import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.DropboxFileListAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.dialog.AppAlertDialog;

import java.util.List;

/**
 * Activity showing the list of files we have backed up.
 * Selecting one asks for confirmation and returns its path and revision.
 */
public class DropboxFileActivity extends BaseSettingActivity {

	private ListView listView;
	private List<DropboxAPI.Entry> files;
	private DropboxFileListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npc_activity_restore_online_file_select);
		// Order matters: initAdapter and initListeners use listView, which initViews sets, so
		// calling them first would throw a NullPointerException.
		initViews();
		initAdapter();
		initListeners();
	}

	public void initViews() {
		listView = (ListView) findViewById(R.id.file_list);
	}

	public void initListeners() {
		setToolbarTitle(getString(R.string.restore));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long itemID) {
				showRestoreConfirm(position);
			}
		});
	}

	public void initAdapter() {
		// The list comes from shared app state rather than the intent; when it is null no adapter
		// is set and the list stays empty.
		files = AppState.getInstance().backupFiles;
		if (files != null) {
			adapter = new DropboxFileListAdapter(this, files, locale);
			listView.setAdapter(adapter);
		}
	}


	private void showRestoreConfirm(final int position) {
		try {
			AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(
					this);
			builder.setTitle(getString(R.string.tip));
			builder.setMessage(getString(R.string.is_cover_data_tip));
			builder.setPositiveButton(getString(R.string.restore), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // position indexes the same files list the adapter displays, so the extras
                    // describe the tapped entry.
                    intent.putExtra("path", files.get(position).path);
                    intent.putExtra("rev", files.get(position).rev);
                    setResult(RESULT_OK, intent);
                    finish();

                    // The dialog is dismissed after finish(); a failure there is reported with
                    // code 0.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        AnalyticsHelper.getInstance()
                                .reportError(DropboxFileActivity.this, "DropBoxFileActivity", 0, e, "");
                        e.printStackTrace();
                    }
                }
            });
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} catch (Exception e) {
			// Any failure building or showing the dialog is reported with code 1, and no result is
			// set.
			AnalyticsHelper.getInstance().reportError(DropboxFileActivity.this, "DropBoxFileActivity", 1, e, "");
			e.printStackTrace();
		}

	}

	@Override
	public void setPageName() {
		pageName = "dropbox文件列表页面";
	}
}
