/*
 * Lets the user manage the local accounts of the period tracker: list them, add, rename, delete,
 * and switch which one is current. onResume fills three parallel structures from the database: the
 * adapter rows, the accounts list and the accountNames array. Taps, long presses and the overflow
 * popup store an index into accounts in selectedIndex, then open a chain of dialogs whose buttons
 * act on that index. Switching or deleting the current account swaps the stored preferences,
 * updates the current user id, refreshes the notification and alarm caches, and closes the page
 * with a result. The dialogShowing and pendingSwitch flags carry state between these dialogs and
 * their callbacks.
 */
package com.jalravia.period.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.util.ActionTracker;
import com.dralavia.periodcalendar.model.DayInfo;
import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.AdActivity;
import com.jalravia.period.BaseSettingActivity;
import com.jalravia.period.NewUserActivity;
import com.jalravia.period.adapter.TopMoreListAdapter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.jalravia.period.database.DatabaseUtils;
import com.jalravia.period.dialog.AppAlertDialog.AppAlertDialogBuilder;
import com.jalravia.period.analytics.BackupUtils;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.RestoreUtils;
import com.jalravia.period.analytics.ToastUtils;
import com.jalravia.period.notification.NotificationHelper;
import com.jalravia.period.notification.AlarmScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AccountActivity extends BaseSettingActivity {

    /**
     * Shared instance taken from AppSettings in initData. It is used only to make sure user data
     * exists before the list is built.
     */
    private CycleCalculator userSwitcher;
    /**
     * Shared database helper from AppSettings. All reads and writes of account rows in this page
     * go through it.
     */
    private DatabaseUtils userDao;
    private TopMoreListAdapter adapter;
    private ListView listView;
    /**
     * Rows shown in the list. Row 0 is always the add-account entry, and row k (k ≥ 1) shows
     * accounts[k - 1].
     */
    private ArrayList<DayInfo> items;
    /**
     * Accounts in the order queryUsers returns them. This list is replaced on every loadAccounts
     * call, so indexes into it are valid only until the next reload.
     */
    private ArrayList<UserCompat> accounts;
    private PopupWindow morePopup;
    /**
     * Set from the insert result in the add dialog and read by the switch dialog's buttons, which
     * also clear it.
     */
    private boolean pendingSwitch;
    /**
     * Index into accounts that the switch, rename and delete actions work on. It is set by taps,
     * by the choosers, or by the switch dialog after an add.
     */
    private int selectedIndex;
    /**
     * Names parallel to accounts. Filled by loadAccounts, so the overflow menu and the choosers
     * depend on onResume having run.
     */
    private String[] accountNames;
    /**
     * Operation codes for showOperationDialog. Only the values matched by its switch have any
     * effect.
     */
    private final int opDelete = 2;
    private final int opEditUser = 5;
    private final int opEditDefault = 6;
    private final int opRename = 7;
    private final int opNone = 0;
    /**
     * Value of the "from" intent extra. When it is 1, leaving the page opens AdActivity instead of
     * just setting a result.
     */
    private int fromSource = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_setting_account);
        initListView();
        initData();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAccounts();
    }

    public void initListView() {
        listView = (ListView) findViewById(R.id.setting_list);
    }

    public void initData() {
        // Defaults to 0 when the extra is absent, which gives the plain finish path in finishPage.
        fromSource = getIntent().getIntExtra("from", 0);
        accounts = new ArrayList<>();
        userDao = AppSettings.databaseUtils;
        userSwitcher = AppSettings.cycleCalculator;
        // If the first ensureUserData call returns false, it is called exactly once more and that
        // second result is ignored.
        if (!userSwitcher.ensureUserData(this, userDao)) {
            userSwitcher.ensureUserData(this, userDao);
        }
        items = new ArrayList<>();
        // The adapter keeps this list object, so loadAccounts must clear and refill it in place
        // rather than assign a new list.
        adapter = new TopMoreListAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Adds a single overflow item with id 1, which onOptionsItemSelected maps to
            // showMoreMenu.
            MenuItem item = menu.add(0, 1, 0,
                    R.string.abc_action_menu_overflow_description);
            item.setIcon(R.drawable.npc_ic_action_overflow);
            // Value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the overflow icon stays in the
            // toolbar.
            MenuItemCompat.setShowAsAction(item, 2);
        } catch (IndexOutOfBoundsException e) {
            // Each reportError call in this class passes its own code from 0 to 7, so reports can
            // be traced to the place that threw.
            AnalyticsHelper.getInstance().reportError(this, "AccountActivity", 0, e, "");
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            AnalyticsHelper.getInstance().reportError(this, "AccountActivity", 1, e, "");
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow leaves without RESULT_OK, the same as the hardware back
                // key.
                finishPage(false);
                return true;
            case 1:
                showMoreMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void initListeners() {
        setToolbarTitle(getString(R.string.account));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // dialogShowing blocks a second tap while a dialog is being built. Each show method
                // clears it once the dialog is up, not when it is dismissed.
                if (dialogShowing) {
                    return;
                }
                dialogShowing = true;
                // Row 0 is the add entry. Any other row maps to accounts[position - 1]; for
                // example, tapping row 3 selects accounts[2].
                if (position == 0) {
                    showAddAccountDialog("");
                } else {
                    selectedIndex = position - 1;
                    UserCompat user = accounts
                            .get(selectedIndex);
                    // Tapping the current account opens its edit options. The account with id 0
                    // gets rename only, and any other account gets rename plus delete.
                    if (user.getId() == AppSettings.getCurrentUserId(AccountActivity.this)) {
                        if (user.getId() == 0) {
                            showOperationDialog(opEditDefault);
                        } else {
                            showOperationDialog(opEditUser);
                        }
                    } else {
                        // Clears any flag left from an earlier add, so the switch goes to the
                        // tapped row and not to the last account.
                        pendingSwitch = false;
                        showSwitchDialog(user.getName());
                    }
                }
            }
        });
        // Unlike a tap, a long press opens the edit options for any account, current or not, and
        // it is also recorded by ActionTracker.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                if (dialogShowing) {
                    return true;
                }
                ActionTracker.getInstance().recordLongPress(AccountActivity.this);
                dialogShowing = true;
                if (position == 0) {
                    showAddAccountDialog("");
                } else {
                    selectedIndex = position - 1;
                    UserCompat user = accounts
                            .get(selectedIndex);
                    // Id 0 gets the rename-only menu, so it is never offered for deletion from
                    // here.
                    if (user.getId() == 0) {
                        showOperationDialog(opEditDefault);
                    } else {
                        showOperationDialog(opEditUser);
                    }
                }
                return true;
            }
        });
    }

    private void showMoreMenu() {
        // Builds a fresh popup on each call, with rows whose positions line up with the cases in
        // the click handler below.
        View moreView = getLayoutInflater().inflate(R.layout.npc_dialog_top_more, null);
        ListView moreListView = (ListView) moreView.findViewById(R.id.top_more_list);
        ArrayList<DayInfo> listItems = new ArrayList<>();
        DayInfo item = new DayInfo();
        item.setCount(3);
        item.setTitle(getString(R.string.add_account_tip));
        listItems.add(item);
        item = new DayInfo();
        item.setCount(3);
        item.setTitle(getString(R.string.edit));
        listItems.add(item);
        // The delete row is added only when there are at least two accounts. Because of this,
        // showDeleteChooser never builds an empty choice array: with one account the row, and so
        // case 2, cannot appear.
        if (accountNames.length > 1) {
            item = new DayInfo();
            item.setCount(3);
            item.setTitle(getString(R.string.delete));
            listItems.add(item);
        }
        TopMoreListAdapter adapter = new TopMoreListAdapter(this, listItems);
        moreListView.setAdapter(adapter);
        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                switch (position) {
                    case 0:
                        showAddAccountDialog("");
                        break;
                    case 1:
                        showRenameChooser();
                        break;
                    case 2:
                        showDeleteChooser();
                        break;
                }
                // The popup closes after any choice, and the chosen dialog is shown in its place.
                morePopup.dismiss();
            }
        });
        morePopup = new PopupWindow(moreView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A focusable popup with a non-null background closes when the user touches outside it or
        // presses back.
        morePopup.setFocusable(true);
        morePopup.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        morePopup.showAsDropDown(findViewById(R.id.popup_window), 0, 0);
    }

    private void loadAccounts() {
        // Rebuilds everything from the database. The add row is always added first, so that list
        // positions stay offset by one from accounts.
        items.clear();
        DayInfo item;
        item = new DayInfo();
        item.setCount(0);
        item.setTitle("+ " + getString(R.string.add_account_tip));
        item.setSubtitle(getString(R.string.account_tip));
        items.add(item);
        UserCompat user;
        accounts = userDao.queryUsers(this, "", true);
        accountNames = new String[accounts.size()];
        // The account whose id equals the stored current id gets count 1, and every other account
        // gets 0. This is how the adapter can tell the current account apart.
        int currId = AppSettings.getCurrentUserId(this);
        for (int i = 0; i < accounts.size(); i++) {
            user = accounts.get(i);
            item = new DayInfo();
            if (currId == user.getId()) {
                item.setCount(1);
            } else {
                item.setCount(0);
            }
            // An account with id 0 and an empty name shows the default_user string. The name is
            // changed only on this in-memory object, and that label is also what the choosers and
            // dialogs display.
            if (user.getId() == 0 && user.getName().equals("")) {
                user.setUsername(getString(R.string.default_user));
            }
            item.setTitle(user.getName());
            items.add(item);
            accountNames[i] = user.getName();
        }
        adapter.notifyDataSetChanged();
    }

    private void showSwitchDialog(String name) {
        try {
            AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "\u5207\u6362\u8d26\u6237", "", null);
            AppAlertDialogBuilder dialogBuilder = new AppAlertDialogBuilder(this);
            dialogBuilder.setTitle(getString(R.string.tip));
            dialogBuilder.setMessage(getString(R.string.switch_account_tip, name));
            dialogBuilder.setPositiveButton(getString(R.string.switch_text), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // pendingSwitch holds the result of the preceding insert. When it is set, the
                    // switch goes to the last entry of the reloaded list rather than to the tapped
                    // row, and the flag is cleared so it applies only once. The added account
                    // then enters its last period, cycle and period length, as the first user did.
                    boolean added = pendingSwitch;
                    if (pendingSwitch) {
                        // The reload in the add dialog runs before this dialog appears, so the
                        // newly inserted account is expected at the end of accounts. For example,
                        // with four accounts after the insert, selectedIndex becomes 3.
                        selectedIndex = (accounts.size() - 1);
                        pendingSwitch = false;
                    }
                    switchToAccount();
                    if (added) {
                        AppState.getInstance().addAccountMode = true;
                        startActivity(new Intent(AccountActivity.this, NewUserActivity.class).putExtra("isNewUser", false));
                    }
                }

            });
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling also clears the flag, so a later tap on another row is not
                    // redirected to the last account.
                    pendingSwitch = false;
                }
            });
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "AccountActivity", 2, e, "");
            e.printStackTrace();
        }
        // This runs even if building the dialog threw, so a failure cannot leave the list blocked
        // against taps.
        dialogShowing = false;
    }

    public void showOperationDialog(int op) {
        try {
            AppAlertDialogBuilder dialogBuilder = new AppAlertDialogBuilder(this);
            switch (op) {
                case opDelete:
                    AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "\u5220\u9664\u8d26\u6237", "", null);
                    dialogBuilder.setTitle(getString(R.string.tip));
                    // Uses selectedIndex as set by the row tap or by the delete chooser just
                    // before this call.
                    dialogBuilder.setMessage(getString(R.string.delete_account_tip, accounts.get(selectedIndex).getName()));
                    dialogBuilder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAccount();
                            // The account count may have changed, so the options menu is rebuilt.
                            supportInvalidateOptionsMenu();
                        }
                    });
                    dialogBuilder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    dialogBuilder.create();
                    dialogBuilder.show();
                    break;
                case opEditUser:
                    AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "\u7f16\u8f91\u666e\u901a\u8d26\u6237", "", null);
                    // The position of each item matters: 0 opens rename and 1 opens delete, both
                    // re-entering this method with a new code.
                    String[] items = new String[]{getString(R.string.edit), getString(R.string.delete)};
                    dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            switch (i) {
                                case 0:
                                    showOperationDialog(opRename);
                                    break;
                                case 1:
                                    showOperationDialog(opDelete);
                                    break;
                            }
                        }

                    });
                    dialogBuilder.create();
                    dialogBuilder.show();
                    break;
                case opEditDefault:
                    AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "\u7f16\u8f91\u9ed8\u8ba4\u8d26\u6237", "", null);
                    // Only a rename entry is offered, so any click on this list goes to rename.
                    items = new String[]{getString(R.string.edit)};
                    dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int options) {
                            showOperationDialog(opRename);
                        }

                    });
                    dialogBuilder.create();
                    dialogBuilder.show();
                    break;
                case opRename:
                    // Reuses the builder made above, so the rename dialog gets its title, view and
                    // buttons from showRenameDialog.
                    showRenameDialog(dialogBuilder, accounts.get(selectedIndex));
                    break;
            }
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "AccountActivity", 3, e, "");
            e.printStackTrace();
        }
        dialogShowing = false;
    }

    private void showAddAccountDialog(String name) {
        try {
            AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "\u6dfb\u52a0\u8d26\u6237", "", null);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View inputView = inflater.inflate(R.layout.npc_setting_add_user_dialog, null);
            final EditText usernameInput = (EditText) inputView.findViewById(R.id.username);
            // Pre-fills the text the user typed before a blank submit; name is empty when the
            // dialog is opened from a tap or the menu.
            usernameInput.setText(name);
            final AppAlertDialogBuilder dialogBuilder = new AppAlertDialogBuilder(this);
            dialogBuilder.setTitle(getString(R.string.add_account_tip));
            dialogBuilder.setView(inputView);
            dialogBuilder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = usernameInput.getText().toString();
                    // A blank or whitespace-only name shows a toast. The typed text is then handed
                    // to messageHandler, which reopens this dialog with it 100 ms later.
                    if (name.trim().equals("")) {
                        ToastUtils.show(new WeakReference<Context>(AccountActivity.this), getString(R.string.no_name_tip), "显示toast/账户页/新增账户没有姓名");
                        // Reopen the add dialog shortly after it closes
                        Message msgCopy = Message.obtain();
                        msgCopy.what = 0;
                        Bundle b = new Bundle();
                        b.putString("name", name);
                        msgCopy.setData(b);
                        messageHandler.sendMessageDelayed(msgCopy, 100L);
                        return;
                    }
                    // Nothing is inserted when accounts is null or empty; only the options menu is
                    // refreshed in that case.
                    if (accounts != null && accounts.size() > 0) {
                        UserCompat user = new UserCompat();
                        user.setUsername(name.trim());
                        // The new id is one more than the id of the last listed account. For
                        // example, with ids 0, 1 and 4 listed in that order, the new account gets
                        // id 5.
                        user.setId((accounts.get(accounts.size() - 1).getId() + 1));
                        pendingSwitch = userDao.insertUser(AccountActivity.this, user);
                        // The reload must come before showSwitchDialog, because its positive
                        // button picks the last entry of the reloaded accounts.
                        loadAccounts();
                        showSwitchDialog(name.trim());
                        usernameInput.setText("");
                    }
                    supportInvalidateOptionsMenu();
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "AccountActivity", 4, e, "");
            e.printStackTrace();
        }
        dialogShowing = false;
    }

    /**
     * The caller passes in a builder and the account to rename; a null account returns after the
     * analytics event, with no dialog shown.
     */
    private void showRenameDialog(AppAlertDialogBuilder dialogBuilder, final UserCompat user) {
        try {
            AnalyticsHelper.getInstance().sendEventByMode(this, pageName, "\u7f16\u8f91\u8d26\u6237\u540d\u79f0", "", null);
            if (user == null) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            final View inputView = inflater.inflate(R.layout.npc_setting_add_user_dialog, null);
            final EditText usernameInput = (EditText) inputView.findViewById(R.id.username);
            dialogBuilder.setTitle(getString(R.string.edit));
            // A null name, an empty name, or the literal text "null" all start the field empty.
            // Otherwise the current name is shown with the cursor placed at its end.
            if (user.getName() != null && !user.getName().equals("") && !user.getName().equals("null")) {
                usernameInput.setText(user.getName() + "");
                usernameInput.setSelection((user.getName() + "").length());
            } else {
                usernameInput.setText("");
            }
            dialogBuilder.setView(inputView);
            dialogBuilder.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = usernameInput.getText() + "";
                    // A blank rename only shows a toast. Unlike the add dialog, it is not
                    // reopened.
                    if (name.trim().equals("")) {
                        ToastUtils.show(new WeakReference<Context>(AccountActivity.this), getString(R.string.no_name_tip), "显示toast/账户页/新增账户没有姓名");
                        return;
                    }
                    if (accounts != null && accounts.size() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("username", name.trim());
                        // Only the trimmed username column of the row with this account's id is
                        // updated. The reload then shows the new name.
                        userDao.updateUser(AccountActivity.this, values, user.getId());
                        usernameInput.setText("");
                        loadAccounts();
                    }
                    supportInvalidateOptionsMenu();
                }

            });

            dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
            dialogBuilder.create();
            dialogBuilder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "AccountActivity", 5, e, "");
            e.printStackTrace();
        }
    }

    /**
     * Switches to accounts[selectedIndex] and closes the page with RESULT_OK, unless it was opened
     * from source 1.
     */
    public void switchToAccount() {
        // The backup runs before the restore below, so the outgoing account's preferences are
        // handled before the selected account's stored setting is applied.
        new BackupUtils().backupPrefs(this, userDao, "", true);
        new RestoreUtils().restorePreferences(this, accounts.get(selectedIndex).getSetting());
        AppSettings.setCurrentUserId(this, accounts.get(selectedIndex).getId());
        // Clearing the cached user before reloadSettings means the reload reads fresh data for the
        // new current id.
        AppSettings.cachedUser = null;
        AppSettings.reloadSettings(this);
        // Both caches are rebuilt so that period and pill reminders follow the newly current
        // account.
        NotificationHelper.getInstance().updatePeriodCache(this, true);
        AlarmScheduler.getInstance().updatePillCache(this, true);
        AppState.getInstance().needsRefresh = false;
        finishPage(true);
    }

    /**
     * Deletes accounts[selectedIndex]. If it was the current account, the page switches to the
     * first entry of the list loaded before the delete and closes; otherwise it only reloads the
     * list.
     */
    public void deleteAccount() {
        userDao.deleteUserData(this, accounts.get(selectedIndex).getId());
        if (AppSettings.getCurrentUserId(this) == accounts.get(selectedIndex).getId()) {
            // Unlike switchToAccount, no backup runs first, since the outgoing account has just
            // been removed.
            new RestoreUtils().restorePreferences(this, accounts.get(0).getSetting());
            AppSettings.setCurrentUserId(this, accounts.get(0).getId());
            AppSettings.cachedUser = null;
            AppSettings.reloadSettings(this);
            NotificationHelper.getInstance().updatePeriodCache(this, true);
            AlarmScheduler.getInstance().updatePillCache(this, true);
            AppState.getInstance().needsRefresh = false;
            finishPage(true);
        } else {
            loadAccounts();
        }
    }

    private void showRenameChooser() {
        try {
            AppAlertDialogBuilder builder = new AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.edit));
            // Resets the index to match the item that is checked when the chooser opens, so
            // pressing rename without a choice renames accounts[0].
            selectedIndex = 0;
            builder.setSingleChoiceItems(accountNames, 0, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choice positions match accounts indexes one to one, because accountNames is
                    // built in the same order.
                    selectedIndex = which;
                }

            });

            builder.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showOperationDialog(opRename);
                }

            });

            builder.setNegativeButton(getString(R.string.cancel), null);

            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "AccountActivity", 6, e, "");
            e.printStackTrace();
        }
    }

    private void showDeleteChooser() {
        try {
            AppAlertDialogBuilder builder = new AppAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.delete));
            // The first account is left out of the delete choices
            String[] newNames = new String[accountNames.length - 1];
            for (int i = 0; i < newNames.length; i++) {
                newNames[i] = accountNames[i + 1];
            }
            // Position 0 is checked at first, which stands for accounts[1], so pressing delete
            // without a choice targets the second account.
            selectedIndex = 1;
            builder.setSingleChoiceItems(newNames, 0, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Converts the chooser position back to an accounts index. For example,
                    // picking C at position 1 gives selectedIndex 2.
                    selectedIndex = which + 1;
                }

            });

            builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showOperationDialog(opDelete);
                }

            });

            builder.setNegativeButton(getString(R.string.cancel), null);

            builder.show();
        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(this, "AccountActivity", 7, e, "");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through finishPage, so source 1 still goes on to AdActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPage(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * self is true only after a switch or a delete of the current account. The result is set only
     * when fromSource is not 1, and the page is finished in both cases.
     */
    private void finishPage(boolean self) {
        if (fromSource == 1) {
            this.startActivity(new Intent(this, AdActivity.class));
        } else {
            if (self) {
                setResult(Activity.RESULT_OK);
            }
        }
        this.finish();
    }

    @Override
    public void setPageName() {
        // Used as the page label passed to sendEventByMode by the dialogs in this class.
        pageName = "账户管理界面";
    }

    /**
     * Only messages with what 0 are handled. They carry the typed name under "name" and reopen the
     * add dialog with it.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showAddAccountDialog(msg.getData().getString("name"));
            }
        }

    };

}
