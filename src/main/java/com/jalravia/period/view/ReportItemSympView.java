/*
 * Draws one symptom row as a rounded bar with 30 positions across the view's width. The bar is
 * filled blue from the first position up to symptomLevel, with the count written in white over the
 * filled part. The constructor turns the dp arguments into pixels and sets colors and font.
 * onMeasure fixes the height from the radius, and onDraw recomputes positions from the measured
 * width on each draw.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/**
 * 症状总结的自定义view
 */
public class ReportItemSympView extends View {
    private Paint paint = new Paint();
    private Context context;
    private float density;
    private float radius;
    private float dayWidth;
    private int measuredWidth;
    private float verticalPadding;
    private int colorActive, colorInactive, colorText;
    private int symptomLevel;

    public ReportItemSympView(Context context, int count, int circleRadius, int levelTextSize) {
        super(context);
        this.context = context;
        symptomLevel = count;
        density = context.getResources().getDisplayMetrics().density;
        // circleRadius and levelTextSize are in dp and are scaled by the display density here.
        radius = circleRadius * density;
        verticalPadding = 2 * density;
        paint.setTextSize(levelTextSize * density);
        try {
            paint.setTypeface(Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf"));
        } catch (Exception ex) {
            paint.setTypeface(Typeface.DEFAULT);
            ex.printStackTrace();
        }
        colorActive = Color.parseColor("#4a90e2");
        colorInactive = Color.parseColor("#E0E0E0");
        colorText = Color.parseColor("#FFFFFF");
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height is the bar diameter plus 2dp above and below.
        setMeasuredDimension(measuredWidth, (int) ((radius + verticalPadding) * 2));
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        // Leaves 4dp at the right plus one diameter, then splits the rest into 29 gaps, so levels
        // 1 to 30 each have a position. Example: 304px wide at density 1 with radius 6 gives (304
        // - 4 - 12) / 29 ≈ 9.93px.
        dayWidth = (measuredWidth - 4 * density - radius * 2) / 29;
        float leftCircle = radius;
        // Level 1 sits at the left cap itself, so that level draws as a single dot.
        float progressX = leftCircle + dayWidth * (symptomLevel - 1);
        float rightCircle = leftCircle + dayWidth * 29;

        paint.setColor(colorInactive);
        // The right cap and body are drawn in gray. The left cap is drawn by whichever branch
        // below runs.
        canvas.drawCircle(rightCircle, radius + verticalPadding, radius, paint);
        canvas.drawRect(leftCircle, verticalPadding, rightCircle, radius * 2 + verticalPadding, paint);

        if (symptomLevel != 0) {
            paint.setColor(colorActive);
            canvas.drawCircle(leftCircle, radius + verticalPadding, radius, paint);
            // A level above 30 would end past the bar, so the fill stops 4dp from the right edge
            // without an end cap.
            if(progressX > measuredWidth - 4 * density){
                canvas.drawRect(leftCircle, verticalPadding, measuredWidth - 4 * density, radius * 2 + verticalPadding, paint);
            }else{
                canvas.drawCircle(progressX, radius + verticalPadding, radius, paint);
                canvas.drawRect(leftCircle, verticalPadding, progressX, radius * 2 + verticalPadding, paint);
            }
        }else{
            paint.setColor(colorInactive);
            canvas.drawCircle(leftCircle, radius + verticalPadding, radius, paint);
        }

        Paint.FontMetrics metrics = paint.getFontMetrics();
        float measureHeight = (float) (Math.ceil(metrics.descent - metrics.ascent) / 2.0);
        // Places the baseline inside the bar from half the font's line height. The 0.4 factor
        // moves it up from the bottom of the circle.
        float textTop = radius * 2f - (radius * 2f - measureHeight) * 0.4f;
        paint.setColor(colorText);
        if (symptomLevel != 0) {
            // The number is centered midway between the first position and the level's position,
            // so it sits over the middle of the filled part.
            canvas.drawText(String.valueOf(symptomLevel), leftCircle + dayWidth * ((symptomLevel - 1) / 2f) - paint.measureText(String.valueOf(symptomLevel)) / 2f, textTop + verticalPadding, paint);
        }
    }
}
