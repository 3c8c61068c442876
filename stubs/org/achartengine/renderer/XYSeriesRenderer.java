// Stand-in for the chart library's series renderer: colour, point style, filled points and line width.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public int color = Color.BLUE;
    public PointStyle pointStyle;
    public boolean fillPoints;
    public float lineWidth = 1f;

    public void a(int color) {
        this.color = color;
    }

    public void a(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void a(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void a(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
