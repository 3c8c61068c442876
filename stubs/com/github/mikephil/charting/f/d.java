// Stand-in for the chart library's highlight: which x index of which data set is selected.
package com.github.mikephil.charting.f;

public class d {
    public final int xIndex;
    public final int dataSetIndex;

    public d(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
