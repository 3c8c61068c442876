/*
 * Draws the cycle report bar. The bar has a gray track for the cycle, a red period segment and,
 * when ovulation display is on, an orange fertile segment with its date range above and an
 * ovulation icon. A today icon and a "today" label sit below the bar. The constructor converts the
 * given dates into 1-based day numbers relative to start. onMeasure fixes the height from the
 * bitmaps and font metrics, and onDraw maps each day number to x from the measured width.
 */
package com.jalravia.period.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.BitmapLoader;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.database.AppSettings;

/**
 * 日历报告表的自定义view
 */
public class ReportPeriodView extends View {
    private Paint paint = new Paint();
    private BaseActivity activity;
    private int colorPeriod, colorFertile,colorText, colorTrack;
    private int periodLength = 4;
    private int cycleLength = 28;
    private int fertileStart = 12;
    private int fertileEnd = 18;
    private int ovulationDay = 14;
    private int todayDay = 1;
    private long startMillis;
    private float density;
    private float topOffset;
    private float dayWidth;
    private float measuredWidth;
    private float labelOffset;
    private float iconGap;
    private float radius;
    private Bitmap todayIcon;
    private Bitmap ovulationIcon;

    public ReportPeriodView(BaseActivity activity, long start, long periodEndDate, long cycleEndDate, int fertileStartDay, int ovulationDay, int fertileEndDay){
        super(activity);
        this.activity = activity;
        startMillis = start;
        // periodLength counts both ends: a period end four days after start gives 5. todayDay is
        // 1-based, so today equal to start is day 1, and a day before start gives 0 or less.
        periodLength = AppSettings.DateUtils.getDaysBetween(start, periodEndDate) + 1;
        cycleLength = AppSettings.DateUtils.getDaysBetween(start, cycleEndDate);
        todayDay = AppSettings.DateUtils.getDaysBetween(start, System.currentTimeMillis()) + 1;
        this.fertileStart = fertileStartDay;
        this.ovulationDay = ovulationDay;
        this.fertileEnd = fertileEndDay;
        density = activity.getResources().getDisplayMetrics().density;
        radius = density * 7.5f;
        topOffset = density * 26;
        iconGap = density * 6;
        colorPeriod =  0xFFE76972;
        colorTrack = 0xFFEDEDED;
        colorText = activity.getResources().getColor(R.color.black_54);
        colorFertile = 0xFFFFC191;
        todayIcon = BitmapLoader.loadBitmap(activity, R.drawable.npc_icon_report_today);
        ovulationIcon = BitmapLoader.loadBitmap(activity, R.drawable.npc_icon_period_status_ovulation);
        paint.setAntiAlias(true);
        try {
            paint.setTypeface(Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf"));
        } catch (Exception ex) {
            paint.setTypeface(Typeface.DEFAULT);
            ex.printStackTrace();
        }
        paint.setTextSize(density * 16);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // labelOffset is half the 16dp text line height plus the icon gap. It positions the
        // "today" label and also sizes the view's height.
        labelOffset = (float) (Math.ceil(metrics.descent - metrics.ascent) / 2.0) + iconGap;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height stacks 26dp for the fertile text, the bar, the gap, the today icon and 1.4
        // label offsets.
        super.setMeasuredDimension((int)measuredWidth, (int)(topOffset + radius * 2 + iconGap + todayIcon.getHeight() + labelOffset*1.4f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Day n centers at radius + (n - 1) * dayWidth, so day cycleLength ends exactly at width -
        // radius. Example: width 300, radius 7.5, cycle 28 gives 285 / 27 ≈ 10.56px per day.
        dayWidth = (measuredWidth - radius * 2) / (cycleLength-1);
        float leftX = radius;
        float rightX = leftX + (periodLength-1) * dayWidth;
        float lastX =  leftX + (cycleLength-1) * dayWidth;
        float fertileStartX = leftX + (fertileStart-1) * dayWidth;
        float fertileEndX = leftX + (fertileEnd-1) * dayWidth;
        float todayX =  leftX + (todayDay-1) * dayWidth;
        float ovulationX = leftX + (ovulationDay-1)*dayWidth;
        float topY =  topOffset;
        float bottomY = topOffset + radius * 2;

        // The fertile range is converted back to calendar dates by adding the 0-based offsets
        // fertileStart - 1 and fertileEnd - 1 to startMillis.
        String fertileRangeString = AppSettings.DateUtils.formatDate(activity, AppSettings.DateUtils.addDays(startMillis, fertileStart-1), activity.locale) + " — " +
                AppSettings.DateUtils.formatDate(activity, AppSettings.DateUtils.addDays(startMillis, fertileEnd-1), activity.locale);
        String todayString = activity.getString(R.string.today);

        paint.setColor(colorTrack);
        // The track gets only a right cap; its left end lies under the period segment's left cap
        // drawn next.
        canvas.drawCircle(lastX, topOffset + radius, radius, paint);
        canvas.drawRect(leftX, topY, lastX, bottomY, paint);

        paint.setColor(colorPeriod);
        canvas.drawCircle(leftX, topOffset + radius, radius, paint);
        canvas.drawCircle(rightX, topOffset + radius, radius, paint);
        canvas.drawRect(leftX, topY, rightX, bottomY, paint);

        if (AppSettings.isShowOvulation(activity) && fertileStart > 0 && fertileEnd > 0) {
            paint.setColor(colorFertile);
            canvas.drawCircle(fertileStartX, topOffset + radius, radius, paint);
            canvas.drawCircle(fertileEndX, topOffset + radius, radius, paint);
            canvas.drawRect(fertileStartX, topY, fertileEndX, bottomY, paint);
            if (ovulationDay > 0) {
                canvas.drawBitmap(ovulationIcon, ovulationX - ovulationIcon.getWidth() / 2, topOffset + radius - ovulationIcon.getHeight() / 2, paint);
            }

            paint.setTextSize(density * 14);
            float fertileWidth = paint.measureText(fertileRangeString);
            try {
                Typeface typeface = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
                paint.setTypeface(typeface);
            } catch (Exception ex) {
                paint.setTypeface(Typeface.DEFAULT);
                ex.printStackTrace();
            }
            // If the range text would run past the right edge, it is right-aligned to the view
            // instead of starting at the fertile segment.
            if (fertileStartX - radius + fertileWidth > measuredWidth) {
                canvas.drawText(fertileRangeString, measuredWidth - fertileWidth, density * 18, paint);
            } else {
                canvas.drawText(fertileRangeString, fertileStartX - radius, density * 18, paint);
            }
        }

        // The today icon appears only when today is on or after the start. Any day from
        // cycleLength on is pinned to the end of the track.
        if(todayDay > 0) {
            if (todayDay < cycleLength) {
                paint.setColor(colorPeriod);
                canvas.drawBitmap(todayIcon, todayX - todayIcon.getWidth() / 2, topOffset + radius * 2 + iconGap, paint);
            } else {
                paint.setColor(colorPeriod);
                canvas.drawBitmap(todayIcon, lastX - todayIcon.getWidth() / 2, topOffset + radius * 2 + iconGap, paint);
            }
        }

        paint.setColor(colorText);
        try {
            Typeface typeface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
            paint.setTypeface(typeface);
        } catch (Exception ex) {
            paint.setTypeface(Typeface.DEFAULT);
            ex.printStackTrace();
        }
        paint.setTextSize(density * 16);
        float textWidth = paint.measureText(todayString);

        // The label is centered under today. It shifts left to end at the right edge of the track
        // if it would overflow there, or is clamped to the left edge of the track.
        if(todayX + textWidth/2 > radius + lastX){
            todayX = lastX + radius - textWidth;
        }else{
            todayX = todayX - textWidth/2;
            if(todayX < leftX -radius){
                todayX = leftX - radius;
            }
        }
        canvas.drawText(todayString, todayX, topOffset + radius * 2 + iconGap + todayIcon.getHeight() + labelOffset, paint);
    }
}
