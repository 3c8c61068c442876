// Stand-in for the chart library's combined data: the x labels with one line data and one scatter data.
package com.github.mikephil.charting.data;

import java.util.List;

public class m {
    public final List<String> xVals;
    public p lineData;
    public w scatterData;

    public m(List<String> xVals) {
        this.xVals = xVals;
    }

    public void a(p data) {
        lineData = data;
    }

    public void a(w data) {
        scatterData = data;
    }
}
