// Stand-in for the chart library's legend: the chart draws the data set labels under the plot when it is enabled.
package com.github.mikephil.charting.components;

public class Legend {
    public boolean enabled = true;

    public void c(boolean enabled) {
        this.enabled = enabled;
    }
}
