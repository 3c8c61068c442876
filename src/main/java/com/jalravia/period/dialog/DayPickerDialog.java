/*
 * Shows a wheel picker of day offsets from 0 to 14 and reports the chosen offset to a
 * DaySelectedListener when the set button is pressed. show() checks the activity's dialogShowing
 * flag and sets it. It then calls buildDialog(), which inflates the layout, fills the picker
 * labels and wires the buttons and listeners onto a builder that show() displays. The context must
 * be a BaseActivity, because show() and the cancel and dismiss listeners cast it to reach that
 * flag. Analytics events record show, set and cancel.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.AnalyticsHelper;
import com.jalravia.period.analytics.CycleFormatter;

import net.simonvt.numberpicker.NumberPicker;

public class DayPickerDialog extends AppAlertDialog {
	
	public interface DaySelectedListener {
		void onDaySelected(int day);
	}
	
	private NumberPicker picker;
	private AppAlertDialogBuilder builder; 
	private String[] dayLabels;
	/**
	 * Initial wheel position, taken from the constructor's currentDay. It is an index into
	 * dayLabels, so values outside 0 to 14 fall outside the labelled range.
	 */
	private int selectedDay = 0;
	private DaySelectedListener listener;
	private Context context;
	/**
	 * Chooses the label wording in buildDialog(): 64 gives the days-later text, and any other
	 * value gives the days-before text.
	 */
	private int type;

	public DayPickerDialog(Context c, int currentDay, int type, DaySelectedListener listener) {
		super(c);
		context = c;
		selectedDay = currentDay;
		this.type = type;
		this.listener = listener;
	}
	
	public void buildDialog() {
		View dayView = LayoutInflater.from(context).inflate(R.layout.npc_dialog_day_picker, null);

		picker = (NumberPicker) dayView.findViewById(R.id.date_pick);
		
		// Fifteen labels, one for each picker value from 0 to 14. Index 0 reads as the same day
		// and index i names i days, so the label count and the min and max set below must stay in
		// step.
		dayLabels = new String[15];
		for (int i=0; i<dayLabels.length; i++) {
			if (i == 0) {
				dayLabels[i] = context.getString(R.string.same_day);
			} else {
                if (type != 64) {
                    // CycleFormatter.getQuantityRes picks one of the three days-before resources
                    // for the count i, and i is then passed as the format argument; for example, i
                    // = 3 fills the chosen plural form with 3.
                    dayLabels[i] = context.getString(CycleFormatter.getQuantityRes(context, i, R.string.day_before, R.string.days_before, R.string.days_before_2), i);
                } else {
                    // For type 64 the label combines the count i with CycleFormatter's lowercased
                    // day word in the days_later string.
                    String day = CycleFormatter.getDayText(i, context).toLowerCase();
                    dayLabels[i] = context.getString(R.string.days_later, i, day);
                }
			}
		}
		picker.setDisplayedValues(dayLabels);
		picker.setMinValue(0);
		picker.setMaxValue(14);
		// No wrapping, so scrolling stops at 0 and at 14 instead of cycling from the last offset
		// back to the same-day entry.
		picker.setWrapSelectorWheel(false);
		picker.setValue(selectedDay);

		builder = new AppAlertDialogBuilder(context);
		builder.setView(dayView);
		builder.setTitle(context.getString(R.string.log_weight_date));
		builder.setPositiveButton(context.getString(R.string.date_time_set).toUpperCase(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
                AnalyticsHelper.getInstance().sendEvent(context,  "NotificationDayPickerDialog",  "set",  "",null);
                if (listener != null) {
                    // The reported day is the wheel's numeric value, which equals the offset count
                    // in its label, not the label text.
                    listener.onDaySelected(picker.getValue());
                }
            }
		});
		builder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                AnalyticsHelper.getInstance().sendEvent(context,  "NotificationDayPickerDialog",  "cancle", "",null);
                ((BaseActivity) context).dialogShowing = false;
            }
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				((BaseActivity) context).dialogShowing = false;
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				((BaseActivity) context).dialogShowing = false;
			}
		});
		builder.create();
	}
	
	/**
	 * The activity's dialogShowing flag lets only one of these open at a time. It is set before
	 * building and cleared on cancel, the Cancel button, dismiss or a failed show. The builder is
	 * made afresh on every show.
	 */
	@Override
	public void show() {
		try {
            // When the flag is already set, show() returns without building, showing or logging
            // anything.
            if (!((BaseActivity) context).dialogShowing) {
                ((BaseActivity) context).dialogShowing = true;
                if (builder != null) {
                    buildDialog();
                    builder.show();
                } else {
                    buildDialog();
                    builder.show();
                }
                // The show event is only sent once builder.show() has returned without throwing.
                AnalyticsHelper.getInstance().sendEvent(context, "NotificationDayPickerDialog", "show", "",null);
            }
		} catch (Exception e) {
            ((BaseActivity) context).dialogShowing = false;
            AnalyticsHelper.getInstance().reportError(context,  "NotificationDayPickerDialog",  0, e, "");
            e.printStackTrace();
		}
	}
}
