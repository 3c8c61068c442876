/*
 * Draws a fixed-height bar of eight coloured BMI bands scaled across the view's width. When a
 * positive value is set, it also draws a marker at that value with the number and category above
 * it. The setters store a value or colour and then invalidate, so onDraw always paints from the
 * fields. bandColor supplies each band's fill and bandIndex picks the category string for the
 * value.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.period.tracker.pinkpad.calendar.R;

/**
 * Horizontal BMI scale for the weight editor: the eight bands of BMIBigView from left (lowest)
 * to right, with the value and its category above a marker. A value of 0 shows only the scale.
 */
public class BMIView extends View {

    /** Band limits, the first and last being the ends of the scale (as in BMIBigView). */
    private static final float[] BOUNDARIES = {13.5f, 15, 16, 18.5f, 25, 30, 35, 40, 41.5f};
    /**
     * One name per band, so NAMES.length (8) is one less than BOUNDARIES.length (9); band i lies
     * between BOUNDARIES[i] and BOUNDARIES[i + 1].
     */
    private static final int[] NAMES = {R.string.bmi_very_severely_underweight,
            R.string.bmi_severely_underweight, R.string.bmi_underweight, R.string.bmi_healthy_weight,
            R.string.bmi_overweight, R.string.bmi_moderately_obese, R.string.bmi_severely_obese,
            R.string.bmi_very_severely_obese};

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    private int backgroundColor = Color.WHITE;
    /**
     * Default is black at alpha 0x8a.
     */
    private int unitTextColor = 0x8a000000;

    public BMIView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** A colour string such as "#ffffff"; an empty string keeps the current colour. */
    public void setViewBackGroundColor(String color) {
        if (color != null && !color.equals("")) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read; null
            // also keeps the current colour.
            backgroundColor = Color.parseColor(color);
        }
        invalidate();
    }

    /** Colour of the value and category text; an empty string keeps the current colour. */
    public void setUnitTextColor(String color) {
        if (color != null && !color.equals("")) {
            unitTextColor = Color.parseColor(color);
        }
        invalidate();
    }

    public void setBMIValue(double bmi) {
        value = (float) bmi;
        invalidate();
    }

    public float getBMIValue() {
        return value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always 72dp whatever the parent asks; width takes the spec's size.
        setMeasuredDimension(width, (int) (72 * density));
    }

    private static int bandColor(int index) {
        switch (index) {
            case 0: return PastelPalette.peachColor();
            case 1: return PastelPalette.skyColor();
            case 2: return PastelPalette.periwinkleColor();
            case 3: return PastelPalette.mintColor();
            case 4: return PastelPalette.limeColor();
            case 5: return PastelPalette.butterColor();
            case 6: return PastelPalette.roseColor();
            // Index 7, and any index beyond it, falls here.
            default: return PastelPalette.orchidColor();
        }
    }

    /** The band of a value; lower limits are inclusive, so 18.5 is healthy (3). */
    private static int bandIndex(float bmi) {
        // Only the inner limits are tested (i from 1 to 7), so values below 15, even under 13.5,
        // give band 0, and anything from 40 up falls through to band 7. For 22: 15, 16 and 18.5
        // fail, and 22 < 25 returns 3.
        for (int i = 1; i < BOUNDARIES.length - 1; i++) {
            if (bmi < BOUNDARIES[i]) {
                return i - 1;
            }
        }
        return NAMES.length - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float margin = 16 * density;
        float barTop = height - 20 * density;
        float barBottom = height - 8 * density;
        // Pixels per BMI unit over the 28-unit span. At width 360px and density 1 this is (360 -
        // 32) / 28 ≈ 11.7, so BMI 22 sits at 16 + 8.5 × 11.7 ≈ 115.6px.
        float scale = (width - 2 * margin) / (BOUNDARIES[BOUNDARIES.length - 1] - BOUNDARIES[0]);

        canvas.drawColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < NAMES.length; i++) {
            paint.setColor(bandColor(i));
            float left = margin + (BOUNDARIES[i] - BOUNDARIES[0]) * scale;
            float right = margin + (BOUNDARIES[i + 1] - BOUNDARIES[0]) * scale;
            canvas.drawRect(new RectF(left, barTop, right, barBottom), paint);
        }

        // Zero or negative means no value; only the bands are drawn.
        if (value <= 0) {
            return;
        }
        // Only the marker is clamped to the scale ends; the text still shows the real value and
        // its band.
        float clamped = Math.max(BOUNDARIES[0], Math.min(value, BOUNDARIES[BOUNDARIES.length - 1]));
        float x = margin + (clamped - BOUNDARIES[0]) * scale;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(x, barTop - 4 * density, x, barBottom + 4 * density, paint);

        String text = String.format(getResources().getConfiguration().locale, "%.1f kg/m\u00b2", value)
                + "  " + getContext().getString(NAMES[bandIndex(value)]);
        paint.setColor(unitTextColor);
        paint.setTextSize(14 * density);
        float textWidth = paint.measureText(text);
        // Centres the text on the marker, but shifts it to stay between the side margins.
        float textX = Math.max(margin, Math.min(x - textWidth / 2, width - margin - textWidth));
        canvas.drawText(text, textX, barTop - 10 * density, paint);
    }
}
