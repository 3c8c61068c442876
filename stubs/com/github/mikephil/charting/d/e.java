// Stand-in for the chart library's value-selected listener: a(entry, data set index, highlight) on a tap on a value, a() on a tap on nothing.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.data.o;

public interface e {
    void a(o entry, int dataSetIndex, com.github.mikephil.charting.f.d highlight);

    void a();
}
