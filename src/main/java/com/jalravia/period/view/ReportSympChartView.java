/*
 * Draws a per-day chart of levels 1 to 4: four labelled grid lines, a marker per logged day joined
 * by a dashed path with solid segments between adjacent days, x-axis labels, and a status bar
 * coloured red or orange per day. The constructor takes both day-keyed maps, the day count and the
 * first day's start time, and fixes the paint, sizes and colours. onMeasure stores the width that
 * onDraw uses for all horizontal layout, so drawing relies on measuring having run first. Whether
 * statusValues is empty picks both the axis caption and whether the x labels are cycle days or
 * dates.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.BitmapLoader;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.database.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReportSympChartView extends View {
    /**
     * Used for strings and resources, and cast to BaseActivity in date mode, so date mode needs an
     * Activity of that type.
     */
    private Context context;
    /**
     * Number of day columns; the first and last days sit at the chart's two ends, so spacing is
     * finite only with at least 2 days.
     */
    private int dayCount;
    /**
     * Every dp size below is multiplied by this, e.g. the 26.3dp grid gap becomes about 79px at
     * density 3.
     */
    private float density;
    /**
     * Radius of the status dots, 3dp, and half the status bar's thickness.
     */
    private float dotRadius;
    private int gridColor;
    private int lineColor;
    /**
     * Set in onMeasure and read by onDraw to place the right edge.
     */
    private int measuredWidth;
    private Paint paint = new Paint();
    /**
     * Day number to level; day 1 sits at the left edge, level 4 on the top grid line and level 1
     * on the bottom one.
     */
    private HashMap<Integer, Integer> pointValues;
    private int orangeColor;
    private int redColor;
    /**
     * Start time of the first day in millis; date labels are day offsets from it.
     */
    private long startMillis;
    /**
     * Day key to status code: 1 draws red, 2 orange, any other value nothing. Null or empty
     * switches the x axis to date labels.
     */
    private HashMap<Integer, Integer> statusValues;
    private int textColor;

    public ReportSympChartView(Context context, HashMap<Integer, Integer> pointList, HashMap<Integer, Integer> statusList, int day, long startTime) {
        super(context);
        this.startMillis = startTime;
        this.dayCount = day;
        this.context = context;
        this.pointValues = pointList;
        this.statusValues = statusList;
        this.density = context.getResources().getDisplayMetrics().density;
        this.dotRadius = this.density * 3.0f;
        this.paint.setTextSize(this.density * 9.0f);
        try {
            // Loads the font from a fixed system path; if that throws, the default typeface is
            // used so text still draws.
            this.paint.setTypeface(Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf"));
        } catch (Exception e) {
            this.paint.setTypeface(Typeface.DEFAULT);
            e.printStackTrace();
        }
        this.textColor = this.context.getResources().getColor(R.color.md_text_light_gray);
        this.lineColor = Color.parseColor("#4a90e2");
        this.redColor = Color.parseColor("#E76972");
        this.gridColor = Color.parseColor("#EDEDED");
        this.orangeColor = Color.parseColor("#F5A623");
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 45% of the resolved width, e.g. 720px wide gives 324px tall.
        this.measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(this.measuredWidth, (int) (this.measuredWidth * 0.45f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.paint.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        // Label height is three quarters of the rounded-up ascent-to-descent span; baselines are
        // set half of it below each grid line so the digits straddle the lines.
        float textSize = (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) / 4.0d * 3.0d);
        float textWidth8 = this.paint.measureText("8");
        String str;
        // With status data the caption uses the cycle-day string, otherwise the plain day string;
        // it is right-aligned under the chart's end.
        if (this.statusValues == null || this.statusValues.size() == 0) {
            str = this.context.getString(R.string.day);
        } else {
            str = this.context.getString(R.string.widget_cycle_day);
        }
        float dayWidth = this.paint.measureText(str);
        // Vertical distance between adjacent levels.
        float gap = this.density * 26.3f;
        Bitmap bitmap = BitmapLoader.loadBitmap(this.context, R.drawable.npc_icon_symp_chart_point);
        // Half the marker height becomes the top margin and half its width is cut from the right,
        // so markers on the top line or the last day are not clipped.
        int bHeight = bitmap.getHeight() / 2;
        // One digit's width plus 6dp leaves room for the level labels drawn at x = 0.
        float leftPadding = textWidth8 + this.density * 6.0f;
        float RightPadding = this.measuredWidth - bitmap.getWidth() / 2;
        float startH = bHeight;
        float halfText = textSize / 2.0f;
        // Top grid line (level 4); the three lines below follow one gap apart, so level 1 is three
        // gaps lower.
        float startV = startH + halfText;
        float gap1 = gap * 1.0f;
        float vSpace1 = startV + gap1;
        float gap2 = gap * 2.0f;
        float vSpace2 = startV + gap2;
        float gap3 = gap * 3.0f;
        float vSpace3 = startV + gap3;

        // horizontal grid lines with the levels 4..1 on the left
        this.paint.setColor(this.textColor);
        // Grid lines are a thin 0.3dp.
        this.paint.setStrokeWidth(this.density * 0.3f);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setPathEffect(null);
        float y = startH + textSize;
        canvas.drawText(String.valueOf(4), 0.0f, y, this.paint);
        canvas.drawLine(leftPadding, startV, RightPadding, startV, this.paint);
        canvas.drawText(String.valueOf(3), 0.0f, y + gap1, this.paint);
        canvas.drawLine(leftPadding, vSpace1, RightPadding, vSpace1, this.paint);
        canvas.drawText(String.valueOf(2), 0.0f, y + gap2, this.paint);
        canvas.drawLine(leftPadding, vSpace2, RightPadding, vSpace2, this.paint);
        canvas.drawText(String.valueOf(1), 0.0f, y + gap3, this.paint);
        canvas.drawLine(leftPadding, vSpace3, RightPadding, vSpace3, this.paint);
        // The caption sits 11dp below the bottom grid line, ending at the right edge.
        canvas.drawText(str, RightPadding - dayWidth, vSpace3 + halfText + this.density * 11.0f, this.paint);

        float chartWidth = RightPadding - leftPadding;
        // Pixels per day, because day 1 is at leftPadding and the last day at RightPadding; e.g.
        // 300px across 30 days gives about 10.34px.
        float eachDis = chartWidth / (this.dayCount - 1);
        // x-axis labels: cycle days when status data is present, otherwise dates
        if (this.statusValues != null && this.statusValues.size() != 0) {
            // Labels fall every step days from day 1, plus the last day; with 30 days step is 5,
            // giving 1, 6, 11, 16, 21, 26, 30. Under 6 days step is 0 and the middle labels all
            // land on day 1.
            int step = this.dayCount / 6;
            // Labels go 35dp below the bottom grid line, under the status bar that starts 26dp
            // below it.
            float labelY = vSpace3 + this.density * 35 + textSize;
            // The first label is right-aligned to the left edge; the middle ones are shifted left
            // by half a text width to centre them.
            canvas.drawText(String.valueOf(1), leftPadding + eachDis * 0.0f - this.paint.measureText(String.valueOf(1)), labelY, this.paint);
            int optTimes = step * 1;
            canvas.drawText(String.valueOf(optTimes + 1), optTimes * eachDis + leftPadding - this.paint.measureText(String.valueOf(this.dayCount / 6)) / 2.0f, labelY, this.paint);
            optTimes = step * 2;
            canvas.drawText(String.valueOf(optTimes + 1), optTimes * eachDis + leftPadding - this.paint.measureText(String.valueOf(this.dayCount * 2 / 6)) / 2.0f, labelY, this.paint);
            optTimes = step * 3;
            canvas.drawText(String.valueOf(optTimes + 1), optTimes * eachDis + leftPadding - this.paint.measureText(String.valueOf(this.dayCount * 3 / 6)) / 2.0f, labelY, this.paint);
            optTimes = step * 4;
            canvas.drawText(String.valueOf(optTimes + 1), optTimes * eachDis + leftPadding - this.paint.measureText(String.valueOf(this.dayCount * 4 / 6)) / 2.0f, labelY, this.paint);
            optTimes = step * 5;
            canvas.drawText(String.valueOf(optTimes + 1), optTimes * eachDis + leftPadding - this.paint.measureText(String.valueOf(this.dayCount * 5 / 6)) / 2.0f, labelY, this.paint);
            // The last label is right-aligned to the chart's end.
            canvas.drawText(String.valueOf(this.dayCount), (this.dayCount - 1) * eachDis + leftPadding - this.paint.measureText(String.valueOf(this.dayCount)), labelY, this.paint);
        } else {
            // Date mode formats day-of-month in the activity's locale.
            SimpleDateFormat format = new SimpleDateFormat("d", ((BaseActivity) this.context).locale);
            Date currentDate = new Date();
            float labelY = vSpace3 + this.density * 35 + textSize;
            // Dates use fixed offsets 0, 4, 9, 14, 19, 24 and 29 days, placed at those multiples
            // of eachDis whatever dayCount is.
            currentDate.setTime(AppSettings.DateUtils.addDays(this.startMillis, 0));
            String dateStr = format.format(currentDate);
            canvas.drawText(dateStr, leftPadding + eachDis * 0.0f - this.paint.measureText(dateStr), labelY, this.paint);
            currentDate.setTime(AppSettings.DateUtils.addDays(this.startMillis, 4));
            dateStr = format.format(currentDate);
            canvas.drawText(dateStr, leftPadding + eachDis * 4.0f - this.paint.measureText(dateStr) / 2.0f, labelY, this.paint);
            currentDate.setTime(AppSettings.DateUtils.addDays(this.startMillis, 9));
            dateStr = format.format(currentDate);
            canvas.drawText(dateStr, leftPadding + 9.0f * eachDis - this.paint.measureText(dateStr) / 2.0f, labelY, this.paint);
            currentDate.setTime(AppSettings.DateUtils.addDays(this.startMillis, 14));
            dateStr = format.format(currentDate);
            canvas.drawText(dateStr, leftPadding + 14.0f * eachDis - this.paint.measureText(dateStr) / 2.0f, labelY, this.paint);
            currentDate.setTime(AppSettings.DateUtils.addDays(this.startMillis, 19));
            dateStr = format.format(currentDate);
            canvas.drawText(dateStr, leftPadding + 19.0f * eachDis - this.paint.measureText(dateStr) / 2.0f, labelY, this.paint);
            currentDate.setTime(AppSettings.DateUtils.addDays(this.startMillis, 24));
            dateStr = format.format(currentDate);
            canvas.drawText(dateStr, leftPadding + 24.0f * eachDis - this.paint.measureText(dateStr) / 2.0f, labelY, this.paint);
            currentDate.setTime(AppSettings.DateUtils.addDays(this.startMillis, 29));
            dateStr = format.format(currentDate);
            // Offset 29 lands on the right edge only when dayCount is 30, and is right-aligned
            // there.
            canvas.drawText(dateStr, leftPadding + 29.0f * eachDis - this.paint.measureText(dateStr), labelY, this.paint);
        }

        this.paint.setColor(this.lineColor);
        // Keys are copied in the HashMap's iteration order with no sort, so both the path and the
        // solid segments follow that order.
        ArrayList<Integer> orderList = new ArrayList<>();
        for (Integer intValue : this.pointValues.keySet()) {
            orderList.add(Integer.valueOf(intValue.intValue()));
        }
        // dashed path through all points
        Path path = new Path();
        for (int i = 0; i < orderList.size(); i++) {
            int day = orderList.get(i);
            int value = this.pointValues.get(day).intValue();
            // Day 1 maps to leftPadding; level 4 maps to startV and each level below adds one gap,
            // e.g. level 2 is two gaps down.
            float pointX = leftPadding + (day - 1) * eachDis;
            float pointY = startV + (4 - value) * gap;
            if (i == 0) {
                path.moveTo(pointX, pointY);
            } else {
                path.lineTo(pointX, pointY);
            }
        }
        // A dashed line needs at least two points; a single point only gets its marker.
        if (orderList.size() > 1) {
            this.paint.setStrokeWidth(this.density * 2.0f);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setPathEffect(new DashPathEffect(new float[]{this.density * 4.0f, this.density * 4.0f}, 0.0f));
            canvas.drawPath(path, this.paint);
        }
        // solid segments between consecutive days, then the point markers
        for (int i = 0; i < orderList.size(); i++) {
            int day = orderList.get(i);
            int value = this.pointValues.get(day).intValue();
            if (i != orderList.size() - 1) {
                int day2 = orderList.get(i + 1);
                int value2 = this.pointValues.get(day2).intValue();
                float startX = leftPadding + (day - 1) * eachDis;
                float startY = startV + (4 - value) * gap;
                float endX = leftPadding + (day2 - 1) * eachDis;
                float endY = startV + (4 - value2) * gap;
                // Only neighbouring list entries exactly one day apart get a solid 3dp segment
                // over the dash, so gaps between logged days stay dashed.
                if (day2 == day + 1) {
                    this.paint.setStrokeWidth(this.density * 3.0f);
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setPathEffect(null);
                    canvas.drawLine(startX, startY, endX, endY, this.paint);
                }
            }
            // The marker is centred on the point and drawn after its segment so it sits on top.
            float bitmapLeft = leftPadding - bitmap.getWidth() / 2;
            canvas.drawBitmap(bitmap, bitmapLeft + (day - 1) * eachDis, startV + (4 - value) * gap - bitmap.getHeight() / 2, this.paint);
        }

        // status bar below the chart
        float endPadding = (chartWidth - this.dotRadius) / (this.dayCount - 1);
        // Status spacing takes one dot radius off the width, so the grey track ends at
        // RightPadding minus dotRadius; e.g. 300px wide, 30 days and a 9px radius give (300 - 9) /
        // 29, about 10.03px per day.
        float endH = leftPadding + (this.dayCount - 1) * endPadding;
        float bottomStartV = vSpace3 + this.density * 26.0f;
        this.paint.setColor(this.gridColor);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setPathEffect(null);
        // Grey track: a dot at each end and a rectangle between them form a rounded bar.
        canvas.drawCircle(leftPadding, this.dotRadius + bottomStartV, this.dotRadius, this.paint);
        canvas.drawCircle(endH, this.dotRadius + bottomStartV, this.dotRadius, this.paint);
        canvas.drawRect(leftPadding, bottomStartV, endH, bottomStartV + this.dotRadius * 2.0f, this.paint);
        if (this.statusValues != null) {
            for (Integer intValue2 : this.statusValues.keySet()) {
                // A status's x is leftPadding + day * endPadding, so key 0 sits at the left end,
                // unlike points, where day 1 does.
                int day3 = intValue2;
                switch (this.statusValues.get(day3).intValue()) {
                    case 1:
                        this.paint.setColor(this.redColor);
                        // If the day before has the same status, a rectangle from its dot to this
                        // one joins them into a band; this day's dot is drawn either way.
                        if (this.statusValues.containsKey(day3 - 1) && this.statusValues.get(Integer.valueOf(day3 - 1)).intValue() == 1) {
                            canvas.drawRect(leftPadding + (day3 - 1) * endPadding, bottomStartV, leftPadding + day3 * endPadding, bottomStartV + this.dotRadius * 2.0f, this.paint);
                        }
                        canvas.drawCircle(leftPadding + day3 * endPadding, this.dotRadius + bottomStartV, this.dotRadius, this.paint);
                        break;
                    case 2:
                        // Status 2 repeats the same joining rule in orange.
                        this.paint.setColor(this.orangeColor);
                        if (this.statusValues.containsKey(day3 - 1) && this.statusValues.get(Integer.valueOf(day3 - 1)).intValue() == 2) {
                            canvas.drawRect(leftPadding + (day3 - 1) * endPadding, bottomStartV, leftPadding + day3 * endPadding, bottomStartV + this.dotRadius * 2.0f, this.paint);
                        }
                        canvas.drawCircle(leftPadding + day3 * endPadding, this.dotRadius + bottomStartV, this.dotRadius, this.paint);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
