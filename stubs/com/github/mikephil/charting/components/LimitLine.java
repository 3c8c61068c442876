// Stand-in for the chart library's limit line (horizontal on a y axis, vertical on the x axis), with the fork's icon and tap listener.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.d.g;

public class LimitLine {

    public enum LimitLabelPosition {
        POS_LEFT, POS_RIGHT
    }

    private final float limit;
    public final String label;
    public LimitLabelPosition labelPosition = LimitLabelPosition.POS_RIGHT;
    public Drawable icon;
    public int textColor = Color.BLACK;
    /** Label text size in dp. */
    public float textSize = 10f;
    public int lineColor = Color.rgb(237, 91, 91);
    /** Line width in dp. */
    public float lineWidth = 2f;
    public float[] dash;
    public boolean drawLine = true;
    public g listener;

    public LimitLine(float limit) {
        this(limit, "");
    }

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float a() {
        return limit;
    }

    public void a(LimitLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void a(Drawable icon) {
        this.icon = icon;
    }

    public Drawable l() {
        return icon;
    }

    public void b(int textColor) {
        this.textColor = textColor;
    }

    public void b(float textSize) {
        this.textSize = textSize;
    }

    public void a(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * The width is stored as given, while the library clamps it to 0.2 to 12 dp and converts it to
     * pixels.
     */
    public void a(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void a(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength, phase};
    }

    public void d() {
        dash = null;
    }

    public void a(boolean drawLine) {
        this.drawLine = drawLine;
    }

    public void a(g listener) {
        this.listener = listener;
    }
}
