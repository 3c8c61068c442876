// Stand-in for the chart library's line data set: entries joined by a line, with circles and value labels.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.f.k;

import java.util.List;

public class q {
    public final List<o> entries;
    public String label;
    public int color = Color.rgb(140, 234, 255);
    public float lineWidth = 1f;
    public int circleColor = Color.rgb(140, 234, 255);
    public float circleSize = 4f;
    public int circleHoleColor = Color.WHITE;
    public boolean drawCircleHole = true;
    public boolean drawCircles = true;
    public boolean drawFilled;
    public boolean drawValues = true;
    public float valueTextSize = 10f;
    public int valueTextColor = Color.BLACK;
    public boolean highlightEnabled = true;
    public int highlightColor = Color.rgb(255, 187, 115);
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    public k valueFormatter;

    public q(List<o> entries, String label) {
        // The list is kept as given, whereas the library's data set turns null into an empty list
        // and computes the value range from the entries here.
        this.entries = entries;
        this.label = label;
    }

    public void a(String label) {
        this.label = label;
    }

    public void e(int color) {
        this.color = color;
    }

    /**
     * The width is stored unclamped in dp, while the library clamps it to 0.2 to 10 and converts
     * it to pixels.
     */
    public void c(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void i(int circleColor) {
        this.circleColor = circleColor;
    }

    public void b(float circleSize) {
        this.circleSize = circleSize;
    }

    public void j(int circleHoleColor) {
        this.circleHoleColor = circleHoleColor;
    }

    public void b(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public void g(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void f(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void d(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void a(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void g(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public void a(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void a(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void a(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void a(k valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
