// Stand-in for the chart library fork's limit-line listener: a() when the line is tapped.
package com.github.mikephil.charting.d;

public interface g {
    void a();
}
