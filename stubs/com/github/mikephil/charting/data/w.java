// Stand-in for the chart library's scatter data: the scatter data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class w {
    public final List<x> dataSets = new ArrayList<>();

    public void a(x dataSet) {
        dataSets.add(dataSet);
    }
}
