/*
 * Wraps a TimePicker in a builder-made alert dialog and returns the picked time to an
 * OnTimeSetListener. The constructor stores the start time, setTitle must be called before show(),
 * and show() builds a fresh dialog each time. Closing through cancel, dismiss or the negative
 * button clears dialogShowing on the context, which must be a BaseActivity.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;

public class TimePickerDialog extends AppAlertDialog {
    private Context context;
    private String title = "";
    private int hour;
    private int minute;
    private OnTimeSetListener listener;
    private TimePicker timePicker;

    public TimePickerDialog(Context context, int hour, int minute, OnTimeSetListener listener) {
        super(context);
        this.context = context;
        this.hour = hour;
        this.minute = minute;
        this.listener = listener;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Instead of calling super.show(), this builds and shows a separate dialog from a builder.
     */
    @Override
    public void show() {
        buildDialog();
    }

    public void buildDialog() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.npc_dialog_time_picker, null);
        timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
        // The 12- or 24-hour display follows the device's time format setting, while the hour
        // passed in stays on the picker's 0–23 scale.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(context);
        if (!title.equals("")) {
            builder.setTitle(title);
        }
        builder.setView(contentView);
        builder.setPositiveButton(context.getString(R.string.date_time_set).toUpperCase(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker is read at click time, so the result is what is on screen rather than
                // the start values; with a null listener nothing is reported.
                if (listener != null) {
                    listener.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) context).dialogShowing = false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                ((BaseActivity) context).dialogShowing = false;
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((BaseActivity) context).dialogShowing = false;
            }
        });
        builder.create().show();
    }

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }

}
