/*
 * Offers a dialog guiding the user to device settings screens for auto-start and app protection,
 * showing a row only for screens whose intent AutoStartHelper reports as resolvable. One shared
 * instance holds the per-dialog state: the result callback, the count of offered rows, the count
 * of rows clicked and the createPill flag, all reset on each showGuide and again on cancel or
 * dismiss. Each row click opens its screen, either directly or through OuterPermissionActivity
 * when the intent carries a layout_id, and 300 ms later compares clicks with offered rows. Once
 * every offered row has been opened, it records the grant in AutoCheckStore, reports true to the
 * callback and closes the dialog.
 */
package com.jalravia.period.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.analytics.NotificationGuide;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.database.RemoteConfig;

import java.util.Locale;

import org.json.JSONObject;

public class PermissionHelper {

    /**
     * Created lazily on the first getInstance call and then reused, so the counters below are
     * shared by every caller.
     */
    private static PermissionHelper instance;
    private boolean guideShowing = false;
    private NotificationGuide.ResultCallback callback;
    /**
     * Number of rows given an intent by setupGuideItem in the current dialog, from 0 to 2.
     */
    private int pendingItemCount;
    /**
     * Rows clicked so far; each row counts once because its click disables further clicks on it.
     */
    private int clickCount;
    /**
     * Chooses which grant value is stored, and is forwarded to OuterPermissionActivity as
     * isCreatePill.
     */
    private boolean createPill;

    public static PermissionHelper getInstance() {
        if (null == instance) {
            instance = new PermissionHelper();
        }

        return instance;
    }

    /**
     * True only for an English or Chinese UI language and only when at least one of the two
     * settings intents resolves; a null context gives false.
     */
    public boolean isGuideAvailable(Context context) {
        if (null != context) {
            String lan = context.getResources().getConfiguration().locale.getLanguage();
            if (TextUtils.equals(lan, "en") || TextUtils.equals(lan, "zh")) {
                Intent autoStartIntent = getAutoStartIntent(context);
                Intent protectAppIntent = getProtectAppIntent(context);
                return null != autoStartIntent || null != protectAppIntent;
            }
        }
        return false;
    }

    /**
     * 显示提醒权限的引导按钮
     */
    public void showGuide(final Context context, boolean autoStart, boolean showProtectApp, NotificationGuide.ResultCallback cb, boolean createPill) {
        // Checked first so unsupported languages, or devices where neither screen resolves, never
        // reach the dialog code.
        if (!isGuideAvailable(context)) {
            return;
        }

        this.createPill = createPill;

        Intent autoStartIntent = null;
        if (autoStart) {
            autoStartIntent = getAutoStartIntent(context);
        }
        Intent protectAppIntent = null;
        if (showProtectApp) {
            protectAppIntent = getProtectAppIntent(context);
        }

        // Only the requested kinds count here. For example, autoStart false and showProtectApp
        // true, with only the auto-start screen resolvable, leads to no dialog.
        if (null == autoStartIntent && null == protectAppIntent) {
            return;
        }

        // The callback and counters are replaced only once a dialog is certain to be built.
        callback = cb;
        pendingItemCount = 0;
        clickCount = 0;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_guide, null);

        final Dialog alertDialog = new AlertDialog.Builder(context).setView(view).create();
        View autoStartLayout = view.findViewById(R.id.ly_auto_start);
        ImageView autoStartImageView = (ImageView) view.findViewById(R.id.iv_auto_start);
        ImageView autoStartFlag = (ImageView) view.findViewById(R.id.iv_auto_icon);

        View protectAppLayout = view.findViewById(R.id.ly_protect_app);
        ImageView protectAppImageView = (ImageView) view.findViewById(R.id.iv_protect_app);
        ImageView protectAppFlag = (ImageView) view.findViewById(R.id.iv_protect_icon);
        Button dialogConfirm = (Button) view.findViewById(R.id.btn_close);

        TextView workProperly = (TextView) view.findViewById(R.id.work_properly);
        workProperly.setText(Html.fromHtml(context.getResources().getString(R.string.permission_dialog_sub_title)));

