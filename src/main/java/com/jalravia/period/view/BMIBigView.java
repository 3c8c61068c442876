/*
 * Paints a vertical BMI scale over an ImageView: eight colour bands from the highest category at
 * the top to the lowest at the bottom, each with its category name on the left and its range on
 * the right, plus a marker line for the value passed to setResult. Each draw pass first stretches
 * the view's height to fill the parent below its top, then paints the bands, labels and marker.
 * gradientStops sets where band edges appear on screen, while boundaries holds the BMI thresholds.
 * colorForValue picks the band colour and stores the band number in index, which drawValueMarker
 * uses to map the value onto the stretched scale.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.period.tracker.pinkpad.calendar.R;

public class BMIBigView extends ImageView {

    public BMIBigView(Context context) {
        super(context);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    public BMIBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    private Context context;
    private float density;

    private int widthPixels;
    private int heightPixels;

    /**
     * BMI shown by the marker; at the default 0 the marker sits at the bottom edge.
     */
    private float value;
    /**
     * Band number 0 to 7 of value, kept current by colorForValue; drawValueMarker reads it as the
     * lower bound of the interpolation interval.
     */
    private int index = 0;

    public void setResult(float bmi) {
        value = bmi;
        // updates index for the new value
        colorForValue(bmi);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = ((View) getParent()).getHeight() - getTop();  //填充剩余空间，动态计算位置数据
        setLayoutParams(params);

        widthPixels = getWidth();
        // Taken from the new layout params rather than getHeight, so this pass already paints at
        // the recalculated height.
        heightPixels = params.height;

        drawBands(canvas);
    }

    private void drawBands(Canvas canvas) {

        float start = gradientStops[0];
        float end = gradientStops[8];
        // Each percent is the distance of a stop from the top as a fraction of the 13.5 to 38.5
        // range: (38.5 - 37) / 25 = 0.06 here, and the later ones give 0.22, 0.38, 0.54, 0.8,
        // 0.88, 0.94 and 1.0.
        float topPercent = (end - gradientStops[7]) / (end - start);
        float bottomPercent = (end - gradientStops[6]) / (end - start);
        float severelyPercent = (end - gradientStops[5]) / (end - start);
        float moderatelyPercent = (end - gradientStops[4]) / (end - start);
        float overweightPercent = (end - gradientStops[3]) / (end - start);
        float healthyPercent = (end - gradientStops[2]) / (end - start);
        float underweightPercent = (end - gradientStops[1]) / (end - start);
        float severelyPercent2 = (end - gradientStops[0]) / (end - start);

        // Each inner edge appears twice with a different colour on each side, so the gradient
        // changes colour abruptly there and forms flat bands instead of blends.
        float[] positions = new float[]{0, topPercent, topPercent, bottomPercent, bottomPercent, severelyPercent, severelyPercent, moderatelyPercent, moderatelyPercent, overweightPercent, overweightPercent, healthyPercent, healthyPercent, underweightPercent, underweightPercent, severelyPercent2};

        // Colours run top to bottom and match colorForValue in reverse, with orchid for the
        // highest band and peach for the lowest.
        int[] colors = {PastelPalette.orchidColor(), PastelPalette.orchidColor(),
                PastelPalette.roseColor(), PastelPalette.roseColor(),
                PastelPalette.butterColor(), PastelPalette.butterColor(),
                PastelPalette.limeColor(), PastelPalette.limeColor(),
                PastelPalette.mintColor(), PastelPalette.mintColor(),
                PastelPalette.periwinkleColor(), PastelPalette.periwinkleColor(),
                PastelPalette.skyColor(), PastelPalette.skyColor(),
                PastelPalette.peachColor(), PastelPalette.peachColor()};
        Shader shader = new LinearGradient(0, 0, 0, heightPixels, colors, positions,
                Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, widthPixels, heightPixels);
        canvas.drawRect(rect, paint);


        paint = new Paint();
        paint.setAntiAlias(true);

        String text = context.getString(R.string.bmi_very_severely_underweight);
        // The second argument is the sum of the band's two edge fractions, halved by the label
        // helpers to reach the band's middle: 0.94 + 1.0 = 1.94, so this label is centred at 0.97
        // of the height.
        drawBandLabel(text, paint, canvas, underweightPercent, severelyPercent2 + underweightPercent);
        String input = "<15.0" ;
        drawRightLabel(input, paint, canvas, severelyPercent2 + underweightPercent);

        text = context.getString(R.string.bmi_severely_underweight);
        drawBandLabel(text, paint, canvas, healthyPercent, underweightPercent + healthyPercent);
        input = "15.0-16.0" ;
        drawRightLabel(input, paint, canvas, underweightPercent + healthyPercent);

        text = context.getString(R.string.bmi_underweight);
        drawBandLabel(text, paint, canvas, overweightPercent, healthyPercent + overweightPercent);
        input = "16.0-18.5" ;
        drawRightLabel(input, paint, canvas, healthyPercent + overweightPercent);

        text = context.getString(R.string.bmi_healthy_weight);
        drawBandLabel(text, paint, canvas, moderatelyPercent, overweightPercent + moderatelyPercent);
        input = "18.5-25.0" ;
        drawRightLabel(input, paint, canvas, overweightPercent + moderatelyPercent);

        text = context.getString(R.string.bmi_overweight);
        drawBandLabel(text, paint, canvas, severelyPercent, moderatelyPercent + severelyPercent);
        input = "25.0-30.0" ;
        drawRightLabel(input, paint, canvas, moderatelyPercent + severelyPercent);

        text = context.getString(R.string.bmi_moderately_obese);
        drawBandLabel(text, paint, canvas, bottomPercent, severelyPercent + bottomPercent);
        input = "30.0-35.0" ;
        drawRightLabel(input, paint, canvas, severelyPercent + bottomPercent);

        text = context.getString(R.string.bmi_severely_obese);
        drawBandLabel(text, paint, canvas, topPercent, bottomPercent + topPercent);
        input = "35.0-40.0" ;
        drawRightLabel(input, paint, canvas, bottomPercent + topPercent);

        text = context.getString(R.string.bmi_very_severely_obese);
        drawBandLabel(text, paint, canvas, 0, topPercent);
        input = ">40" ;
        drawRightLabel(input, paint, canvas, topPercent);

        drawValueMarker(canvas);
    }

    private void drawValueMarker(Canvas canvas) {
        // Sized to match the nine entries of gradientStops.
        float[] valuePositionY = new float[9];
        for (int i = 0; i < gradientStops.length; i++) {
            // Heights are measured up from the bottom edge, unlike the band fractions: stop 18.5
            // gives (18.5 - 13.5) / 25 = 0.2 of the height.
            valuePositionY[i] = ((gradientStops[i] - gradientStops[0]) / (gradientStops[8] - gradientStops[0]))
                    * heightPixels;
            Log.e("valeuPositionY", heightPixels + "..." + valuePositionY[i]);

        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect();

        float weightPosition = 0;
        // Values at or below 13.5 pin the marker to the bottom and values above 41.5 pin it to the
        // top; all others are interpolated within their band.
        if (value <= boundaries[0]) {
            weightPosition = 0;
        } else if (value > boundaries[boundaries.length - 1]) {
            weightPosition = heightPixels;
        } else {

            // Maps the value linearly between its band's BMI limits and the screen heights of the
            // matching stops: BMI 22 has index 3, so (22 - 18.5) / 6.5 * (0.46 - 0.2) + 0.2 gives
            // about 0.34 of the height from the bottom.
            float start = boundaries[index];
            float end = boundaries[index + 1];
            float start_position = valuePositionY[index];
            float end_position = valuePositionY[index + 1];

            weightPosition =
                    ((value - start) / (end - start)) * (end_position - start_position) +
                            start_position;
        }
        if (weightPosition >= heightPixels) {
            weightPosition = heightPixels;
        }
        if (weightPosition <= 0) {
            weightPosition = 0;
        }
        // The unit is completed by a smaller "2" drawn after this text as a superscript, giving
        // kg/m².
        String label = value + " kg/m" ;
        paint.setTextSize(16 * density);
        paint.getTextBounds(label, 0, label.length(), rect);
        paint.setColor(Color.BLACK);
        paint.setAlpha(50);
        // Translucent black strip centred on the marker, extending one text height plus 6 dp above
        // and below it.
        Rect rect2 = new Rect(0, (int) (heightPixels - weightPosition - rect.height() - 6 *
                density), widthPixels, (int) (heightPixels - weightPosition + rect.height() +
                6 * density));
        canvas.drawRect(rect2, paint);

        paint.setColor(colorForValue(value));
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(0, heightPixels - weightPosition, widthPixels, heightPixels -
                weightPosition, paint);
        paint.setColor(Color.WHITE);

        // The label goes above the line when it fits inside the top edge, otherwise below it; the
        // superscript follows the same choice and is raised 5 dp above the label baseline.
        if (heightPixels - weightPosition - 5 * density - rect.height() >= 0) {
            canvas.drawText(label, (widthPixels - rect.width()) / 2, (int) (heightPixels -
                    weightPosition - 5 * density), paint);
            paint.setTextSize(paint.getTextSize() * 3 / 4);
            canvas.drawText("2", (widthPixels + rect.width()) / 2 + 2 * density, (int) (heightPixels -
                    weightPosition - 10 * density), paint);
        } else {
            canvas.drawText(label, (widthPixels - rect.width()) / 2, (int) (heightPixels -
                    weightPosition + rect.height() + 5 * density), paint);
            paint.setTextSize(paint.getTextSize() * 3 / 4);
            canvas.drawText("2", (widthPixels + rect.width()) / 2 + 2 * density, (int) (heightPixels -
                    weightPosition + rect.height()), paint);
        }
    }


    /**
     * Baseline is the band middle plus half of (-ascent - descent), which centres the glyphs
     * vertically on that point.
     */
    private void drawBandLabel(String text, Paint paint, Canvas canvas,
                               float value, float percentOfHeight) {
        paint.setTextSize(14 * density);
        paint.setColor(Color.parseColor("#8a000000"));
        canvas.drawText(text, 10 * density, heightPixels * percentOfHeight / 2 + (-paint.ascent()
                - paint.descent()) / 2, paint);
    }

    /**
     * Right-aligned 10 dp from the right edge, with the same vertical centring as drawBandLabel.
     */
    private void drawRightLabel(String text, Paint paint, Canvas canvas, float percentOfHeight) {
        paint.setTextSize(14 * density);
        paint.setColor(Color.parseColor("#8a000000"));
        float length = paint.measureText(text);
        canvas.drawText(text, widthPixels - length - 10 *
                density, heightPixels * percentOfHeight / 2 + (-paint.ascent()
                - paint.descent()) / 2, paint);
    }

    private final int idxVeryUnderweight = 0;
    private final int idxSeverelyUnderweight = 1;
    private final int idxUnderweight = 2;
    private final int idxHealthy = 3;
    private final int idxOverweight = 4;
    private final int idxModeratelyObese = 5;
    private final int idxSeverelyObese = 6;
    private final int idxVerySeverelyObese = 7;

    /**
     * Screen positions of band edges in BMI units, spaced differently from the real thresholds;
     * for example the healthy band, 18.5 to 25, takes 0.26 of the height.
     */
    private final float gradientStops[] = {13.5f, 15, 16.5f, 18.5f, 25, 29, 33, 37, 38.5f};

    /**
     * Entries 1 to 7 are the category thresholds shown in the right-hand labels; 13.5 and 41.5 are
     * the scale's outer limits, used when placing the marker.
     */
    private final float boundaries[] = {13.5f, 15, 16, 18.5f, 25, 30, 35, 40, 41.5f};

    /**
     * Compares against boundaries[1] to boundaries[7] in order, so each threshold belongs to the
     * higher band: 25 gives lime and index 4. It also sets index as a side effect.
     */
    private int colorForValue(double bmi) {
        int color;
        if (bmi < boundaries[1]) {
            color = PastelPalette.peachColor();
            index = 0;
        } else if (bmi < boundaries[2]) {
            color = PastelPalette.skyColor();
            index = 1;
        } else if (bmi < boundaries[3]) {
            color = PastelPalette.periwinkleColor();
            index = 2;
        } else if (bmi < boundaries[4]) {
            color = PastelPalette.mintColor();
            index = 3;
        } else if (bmi < boundaries[5]) {
            color = PastelPalette.limeColor();
            index = 4;
        } else if (bmi < boundaries[6]) {
            color = PastelPalette.butterColor();
            index = 5;
        } else if (bmi < boundaries[7]) {
            color = PastelPalette.roseColor();
            index = 6;
        } else {
            color = PastelPalette.orchidColor();
            index = 7;
        }
        return color;
    }

}
