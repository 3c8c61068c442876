// Stand-in for the chart library's scatter data set: entries drawn as a shape or (fork) as a drawable.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class x {
    public final List<o> entries;
    public final String label;
    public ScatterChart.ScatterShape shape;
    public Drawable drawable;
    public boolean drawValues = true;
    public boolean highlightEnabled = true;

    public x(List<o> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void a(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }

    public void a(Drawable drawable) {
        this.drawable = drawable;
    }

    public void d(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void e(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }
}
