// Stand-in for the chart library's entry: a value at an x index, with the caller's object attached.
package com.github.mikephil.charting.data;

public class o {
    private final float value;
    private final int xIndex;
    private final Object data;

    public o(float value, int xIndex, Object data) {
        this.value = value;
        this.xIndex = xIndex;
        this.data = data;
    }

    public float c_() {
        return value;
    }

    public int f() {
        return xIndex;
    }

    public Object g() {
        return data;
    }
}
