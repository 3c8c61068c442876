// Stand-in for the chart library's view-port handler: moves the chart's view so a pixel point comes to its left edge.
package com.github.mikephil.charting.f;

import android.view.View;

import com.github.mikephil.charting.charts.CombinedChart;

public class ViewPortHandler {
    private final CombinedChart chart;

    public ViewPortHandler(CombinedChart chart) {
        this.chart = chart;
    }

    public void a(float[] pixels, View view) {
        chart.a(chart.valueX(pixels[0]));
        view.postInvalidate();
    }
}
