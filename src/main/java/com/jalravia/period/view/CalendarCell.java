package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.BitmapLoader;
import com.jalravia.period.model.Cell;

/**
 * A day of the month calendar, w by h pixels. Holds the cell it shows, the paint and the icon
 * bitmaps its subclasses draw with; getFlowType reads the day's flow level and cycle day.
 */
public class CalendarCell extends View {

    protected Context context;
    protected Cell cell;
    protected Paint paint = new Paint();
    protected int cellWidth, cellHeight;

    public boolean today;
    public boolean selected;

    /** Flow level 0-4 (note symptom 24) and the day of the cycle, 0 when unknown. */
    protected int flowLevel;
    protected int cycleDay;

    protected int periodColor, lightFlowColor, mediumFlowColor, heavyFlowColor, extraHeavyFlowColor;

    protected Bitmap ovulationIcon, ovulationReverseIcon, fertileIcon, fertileReverseIcon,
            condomIcon, condomReverseIcon, intimateIcon, intimateReverseIcon,
            spottingIcon, spottingReverseIcon, pillIcon, pillReverseIcon;

    public CalendarCell(Context context, Cell cell, int w, int h) {
        super(context);
        this.context = context;
        this.cell = cell;
        this.cellWidth = w;
        this.cellHeight = h;
        periodColor = context.getResources().getColor(R.color.menses_color_0);
        lightFlowColor = context.getResources().getColor(R.color.menses_color_1);
        mediumFlowColor = context.getResources().getColor(R.color.menses_color_2);
        heavyFlowColor = context.getResources().getColor(R.color.menses_color_3);
        extraHeavyFlowColor = context.getResources().getColor(R.color.menses_color_4);
        // Every icon slot is placed by the fertile icon's size, so it is there before any icon.
        fertileIcon = BitmapLoader.loadBitmap(context, R.drawable.npc_icon_fertile);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(cellWidth, cellHeight);
    }

    /** Sets flowLevel from the note and cycleDay from the cell's period start (day 1). */
    protected void getFlowType() {
        flowLevel = 0;
        cycleDay = 0;
        if (cell == null || cell.getNote() == null) {
            return;
        }
        flowLevel = cell.getNote().getSymptomLevel();
        if (cell.getPeriod() != null && cell.getPeriod().getStartDate() > 0) {
            long days = Math.round((cell.getNote().getDate() - cell.getPeriod().getStartDate()) / 86400000.0);
            cycleDay = (int) days + 1;
        }
    }
}
