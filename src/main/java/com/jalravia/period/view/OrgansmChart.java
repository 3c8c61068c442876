/*
 * Draws a fixed-size pie chart of a yes/no percentage. A yes slice starts at twelve o'clock, the
 * remaining no slice completes the circle, and a white disc in the middle carries the percentage
 * text in the yes colour. The percentage is turned into an angle and a label once in the
 * constructor, and onMeasure and onDraw share the radius derived from screen density.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.period.tracker.pinkpad.calendar.R;

public class OrgansmChart extends View {
    private Paint paint = new Paint();

    //半径
    private float radius = 50;
    //yes扇形的角度
    private int sweepAngle;

    private int colorYes, colorNo;

    private float density;

    private String percentText;

    public OrgansmChart(Context context, int yesPercent) {
        super(context);
        colorYes = context.getResources().getColor(R.color.organsm_color_yes);
        colorNo = context.getResources().getColor(R.color.organsm_color_no);
        density = context.getResources().getDisplayMetrics().density;
        radius = 50 * density;
        // Integer arithmetic truncates: 25 gives 90 degrees, and 33 gives 11880 / 100 = 118.
        sweepAngle = yesPercent * 360 / 100;
        percentText = yesPercent + "%";
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always a square of the pie diameter plus 2 dp, whatever the parent offers.
        super.setMeasuredDimension((int) (radius * 2 + 2 * density), (int) (radius * 2 + 2 * density));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Passed as the radius of the centre disc, so the disc is 80 dp across inside the 100 dp
        // pie.
        final float POINT_DIEMETER = 40 * density;

        //字体大小
        final float TEXT_SIZE = 32 * density;

        //绘制yes扇形
        paint.setColor(colorYes);
        paint.setAntiAlias(true);
        // A start of -90 puts the slice at twelve o'clock, and it sweeps clockwise.
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), -90, sweepAngle, true, paint);
        paint.setColor(colorNo);
        //绘制no扇形
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), sweepAngle - 90, 360 - sweepAngle, true, paint);

        //绘制中间点
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, POINT_DIEMETER, paint);

        paint.setTextSize(TEXT_SIZE);
        Typeface typeface = null;
        paint.setColor(colorYes);
        // The font file is read on every draw. If it cannot be read, the default typeface is used.
        try {
            typeface = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
            paint.setTypeface(typeface);
        } catch (Exception e) {
            paint.setTypeface(Typeface.DEFAULT);
            e.printStackTrace();
        }
        //绘制文字
        float textWidth = paint.measureText(percentText);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
        float fontBaseLine = (float) (Math.ceil(fontTotalHeight) / 2.0);
        // Centred horizontally. fontBaseLine is half the rounded text height, so the baseline
        // lands a quarter of the text height below centre. E.g. height 38: baseline = radius +
        // 9.5.
        canvas.drawText(percentText, radius - textWidth / 2, radius + fontBaseLine / 2, paint);

    }

}
