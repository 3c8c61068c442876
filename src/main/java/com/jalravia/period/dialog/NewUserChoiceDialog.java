/*
 * Shows a two-button choice between starting as a new user and restoring data, on a custom layout,
 * and passes the choice to whichever listener the caller registered. The listener fields are read
 * at click time, so setters called after show() still take effect, and any unset listener is
 * skipped. Each button closes the dialog after its callback. The cancel listener only runs when
 * the dialog is cancelled, for example by the back key, because dismiss() does not trigger an
 * OnCancelListener.
 */
package com.jalravia.period.dialog;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.dialog.AppAlertDialog.AppAlertDialogBuilder;

public class NewUserChoiceDialog {

    public interface NewUserListener {
        void onNewUser();
    }

    public interface CancelListener {
        void onCancel2();
    }

    public interface RestoreListener {
        void onRestore();
    }

    private NewUserListener listener;
    private CancelListener cancelListener;
    public void setCancelListener(CancelListener cancelListener){
        this.cancelListener = cancelListener;
    }
    public void setNewUserListener(NewUserListener listener){
        this.listener = listener;
    }

    private RestoreListener restoreListener;
    public void setRestoreListener(RestoreListener listener){
        this.restoreListener = listener;
    }
    public void show(final BaseActivity activity){


        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(activity);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();

        Window window = dialog.getWindow();
        // The layout replaces the window content after show(), because showing an AlertDialog
        // installs its own layout. The findViewById calls below depend on this order, and calling
        // them earlier would not find these views.
        window.setContentView(R.layout.npc_new_user_dialog);

        LinearLayout btn_new = (LinearLayout) dialog.findViewById(R.id.btn_new_user);
        final TextView text_new = (TextView) dialog.findViewById(R.id.new_user_text);
        LinearLayout btn_restore = (LinearLayout) dialog.findViewById(R.id.btn_index_restore);
        final TextView text_restore = (TextView) dialog.findViewById(R.id.restore_text);

        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onNewUser();
                }
                // The callback runs before dismiss(), so it is invoked while the dialog is still
                // open.
                dialog.dismiss();
            }
        });

        btn_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (restoreListener != null){
                    restoreListener.onRestore();
                }
                dialog.dismiss();
            }
        });
        // The restore label's size depends on the activity locale's language: 15 sp for de and bg,
        // 16 sp for fr, in, el, pl and hu, and 20 sp otherwise. activity.locale must be non-null
        // here.
        if (activity.locale.getLanguage().toLowerCase().equals("de") || activity.locale.getLanguage().toLowerCase().equals("bg")) {
            text_restore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }else if (activity.locale.getLanguage().toLowerCase().equals("fr") || activity.locale.getLanguage().toLowerCase().equals("in") ||
                activity.locale.getLanguage().toLowerCase().equals("el") || activity.locale.getLanguage().toLowerCase().equals("pl")
                || activity.locale.getLanguage().toLowerCase().equals("hu")) {
            text_restore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }else {
            text_restore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        // The new-user label drops to 16 sp only for ru and stays at 20 sp for every other
        // language.
        if (activity.locale.getLanguage().toLowerCase().equals("ru")) {
            text_new.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            text_new.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelListener != null){
                    cancelListener.onCancel2();
                }
            }
        });

    }

}
