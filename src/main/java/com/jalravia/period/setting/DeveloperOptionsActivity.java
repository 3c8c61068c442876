/*
 * Developer settings screen: a list showing the stored password, five switches bound to static ad
 * flags in AdRequestConfig, and a row that wipes automatic backup files. Each row is a DayInfo
 * whose position field holds the key that onItemClick switches on. A tap on a switch flips the
 * matching flag and rebuilds the whole list through loadItems. The wipe row deletes files on a
 * worker thread behind a modal progress dialog, and the worker reports completion back to the UI
 * thread through the handler.
 */
package com.jalravia.period.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.model.DayInfo;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.adapter.SettingListAdapter;
import com.jalravia.period.analytics.AdRequestConfig;
import com.jalravia.period.analytics.BackupManager;
import com.jalravia.period.database.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class DeveloperOptionsActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayList<DayInfo> items;
    private SettingListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Message code the worker thread posts when backup deletion ends; handleMessage ignores any
     * other code.
     */
    private final int backupDoneWhat = 1;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it is bound to the main looper. That lets handleMessage dismiss the dialog and show a
     * Toast even though the message is sent from the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == backupDoneWhat) {
                // The dialog reference is checked because it is only created once the delete row
                // has been tapped.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(DeveloperOptionsActivity.this, "备份文件夹已删除", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initAdapter needs listView from initViews, and setupListeners attaches
        // the click listener to that same ListView. No rows are added here; onResume fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_setting);
        initViews();
        initAdapter();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt on every resume so the switches match the current AdRequestConfig flags.
        loadItems();
    }

    public void initViews() {
        listView = (ListView) findViewById(R.id.setting_list);
    }

    public void setupListeners() {
        setToolbarTitle(this.getString(R.string.set_developer_options));
        listView.setOnItemClickListener(this);
    }

    public void initAdapter() {
        items = new ArrayList<>();
        adapter = new SettingListAdapter(this, items);
        listView.setAdapter(adapter);
    }

    /**
     * Clears and refills the items list in place rather than replacing it, because the adapter was
     * built on this same list object and only sees changes made to it. Rows always come in this
     * order: password, five ad switches, delete backups.
     */
    private void loadItems() {
        items.clear();
        // 密码
        DayInfo password = new DayInfo();
        // The switch rows below get count 1, while this row and the delete row get count 0. The
        // position field holds the string resource id that onItemClick switches on.
        password.setCount(0);
        password.setPosition(R.string.password);
        password.setTitle(getString(R.string.password));
        UserCompat userCompat = AppSettings.PasswordStore.getUser(this, AppSettings.getUserId(this));
        // Shows the stored password, or the fallback text when the stored value is null or blank.
        password.setSubtitle(userCompat.getPassword() != null && !userCompat.getPassword().equals("") ? userCompat.getPassword() : "无");
        items.add(password);
        
        // 广告类型switches
        DayInfo adType2 = new DayInfo();
        adType2.setCount(1);
        adType2.setPosition(R.string.ad_type_2);
        adType2.setTitle(getString(R.string.ad_type_2));
        // These flags are static fields of AdRequestConfig, so a change made here is seen by every other
        // reader in the process.
        adType2.setSelected(AdRequestConfig.primaryAdEnabled);
        items.add(adType2);
        
        DayInfo adType3 = new DayInfo();
        adType3.setCount(1);
        adType3.setPosition(R.string.ad_type_3);
        adType3.setTitle(getString(R.string.ad_type_3));
        adType3.setSelected(AdRequestConfig.secondaryAdEnabled);
        items.add(adType3);
        
        DayInfo adType4 = new DayInfo();
        adType4.setCount(1);
        adType4.setPosition(R.string.ad_type_4);
        adType4.setTitle(getString(R.string.ad_type_4));
        adType4.setSelected(AdRequestConfig.fallbackAdEnabled);
        items.add(adType4);
        
        DayInfo adType7 = new DayInfo();
        adType7.setCount(1);
        adType7.setPosition(R.string.ad_type_7);
        adType7.setTitle(getString(R.string.ad_type_7));
        adType7.setSelected(AdRequestConfig.primaryChildAdEnabled);
        items.add(adType7);
        
        DayInfo adType8 = new DayInfo();
        adType8.setCount(1);
        adType8.setPosition(R.string.ad_type_8);
        adType8.setTitle(getString(R.string.ad_type_8));
        adType8.setSelected(AdRequestConfig.secondaryChildAdEnabled);
        items.add(adType8);
        
        // 删除自动备份文件
        DayInfo delete = new DayInfo();
        delete.setCount(0);
        // 0 is this row's key in onItemClick; Android resource ids are never 0, so it cannot clash
        // with the R.string keys of the other rows.
        delete.setPosition(0);
        delete.setTitle("删除自动备份文件");
        items.add(delete);
        
        adapter.notifyDataSetChanged();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key, so the base class's back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The switch reads the key stored in the row, not the list index, so reordering rows in
        // loadItems does not break click handling.
        int type = items.get(position).getPosition();
        switch (type) {
            case R.string.ad_type_2:
                // Flips the static flag and then rebuilds every row so the switch shows the new
                // value. For example, false becomes true and the row is recreated with
                // setSelected(true).
                AdRequestConfig.primaryAdEnabled = !AdRequestConfig.primaryAdEnabled;
                loadItems();
                break;
            case R.string.ad_type_3:
                AdRequestConfig.secondaryAdEnabled = !AdRequestConfig.secondaryAdEnabled;
                loadItems();
                break;
            case R.string.ad_type_4:
                AdRequestConfig.fallbackAdEnabled = !AdRequestConfig.fallbackAdEnabled;
                loadItems();
                break;
            case R.string.ad_type_7:
                AdRequestConfig.primaryChildAdEnabled = !AdRequestConfig.primaryChildAdEnabled;
                loadItems();
                break;
            case R.string.ad_type_8:
                AdRequestConfig.secondaryChildAdEnabled = !AdRequestConfig.secondaryChildAdEnabled;
                loadItems();
                break;
            case 0:
                // 开始删除自动备份文件
                progressDialog = new ProgressDialog(DeveloperOptionsActivity.this);
                progressDialog.setMessage(getString(R.string.loding));
                // Not cancelable, so the user stays on the dialog until the handler dismisses it
                // after deletion.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // File work runs off the UI thread; only the final sendEmptyMessage reaches the
                // UI, through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 删除两个备份目录中的 .auto.pc 文件
                        String folderName = BackupManager.getInstance().getBackupDir(DeveloperOptionsActivity.this);
                        String folderName2 = BackupManager.getInstance().getSecondaryBackupDir(DeveloperOptionsActivity.this);
                        File folder = new File(folderName);
                        File folder2 = new File(folderName2);
                        if (folder.exists()) {
                            File[] files = folder.listFiles();
                            // listFiles returns null when the directory cannot be read, so both
                            // loops are guarded before iterating.
                            if (files != null) {
                                for (File file : files) {
                                    // Only names ending in .auto.pc are removed; other files in
                                    // the two backup directories stay. A failed delete is not
                                    // reported, and the loop moves on to the next file.
                                    if (file.getName().endsWith(".auto.pc")) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                        if (folder2.exists()) {
                            File[] files = folder2.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    if (file.getName().endsWith(".auto.pc")) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                        // Sent after both directories are processed, whether or not any file
                        // matched or was deleted.
                        handler.sendEmptyMessage(backupDoneWhat);
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void setPageName() {
        pageName = "开发者选项界面";
    }
}
