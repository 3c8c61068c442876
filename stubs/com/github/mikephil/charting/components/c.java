// Stand-in for the chart library fork's x band: a coloured span of x indexes [start, end) with a label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class c {
    public final int start;
    public final int end;
    public int color = Color.TRANSPARENT;
    public String label = "";
    public int textColor = Color.BLACK;

    public c(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public void a(int color) {
        this.color = color;
    }

    public void a(String label) {
        this.label = label;
    }

    public void b(int textColor) {
        this.textColor = textColor;
    }
}
