// Stand-in for the chart library fork's combined chart: a View that keeps the line and scatter data, axes, x bands and limit lines it is given, draws them plainly with a Canvas and scrolls sideways by touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.d.c;
import com.github.mikephil.charting.d.d;
import com.github.mikephil.charting.d.e;
import com.github.mikephil.charting.d.h;
import com.github.mikephil.charting.data.m;
import com.github.mikephil.charting.data.o;
import com.github.mikephil.charting.data.q;
import com.github.mikephil.charting.data.x;
import com.github.mikephil.charting.f.Transformer;
import com.github.mikephil.charting.f.ViewPortHandler;

import java.util.List;

public class CombinedChart extends View {

    public enum DrawOrder {
        BAR, BUBBLE, CANDLE, LINE, SCATTER
    }

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Kept for callers but never drawn or used for scaling in this stub, unlike the library, which
     * draws the right axis when it is enabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Transformer transformer = new Transformer(this);
    private final ViewPortHandler viewPortHandler = new ViewPortHandler(this);

    // Set from the caller's worker thread, read while drawing.
    private volatile m data;
    private String noDataText = "";
    /**
     * Empty by default, so no description is drawn until one is set, whereas the library draws the
     * text "Description" by default.
     */
    private String description = "";
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean highlightIndicatorEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleEnabled = true;
    private boolean clearHighlightWhenDrag;
    private float textSize;
    private Typeface typeface;
    private DrawOrder[] drawOrder = DrawOrder.values();
    private volatile float visibleXRange;
    private float lowX;
    private int scrollToValue;
    private int highlightX = -1;

    private h touchStatusListener;
    private d valueScrolledListener;
    private e valueSelectedListener;
    private c scrollListener;

    private final float density;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private float downX;
    private float lastX;
    private boolean dragging;
    private float overscroll;
    private o scrolledEntry;

