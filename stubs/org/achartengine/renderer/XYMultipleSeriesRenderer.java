// Stand-in for the chart library's multiple-series renderer: text sizes, colours, margins, ranges, pan limits and x text labels.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds chart settings in public fields, and each setter only stores its argument, so nothing here
 * reads these settings to draw a chart the way the library's chart classes read its renderer.
 */
public class XYMultipleSeriesRenderer {
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    public float labelsTextSize = 10f;
    public float chartTitleTextSize = 15f;
    public float axisTitleTextSize = 12f;
    public boolean showLegend = true;
    public float pointSize = 3f;
    public int gridColor = Color.argb(75, 200, 200, 200);
    public int xLabelsColor = Color.LTGRAY;
    public int yLabelsColor = Color.LTGRAY;
    public boolean applyBackgroundColor;
    public int marginsColor = Color.TRANSPARENT;
    /** Top, left, bottom, right, in pixels. */
    public int[] margins = {20, 30, 10, 20};
    public Paint.Align xLabelsAlign = Paint.Align.CENTER;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public boolean zoomXEnabled = true;
    public boolean zoomYEnabled = true;
    public String xDateFormat;
    public Locale locale;
    public boolean showGrid;
    public int xLabels = 5;
    public int yLabels = 5;
    public boolean zoomButtonsVisible;
    public double xMin = Double.NaN;
    public double xMax = Double.NaN;
    public double yMin = Double.NaN;
    public double yMax = Double.NaN;
    /** x min, x max, y min, y max. */
    public double[] panLimits;
    public double[] zoomLimits;
    public final Map<Double, String> xTextLabels = new LinkedHashMap<>();

    public void d(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public void a(float chartTitleTextSize) {
        this.chartTitleTextSize = chartTitleTextSize;
    }

    public void b(float axisTitleTextSize) {
        this.axisTitleTextSize = axisTitleTextSize;
    }

    public void c(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void e(float pointSize) {
        this.pointSize = pointSize;
    }

    public void a(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int c() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer a(int index) {
        return seriesRenderers.get(index);
    }

    public void s(int gridColor) {
        this.gridColor = gridColor;
    }

    public void c(int xLabelsColor) {
        this.xLabelsColor = xLabelsColor;
    }

    public void b(int yLabelsColor) {
        this.yLabelsColor = yLabelsColor;
    }

    public void a(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    public void r(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public void a(int[] margins) {
        this.margins = margins;
    }

    public void a(Paint.Align xLabelsAlign) {
        this.xLabelsAlign = xLabelsAlign;
    }

    public void b(Paint.Align yLabelsAlign) {
        this.yLabelsAlign = yLabelsAlign;
    }

    public void a(boolean zoomXEnabled, boolean zoomYEnabled) {
        this.zoomXEnabled = zoomXEnabled;
        this.zoomYEnabled = zoomYEnabled;
    }

    /**
     * Date format of the month-start labels of a time chart.
     */
    public void a(String xDateFormat) {
        this.xDateFormat = xDateFormat;
    }

    /**
     * Locale of the date labels; null uses the default locale.
     */
    public void a(Locale locale) {
        this.locale = locale;
    }

    public void b(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void o(int xLabels) {
        this.xLabels = xLabels;
    }

    public void q(int yLabels) {
        this.yLabels = yLabels;
    }

    public void d(boolean zoomButtonsVisible) {
        this.zoomButtonsVisible = zoomButtonsVisible;
    }

    public void a(double xMin) {
        this.xMin = xMin;
    }

    public void b(double xMax) {
        this.xMax = xMax;
    }

    public void c(double yMin) {
        this.yMin = yMin;
    }

    public void d(double yMax) {
        this.yMax = yMax;
    }

    public void a(double[] panLimits) {
        this.panLimits = panLimits;
    }

    public void b(double[] zoomLimits) {
        this.zoomLimits = zoomLimits;
    }

    public void a(double x, String text) {
        xTextLabels.put(x, text);
    }
}
