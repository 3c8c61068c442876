/*
 * Asks the user to confirm turning off pregnancy mode. On confirmation it clears the mode in
 * AppSettings and recomputes the length of the first period in AppSettings.periods. The type
 * argument picks the message: 0 and 1 each have their own text, and any other value leaves the
 * dialog without a message. After the period is stored, the TurnOffListener runs, a
 * CalendarActivity context is refreshed at its selected date, the callback runs and the change is
 * logged.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.CalendarActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;
import com.jalravia.period.dialog.AppAlertDialog.AppAlertDialogBuilder;

public class PregnancyModelDialog {
    public interface TurnOffListener {
        void onTurnOff();
    }

    private TurnOffListener listener;
    private Callbacks.Callback callback;

    public void setListener(TurnOffListener listener) {
        this.listener = listener;
    }

    public void show(final Context context, int type) {
        // The analytics event is sent before the dialog is built, so it records each call whether
        // or not the user confirms.
        AnalyticsHelper.getInstance().sendEvent(context, "提示对话框", "NowPregnancDialog", "type", null);
        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(context);
        builder.setTitle(context.getString(R.string.tip));
        switch (type) {
            case 0:
                builder.setMessage(context.getString(R.string.now_pregnancy));
                break;
            case 1:
                builder.setMessage(context.getString(R.string.delete_pregnant_start_tip));
                break;
        }
        builder.setPositiveButton(context.getString(R.string.turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no periods loaded, the button only closes the dialog and no setting
                // changes.
                if ((AppSettings.periods != null) && (AppSettings.periods.size() > 0)) {
                    PeriodCompat p = AppSettings.periods.get(0);
                    // Both settings are written before the period is updated, so the listener and
                    // refresh below already see pregnancy mode off.
                    AppSettings.setPregnancyMode(context, false);
                    AppSettings.setPregnancyTurnedOff(context, true);
                    p.setPredicted(false);
                    p.setPeriodLength(AppSettings.DateUtils.calculatePeriodLength(context, p));

                    AppSettings.DateUtils
                            .updatePeriod(context, p);

                    if (listener != null) {
                        listener.onTurnOff();
                    }

                    if (context instanceof CalendarActivity) {
                        ((CalendarActivity) context).refresh(((CalendarActivity) context).selectedDate);
                    }
                    if (callback != null) {
                        callback.onConfirm();
                    }
                    PeriodLogger.getInstance().writeEntry(context, "Turn off Pregnancy Model");
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.show();


    }
}
