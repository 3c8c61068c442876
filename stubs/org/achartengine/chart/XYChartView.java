// Stand-in for the chart library's chart view: draws the dataset's period and fertile bands, month marks and the measured line with the renderer's settings, and pans sideways by touch.
package org.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class XYChartView extends View {
    private static final long DAY = 86400000L;
    private static final int PERIOD_COLOR = 0x86ff8989;
    private static final int FERTILE_COLOR = 0x86ffc191;
    private static final int OVULATION_COLOR = Color.BLUE;
    private static final int MONTH_COLOR = Color.GRAY;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    /** Date format of the x labels of a time chart; null for a chart of plain numbers. */
    private final String dateFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;
    private float lastX;

    public XYChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                       String dateFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = dateFormat;
        double[] bounds = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        XYSeries values = dataset.values;
        for (int i = 0; values != null && i < values.size(); i++) {
            bounds[0] = Math.min(bounds[0], values.getX(i));
            bounds[1] = Math.max(bounds[1], values.getX(i));
            bounds[2] = Math.min(bounds[2], values.getY(i));
            bounds[3] = Math.max(bounds[3], values.getY(i));
        }
        xMin = !Double.isNaN(renderer.xMin) ? renderer.xMin : bounds[0];
        xMax = !Double.isNaN(renderer.xMax) ? renderer.xMax : bounds[1];
        yMin = !Double.isNaN(renderer.yMin) ? renderer.yMin : bounds[2];
        yMax = !Double.isNaN(renderer.yMax) ? renderer.yMax : bounds[3];
        if (!(xMax > xMin)) {
            xMin = 0;
            xMax = 1;
        }
        if (!(yMax > yMin)) {
            yMin = 0;
            yMax = 1;
        }
    }

    private float px(double x) {
        return (float) (plot.left + (x - xMin) / (xMax - xMin) * plot.width());
    }

    private float py(double y) {
        return (float) (plot.bottom - (y - yMin) / (yMax - yMin) * plot.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] m = renderer.margins;
        plot.set(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
        paint.setColor(renderer.marginsColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        float text = renderer.labelsTextSize;
        paint.setTextSize(text);

        canvas.save();
        canvas.clipRect(plot);
        drawPeriods(canvas);
        drawFertile(canvas);
        drawMonths(canvas, text);
        if (renderer.showGrid) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(renderer.gridColor);
            for (double y : steps(yMin, yMax, renderer.yLabels)) {
                canvas.drawLine(plot.left, py(y), plot.right, py(y), paint);
            }
        }
        drawValues(canvas);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(renderer.xLabelsColor);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        paint.setColor(renderer.yLabelsColor);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        drawYLabels(canvas, text);
        drawXLabels(canvas, text);
    }

    private void band(Canvas canvas, double from, double to, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(px(from), plot.top, px(to), plot.bottom, paint);
    }

    /**
     * Each period is a start point (y 1) followed by an end point (y 2).
     */
    private void drawPeriods(Canvas canvas) {
        XYSeries series = dataset.periods;
        double start = Double.NaN;
        for (int i = 0; series != null && i < series.size(); i++) {
            if (series.getY(i) == 1) {
                start = series.getX(i);
            } else if (series.getY(i) == 2 && !Double.isNaN(start)) {
                band(canvas, start, series.getX(i), PERIOD_COLOR);
                start = Double.NaN;
            }
        }
    }

    /**
     * A window runs from its start point (y 2, or y 4 when it starts on the ovulation day) to its
     * end point (y 3); the ovulation day (y 1 or y 4) gets a line.
     */
    private void drawFertile(Canvas canvas) {
        XYSeries series = dataset.fertile;
        double start = Double.NaN;
        for (int i = 0; series != null && i < series.size(); i++) {
            double x = series.getX(i);
            double y = series.getY(i);
            if (y == 2 || y == 4) {
                start = x;
            } else if (y == 3 && !Double.isNaN(start)) {
                band(canvas, start, x, FERTILE_COLOR);
                start = Double.NaN;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(OVULATION_COLOR);
        for (int i = 0; series != null && i < series.size(); i++) {
            if (series.getY(i) == 1 || series.getY(i) == 4) {
                float x = px(series.getX(i) + DAY / 2);
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
        }
    }

    private void drawMonths(Canvas canvas, float text) {
        XYSeries series = dataset.months;
        SimpleDateFormat format = new SimpleDateFormat(
                renderer.xDateFormat != null ? renderer.xDateFormat : "MMM",
                renderer.locale != null ? renderer.locale : Locale.getDefault());
        for (int i = 0; series != null && i < series.size(); i++) {
            float x = px(series.getX(i));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(MONTH_COLOR);
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(format.format(new Date((long) series.getX(i))), x + 2, plot.top + text, paint);
        }
    }

    private void drawValues(Canvas canvas) {
        XYSeries series = dataset.values;
        if (series == null || series.size() == 0) {
            return;
        }
        XYSeriesRenderer style = renderer.c() > 0 ? renderer.a(0) : new XYSeriesRenderer();
        Path path = new Path();
        for (int i = 0; i < series.size(); i++) {
            float x = px(series.getX(i));
            float y = py(series.getY(i));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(style.lineWidth);
        paint.setColor(style.color);
        canvas.drawPath(path, paint);
        if (style.pointStyle == PointStyle.CIRCLE) {
            paint.setStyle(style.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < series.size(); i++) {
                canvas.drawCircle(px(series.getX(i)), py(series.getY(i)), renderer.pointSize, paint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, float text) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.yLabelsColor);
        paint.setTextAlign(renderer.yLabelsAlign);
        float x = renderer.yLabelsAlign == Paint.Align.RIGHT ? plot.left - 4
                : renderer.yLabelsAlign == Paint.Align.LEFT ? 2 : plot.left / 2;
        for (double y : steps(yMin, yMax, renderer.yLabels)) {
            canvas.drawText(number(y), x, py(y) + text / 3, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * The text labels when there are any, else dates (time chart) or numbers; a label that would
     * overlap the previous one is left out.
     */
    private void drawXLabels(Canvas canvas, float text) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.xLabelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = plot.bottom + text * 1.2f;
        float lastRight = -Float.MAX_VALUE;
        if (!renderer.xTextLabels.isEmpty()) {
            for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
                lastRight = label(canvas, label.getValue(), px(label.getKey()), y, lastRight);
            }
        } else if (dateFormat != null) {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat,
                    renderer.locale != null ? renderer.locale : Locale.getDefault());
            long days = Math.max(1, (long) Math.ceil((xMax - xMin) / DAY / Math.max(1, renderer.xLabels)));
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis((long) xMin);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            while (day.getTimeInMillis() <= xMax) {
                if (day.getTimeInMillis() >= xMin) {
                    lastRight = label(canvas, format.format(day.getTime()), px(day.getTimeInMillis()), y, lastRight);
                }
                day.add(Calendar.DATE, (int) days);
            }
        } else {
            for (double x : steps(xMin, xMax, renderer.xLabels)) {
                lastRight = label(canvas, number(x), px(x), y, lastRight);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private float label(Canvas canvas, String label, float x, float y, float lastRight) {
        float half = paint.measureText(label) / 2;
        if (x < plot.left || x > plot.right || x - half < lastRight + 2) {
            return lastRight;
        }
        canvas.drawText(label, x, y, paint);
        return x + half;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf((float) value);
    }

    /**
     * Round values (steps of 1, 2 or 5 times a power of ten) from min to max, about count of them.
     */
    private static double[] steps(double min, double max, int count) {
        double raw = (max - min) / Math.max(1, count);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        double step = (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * magnitude;
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        double[] values = new double[Math.max(0, n)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    /**
     * A horizontal drag pans the x range, within the renderer's pan limits when it has them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In the library, touch goes through its graphical view, which can also pinch-zoom and pan
        // the y axis when the renderer enables them. Here only a one-finger horizontal drag is
        // handled, and only the first two pan limits (x minimum and maximum) are read.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (plot.width() > 0) {
                    double shift = -(event.getX() - lastX) / plot.width() * (xMax - xMin);
                    double[] limits = renderer.panLimits;
                    if (limits != null && limits.length >= 2) {
                        shift = Math.max(limits[0] - xMin, Math.min(limits[1] - xMax, shift));
                    }
                    xMin += shift;
                    xMax += shift;
                    lastX = event.getX();
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
