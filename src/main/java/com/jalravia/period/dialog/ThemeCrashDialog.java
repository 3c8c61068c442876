/*
 * Shows a one-time tip after a theme failure stored in AppSettings, naming the theme through a
 * string resource looked up by the stored error text.
 */
package com.jalravia.period.dialog;

import android.content.Context;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;

public class ThemeCrashDialog {
    private Context context;

    public ThemeCrashDialog(Context context) {
        this.context = context;
    }

    public void showCrashDialog() {
        String skinError = AppSettings.getSkinError(this.context);

        if ((skinError == null) || (skinError.equals("")))
            return;

        // Cleared before showing, so the tip appears at most once even if building the dialog
        // throws.
        AppSettings.setSkinError(this.context, "");
        try {
            AnalyticsHelper.getInstance().sendScreen(context, "皮肤崩溃对话框");
            // The stored text is used as a string resource name; if none matches, getIdentifier
            // returns 0 and getString throws into the catch below.
            String errorTip = context.getString(R.string.skin_error_tip,
                    context.getString(context.getResources().getIdentifier(skinError, "string", context.getPackageName())));

            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(context);
            builder.setTitle(context.getString(R.string.tip));
            builder.setMessage(errorTip);
            builder.setPositiveButton(context.getString(R.string.ok), null);
            builder.show();

        } catch (Exception e) {
            AnalyticsHelper.getInstance().reportError(context, "ThemeCrashDialog", 0, e, "");
            e.printStackTrace();
        } catch (Error e) {
            AnalyticsHelper.getInstance().reportError(context, "ThemeCrashDialog", 1, e, "");
            e.printStackTrace();
        }
    }

}
