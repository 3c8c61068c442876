// Stand-in for the chart library fork's touch-status listener: a() a finger went down on the chart, b() it was lifted.
package com.github.mikephil.charting.d;

public interface h {
    void a();

    void b();
}
