// Stand-in for the chart library fork's x axis: bottom labels come from the data, plus a title, a year label, a row of top labels, x bands and vertical limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTH_SIDED
    }

    public XAxisPosition position;
    public int spaceBetweenLabels = 4;
    public String title = "";
    public String yearLabel = "";
    public List<String> topLabels = new ArrayList<>();
    // Written from the caller's worker thread while the chart draws.
    public final List<c> bands = new CopyOnWriteArrayList<>();

    public void a(XAxisPosition position) {
        this.position = position;
    }

    public void e(int spaceBetweenLabels) {
        this.spaceBetweenLabels = spaceBetweenLabels;
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(String yearLabel) {
        this.yearLabel = yearLabel;
    }

    /**
     * The list is kept, not copied: later changes to it show on the next draw.
     */
    public void b(List<String> topLabels) {
        this.topLabels = topLabels;
    }

    public List<String> w() {
        return topLabels;
    }

    /**
     * Removes the bands.
     */
    public void y() {
        bands.clear();
    }

    public void a(c band) {
        bands.add(band);
    }

    public List<LimitLine> i() {
        return limitLines;
    }
}
