/*
 * Holds the changes from the last period edit and reverts them when the user taps undo on a
 * snackbar. Callers record snapshots and a pending start date through the setters before calling
 * showUndoSnackbar. The action runs undoChanges, which applies each recorded item through
 * AppSettings.periodDb and clears it. The listener is called next and the snackbar is dismissed
 * last. Cleared fields make a second undo do nothing for those items.
 */
package com.jalravia.period.database;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.log.PeriodLogger;
import com.jalravia.period.model_compat.PeriodCompat;

public class UndoSnackbar {
    private PeriodCompat newPeriod;
    /**
     * -1 means no pending date, and each undo step resets its field to -1 after using it.
     */
    private long pendingEndTime = -1;
    private long pendingStartTime = -1;
    private PeriodCompat restoredPeriod;
    private PeriodCompat savedPeriod;

    public interface UndoListener {
        void onUndo();
    }

    /**
     * Keeps its own PeriodCompat built from the argument, not the caller's object.
     */
    public void setSavedPeriod(PeriodCompat periodCompat) {
        this.savedPeriod = new PeriodCompat(periodCompat);
    }

    public void setPendingStartTime(long j) {
        this.pendingStartTime = j;
    }

    public void setNewPeriod(PeriodCompat periodCompat) {
        this.newPeriod = new PeriodCompat(periodCompat);
    }

    private void savePendingPeriod(Context context) {
        if (this.savedPeriod != null) {
            // savedPeriod is the period just added, so undoing removes it again.
            AppSettings.periodDb.deletePeriod(context, AppSettings.userId, this.savedPeriod);
            this.savedPeriod = null;
        }
    }

    /**
     * Refreshes the stored period in the database, then clears it so a later undo skips it.
     */
    private void applyRestoredPeriod(Context context) {
        if (this.restoredPeriod != null) {
            AppSettings.periodDb.refreshPeriod(context, this.restoredPeriod);
            this.restoredPeriod = null;
        }
    }

    private void commitNewPeriod(Context context) {
        if (this.newPeriod != null) {
            // The copy is made before updatePeriod, so refreshPeriod gets newPeriod's values as
            // they stood before that call.
            PeriodCompat periodCompat = new PeriodCompat(this.newPeriod);
            AppSettings.periodDb.updatePeriod(context, AppSettings.userId, this.newPeriod);
            AppSettings.periodDb.refreshPeriod(context, periodCompat);
            // The cached list is cleared before reloadPeriods runs, then the snapshot is dropped.
            AppSettings.cachedPeriods = null;
            AppSettings.reloadPeriods(context);
            this.newPeriod = null;
        }
    }

    /**
     * Order: saved period removal, restored refresh, new period update and reload, then date
     * changes, then the undo log entry.
     */
    private void undoChanges(Context context) {
        savePendingPeriod(context);
        applyRestoredPeriod(context);
        commitNewPeriod(context);
        // The pending start date is inserted back and the end date is deleted.
        if (this.pendingStartTime != -1) {
            AppSettings.periodDb.insertDate(context, AppSettings.userId, this.pendingStartTime);
            this.pendingStartTime = -1;
        }
        if (this.pendingEndTime != -1) {
            AppSettings.periodDb.deleteDate(context, AppSettings.userId, this.pendingEndTime);
            this.pendingEndTime = -1;
        }
        // The undo log entry is written after all database changes.
        PeriodLogger.getInstance().undo(context);
    }

    /**
     * Shows an undo snackbar on the view with viewId and returns it. Returns null if building or
     * styling throws, for example when the layout params are not margin params; the snackbar is
     * then not shown.
     */
    public Snackbar showUndoSnackbar(final Activity activity, int viewId, int messageId, final UndoListener undoListener) {
        try {
            // If no view has id viewId, make throws and the method returns null.
            final Snackbar snackbar = Snackbar.make(activity.findViewById(viewId), messageId, Snackbar.LENGTH_LONG);
            // The action label is the undo string in upper case.
            snackbar.setAction(activity.getString(R.string.undo).toUpperCase(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changes are undone first, so the listener sees the reverted data before the
                    // snackbar is dismissed.
                    UndoSnackbar.this.undoChanges(activity);
                    if (undoListener != null) {
                        undoListener.onUndo();
                    }
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(activity.getResources().getColor(R.color.snack_bar_action_text_color));
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setSingleLine();
            View view = snackbar.getView();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Density is scaled before the cast: density 2.75 gives 27 px.
            int margin = (int) (10 * activity.getResources().getDisplayMetrics().density);
            if (activity instanceof BaseActivity) {
                LinearLayout adLayout = ((BaseActivity) activity).adLayout;
                // Keep the snackbar above a visible bottom layout.
                if (adLayout == null || adLayout.getVisibility() != View.VISIBLE) {
                    marginLayoutParams.setMargins(margin, margin, margin, margin);
                } else {
                    // Example: margin 27 px and a bottom layout 150 px high give a bottom margin
                    // of 177 px.
                    marginLayoutParams.setMargins(margin, margin, margin, margin + adLayout.getLayoutParams().height);
                }
            } else {
                marginLayoutParams.setMargins(margin, margin, margin, margin);
            }
            // The margins take effect only once the params are set back on the view.
            view.setLayoutParams(marginLayoutParams);
            snackbar.show();
            return snackbar;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
