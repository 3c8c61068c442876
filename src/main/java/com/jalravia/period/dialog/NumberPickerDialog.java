/*
 * Builds an alert dialog around up to three NumberPicker wheels and hands the chosen numbers to an
 * OnNumbersSetListener. The constructor fixes the middle wheel's range and start. setTitle,
 * setMode, setLeftOptions and setRightOptions must be called before show(), because show() runs
 * buildDialog, which reads them to inflate the layout, bind views and wire listeners. Each wheel's
 * change listener stores its value in a field and calls updateViews, which shows, hides or
 * relabels the side columns for the current mode. OK passes the three stored values; cancel,
 * dismiss and the negative button clear dialogShowing on the context, which must be a
 * BaseActivity.
 */
package com.jalravia.period.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.analytics.CycleFormatter;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class NumberPickerDialog extends AppAlertDialog {
    private Context context;
    private String title = "";
    private int minValue;
    private int value;
    private int maxValue;
    /**
     * Pairs of string resource ids for the right wheel's labels, read only in mode 3; updateViews
     * decides which element of each pair is used.
     */
    private ArrayList<Integer[]> rightLabelIds;
    /**
     * String resource ids for the left wheel's labels, read only in mode 4.
     */
    private ArrayList<Integer> leftLabelIds;
    private OnNumbersSetListener listener;
    private View contentView;
    private RelativeLayout leftLayout;
    private TextView leftTip;
    private RelativeLayout rightLayout;
    private TextView rightTip;
    private NumberPicker leftPicker;
    private NumberPicker picker;
    private NumberPicker rightPicker;
    /**
     * Start positions for the side wheels. They stay 0 unless the option setters are called, and
     * OK reports them even in modes where those wheels are hidden.
     */
    private int leftValue;
    /**
     * Mode 0, like any value without a case, hides both side columns; modes 1 to 4 are handled in
     * updateViews.
     */
    private int mode = 0;
    private int rightValue;

    public NumberPickerDialog(Context context, int minValue, int value, int maxValue, OnNumbersSetListener listener) {
        super(context);
        this.context = context;
        this.minValue = minValue;
        this.value = value;
        this.maxValue = maxValue;
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置左边picker
     */
    public void setLeftOptions(ArrayList<Integer> leftLabelIds, int leftValue) {
        this.leftLabelIds = leftLabelIds;
        this.leftValue = leftValue;
    }

    public void setRightOptions(ArrayList<Integer[]> rightLabelIds, int rightValue) {
        this.rightLabelIds = rightLabelIds;
        this.rightValue = rightValue;
    }

    public void buildDialog() {
        // Mode 4 uses its own layout and every other mode shares the default one, so both layouts
        // must contain all seven view ids looked up below.
        if (mode == 4) {
            contentView = LayoutInflater.from(context).inflate(R.layout.npc_dialog_num_picker_b, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.npc_dialog_num_picker, null);
        }
        leftLayout = (RelativeLayout) contentView.findViewById(R.id.left_layout);
        leftTip = (TextView) contentView.findViewById(R.id.tv_left);
        leftPicker = (NumberPicker) contentView.findViewById(R.id.numberPicker_left);
        picker = (NumberPicker) contentView.findViewById(R.id.numberPicker);
        rightLayout = (RelativeLayout) contentView.findViewById(R.id.right_layout);
        rightTip = (TextView) contentView.findViewById(R.id.tv_right);
        rightPicker = (NumberPicker) contentView.findViewById(R.id.numberPicker_right);

        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        // The value is clamped along with the picker. With min 1, max 10 and value 15, the wheel starts at 10.
        if (value > maxValue) {
            value = maxValue;
            picker.setValue(maxValue);
        } else if (value < minValue) {
            value = minValue;
            picker.setValue(minValue);
        } else {
            picker.setValue(value);
        }
        // Each listener writes its field first and then calls updateViews, so labels that depend
        // on value are redrawn from the new number on every scroll.
        leftPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                leftValue = newVal;
                updateViews();
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                value = newVal;
                updateViews();
            }

        });
        rightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                rightValue = newVal;
                updateViews();
            }
        });
        updateViews();
        AppAlertDialogBuilder builder = new AppAlertDialogBuilder(context);
        // The title row is only added when a non-empty title was set.
        if (!title.equals("")) {
            builder.setTitle(title);
        }
        builder.setView(contentView);
        builder.setPositiveButton(context.getString(R.string.ok).toUpperCase(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the field copies rather than reading the wheels, so the change listeners
                // above are what keep these values in step with the screen.
                listener.onNumbersSet(leftValue, value, rightValue);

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

    /**
     * Runs once before the dialog is built and again after every wheel change, re-applying
     * visibility and labels from scratch each time.
     */
    private void updateViews() {
        switch (mode) {
            default:
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                break;
            // Mode 1 shows a fixed day label in the left column, keeps the left wheel invisible
            // but still taking space, and removes the right column.
            case 1:
                leftLayout.setVisibility(View.VISIBLE);
                leftTip.setVisibility(View.VISIBLE);
                leftTip.setText(context.getString(R.string.day));
                leftPicker.setVisibility(View.INVISIBLE);
                rightLayout.setVisibility(View.GONE);
                break;
            // Mode 2 shows the middle value as formatted days text on the right, refreshed on each
            // scroll of the middle wheel.
            case 2:
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);
                rightTip.setVisibility(View.VISIBLE);
                rightTip.setText(CycleFormatter.formatDays(value, context));
                rightPicker.setVisibility(View.INVISIBLE);
                break;
            case 3:
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);
                rightTip.setVisibility(View.GONE);
                rightPicker.setVisibility(View.VISIBLE);
                // Mode 3 needs at least two pairs, since slots 0 and 1 are filled directly.
                // Element 1 of each pair is used when value is above 1, element 0 otherwise; for
                // example, value 1 takes element 0 and value 2 takes element 1.
                String[] displayedValues = new String[rightLabelIds.size()];
                if (value > 1) {
                    displayedValues[0] = context.getString(rightLabelIds.get(0)[1]);
                    displayedValues[1] = context.getString(rightLabelIds.get(1)[1]);
                } else {
                    displayedValues[0] = context.getString(rightLabelIds.get(0)[0]);
                    displayedValues[1] = context.getString(rightLabelIds.get(1)[0]);
                }
                // Bounds are set before the labels and value, and rightValue is re-applied so the
                // wheel keeps its position when the labels swap.
                rightPicker.setMinValue(0);
                rightPicker.setMaxValue(displayedValues.length - 1);
                rightPicker.setDisplayedValues(displayedValues);
                rightPicker.setWrapSelectorWheel(false);
                rightPicker.setValue(rightValue);
                break;
            // Mode 4 turns the left column into a wheel over the first two label ids, so the list
            // needs at least two. Like mode 2, it shows the middle value as days text on the
            // right.
            case 4:
                leftLayout.setVisibility(View.VISIBLE);
                leftTip.setVisibility(View.GONE);
                leftPicker.setVisibility(View.VISIBLE);
                String[] displayedValues2 = new String[leftLabelIds.size()];
                displayedValues2[0] = context.getString(leftLabelIds.get(0));
                displayedValues2[1] = context.getString(leftLabelIds.get(1));
                leftPicker.setMinValue(0);
                leftPicker.setMaxValue(displayedValues2.length - 1);
                leftPicker.setDisplayedValues(displayedValues2);
                leftPicker.setWrapSelectorWheel(false);
                leftPicker.setValue(leftValue);
                rightLayout.setVisibility(View.VISIBLE);
                rightTip.setVisibility(View.VISIBLE);
                rightTip.setText(CycleFormatter.formatDays(value, context));
                rightPicker.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Instead of calling super.show(), this builds a separate dialog from a builder and shows it,
     * rebuilding the views on every call.
     */
    @Override
    public void show() {
        buildDialog();
    }

    public interface OnNumbersSetListener {
        void onNumbersSet(int leftValue, int value, int rightValue);
    }
}
