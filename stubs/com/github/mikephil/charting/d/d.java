// Stand-in for the chart library fork's listener told which entry is in the middle of the view while it scrolls.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.data.o;

public interface d {
    void a(o entry);
}
