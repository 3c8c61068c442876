/*
 * Moves a stored period by addDays while keeping its length: it removes the period, shifts its
 * start, adds it back, writes the new end and logs the move. Whatever the outcome, a
 * CalendarActivity context is refreshed and any listener is notified.
 */
package com.jalravia.period.dialog;

import android.content.Context;

import com.jalravia.period.CalendarActivity;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;

public class PeriodUpdater {
    private Callbacks.Callback listener;

    public boolean updatePeriod(Context context, PeriodCompat period,int addDays,int type) {
        long oldStartDate = period.getStartDate();
        // The old end is the start plus the absolute length; for example, a length of 5 gives an
        // end 5 days after the start.
        long oldEndDate = AppSettings.DateUtils.addDays(oldStartDate, Math.abs(period.getPeriodLength(true)));
        boolean success = AppSettings.DateUtils.removePeriod(context, AppSettings.db, period);
        if (success) {

            period.setStartDate(AppSettings.DateUtils.addDays(period.getStartDate(), addDays));
            int len = period.getPeriodLength(true);
            success = AppSettings.DateUtils.addPeriod(context, AppSettings.db, period);
            // A negative length skips writing an end and logging, and the returned flag then
            // reflects only the re-add.
            if (success && len >= 0) {
                long newEndDate = AppSettings.DateUtils.addDays(period.getStartDate(), len);
                AppSettings.DateUtils.addPeriodEnd(context, AppSettings.db, newEndDate);
                PeriodLogger.getInstance().replacePeriod(context, oldStartDate, oldEndDate, period.getStartDate(),
                        newEndDate);
            }
        }
        if (context instanceof CalendarActivity) {
            CalendarActivity activity = (CalendarActivity) context;
            activity.refreshCalendar(activity.currentDate);
        }
        if (listener != null) {
            listener.onConfirm();
        }
        return success;
    }

}
