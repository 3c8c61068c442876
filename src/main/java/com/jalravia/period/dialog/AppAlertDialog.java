/*
 * Alert dialog and builder from the support library that both apply the app's v7 alert dialog
 * style, so dialogs built here share one look.
 */
package com.jalravia.period.dialog;

import android.content.Context;

import com.period.tracker.pinkpad.calendar.R;

public class AppAlertDialog extends android.support.v7.app.AlertDialog
{
    protected AppAlertDialog(Context context)
    {
        super(context, R.style.v7_alert_dialog_theme);
    }

    public static class AppAlertDialogBuilder extends android.support.v7.app.AlertDialog.Builder
    {
        public AppAlertDialogBuilder(Context context)
        {
            super(context, R.style.v7_alert_dialog_theme);
        }
    }
}
