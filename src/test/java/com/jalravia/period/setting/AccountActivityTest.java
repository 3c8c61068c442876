/*
 * Drives the account screen the way a user reaches it, from a row of the settings list, and checks
 * the stored accounts and per-account settings after each dialog. The helpers open the screen, tap
 * or long-press a list row, press a dialog button or pick a dialog list item. Each returns
 * whatever dialog Robolectric shows last, so chained calls walk through dialogs that open one
 * another. After each press or pick the main looper is idled, so posted dialog work runs before
 * the next lookup. Accounts are checked through the database query and through the current user id
 * kept in AppSettings.
 */
package com.jalravia.period.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dralavia.periodcalendar.model_compat.UserCompat;
import com.jalravia.period.AppStart;
import com.jalravia.period.NewUserActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.database.CycleCalculator;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Accounts, from the settings: add, switch, rename and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

    private static AccountActivity open() {
        // Row 11 of the settings list starts the account screen. The started intent is passed on,
        // so the screen is built with whatever the settings put in it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 11, 11);
        Intent started = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(AccountActivity.class, started).setup().get();
    }

    private static AlertDialog tapRow(AccountActivity screen, int row, boolean longPress) {
        ListView list = screen.findViewById(R.id.setting_list);
        if (longPress) {
            // performItemClick does not fire long clicks, so the long-click listener is called
            // directly, with the row as both position and id.
            list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        } else {
            list.performItemClick(null, row, row);
        }
        // Returns the latest dialog even if the tap showed none, so a caller may get a dialog left
        // from an earlier step.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs anything the click posted, such as a follow-up dialog, before the lookup.
        // The returned dialog is either the same one or the one it opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog choose(AlertDialog dialog, int item) {
        // Picks an entry of a list dialog, such as the actions offered for a long-pressed account.
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ArrayList<UserCompat> users() {
        // The query runs afresh on each call, so a list taken before a change is not updated.
        return AppSettings.dbUtils.queryUsers(RuntimeEnvironment.getApplication(), "", true);
    }

    @Test
    public void anAddedAccountEntersItsCycleAndEachKeepsItsSettingsAndData() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Creates the default account's data first. Its id is 0, which the switch back below
        // expects.
        CycleCalculator.ensureUserData(c, AppSettings.dbUtils);
        // The cycle length of 30 and the cleared new-user flag belong to the first account and
        // must reappear when it is selected again.
        AppSettings.setCycleLength(c, 30);
        AppSettings.getPrefs(c).edit().putBoolean("is_new_user", false).commit();
        AccountActivity screen = open();
        // Row 0 is the add-account entry. Rows from 1 on are the accounts, in the order users()
        // returns them.
        AlertDialog add = tapRow(screen, 0, false);
        ((EditText) add.findViewById(R.id.username)).setText("Anna");
        // The first press saves the name. The second accepts the offer to switch to the new
        // account, which ends the screen with RESULT_OK.
        click(click(add, DialogInterface.BUTTON_POSITIVE), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, AppSettings.getCurrentUserId(screen));
        // The new account has no cycle length of its own, so the given default of 28 comes back,
        // not the first account's 30.
        assertEquals(28, AppSettings.getCycleLength(screen, 28));

        // Switching starts onboarding for the new account. Its form lives in a dialog fragment
        // tagged dialog and is reached through that fragment's window.
        NewUserActivity onboarding = Robolectric.buildActivity(NewUserActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View form = ((DialogFragment) onboarding.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.dialog_edittext_cycle)).setText("32");
        // Tapping the date field opens a date picker, and its positive button accepts the date it
        // shows.
        form.findViewById(R.id.dialog_edittext_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        form.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing start finishes onboarding after saving the cycle length of 32 and one period
        // for the new account.
        assertTrue(onboarding.isFinishing());
        assertEquals(32, AppSettings.getCycleLength(c, 28));
        assertEquals(1, AppSettings.periods.size());

        screen = open();
        AppStart.screenshot(screen, new File("target/accounts.png"));
        // Row 1 is the first account. Confirming the switch brings back its cycle length of 30,
        // its empty period list and its new-user flag.
        click(tapRow(screen, 1, false), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, AppSettings.getCurrentUserId(screen));
        assertEquals(30, AppSettings.getCycleLength(screen, 28));
        assertEquals(0, AppSettings.periods.size());
        assertTrue(AppSettings.getPrefs(c).contains("is_new_user"));
    }

    @Test
    public void aCancelledSwitchLeavesTheNextOneAlone() throws Exception {
        CycleCalculator.ensureUserData(RuntimeEnvironment.getApplication(), AppSettings.dbUtils);
        AccountActivity screen = open();
        AlertDialog add = tapRow(screen, 0, false);
        ((EditText) add.findViewById(R.id.username)).setText("Mia");
        // Here the switch offer is declined with the negative button.
        click(click(add, DialogInterface.BUTTON_POSITIVE), DialogInterface.BUTTON_NEGATIVE);
        // A later switch to the first account must still land on id 0, not on the declined
        // account.
        click(tapRow(screen, 1, false), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, AppSettings.getCurrentUserId(screen));

        // the offer dismissed with Back instead
        add = tapRow(screen, 0, false);
        ((EditText) add.findViewById(R.id.username)).setText("Lea");
        // The offer is cancelled as Back would cancel it, without any button being pressed.
        click(add, DialogInterface.BUTTON_POSITIVE).cancel();
        // Row 2 is the first added account, and it must become current. The cancelled offer must
        // not redirect this switch to the account added last.
        click(tapRow(screen, 2, false), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mia", users().get(1).getName());
        assertEquals(users().get(1).getId(), AppSettings.getCurrentUserId(screen));
    }

    @Test
    public void accountsAreRenamedAndDeleted() throws Exception {
        CycleCalculator.ensureUserData(RuntimeEnvironment.getApplication(), AppSettings.dbUtils);
        AccountActivity screen = open();
        AlertDialog add = tapRow(screen, 0, false);
        ((EditText) add.findViewById(R.id.username)).setText("Anna");
        // Only the first positive press is made, so the account is added without a switch to it.
        click(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, users().size());

        // A long press opens a list of actions: item 0 renames the account, and item 1 deletes it
        // after a confirmation.
        AlertDialog rename = choose(tapRow(screen, 2, true), 0);
        ((EditText) rename.findViewById(R.id.username)).setText("Lena");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        // The renamed account keeps its place as the second in the query.
        assertEquals("Lena", users().get(1).getName());

        click(choose(tapRow(screen, 2, true), 1), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, users().size());
        // Deleting an account that was never switched to leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
