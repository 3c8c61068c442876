/*
 * Lists the backup files passed in by the caller and returns the one the user confirms for
 * restore. When the user restores through DropboxActivity instead, it returns the marker dropbox.
 * The caller supplies two parallel lists: file paths under folder_list and integer marks under
 * mark_list, which FileListAdapter displays. A tap asks for confirmation before the result is set
 * under the key file and the screen finishes. confirmDeleteFile deletes a backup from disk and
 * removes its entries from both lists, keeping them aligned.
 */
package com.jalravia.period.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.FileListAdapter;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.dialog.AppAlertDialog;
import com.jalravia.period.dropbox.DropboxActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择还原文件
 */
public class FileSelectActivity extends BaseSettingActivity {
    private ListView fileList;
    private LinearLayout dropboxLayout;

    private FileListAdapter fileAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViews must run before setupContent, which uses both of the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_restore_local_file_select);
        findViews();
        setupContent();
        afterSetup();
    }

    public void findViews() {
        fileList = (ListView) findViewById(R.id.file_list);
        dropboxLayout = (LinearLayout) findViewById(R.id.dropbox_layout);
    }

    public void setupContent() {
        setToolbarTitle(this.getString(R.string.restore));

        Intent intent = getIntent();

        // This local name shadows the fileList field, which is why the ListView is reached through
        // this.fileList below.
        final ArrayList<String> fileList = (ArrayList<String>) intent.getSerializableExtra("folder_list");
        final ArrayList<Integer> markList = (ArrayList<Integer>) intent.getSerializableExtra("mark_list");

        // Both extras must be present. If either is missing, no adapter or item listener is set,
        // and only the Dropbox option works.
        if (null != fileList && null != markList) {
            fileAdapter = new FileListAdapter(this, fileList, markList);
            this.fileList.setAdapter(fileAdapter);
            this.fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(FileSelectActivity.this);
                        builder.setTitle(FileSelectActivity.this.getString(R.string.tip));
                        builder.setMessage(FileSelectActivity.this.getString(R.string.is_cover_data_tip));
                        builder.setPositiveButton(FileSelectActivity.this.getString(R.string.restore), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 返回选中的文件名
                                Intent intent = new Intent();
                                // The callback captures position as final, so the returned path is
                                // the one tapped, even though the dialog answers later.
                                intent.putExtra("file", fileList.get(position));
                                FileSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                                FileSelectActivity.this.finish();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(FileSelectActivity.this.getString(R.string.cancel), null);

                        builder.create();
                        builder.show();
                    } catch (Exception e) {
                        // Dialog errors are reported and logged, and the screen stays open.
                        AnalyticsHelper.getInstance().reportError(FileSelectActivity.this, "FileSelectActivity", 0, e, "");
                        e.printStackTrace();
                    }
                }
            });
        }

        dropboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FileSelectActivity.this, DropboxActivity.class);
                // Request code 1 is the only one onActivityResult acts on.
                intent.putExtra("from", 2);
                FileSelectActivity.this.startActivityForResult(intent, 1);
            }
        });
    }

    ;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        super.onActivityResult(requestCode, resultCode, arg2);
        // Only a successful return from the Dropbox screen (request 1) ends this activity. It
        // passes the fixed value dropbox so the caller can tell it apart from a local path.
        if (RESULT_OK == resultCode) {

            if (1 == requestCode) {
                Intent intent = new Intent();
                intent.putExtra("file", "dropbox");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }
    }

    /**
     * 删除选中的备份文件
     */
    public void confirmDeleteFile(final int position,
                                  final ArrayList<String> fileList,
                                  final ArrayList<Integer> markList,
                                  final FileListAdapter fileAdapter) {
        try {
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(this);
            // The path is read from fileList at position, so position must be a valid index when
            // the dialog is built.
            final File file = new File(fileList.get(position));
            builder.setTitle(getString(R.string.tip));
            builder.setMessage(getString(R.string.delete_backup_files_tip, file.getName()));
            builder.setPositiveButton(getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The lists change only after the file is actually removed from disk,
                            // so a failed delete leaves them as they were.
                            if (file != null && file.exists() && file.isFile()) {
                                if (file.delete()) {
                                    // The preceding mark-1 entry is removed along with this one
                                    // when the deleted entry is last, or is followed by another
                                    // mark-1 entry. For marks [1,0,1,0], deleting index 3 removes
                                    // indices 3 and 2, leaving [1,0]. For [1,0,0], deleting index
                                    // 1 removes only index 1.
                                    if (markList.get(position - 1) == 1) {
                                        if (fileList.size() == position + 1) {
                                            // The higher index is removed first so that position -
                                            // 1 still points at the preceding entry.
                                            // markList.remove(int) removes by index, not by value,
                                            // because position is an int.
                                            fileList.remove(position);
                                            markList.remove(position);
                                            fileList.remove(position - 1);
                                            markList.remove(position - 1);
                                        } else if (markList.get(position + 1) == 1) {
                                            fileList.remove(position);
                                            markList.remove(position);
                                            fileList.remove(position - 1);
                                            markList.remove(position - 1);
                                        } else {
                                            fileList.remove(position);
                                            markList.remove(position);
                                        }
                                    } else {
                                        fileList.remove(position);
                                        markList.remove(position);
                                    }
                                    // The adapter holds these same list objects, so notifying it
                                    // is enough to show the removal.
                                    fileAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create();
            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "FileSelectActivity", 1, e, "");
            e.printStackTrace();
        }
    }

    public void afterSetup() {

    }

    ;

    @Override
    public void setPageName() {
        pageName = "文件选择界面";
    }
}
