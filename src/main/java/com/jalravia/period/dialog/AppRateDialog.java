/*
 * Runs an in-app rating flow and decides when to start it. shouldPromptRate advances a stored
 * counter on each call and answers true on the fifth and tenth calls. showRateDialog then asks
 * whether the user likes the app. A yes leads to showLikeDialog, which can open the store listing;
 * a no leads to showFeedbackDialog, which can open a FeedbackDialog whose text goes back through
 * the caller's Handler. Both accepting branches call markRatePrompted, which pushes the counter
 * past the range shouldPromptRate still counts in, so it stops returning true.
 */
package com.jalravia.period.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.MainActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.GooglePlayUtils;
import com.jalravia.period.database.AppSettings;

public class AppRateDialog {
    /**
     * Each dialog-building step sits inside one try block, so any exception while building or
     * showing is only printed and no dialog appears. The handler is passed on only to the dislike
     * branch.
     */
    public void showRateDialog(final MainActivity activity, final Handler handler) {
        try {
            AnalyticsHelper.getInstance().sendEvent(activity, "AppRate", "Show", "", null);

            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setMessage(activity.getString(R.string.rate_main_message, activity.getString(R.string.pc_name)));
            builder.setNegativeButton(R.string.rate_not_like, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showFeedbackDialog(activity, handler);

                }
            });
            builder.setPositiveButton(R.string.rate_like, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLikeDialog(activity);
                }
            });

            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showLikeDialog(final MainActivity activity) {
        try {
            AnalyticsHelper.getInstance().sendEvent(activity, "AppRate", "Like", "", null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setMessage(R.string.rate_review_message);
            // Declining only logs an event and leaves the counter alone, so shouldPromptRate can
            // still fire at its next threshold.
            builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsHelper.getInstance().sendEvent(activity, "AppRate", "Like", "NoReview", null);
                }
            });
            builder.setPositiveButton(R.string.rate_leave_review, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsHelper.getInstance().sendEvent(activity, "AppRate", "Like", "Review", null);
                    // If the store intent finds no activity, the error is reported and the same
                    // listing is opened through a plain view intent instead.
                    try {
                        activity.startActivity(GooglePlayUtils.getPlayStoreIntent(activity, "https://play.google.com/store/apps/details?id=com.example.rateapp"));
                    } catch (ActivityNotFoundException e) {
                        AnalyticsHelper.getInstance().reportError(activity, "NewRateDialog", 1, e, "");
                        activity.startActivity(GooglePlayUtils.getViewIntent(activity, "https://play.google.com/store/apps/details?id=com.example.rateapp"));
                    }
                    // Reached after either launch path, so choosing to review retires the prompt
                    // and shouldPromptRate stops returning true.
                    markRatePrompted(activity);
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFeedbackDialog(final MainActivity activity, final Handler handler) {
        try {
            AnalyticsHelper.getInstance().sendEvent(activity, "AppRate", "DoNotLike", "", null);
            AppAlertDialog.AppAlertDialogBuilder builder = new AppAlertDialog.AppAlertDialogBuilder(activity);
            builder.setMessage(R.string.rate_feedback_message);
            // As with declining a review, this is only logged and the counter is unchanged.
            builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsHelper.getInstance().sendEvent(activity, "AppRate", "DoNotLike", "NoFeedback", null);

                }
            });
            builder.setPositiveButton(R.string.five_stars_no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AnalyticsHelper.getInstance().sendEvent(activity, "AppRate", "DoNotLike", "Feedback", null);
                    FeedbackDialog dlg = new FeedbackDialog(new FeedbackDialog.OnFeedbackListener() {
                        @Override
                        public void onSubmitted(String feedback) {
                            // The feedback text reaches the handler as a Message with what 13 and
                            // the string in obj; onSkipped sends nothing.
                            Message msg = Message.obtain();
                            msg.what = 13;
                            msg.obj = feedback;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onSkipped() {
                        }
                    });
                    dlg.showFeedbackDialog(activity);
                    // Called right after the feedback dialog is shown rather than from
                    // onSubmitted, so the prompt is retired whether the user submits or skips.
                    markRatePrompted(activity);
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores 11, one above the highest count shouldPromptRate still increments, which freezes the
     * counter there.
     */
    private void markRatePrompted(MainActivity activity) {
        AppSettings.setRateCount(activity, 11);
    }

    /**
     * Counts calls up to a ceiling. For example, a stored 4 becomes 5 and returns true, and a
     * stored 10 becomes 11 and returns false. From 11 on, nothing is written and the result is
     * always false.
     */
    public boolean shouldPromptRate(Context context) {
        int currentCount = AppSettings.getRateCount(context);

        if (currentCount <= 10) {
            AppSettings.setRateCount(context, ++currentCount);
            if (currentCount == 5 || currentCount == 10) {
                return true;
            }
        }
        return false;
    }
}