        // Arguments cross over here. The first ImageView (iv_auto_start or iv_protect_app) becomes
        // the status image that later shows the checked mark, and the second (iv_auto_icon or
        // iv_protect_icon) receives the activated icon.
        setupGuideItem(context, alertDialog, autoStartLayout, autoStartImageView, autoStartFlag, R.drawable.ic_permission_auto_on, autoStartIntent, "PM_GUIDE_AUTO_START_CLICK");
        setupGuideItem(context, alertDialog, protectAppLayout, protectAppImageView, protectAppFlag, R.drawable.ic_permission_protect_on, protectAppIntent, "PM_GUIDE_PROTECT_CLICK");
        try {
            // Remote text is a JSON object keyed by language code. A matching entry overrides the
            // four titles, with work_properly parsed as HTML; any exception is printed and the
            // resource texts stay.
            String json = RemoteConfig.getPermissionText(context);
            String lan = "";
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) {
                lan = locale.getLanguage();
            }
            if (!(json == null || json.equals(""))) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has(lan)) {
                    JSONObject object = jsonObject.getJSONObject(lan);
                    ((TextView) view.findViewById(R.id.permission_required)).setText(object.optString("permission_required"));
                    ((TextView) view.findViewById(R.id.work_properly)).setText(Html.fromHtml(object.optString("work_properly")));
                    ((TextView) view.findViewById(R.id.auto_start)).setText(object.optString("auto_start"));
                    ((TextView) view.findViewById(R.id.protect_app)).setText(object.optString("protect_app"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancel and dismiss both clear the counters, so a later dialog starts from zero.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingItemCount = 0;
                clickCount = 0;
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pendingItemCount = 0;
                clickCount = 0;
                guideShowing = false;
            }
        });

        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismissing fires the dismiss listener, which resets the counters and
                    // guideShowing.
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        if (null != autoStartIntent || null != protectAppIntent) {
            try {
                if (!alertDialog.isShowing()) {
                    // Set just before show; the dismiss listener clears it.
                    guideShowing = true;
                    alertDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Intent getAutoStartIntent(Context context) {
        // Returns the intent from AutoStartHelper.forDevice only if isResolvable accepts it,
        // otherwise null, so callers can test availability with a null check.
        Intent autoStartIntent = AutoStartHelper.forDevice().getAutoStartIntent(context);
        if (AutoStartHelper.isResolvable(context, autoStartIntent)) {
            return autoStartIntent;
        }
        return null;
    }

    public Intent getProtectAppIntent(Context context) {
        // Same check, applied to the intent from getHighPowerIntent.
        Intent protectAppIntent = AutoStartHelper.forDevice().getHighPowerIntent(context);
        if (AutoStartHelper.isResolvable(context, protectAppIntent)) {
            return protectAppIntent;
        }
        return null;
    }

    private void setupGuideItem(Context context, final Dialog dialog, View entryView, ImageView flagImageView, ImageView iconImageView, int activatedIcon, Intent intent, String ga) {
        // A null intent hides the row and leaves it out of pendingItemCount, so the all-clicked
        // test waits only for visible rows; with both intents present the count is 2.
        if (null != intent) {
            pendingItemCount += 1;
            // layout_id decides at click time whether the intent opens directly (-1) or inside
            // OuterPermissionActivity.
            int layoutId = intent.getIntExtra("layout_id", -1);
            flagImageView.setEnabled(false);
            entryView.setOnClickListener(new GuideItemClickListener(context, layoutId, entryView, intent, dialog, flagImageView, iconImageView, activatedIcon, ga));
        } else {
            entryView.setVisibility(View.GONE);
        }
    }

    class GuideItemClickListener implements View.OnClickListener {

        private int layoutId;
        private View itemView;
        private Intent intent;
        private Dialog dialog;
        private ImageView statusImage;
        private String eventName;
        private ImageView iconImage;
        private int iconResId;
        private Context context;

        public GuideItemClickListener(Context context, int layoutId, View itemView, Intent intent, Dialog dialog, ImageView statusImage, ImageView iconImage, int iconResId, String ga) {
            this.dialog = dialog;
            this.intent = intent;
            this.layoutId = layoutId;
            this.eventName = ga;
            this.statusImage = statusImage;
            this.itemView = itemView;
            this.iconImage = iconImage;
            this.iconResId = iconResId;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // Counted before the launch attempts, so a failed launch still counts as opened.
            clickCount++;
            // Making the row unclickable stops a second click from raising clickCount twice.
            view.setClickable(false);
            if (-1 == layoutId) {
                try {
                    itemView.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // This local intent shadows the field. The field, holding the settings intent,
                // travels as the "intent" extra and createPill as "isCreatePill", matching what
                // OuterPermissionActivity reads.
                Intent intent = new Intent(itemView.getContext(), OuterPermissionActivity.class);
                // NEW_TASK is needed when the stored context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isCreatePill", createPill);
                intent.putExtra("intent", this.intent);
                try {
                    itemView.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs 300 ms later on the UI thread. With two offered rows, the first click gives 1
            // of 2 and only updates icons; the second gives 2 of 2 and finishes the guide.
            statusImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // All offered permission items have been opened
                    if (clickCount == pendingItemCount) {

                        // The grant is stored as 1 for pill creation and 2 otherwise, and the
                        // dialog flag in AutoCheckStore is turned off.
                        AutoCheckStore.getInstance().setHasViewReminderVideoTutorial(context, true);
                        if (createPill) {
                            AutoCheckStore.getInstance().setGrantPermission(context, 1);
                        } else {
                            AutoCheckStore.getInstance().setGrantPermission(context, 2);
                        }
                        AutoCheckStore.getInstance().setShowHuaweiDialog(context, false);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    // The row icons update on every click, whether or not all rows are done.
                    statusImage.setImageResource(R.drawable.ic_permission_checked);
                    iconImage.setImageResource(iconResId);
                }
            }, 300);
        }
    }
}
