// Stand-in for the chart library fork's dataset, here with four role slots: a fertile windows, b periods, c month marks, d the measured line.
package org.achartengine.model;

public class XYMultipleSeriesDataset {
    /** Fertile windows: y 1 ovulation day, y 2 window start, y 4 start on the ovulation day, y 3 window end. */
    public XYSeries fertile;
    /** Periods: y 1 start, y 2 end. */
    public XYSeries periods;
    /** Month starts (y 6). */
    public XYSeries months;
    /** The measured values, drawn as a line with points. */
    public XYSeries values;

    public void a(XYSeries series) {
        fertile = series;
    }

    public void b(XYSeries series) {
        periods = series;
    }

    public void c(XYSeries series) {
        months = series;
    }

    public void d(XYSeries series) {
        values = series;
    }
}
