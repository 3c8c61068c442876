// Stand-in for the chart library's chart factory: both charts are an XYChartView drawing the dataset with the renderer.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.chart.XYChartView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /**
     * A chart whose x values are times in milliseconds, labelled with the given date format.
     */
    public static View getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
                                        XYMultipleSeriesRenderer renderer, String format) {
        return new XYChartView(context, dataset, renderer, format);
    }

    /**
     * A line chart with plain number x values.
     */
    public static View a(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        return new XYChartView(context, dataset, renderer, null);
    }
}
