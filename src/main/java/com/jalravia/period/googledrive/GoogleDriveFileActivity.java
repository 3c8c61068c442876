/*
 * Shows a list of backup files handed over by the launching screen and lets the user pick one
 * revision of one file to restore, returning that choice to the caller. The list arrives as the
 * serializable "list" extra, and one DriveFileListAdapter draws it in two modes. The adapter's
 * mode and folder index are the screen's only navigation state, read by the item click listener,
 * the toolbar home button and the back key. Choosing a revision opens a confirmation dialog whose
 * restore button puts "fileId" and "revisionId" into a RESULT_OK intent and finishes the screen.
 */
package com.jalravia.period.googledrive;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.googledrive.ShowFile;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.DriveFileListAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.dialog.AppAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleDriveFileActivity extends BaseSettingActivity {

    private ListView listView;
    /**
     * Filled by loadFileList, which replaces a missing extra with an empty list, so it is not null
     * once onCreate has run; the back handlers and the restore dialog index into it.
     */
    private ArrayList<ShowFile> files;
    /**
     * Holds the current mode and the index of the file whose revisions are shown; created in
     * loadFileList.
     */
    private DriveFileListAdapter fileAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_restore_online_file_select);
        // Order matters: loadFileList needs listView from initListView, and the listeners and back
        // handlers read fileAdapter, which loadFileList creates.
        initListView();
        loadFileList();
        initListeners();
    }

    public void initListView() {
        this.listView = (ListView) findViewById(R.id.file_list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // mode 0 lists the backup files, mode 1 lists the revisions of one file
            switch (fileAdapter.getMode()) {
                case 0:
                    GoogleDriveFileActivity.this.finish();
                    break;
                case 1:
                    // With exactly one file the screen opened straight in mode 1, so there is no
                    // file list to go back to and the screen closes; with two or more it drops
                    // back to mode 0.
                    if (files.size() == 1) {
                        GoogleDriveFileActivity.this.finish();
                    } else {
                        fileAdapter.setMode(0);
                        fileAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initListeners() {
        setToolbarTitle(getString(R.string.restore));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the tapped row position: in mode 0 it becomes the folder index of the
                // file to open, in mode 1 it is the revision index within that file.
                switch (fileAdapter.getMode()) {
                    case 0:
                        fileAdapter.setMode(1);
                        fileAdapter.setFolderIndex(arg2);
                        fileAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        showRestoreConfirm(fileAdapter.getFolderIndex(), arg2);
                        break;
                }

            }
        });
    }

    public void loadFileList() {
        this.files = (ArrayList<ShowFile>) getIntent().getSerializableExtra(
                "list");
        if (files == null) {
            files = new ArrayList<ShowFile>();
        }
        // The starting mode depends on the count: one file opens directly on its revisions (mode
        // 1), while zero or several start on the file list (mode 0). The last argument sets the
        // folder index to 0, which is the only valid index when there is one file.
        fileAdapter = new DriveFileListAdapter(
                this,
                files,
                files.size() != 1 ? 0
                        : 1,
                0);

        this.listView.setAdapter(fileAdapter);
    }

    /**
     * fileI indexes files and revisionI indexes that file's getRevisions(), whose entries are read
     * as HashMaps holding the revision id under "id". Any failure while building or showing the
     * dialog is reported with code 2 instead of crashing the screen.
     */
    private void showRestoreConfirm(final int fileI, final int revisionI) {
        try {
            AppAlertDialog.AppAlertDialogBuilder dialog = new AppAlertDialog.AppAlertDialogBuilder(GoogleDriveFileActivity.this);
            dialog.setTitle(R.string.tip);
            dialog.setMessage(R.string.is_cover_data_tip);
            dialog.setPositiveButton(R.string.restore,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent data = new Intent();
                            data.putExtra("fileId", files.get(fileI)
                                    .getFileId());
                            data.putExtra("revisionId", (String) ((HashMap) files.get(fileI)
                                    .getRevisions().get(revisionI)).get("id"));
                            // The result is set before finish so the calling activity receives the
                            // chosen ids.
                            setResult(Activity.RESULT_OK, data);
                            finish();

                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                // Codes 0, 1 and 2 in these reports tell apart a failed dismiss
                                // after restore, a failed dismiss on cancel, and a failed dialog
                                // build.
                                AnalyticsHelper.getInstance().reportError(GoogleDriveFileActivity.this, "GoolgleDriveFileActivity", 0, e, "");
                                e.printStackTrace();
                            }
                        }

                    }
            );

            dialog.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                AnalyticsHelper.getInstance().reportError(GoogleDriveFileActivity.this, "GoolgleDriveFileActivity", 1, e, "");
                                e.printStackTrace();
                            }

                        }
                    });
            dialog.create();
            dialog.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "GoolgleDriveFileActivity", 2, e, "");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Mirrors the home button handling; returning true consumes the back key, so the
            // default back action does not also close the screen when stepping back to mode 0.
            switch (fileAdapter.getMode()) {
                case 0:
                    GoogleDriveFileActivity.this.finish();
                    break;
                case 1:
                    if (files.size() == 1) {
                        GoogleDriveFileActivity.this.finish();
                    } else {
                        fileAdapter.setMode(0);
                        fileAdapter.notifyDataSetChanged();
                    }
                    break;
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPageName() {
         pageName = "GoogleDrive文件列表页面" ;
    }

}
