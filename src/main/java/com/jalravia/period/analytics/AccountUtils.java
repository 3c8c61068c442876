/*
 * Looks through the device's accounts for the first one whose name, compared in lower case,
 * contains "@gmail", and returns that name with its original casing; otherwise it returns an empty
 * string.
 */
package com.jalravia.period.analytics;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(5)
public class AccountUtils {

    public static String getGmailAccount(Context context) {
        String email = "";
        try {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                String accountName = account.name;
                String lowerAccountName = accountName.toLowerCase();
                if (lowerAccountName.contains("@gmail")) {
                    email = accountName;
                    break;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException while reading accounts is reported under tag AccountUtils with
            // code 0, and the empty string set at the start is still returned.
            AnalyticsHelper.getInstance().reportError(context, "AccountUtils", 0, e, "");
            e.printStackTrace();
        }
        return email;
    }

}
