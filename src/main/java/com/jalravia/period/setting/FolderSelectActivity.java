/*
 * Folder browser for choosing where backups are written. It starts at the saved backup folder,
 * falls back to the backup manager's directory, and then to the external storage root. It lists
 * the subfolders of currentPath; tapping one appends it to currentPath and redraws through
 * showPath. The path label, the back image and the back key all move up one level through
 * goUpDirectory, which stops at a top limit derived from the external storage path. The done menu
 * item saves currentPath to AppSettings and returns it under folder.
 */
package com.jalravia.period.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.database.AppSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FolderSelectActivity extends BaseSettingActivity {
    private TextView pathText;

    private ListView folderList;

    private ArrayAdapter<String> folderAdapter;
    private ImageView backButton;

    /**
     * The folder being shown. showPath and the item listener keep it in step with the label and
     * the list, and the done item saves it.
     */
    private String currentPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_activity_backup_folder_select);
        findViews();
        // Must run before setupViews, which reads currentPath to decide which folder to show
        // first.
        loadSavedPath();
        setupViews();
    }

    public void findViews() {
        pathText = (TextView) findViewById(R.id.current_path);
        folderList = (ListView) findViewById(R.id.folder_list);
        backButton = (ImageView) findViewById(R.id.btn_back);
    }

    public void loadSavedPath() {
        currentPath = AppSettings.getBackupFolder(this);
    }

    public void setupViews() {
        setTitle(R.string.select_folder);
        pathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUpDirectory();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUpDirectory();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUpDirectory();
            }
        });

        //要判断手机上有没有sd卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When storage is not mounted, only a toast is shown and no folder is listed, so the
            // label and list stay empty.
            ToastUtils.show(new WeakReference<>(this), getString(R.string.sd_unmount) , "显示toast/文件夹选择页/不能发现记忆卡");
        } else {
            //有记忆卡
            if (currentPath.equals("")) {
                currentPath = BackupManager.getInstance().getBackupDir(this);
                if (currentPath != null && !currentPath.equals("")) {
                    showPath(currentPath);
                } else {
                    //获取SD卡的绝对路径
                    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if (root != null) {
                        showPath(root);
                    }
                }
            } else {
                showPath(currentPath);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.npc_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                Intent returnIntent = new Intent();
                returnIntent.putExtra("folder", currentPath);
                // The chosen path is persisted before returning, so the next visit starts from it
                // through loadSavedPath.
                AppSettings.setBackupFolder(this, currentPath);
                setResult(RESULT_OK, returnIntent);
                finish();
                return true;
            // The toolbar home button closes without saving or returning a result, unlike the back
            // key, which walks up first.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when there is nowhere higher to go, and the caller then finishes. Returns false
     * after moving up one level, or after an error. The top limit is the external storage root,
     * unless more than one entry in the root's parent folder has sdcard in its path; then the
     * parent itself is the limit.
     */
    private boolean goUpDirectory() {

        try {
            //获取SD卡的绝对路径
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // config is the parent of the storage root: the text from the first separator up to,
            // but not including, the last. For a root of /storage/emulated/0 it is
            // /storage/emulated.
            String config = root.substring(root.indexOf(File.separator), root.lastIndexOf(File.separator));
            String dirPath = config;
            // 当前存在的记忆卡路径数目
            int sdcardCount = 0;
            try {

                File destFile = new File(dirPath);
                if (destFile.exists() && destFile.isDirectory()) {
                    File[] files = destFile.listFiles();
                    if (null != files) {
                        for (File file : files) {
                            try {
                                String fileName = file.getAbsolutePath();
                                if (null != fileName && fileName.toLowerCase().contains("sdcard")) {
                                    // Only whether the count exceeds 1 matters; that decides
                                    // whether the parent folder is treated as the top limit.
                                    sdcardCount++;
                                }
                            } catch (Exception e) {
                                AnalyticsHelper.getInstance().reportError(this, "FolderSelectActivity", 0, e, "");
                                e.printStackTrace();
                                // One failing entry stops the count, keeping whatever was counted
                                // so far.
                                break;
                            }

                        }
                    }
                }
            } catch (Exception e) {
                AnalyticsHelper.getInstance().reportError(this, "FolderSelectActivity", 0, e, "");
                e.printStackTrace();
            }
            //判断当前路径和根路径是不是相同：
            if (sdcardCount > 1) {
                //怕存在两个记忆卡
                if (currentPath.equals(config)) {
                    return true;
                }
            } else {
                if (currentPath.equals(root)) {
                    return true;
                }
            }

            String parent = getParentPath(currentPath);
            // getParentPath returns null for a path with no slash, so such a path counts as the
            // top and the screen can close.
            if (parent == null) {
                return true;
            }
            currentPath = parent;
            showPath(currentPath);
            return false;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "FolderSelectActivity", 1, e, "");
            e.printStackTrace();
            // On any error the storage state is checked again. If storage is mounted, the view
            // jumps back to the storage root rather than staying on the path that failed.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //没有记忆卡
                ToastUtils.show(new WeakReference<>(this), getString(R.string.sd_unmount), "显示toast/文件夹选择页/不能发现记忆卡");
            } else {
                //有记忆卡
                //获取SD卡的绝对路径
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (root != null) {
                    showPath(root);
                }
            }
            return false;
        }

    }

    /**
     * Keeps the text after the last slash, so /a/b/c gives c. With no slash, lastIndexOf gives -1
     * and the whole name is returned unchanged.
     */
    private String getFileName(String fileName) {
        int a = fileName.lastIndexOf("/");
        try {
            fileName = fileName.substring(a + 1);
            return fileName;
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "FolderSelectActivity", 2, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cuts at the last slash: /a/b gives /a. A slash at index 0 maps to the root, so /a gives /.
     * With no slash, substring(0, -1) throws, which is reported and yields null.
     */
    private String getParentPath(String path) {
        int i = path.lastIndexOf("/");
        try {
            if (i == 0) {
                return "/";
            }
            return path.substring(0, i);
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "FolderSelectActivity", 3, e, "");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns subfolder names only, not full paths and not files; showPath's listener joins them
     * onto currentPath. Unmounted storage, a missing path or an unreadable folder each give an
     * empty list.
     */
    private ArrayList<String> listSubfolders(String dirPath) {
        ArrayList<String> subfolders = new ArrayList<String>();
        //要判断手机上有没有sd卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //没有记忆卡
            ToastUtils.show(new WeakReference<>(this), getString(R.string.sd_unmount), "显示toast/文件夹选择页/不能发现记忆卡");
        } else {
            //获取SD卡的绝对路径
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            String config = root.substring(root.indexOf(File.separator), root.lastIndexOf(File.separator));
            //有记忆卡
            File destFile = new File(dirPath);
            if (destFile.exists() && destFile.isDirectory()) {
                File[] files = destFile.listFiles();
                if (null != files) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            String fileName = getFileName(file.getAbsolutePath());
                            if (null != fileName) {
                                // Inside the storage root's parent folder, only names containing
                                // sdcard are offered. Everywhere else, every subfolder is listed.
                                if (dirPath.equals(config)) {
                                    if (fileName.toLowerCase().contains("sdcard")) {
                                        subfolders.add(fileName);
                                    }
                                } else {
                                    subfolders.add(fileName);
                                }
                            }
                        }
                    }
                }
            }
        }

        return subfolders;
    }

    /**
     * Each call builds a new adapter and listener for the given path, so the list always matches
     * currentPath. An empty folder hides the list entirely.
     */
    private void showPath(String path) {
        pathText.setText(path);
        currentPath = path;

        ArrayList<String> subfolders = listSubfolders(path);
        if (subfolders.size() == 0) {
            folderList.setVisibility(View.GONE);
        } else {
            folderList.setVisibility(View.VISIBLE);
        }
        folderAdapter = new ArrayAdapter<String>(this,
                R.layout.npc_folder_list_text, R.id.folder_name, subfolders);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // At / the name is appended directly to avoid a double slash. For example, / plus
                // data gives /data, while /data plus backup gives /data/backup.
                if (currentPath.equals("/")) {
                    currentPath += (String) folderAdapter.getItem(position);
                } else {
                    currentPath += "/" + (String) folderAdapter.getItem(position);
                }
                showPath(currentPath);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks up one level per press and closes the screen only once goUpDirectory
            // reports that the top was already reached. The key is consumed either way.
            if (goUpDirectory()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPageName() {
        pageName = "文件夹选择界面";
    }
}
