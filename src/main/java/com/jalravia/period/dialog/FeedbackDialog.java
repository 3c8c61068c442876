/*
 * Shows a free-text feedback box and reports the outcome through OnFeedbackListener. Submit always
 * reports the text, Not now reports it only when something was typed and otherwise reports a skip,
 * and cancelling the dialog reports a skip.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.jalravia.period.dialog.AppAlertDialog.AppAlertDialogBuilder;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.analytics.AnalyticsHelper;

/**
 * 反馈对话框
 */
public class FeedbackDialog {

    /**
     * 回调接口
     */
    public interface OnFeedbackListener {
        void onSubmitted(String feedback);
        void onSkipped();
    }

    /**
     * May be null; each callback checks it before use, so a null listener just closes the dialog.
     */
    private OnFeedbackListener listener;

    public FeedbackDialog(OnFeedbackListener listener) {
        this.listener = listener;
    }

    /**
     * 显示反馈对话框
     */
    public void showFeedbackDialog(Context context) {
        try {
            AppAlertDialogBuilder builder = new AppAlertDialogBuilder(context);
            // Inflated with a null parent, so the layout's root parameters are not applied before
            // the view is handed to the builder.
            View dialogview = LayoutInflater.from(context).inflate(R.layout.npc_dialog_feedback, null);
            final EditText et = dialogview.findViewById(R.id.feedback);
            builder.setTitle((CharSequence) null);
            builder.setView(dialogview);
            builder.setPositiveButton(context.getString(R.string.five_stars_submit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // Submit passes the text even when the box is empty; concatenating with ""
                        // turns the Editable into a String.
                        listener.onSubmitted("" + et.getText());
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.five_stars_not_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String note = "" + et.getText();
                    // Not now still submits typed text, so only an empty box counts as a skip.
                    if (note.length() > 0) {
                        if (listener != null) {
                            listener.onSubmitted(note);
                        }
                    } else {
                        if (listener != null) {
                            listener.onSkipped();
                        }
                    }
                    dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onSkipped();
                    }
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            // Only BadTokenException, thrown when the context's window is no longer valid, is
            // caught here and reported.
            AnalyticsHelper.getInstance().reportError(context, "FeedbackDialog", 1, e, "");
            e.printStackTrace();
        }
    }
}
