// Stand-in for what the chart library's axes share: grid, axis line, label text and limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AxisBase {
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public int gridColor = Color.GRAY;
    public int axisLineColor = Color.GRAY;
    public int textColor = Color.BLACK;
    /** Label text size in dp. */
    public float textSize = 10f;
    public Typeface typeface;
    // Written from the caller's worker thread while the chart draws.
    public final List<LimitLine> limitLines = new CopyOnWriteArrayList<>();

    public void a(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void b(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void a(int gridColor) {
        this.gridColor = gridColor;
    }

    public void b(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public void c(int textColor) {
        this.textColor = textColor;
    }

    public void b(float textSize) {
        this.textSize = textSize;
    }

    public void a(Typeface typeface) {
        this.typeface = typeface;
    }

    public void a(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void h() {
        limitLines.clear();
    }
}
