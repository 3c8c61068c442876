// Stand-in for the chart library's line data: the line data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class p {
    public final List<q> dataSets = new ArrayList<>();

    public void a(q dataSet) {
        dataSets.add(dataSet);
    }
}
