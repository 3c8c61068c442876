/*
 * Plain holder for one calendar cell's display state: its day number, grid row and column, three
 * flags, two bitmaps, per-day counts, an event list and a board post, all public fields set
 * directly.
 */
package com.jalravia.period.model_compat;

import android.graphics.Bitmap;

import com.dralavia.periodcalendar.model_compat.BBSItem;
import com.dralavia.periodcalendar.model_compat.ReminderConfig;

import java.util.ArrayList;

public class CellDisplay {

    public int dayNumber;
    public int row;
    public int column;
    public boolean flagged;
    public boolean marked;
    public boolean highlighted;
    public Bitmap thumbnail;
    public Bitmap iconBitmap;
    public int pillCount;
    public int noteCount;
    public int symptomCount;
    public ArrayList<ReminderConfig> events;
    public BBSItem bbsPost;
    public boolean hasPhoto = false;
}
