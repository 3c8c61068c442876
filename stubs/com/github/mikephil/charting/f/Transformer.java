// Stand-in for the chart library's transformer: turns chart values (x index, y value) into pixels of the chart's current view.
package com.github.mikephil.charting.f;

import com.github.mikephil.charting.charts.CombinedChart;

public class Transformer {
    private final CombinedChart chart;

    public Transformer(CombinedChart chart) {
        this.chart = chart;
    }

    /**
     * Converts pairs of (x, y) values in place.
     */
    public void a(float[] points) {
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] = chart.pixelX(points[i]);
            points[i + 1] = chart.pixelY(points[i + 1]);
        }
    }
}
