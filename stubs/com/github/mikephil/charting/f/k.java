// Stand-in for the chart library's value formatter.
package com.github.mikephil.charting.f;

public interface k {
    String a(float value);
}
