// Stand-in for the chart library fork's scroll listener: a() dragged past the left end, b() past the right end, c()/d() the view crossed the chart's scroll-to value leftwards/rightwards.
package com.github.mikephil.charting.d;

public interface c {
    void a();

    void b();

    void c();

    void d();
}
