// Stand-in for the chart library's point styles.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
