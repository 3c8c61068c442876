// Stand-in for the simonvt NumberPicker (a customised copy with text colours per value), built on the framework's NumberPicker.
package net.simonvt.numberpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.Collections;
import java.util.Map;

public class NumberPicker extends android.widget.NumberPicker {
    private Map<Integer, Integer> colorIndices = Collections.emptyMap();
    private OnValueChangeListener onValueChangeListener;
    private ColorStateList defaultTextColors;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                applyColor();
                if (onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(NumberPicker.this, oldVal, newVal);
                }
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    /**
     * Text colours (ARGB) for the values at the given indices, 0 being the minimum value; the
     * selected value is shown in its colour.
     */
    public void setColorIndices(Map<Integer, Integer> colorIndices) {
        this.colorIndices = colorIndices != null ? colorIndices : Collections.<Integer, Integer>emptyMap();
        applyColor();
    }

    @Override
    public void setValue(int value) {
        super.setValue(value);
        applyColor();
    }

    /**
     * Colours the text field that shows the selected value.
     */
    private void applyColor() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                EditText input = (EditText) child;
                if (defaultTextColors == null) {
                    defaultTextColors = input.getTextColors();
                }
                Integer color = colorIndices.get(getValue() - getMinValue());
                if (color != null) {
                    input.setTextColor(color);
                } else {
                    input.setTextColor(defaultTextColors);
                }
            }
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }
}
