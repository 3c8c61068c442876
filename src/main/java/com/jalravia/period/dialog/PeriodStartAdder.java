/*
 * Decides how a new period start date is recorded against the period list held in AppSettings. A
 * start within three days of an existing period's start shifts that period instead. Otherwise the
 * date is checked against the first listed period that ends before it and that period's list
 * neighbour, and an overlap or collision opens a dialog instead of saving. The result is true when
 * the date was handled at once and false when a dialog took over; the dialog callbacks cast the
 * context to Activity and finish it.
 */
package com.jalravia.period.dialog;

import android.app.Activity;
import android.content.Context;

import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.config.AppConfig;
import com.jalravia.period.analytics.AlarmScheduler;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;

public class PeriodStartAdder {
    public PeriodStartAdder() {
    }

    public boolean addPeriodStart(final Context context, final long startDate) {
        boolean save = true;
        boolean hasBeforeNext = true;
        PeriodCompat before = null;
        PeriodCompat next = null;

        // Locked settings or an empty list skip the existing-period check, but the neighbour
        // search below still runs.
        if (AppSettings.isLocked(context) || AppSettings.periodList == null || AppSettings.periodList.size() <= 0) {

        } else {
            PeriodCompat existP = null;
            existP = AppSettings.dateUtils.findPeriodAt(context, startDate);
            // MAX_VALUE marks that no period exists at this date, so neither the equal nor the
            // near case matches.
            int diff = Integer.MAX_VALUE;
            if (existP != null) {
                diff = AppSettings.dateUtils.daysBetween(existP.getStartDate(), startDate);
            }
            // Same day as an existing start means nothing changes. A diff of magnitude 1 to 3,
            // such as 2, hands that period and the diff to PeriodUpdater rather than adding one.
            if (diff == 0) {
                return true;
            } else if (Math.abs(diff) < 4) {
                AppState.getInstance().source = "Add Start";
                PeriodUpdater periodUpdater = new PeriodUpdater();
                periodUpdater.updatePeriod(context, existP, diff, AppConfig.getInstance().cycleLength);
                // Clearing both flags skips the neighbour checks and the final save, so the method
                // returns true.
                save = false;
                hasBeforeNext = false;
            }
        }
        if (hasBeforeNext) {
            // Walks the list in stored order and stops at the first period whose computed end is
            // before the new date; the entry just ahead of it becomes before, or null at index 0.
            for (int index = 0; index < AppSettings.periodList.size(); index++) {
                PeriodCompat current = AppSettings.periodList.get(index);
                if (AppSettings.dateUtils.getEndDate(current.getStartDate()) < startDate) {
                    next = current;
                    before = index == 0 ? null : AppSettings.periodList.get(index - 1);
                    break;
                }
            }
            // without a preceding entry, fall back to the last period when it starts after startDate
            if (before == null && AppSettings.periodList.size() > 0) {
                PeriodCompat last = AppSettings.periodList.get(AppSettings.periodList.size() - 1);
                if (startDate < last.getStartDate()) {
                    before = last;
                }
            }
            final PeriodCompat nextCopy = next;
            final PeriodCompat beforeCopy = before;

            if (nextCopy != null) {
                // End of that period is its start plus its absolute length. Example: start day 1,
                // length 5 gives day 6; a new start on day 6 or earlier overlaps, days 7 or 8 go
                // to saveStartDate, day 9 on goes to the conflict check.
                long periodEnd = AppSettings.dateUtils.addDays(nextCopy.getStartDate(), Math.abs(nextCopy.getPeriodLength(true)));
                if (startDate <= periodEnd) {
                    PeriodExistDialog periodExistDialog = new PeriodExistDialog();
                    periodExistDialog.showPeriodExistDialog(context,
                            AppConfig.getInstance().cycleLength, nextCopy.getStartDate(),
                            Math.abs(nextCopy.getPeriodLength(true)), startDate);

                    // False tells the caller the date was not added because a dialog is showing.
                    return false;
                } else if (startDate <= AppSettings.dateUtils.addDays(periodEnd, 2)) {
                    // update period start
                    AppSettings.dateUtils.saveStartDate(context, AppSettings.periodStore, startDate);

                    return true;
                } else if (AlarmScheduler.getInstance().isPeriodConflict(nextCopy.getStartDate(), startDate, Math.abs(nextCopy.getPeriodLength(true)))) {
                    // there is collision with next
                    int diff = AppSettings.dateUtils.daysBetween(nextCopy.getStartDate(), startDate);
                    // onContinue saves the new start, logs it only if the save succeeds, and
                    // finishes the activity with RESULT_OK; the method itself returns false
                    // without saving.
                    TwoPeriodDialog periodEditHelper = new TwoPeriodDialog();
                    periodEditHelper.showTwoPeriodDialog(context,
                            AppConfig.getInstance().cycleLength, nextCopy.getStartDate(),
                            Math.abs(nextCopy.getPeriodLength(true)),
                            diff, new TwoPeriodDialog.ContinueCallback() {

                                @Override
                                public void onContinue() {
                                    PeriodCompat newSave = new PeriodCompat();
                                    newSave.setStartDate(startDate);
                                    AppState.getInstance().source = "Add Start界面";
                                    boolean res = AppSettings.dateUtils.savePeriod(context, AppSettings.periodStore, newSave);
                                    if (res) {
                                        PeriodLogger.getInstance().addPeriod(context, startDate, 0L);
                                    }
                                    ((Activity)context).setResult(Activity.RESULT_OK);
                                    ((Activity)context).finish();
                                }
                            }, startDate);
                    return false;
                }
            }

            if (beforeCopy != null) {
                // Here the new date is the earlier start, and the configured period length is used
                // as its length because the new entry has none yet.
                if (AlarmScheduler.getInstance().isPeriodConflict(startDate, beforeCopy.getStartDate(), AppSettings.dateUtils.getPeriodLengthSetting(context))) {
                    // there is collision with before
                    int diff = AppSettings.dateUtils.daysBetween(startDate, beforeCopy.getStartDate());
                    TwoPeriodDialog periodEditHelper = new TwoPeriodDialog();
                    periodEditHelper.showTwoPeriodDialog(context,
                            AppConfig.getInstance().cycleLength, startDate,
                            AppSettings.dateUtils.getPeriodLengthSetting(context),
                            diff, new TwoPeriodDialog.ContinueCallback() {

                                @Override
                                public void onContinue() {
                                    PeriodCompat newSave = new PeriodCompat();
                                    newSave.setStartDate(startDate);
                                    AppState.getInstance().source = "Add Start界面";
                                    boolean res = AppSettings.dateUtils.savePeriod(context, AppSettings.periodStore, newSave);
                                    if (res) {
                                        PeriodLogger.getInstance().addPeriod(context, startDate, 0L);
                                    }
                                    ((Activity)context).setResult(Activity.RESULT_OK);
                                    ((Activity)context).finish();
                                }
                            }, startDate);
                    return false;
                }
            }
        }

        // Reached when no dialog opened and no period was shifted; the log entry is written only
        // when savePeriod reports success, with 0L as the second date.
        if (save) {
            PeriodCompat newSave = new PeriodCompat();
            newSave.setStartDate(startDate);
            AppState.getInstance().source = "Add Start界面";
            boolean res = AppSettings.dateUtils.savePeriod(context, AppSettings.periodStore, newSave);
            if (res) {
                PeriodLogger.getInstance().addPeriod(context, startDate, 0L);
            }
        }

        return true;
    }
}