    public CombinedChart(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textSize = dp(12f);
        noDataText = "No chart data available.";
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setGridBackgroundColor(int gridBackgroundColor) {
        this.gridBackgroundColor = gridBackgroundColor;
    }

    public void setHighlightIndicatorEnabled(boolean highlightIndicatorEnabled) {
        this.highlightIndicatorEnabled = highlightIndicatorEnabled;
    }

    /**
     * Kept only: this chart does not zoom.
     */
    public void setDoubleTapToZoomEnabled(boolean doubleTapToZoomEnabled) {
        this.doubleTapToZoomEnabled = doubleTapToZoomEnabled;
    }

    /**
     * Kept only: this chart does not zoom.
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setClearHighlightWhenDrag(boolean clearHighlightWhenDrag) {
        this.clearHighlightWhenDrag = clearHighlightWhenDrag;
    }

    /**
     * Text size in pixels of the no-data text, the band labels and the description.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setDrawOrder(DrawOrder[] drawOrder) {
        this.drawOrder = drawOrder;
    }

    public void setOnTouchStatusChangeListener(h listener) {
        touchStatusListener = listener;
    }

    public void setOnChartValueScrolledListener(d listener) {
        valueScrolledListener = listener;
    }

    public void setOnChartValueSelectedListener(e listener) {
        valueSelectedListener = listener;
    }

    public void setOnChartScrollListener(c listener) {
        scrollListener = listener;
    }

    public c getOnChartScrollListener() {
        return scrollListener;
    }

    public int getScrollToValue() {
        return scrollToValue;
    }

    public void setScrollToValue(int scrollToValue) {
        this.scrollToValue = scrollToValue;
    }

    public void setData(m data) {
        this.data = data;
        highlightX = -1;
        postInvalidate();
    }

    /**
     * How many x indexes the view shows at once; the rest is reached by scrolling.
     */
    public void setVisibleXRange(float visibleXRange) {
        this.visibleXRange = visibleXRange;
        postInvalidate();
    }

    /**
     * Scrolls so that the given x index is at the left edge.
     */
    public void a(float xIndex) {
        lowX = clampLowX(xIndex);
        postInvalidate();
    }

    public Transformer a(YAxis.AxisDependency axis) {
        // The same transformer serves every axis dependency in this stub, while the library keeps
        // a separate transformer for the left and the right axis.
        return transformer;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /**
     * Drops the data and the selection; the no-data text shows until new data is set.
     */
    public void v() {
        data = null;
        highlightX = -1;
        postInvalidate();
    }

    /**
     * Releases the data and the listeners.
     */
    public void w() {
        data = null;
        touchStatusListener = null;
        valueScrolledListener = null;
        valueSelectedListener = null;
        scrollListener = null;
    }

    // ---- geometry ----

    private float dp(float value) {
        return value * density;
    }

    private int xCount() {
        m current = data;
        return current == null ? 0 : current.xVals.size();
    }

    private float range() {
        int count = xCount();
        float range = visibleXRange > 0 && visibleXRange < count ? visibleXRange : count;
        return range <= 0 ? 1 : range;
    }

    private float clampLowX(float value) {
        float max = Math.max(0, xCount() - range());
        return Math.max(0, Math.min(max, value));
    }

    private void layoutContent() {
        float xText = dp(xAxis.textSize);
        float yText = dp(axisLeft.textSize);
        paint.setTextSize(xText);
        float gutter = paint.measureText(xAxis.title);
        gutter = Math.max(gutter, paint.measureText(xAxis.yearLabel));
        if (axisLeft.enabled) {
            paint.setTextSize(yText);
            for (float value : labelValues()) {
                gutter = Math.max(gutter, paint.measureText(axisLeft.format(value)));
            }
        }
        gutter = Math.min(gutter + yText * 0.6f, getWidth() / 3f);
        float bottomRows = xText * 1.6f * (legend.enabled ? 2 : 1);
        content.set(gutter, xText * 1.6f, getWidth() - yText * 0.3f, getHeight() - bottomRows);
    }

    private float scale() {
        float scale = content.width() / range();
        return scale > 0 ? scale : 1;
    }

    /**
     * Pixel x of an x value in the current view (for the transformer).
     */
    public float pixelX(float xValue) {
        layoutContent();
        return toPx(xValue);
    }

    /**
     * X value at a pixel x in the current view (for the view-port handler).
     */
    public float valueX(float pixel) {
        layoutContent();
        return lowX + (pixel - content.left) / scale() - 0.5f;
    }

    private float toPx(float xValue) {
        return content.left + (xValue - lowX + 0.5f) * scale();
    }

    /**
     * The y range comes only from the left axis's minimum and maximum, whatever axis a data set
     * depends on, and nothing here derives it from the data as the library does when no range is
     * set. Equal or inverted bounds put every value on the middle line.
     */
    public float pixelY(float yValue) {
        float min = axisLeft.axisMinimum;
        float max = axisLeft.axisMaximum;
        if (max <= min) {
            return content.centerY();
        }
        return content.bottom - (yValue - min) / (max - min) * content.height();
    }

    private float[] labelValues() {
        return com.github.mikephil.charting.f.e.a(axisLeft.axisMinimum, axisLeft.axisMaximum, axisLeft.labelCount);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        m current = data;
        paint.setTypeface(typeface);
        if (current == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        layoutContent();
        float scale = scale();
        if (drawGridBackground) {
            fill(canvas, content.left, content.top, content.right, content.bottom, gridBackgroundColor);
        }

        canvas.save();
        canvas.clipRect(content);
        drawBands(canvas, scale);
        drawGrid(canvas, current);
        for (LimitLine line : axisLeft.limitLines) {
            drawHorizontalLimit(canvas, line);
        }
        for (LimitLine line : xAxis.limitLines) {
            drawVerticalLimit(canvas, line, scale);
        }
        // Only LINE and SCATTER data are drawn; BAR, BUBBLE and CANDLE entries in the draw order
        // are skipped, whereas the library's combined chart draws bar, bubble and candle data too.
        for (DrawOrder order : drawOrder) {
            if (order == DrawOrder.LINE && current.lineData != null) {
                for (q set : current.lineData.dataSets) {
                    drawLineSet(canvas, set);
                }
            } else if (order == DrawOrder.SCATTER && current.scatterData != null) {
                for (x set : current.scatterData.dataSets) {
                    drawScatterSet(canvas, set, scale);
                }
            }
        }
        if (highlightIndicatorEnabled && highlightX >= 0) {
            stroke(dp(1f), highlightColor(current), null);
            float px = toPx(highlightX);
            canvas.drawLine(px, content.top, px, content.bottom, paint);
        }
        canvas.restore();

        drawAxes(canvas, current);
    }

    private void fill(Canvas canvas, float left, float top, float right, float bottom, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    private void stroke(float width, int color, float[] dash) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dp(dash[2])));
    }

    private void text(Canvas canvas, String text, float x, float y, float size, int color, Paint.Align align) {
        if (text == null || text.length() == 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawBands(Canvas canvas, float scale) {
        for (com.github.mikephil.charting.components.c band : xAxis.bands) {
            float left = toPx(band.start) - scale / 2;
            float right = toPx(band.end) - scale / 2;
            if (Color.alpha(band.color) != 0) {
                fill(canvas, left, content.top, right, content.bottom, band.color);
            }
            text(canvas, band.label, left + dp(2), content.top + textSize, textSize, band.textColor, Paint.Align.LEFT);
        }
    }

    private void drawGrid(Canvas canvas, m current) {
        if (xAxis.drawGridLines) {
            stroke(1f, xAxis.gridColor, null);
            int first = Math.max(0, (int) lowX);
            int last = Math.min(xCount() - 1, (int) Math.ceil(lowX + range()));
            for (int i = first; i <= last; i++) {
                float px = toPx(i);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
        }
        if (axisLeft.enabled && axisLeft.drawGridLines) {
            stroke(1f, axisLeft.gridColor, null);
            for (float value : labelValues()) {
                float py = pixelY(value);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
        }
    }

    private void drawHorizontalLimit(Canvas canvas, LimitLine line) {
        float py = pixelY(line.a());
        if (line.drawLine) {
            stroke(dp(line.lineWidth), line.lineColor, line.dash);
            canvas.drawLine(content.left, py, content.right, py, paint);
        }
        float size = dp(line.textSize);
        boolean left = line.labelPosition == LimitLine.LimitLabelPosition.POS_LEFT;
        Drawable icon = line.l();
        if (icon != null) {
            int half = (int) (size * 0.8f);
            int cx = (int) (left ? content.left + dp(2) + half : content.right - dp(2) - half);
            icon.setBounds(cx - half, (int) py - half, cx + half, (int) py + half);
            icon.draw(canvas);
        } else if (left) {
            text(canvas, line.label, content.left + dp(2), py - dp(2), size, line.textColor, Paint.Align.LEFT);
        } else {
            text(canvas, line.label, content.right - dp(2), py - dp(2), size, line.textColor, Paint.Align.RIGHT);
        }
    }

    private void drawVerticalLimit(Canvas canvas, LimitLine line, float scale) {
        float px = toPx(line.a());
        if (line.drawLine) {
            stroke(dp(line.lineWidth), line.lineColor, line.dash);
            canvas.drawLine(px, content.top, px, content.bottom, paint);
        }
        Drawable icon = line.l();
        if (icon != null) {
            int half = (int) Math.min(scale / 2, dp(10));
            icon.setBounds((int) px - half, (int) content.top, (int) px + half, (int) content.top + 2 * half);
            icon.draw(canvas);
        } else {
            text(canvas, line.label, px + dp(2), content.top + dp(line.textSize), dp(line.textSize),
                    line.textColor, Paint.Align.LEFT);
        }
    }

    private void drawLineSet(Canvas canvas, q set) {
        List<o> entries = set.entries;
        if (entries.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            o entry = entries.get(i);
            float px = toPx(entry.f());
            float py = pixelY(entry.c_());
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        if (set.drawFilled) {
            Path area = new Path(path);
            area.lineTo(toPx(entries.get(entries.size() - 1).f()), content.bottom);
            area.lineTo(toPx(entries.get(0).f()), content.bottom);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(set.color);
            paint.setAlpha(85);
            canvas.drawPath(area, paint);
        }
        stroke(dp(set.lineWidth), set.color, null);
        canvas.drawPath(path, paint);
        for (o entry : entries) {
            float px = toPx(entry.f());
            float py = pixelY(entry.c_());
            if (set.drawCircles) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.circleColor);
                canvas.drawCircle(px, py, dp(set.circleSize), paint);
                if (set.drawCircleHole) {
                    paint.setColor(set.circleHoleColor);
                    canvas.drawCircle(px, py, dp(set.circleSize) / 2, paint);
                }
            }
            if (set.drawValues) {
                String value = set.valueFormatter != null ? set.valueFormatter.a(entry.c_())
                        : String.valueOf(entry.c_());
                text(canvas, value, px, py - dp(set.circleSize) - dp(2), dp(set.valueTextSize),
                        set.valueTextColor, Paint.Align.CENTER);
            }
        }
    }

    private void drawScatterSet(Canvas canvas, x set, float scale) {
        int half = (int) Math.min(scale * 0.45f, dp(9));
        for (o entry : set.entries) {
            int px = (int) toPx(entry.f());
            int py = (int) pixelY(entry.c_());
            if (set.shape == ScatterChart.ScatterShape.DRAWABLE && set.drawable != null) {
                set.drawable.setBounds(px - half, py - half, px + half, py + half);
                set.drawable.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(px, py, half / 2f, paint);
            }
            if (set.drawValues) {
                text(canvas, String.valueOf(entry.c_()), px, py - half - dp(2), dp(9), Color.BLACK,
                        Paint.Align.CENTER);
            }
        }
    }

    private void drawAxes(Canvas canvas, m current) {
        float xText = dp(xAxis.textSize);
        float yText = dp(axisLeft.textSize);
        if (xAxis.drawAxisLine) {
            stroke(1f, xAxis.axisLineColor, null);
            canvas.drawLine(content.left, content.top, content.right, content.top, paint);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.enabled) {
            if (axisLeft.drawAxisLine) {
                stroke(1f, axisLeft.axisLineColor, null);
                canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            }
            paint.setTypeface(axisLeft.typeface);
            for (float value : labelValues()) {
                text(canvas, axisLeft.format(value), content.left - yText * 0.3f, pixelY(value) + yText / 3,
                        yText, axisLeft.textColor, Paint.Align.RIGHT);
            }
        }

        // Bottom row: the data's x labels; top row: the fork's top labels. Labels that would
        // overlap the previous one are skipped.
        paint.setTypeface(xAxis.typeface);
        paint.setTextSize(xText);
        float gap = xAxis.spaceBetweenLabels * paint.measureText("0") / 2;
        canvas.save();
        canvas.clipRect(content.left, 0, getWidth(), getHeight());
        drawLabelRow(canvas, current.xVals, content.bottom + xText * 1.2f, xText, gap);
        drawLabelRow(canvas, xAxis.topLabels, content.top - xText * 0.4f, xText, gap);
        canvas.restore();
        text(canvas, xAxis.title, 0, content.top - xText * 0.4f, xText, xAxis.textColor, Paint.Align.LEFT);
        text(canvas, xAxis.yearLabel, 0, content.bottom + xText * 1.2f, xText, xAxis.textColor, Paint.Align.LEFT);
        paint.setTypeface(typeface);

        // The legend lists only the line data sets, in one row below the x labels, while the
        // library gives every data set an entry, scatter sets included.
        if (legend.enabled) {
            float lx = content.left;
            float ly = content.bottom + xText * 2.8f;
            if (current.lineData != null) {
                for (q set : current.lineData.dataSets) {
                    fill(canvas, lx, ly - xText * 0.8f, lx + xText * 0.8f, ly, set.color);
                    text(canvas, set.label, lx + xText, ly, xText, Color.BLACK, Paint.Align.LEFT);
                    paint.setTextSize(xText);
                    lx += xText * 2 + paint.measureText(set.label);
                }
            }
        }
        text(canvas, description, content.right, getHeight() - dp(2), textSize, Color.BLACK, Paint.Align.RIGHT);
    }

    private void drawLabelRow(Canvas canvas, List<String> labels, float y, float size, float gap) {
        int first = Math.max(0, (int) lowX);
        int last = Math.min(labels.size() - 1, (int) Math.ceil(lowX + range()));
        float lastRight = -Float.MAX_VALUE;
        for (int i = first; i <= last; i++) {
            String label = labels.get(i);
            if (label == null || label.length() == 0) {
                continue;
            }
            paint.setTextSize(size);
            float width = paint.measureText(label);
            float px = toPx(i);
            if (px - width / 2 < lastRight + gap) {
                continue;
            }
            text(canvas, label, px, y, size, xAxis.textColor, Paint.Align.CENTER);
            lastRight = px + width / 2;
        }
    }

    private int highlightColor(m current) {
        if (current.lineData != null && !current.lineData.dataSets.isEmpty()) {
            return current.lineData.dataSets.get(0).highlightColor;
        }
        return Color.rgb(255, 187, 115);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                overscroll = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (touchStatusListener != null) {
                    touchStatusListener.a();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (clearHighlightWhenDrag) {
                        highlightX = -1;
                    }
                }
                if (dragging) {
                    // Scrolling follows the finger only and stops on release; the library by
                    // default keeps scrolling with a deceleration after a fling.
                    scrollByValues(-(event.getX() - lastX) / scale());
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchStatusListener != null) {
                    touchStatusListener.b();
                }
                if (!dragging) {
                    tap(event.getX(), event.getY());
                } else if (scrollListener != null && overscroll < -range() / 4) {
                    scrollListener.a();
                } else if (scrollListener != null && overscroll > range() / 4) {
                    scrollListener.b();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (touchStatusListener != null) {
                    touchStatusListener.b();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollByValues(float delta) {
        float oldCentre = lowX + range() / 2;
        float target = lowX + delta;
        lowX = clampLowX(target);
        overscroll += target - lowX;
        float centre = lowX + range() / 2;
        if (scrollListener != null) {
            if (oldCentre < scrollToValue && scrollToValue <= centre) {
                scrollListener.d();
            } else if (centre < scrollToValue && scrollToValue <= oldCentre) {
                scrollListener.c();
            }
        }
        o entry = nearestEntry(centre);
        if (entry != null && entry != scrolledEntry && valueScrolledListener != null) {
            valueScrolledListener.a(entry);
        }
        scrolledEntry = entry;
        invalidate();
    }

    private o nearestEntry(float xValue) {
        m current = data;
        if (current == null || current.lineData == null) {
            return null;
        }
        o best = null;
        for (q set : current.lineData.dataSets) {
            for (o entry : set.entries) {
                if (best == null || Math.abs(entry.f() - xValue) < Math.abs(best.f() - xValue)) {
                    best = entry;
                }
            }
        }
        return best;
    }

    /**
     * A tap selects the first line set that has an entry at exactly the rounded x index under the
     * finger, whatever its y, whereas the library picks among data sets by their distance to the
     * touch point.
     */
    private void tap(float px, float py) {
        for (LimitLine line : axisLeft.limitLines) {
            if (line.listener != null && Math.abs(py - pixelY(line.a())) < dp(8)) {
                line.listener.a();
                return;
            }
        }
        m current = data;
        int xIndex = Math.round(valueX(px));
        if (current != null && current.lineData != null) {
            for (int i = 0; i < current.lineData.dataSets.size(); i++) {
                q set = current.lineData.dataSets.get(i);
                for (o entry : set.entries) {
                    if (entry.f() == xIndex && set.highlightEnabled) {
                        highlightX = xIndex;
                        invalidate();
                        if (valueSelectedListener != null) {
                            valueSelectedListener.a(entry, i, new com.github.mikephil.charting.f.d(xIndex, i));
                        }
                        return;
                    }
                }
            }
        }
        highlightX = -1;
        invalidate();
        if (valueSelectedListener != null) {
            valueSelectedListener.a();
        }
    }
}
