/*
 * Draws one row of a period log as a horizontal bar of count evenly spaced day positions. A light
 * track runs to the end day and a red bar covers the first day to the start day. The start day
 * number is drawn in white inside the red bar, and the end day number in grey after the track when
 * mode is 0. onMeasure must run first, because onDraw spaces the positions from measuredWidth.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class LogItemPeriodView extends View {

    private Paint paint = new Paint();

    /**
     * startDay and endDay are 1-based positions on a scale of count days. count must exceed 1 for
     * the step width to be finite.
     */
    private int startDay, endDay, count;

    //模式。为0时绘制结束日期
    private int mode;

    private Context context;

    private float radius, topPadding;

    private int colorRed, colorLight, colorGrey, colorWhite;
    private int measuredWidth;

    private float density, stepWidth;

    public LogItemPeriodView(Context context, int startDay, int endDay, int mode, int count) {
        super(context);
        this.context = context;

        this.startDay = startDay;
        this.endDay = endDay;
        this.mode = mode;
        this.count = count;


        density = context.getResources().getDisplayMetrics().density;


        radius = 6 * density;
        topPadding = 2 * density;
        paint.setTextSize(12 * density);
        try {
            paint.setTypeface(Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf"));
        } catch (Exception e) {
            paint.setTypeface(Typeface.DEFAULT);
        }


        colorRed = Color.parseColor("#E76972");
        colorLight = Color.parseColor("#E0E0E0");
        colorGrey = Color.parseColor("#9E9E9E");
        colorWhite = Color.parseColor("#FFFFFF");
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = this.getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height fits one end-cap circle plus top padding on both sides: density 2 gives 2 * (12 +
        // 4) = 32 px.
        setMeasuredDimension(measuredWidth, (int) (2 * (radius + topPadding)));
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);

        //两个点的间隔
        stepWidth = (measuredWidth - 4 * density - paint.measureText("88") - radius * 2) / (count - 1);
        //开始日期位置
        float startX = radius + stepWidth * (startDay - 1);
        //结束日期位置
        float endX = radius + stepWidth * (endDay - 1);

        // A start after the end is pulled back to the end position, so the red bar never passes
        // the track.
        if (startDay > endDay) {
            startX = endX;
        }
        float rightEndX = measuredWidth - 4 * density;
        float endStringLenght = paint.measureText(String.valueOf(endDay));
        //绘制中间部分
        paint.setColor(colorLight);

        // When the end position would run into the end label's space, the track is cut off before
        // the label, with no round cap.
        if (endX > rightEndX - endStringLenght) {
            canvas.drawRect(radius, topPadding, rightEndX - endStringLenght, 2 * radius + topPadding, paint);
        }else {
            canvas.drawCircle(endX, radius + topPadding, radius, paint);
            canvas.drawRect(radius, topPadding, endX, 2 * radius + topPadding, paint);
        }


        //绘制开始位置
        paint.setColor(colorRed);
        // Rounded left end of the red bar at day 1.
        canvas.drawCircle(radius, radius + topPadding, radius, paint);

        if (startX > rightEndX - endStringLenght) {
            canvas.drawRect(radius, topPadding, rightEndX - endStringLenght, 2 * radius + topPadding, paint);
        }else {
            canvas.drawCircle(startX, radius + topPadding, radius, paint);
            canvas.drawRect(radius, topPadding, startX, 2 * radius + topPadding, paint);
        }


        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;//文字的高度
        float fontBaseLine = (float) (Math.ceil(fontTotalHeight) / 2.0);//获取文字baseline

        // Places the text baseline between the bar's bottom and the text's half-height. With
        // radius 12, half-height 8 and topPadding 4: 24 - 16 * 0.4 + 4 = 21.6.
        float baseLine = 2 * radius - (2 * radius - fontBaseLine) * 0.4f + topPadding;

        if (mode == 0) {
            //结束日期
            paint.setColor(colorGrey);
            // An end label that would overflow the view is pinned to the right edge instead of
            // following the track.
            if (radius + endX + 4 * density + endStringLenght > measuredWidth)
            {
                canvas.drawText(String.valueOf(endDay), measuredWidth - endStringLenght, baseLine, paint);
            }else {
                canvas.drawText(String.valueOf(endDay), endX + radius + 4 * density, baseLine, paint);
            }
        }

        paint.setColor(colorWhite);
        // The start number is centred on the red bar's midpoint. At or beyond count it uses the
        // midpoint of the whole scale.
        if (startDay >= count) {
            canvas.drawText(String.valueOf(startDay), radius + stepWidth * ((count - 1) / 2f) - paint.measureText(String.valueOf(startDay)) / 2, baseLine, paint);
        } else {
            canvas.drawText(String.valueOf(startDay), radius + stepWidth * ((startDay - 1) / 2f) - paint.measureText(String.valueOf(startDay)) / 2, baseLine, paint);
        }

    }
}
