// Stand-in for the chart library's scatter chart, here only the holder of the scatter shapes (CombinedChart draws scatter data).
package com.github.mikephil.charting.charts;

public class ScatterChart {

    public enum ScatterShape {
        DRAWABLE
    }
}
