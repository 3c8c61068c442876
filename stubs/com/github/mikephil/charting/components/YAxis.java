// Stand-in for the chart library's y axis: range, label count, formatter and horizontal limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.f.k;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public boolean enabled = true;
    public YAxisLabelPosition labelPosition = YAxisLabelPosition.OUTSIDE_CHART;
    public float axisMinimum = 0f;
    public float axisMaximum = 100f;
    public boolean startAtZero = true;
    public int labelCount = 6;
    public float spaceTop = 10f;
    public boolean showOnlyMinMax;
    public int decimals;
    public k valueFormatter;

    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(YAxisLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void d(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    public void c(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void e(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /**
     * The count is stored unclamped, while the library keeps it within 2 to 25.
     */
    public void d(int labelCount) {
        this.labelCount = labelCount;
    }

    public void a(float spaceTop) {
        this.spaceTop = spaceTop;
    }

    public void d(boolean showOnlyMinMax) {
        this.showOnlyMinMax = showOnlyMinMax;
    }

    public void f(int decimals) {
        this.decimals = decimals;
    }

    public void a(k valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * This returns only the stored bound, 0 unless c() set it, whereas the library computes the
     * range from the data and startAtZero when no bound was set.
     */
    public float y() {
        return axisMinimum;
    }

    public float z() {
        return axisMaximum;
    }

    /**
     * The label text of a value: the formatter's, else the value itself.
     */
    public String format(float value) {
        return valueFormatter != null ? valueFormatter.a(value) : String.valueOf(value);
    }
}
