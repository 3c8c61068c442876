// Stand-in for the chart library's XY series: points kept in x order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    /**
     * Adds a point after every point with a smaller or equal x.
     */
    public synchronized void a(double x, double y) {
        int index = points.size();
        while (index > 0 && points.get(index - 1)[0] > x) {
            index--;
        }
        points.add(index, new double[]{x, y});
    }

    public synchronized int size() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    public String getTitle() {
        return title;
    }
}
