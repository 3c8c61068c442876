/*
 * Draws the home-screen bar for the current cycle, built from the first entry of
 * AppSettings.periodList. The bar shows a gray track, a red period segment, an optional predicted
 * next period, an optional fertile window with an ovulation icon, a today marker and a draggable
 * block that carries a day label. The constructor fixes all geometry and builds statusList through
 * getPeriodStatus. onTouchEvent maps the finger x to an index in that list, updates the label,
 * notifies the listener and redraws, and onDraw paints from the shared fields.
 * setUpdateTextListener must be called before any touch arrives, because onTouchEvent calls the
 * listener without a null check.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.BitmapLoader;
import com.dralavia.periodcalendar.util.ActionTracker;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model_compat.NoteCompat;
import com.jalravia.period.model_compat.PeriodCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页的经期长度指示器(日历块)
 */
public class PeriodStatusView extends View {
    private Paint paint = new Paint();
    /**
     * The fertile defaults survive only when getOvulationDays does not return exactly three
     * values; cycleLength is always overwritten in the constructor.
     */
    private int cycleLength = 28, fertileStart = 12, fertileEnd = 18;
    /**
     * Holds one entry per day from the period start, with index 0 as day 1. The touch handler and
     * the listener index into it.
     */
    private ArrayList<DayStatus> statusList;
    private String label;
    private Context context;
    private float padding;
    private float density;
    private float screenWidth;
    private float contentWidth;
    private int blockWidth, blockHeight;
    private float iconY;
    private float dayWidth;
    private float viewHeight;
    private float sideMargin;
    /**
     * periodLength and predictedLength are always replaced in the constructor. ovulationDay keeps
     * 14 only when the ovulation list is missing.
     */
    private int periodLength = 4, predictedLength = 4, ovulationDay = 14;
    private int selectedIndex;
    /**
     * Starts at -1, so the first touch on any day counts as a change and notifies the listener.
     */
    private int lastIndex;
    private float blockTop;
    private float blockBottom;
    private int totalDays;
    private float textSize;
    private float cursorX = 0;
    /**
     * Stays 0 when today falls before the period start. onDraw treats 0 as "no today icon".
     */
    private float todayX = 0;
    private float drawX;
    private int todayIconWidth;
    private boolean showOvulation = false;
    private boolean showPrediction = false;
    private OnDaySelectedListener updateListener;
    private Typeface typeface;
    private Bitmap todayIcon;
    private Bitmap blockIcon;
    private Bitmap ovulationIcon;
    private int colorPeriod;
    private int colorPredicted;
    private int colorBase;
    private int colorOvulation;

    public PeriodStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastIndex = -1;
        padding = 0;
        cursorX = 0;
        contentWidth = 0;
        sideMargin = 0;
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int marginTop = context.getResources().getInteger(R.integer.main_period_status_margin_top);
        if (!AppSettings.isPregnancyMode(context)) {
            marginTop = context.getResources().getInteger(R.integer.main_period_status_margin_top_no_pregnancy);
        }

        // The content spans the screen minus 16dp. padding is the 8dp cap radius and half the bar
        // thickness, so the bar is 16dp tall (blockTop to blockBottom).
        contentWidth = (screenWidth - 16 * density);
        padding = 8 * density;
        viewHeight = (72 + marginTop) * density;
        blockTop = (2 + marginTop) * density;
        blockBottom = blockTop + padding * 2;
        iconY = (29 + marginTop) * density;
        sideMargin = 21 * density;
        showOvulation = AppSettings.isShowOvulation(context);
        showPrediction = AppSettings.isShowPrediction(context);

        // Reads index 0 of the shared period list, so that list must hold at least one period
        // before this view is inflated.
        PeriodCompat lastPeriod = AppSettings.periodList.get(0);
        // Judging by how the values are used, getPeriodLength(true) is the bleeding length (made
        // non-negative here) and getPeriodLength() is the cycle length.
        periodLength =Math.abs(lastPeriod.getPeriodLength(true));
        predictedLength =AppSettings.DateUtils.getPredictedPeriodLength(context);
        cycleLength = lastPeriod.getPeriodLength();
        int todayPosition = AppSettings.DateUtils.getDaysBetween(lastPeriod.getStartDate(), AppSettings.DateUtils.getTodayMillis());
        // With prediction, the span is the cycle plus the predicted period; without it, the span
        // is the last index of the cycle. It then grows to reach today. Example: cycle 28 with a
        // predicted length of 5 gives 33; if today is at position 40, the span becomes 40.
        if (showPrediction) {
            totalDays = lastPeriod.getPeriodLength() + predictedLength;
        } else {
            totalDays = lastPeriod.getPeriodLength() - 1;
        }
        totalDays = todayPosition > totalDays ? todayPosition : totalDays;

        ArrayList<Integer> ovulationDays =AppSettings.DateUtils.getOvulationDays(context, lastPeriod);
        if (ovulationDays != null && ovulationDays.size() == 3) {
            fertileStart = ovulationDays.get(0);
            ovulationDay = ovulationDays.get(1);
            fertileEnd = ovulationDays.get(2);
        }
        statusList = getPeriodStatus();
        // Day n (0-based) sits at x = padding + sideMargin + n * dayWidth. Example at density 1 on
        // a 360px screen: content width 344, minus 16 and 42, leaves 286; 286 / 33 ≈ 8.67px per
        // day.
        dayWidth = (contentWidth - padding * 2 - sideMargin * 2) / totalDays;
        // A negative todayPosition means today is before the period start. In that case the block
        // starts at day 1 and shows "Day 1".
        if (todayPosition >= 0) {
            todayX = padding + sideMargin + todayPosition * dayWidth;
            cursorX = todayX;
            label = context.getResources().getString(R.string.today);
        } else {
            cursorX = padding + sideMargin;
            label = context.getString(R.string.day) + " 1";
        }
        colorPeriod = 0xFFE76972;
        colorPredicted = 0xFFF8B7B7;
        colorBase = 0xFFEDEDED;
        colorOvulation = 0xFFFFC191;
        textSize = context.getResources().getDimension(R.dimen.peirod_status_block_text_size);

        // If the font fails to load, the error is swallowed and the paint keeps its default
        // typeface.
        try {
            typeface = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        } catch (Exception ex) {
        }
        // The block bitmap's size is used to center the cursor and to fit the label in onDraw.
        blockIcon = BitmapLoader.loadBitmap(context, R.drawable.npc_bg_period_status_block);
        blockWidth = blockIcon.getWidth();
        blockHeight = blockIcon.getHeight();
        todayIcon = BitmapLoader.loadBitmap(context, R.drawable.npc_icon_period_status_today);
        todayIconWidth = todayIcon.getWidth();
        ovulationIcon = BitmapLoader.loadBitmap(context, R.drawable.npc_icon_period_status_ovulation);

    }

    public void setUpdateTextListener(OnDaySelectedListener listener) {
        updateListener = listener;
        // Adding half a day width before truncating rounds the cursor to the nearest day. Example:
        // offset 13 with dayWidth 8.67 gives (13 + 4.33) / 8.67 = 2, so index 2 (day 3) is
        // reported at once, without waiting for a touch.
        int index = (int) ((cursorX - padding - sideMargin + dayWidth / 2) / dayWidth);
        if (index >= 0 && index < statusList.size()) {
            listener.onDaySelected(statusList.get(index), contentWidth - sideMargin * 2);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always requests the fixed size computed in the
        // constructor.
        super.setMeasuredDimension((int) contentWidth, (int) viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cursorX = event.getX();
        // Clamps the finger position to the two ends of the track, so the block never leaves the
        // bar.
        if (cursorX <= padding + sideMargin) {
            cursorX = padding + sideMargin;
        } else if (cursorX >= contentWidth - padding - sideMargin) {
            cursorX = contentWidth - padding - sideMargin;
        }
        selectedIndex = (int) ((cursorX - padding - sideMargin + dayWidth / 2) / dayWidth);

        // The listener, the label and a 1ms vibration fire only when the rounded day changes, not
        // on every move.
        if (selectedIndex != lastIndex) {
            if (statusList != null && selectedIndex >= 0 && selectedIndex < statusList.size()) {
                lastIndex = selectedIndex;
                DayStatus dayStatus = statusList.get(selectedIndex);
                updateListener.onDaySelected(dayStatus, contentWidth - sideMargin * 2);
                if (dayStatus.isToday) {
                    label = context.getString(R.string.today);
                } else {
                    label = context.getString(R.string.day_x, dayStatus.dayNumber);
                }
                Vibrator vibrator = ActionTracker.getInstance().getVibrator(context);
                vibrator.vibrate(1);
            }
        }
        // lastIndex is updated even when the index is out of range. invalidate runs on every
        // event, so the block follows the finger.
        lastIndex = selectedIndex;
        invalidate();
        return true;
    }

    /**
     * 绘制底图
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(colorBase);
        // The gray track is drawn across the whole width first, with round caps. The colored
        // segments are painted over it afterwards.
        drawX = padding + sideMargin;
        canvas.drawCircle(drawX, blockTop + padding, padding, paint);
        canvas.drawRect(drawX, blockTop, contentWidth - drawX, blockBottom, paint);
        canvas.drawCircle(contentWidth - drawX, blockTop + padding, padding, paint);
        if (todayX != 0) {
            // Icons are drawn at iconY, 27dp below blockTop. The bar ends 16dp below blockTop, so
            // the segments drawn next cannot cover the icons.
            canvas.drawBitmap(todayIcon, todayX - todayIconWidth / 2.0F, iconY, paint);
        }
        canvas.drawBitmap(blockIcon, cursorX - blockWidth / 2.0F, iconY, paint);

        drawX = padding + sideMargin;
        paint.setColor(colorPeriod);
        canvas.drawCircle(drawX, blockTop + padding, padding, paint);
        // The period segment covers periodLength day widths from the first day, with caps at both
        // ends.
        canvas.drawRect(drawX, blockTop, drawX + dayWidth * periodLength, blockBottom, paint);
        canvas.drawCircle(drawX + dayWidth * periodLength, blockTop + padding, padding, paint);

        if (showPrediction) {
            // The predicted segment starts at cycleLength day widths, the position just past the
            // current cycle.
            drawX = padding + sideMargin + cycleLength * dayWidth;
            paint.setColor(colorPredicted);
            canvas.drawCircle(drawX, blockTop + padding, padding, paint);
            canvas.drawRect(drawX, blockTop, drawX + predictedLength * dayWidth, blockBottom, paint);
            canvas.drawCircle(drawX + predictedLength * dayWidth, blockTop + padding, padding, paint);
        }

        if (showOvulation && fertileStart > 0 && fertileEnd > 0) {
            // fertileStart, fertileEnd and ovulationDay are 1-based day numbers, hence the -1 when
            // converting to x.
            drawX = padding + sideMargin + (fertileStart - 1) * dayWidth;
            paint.setColor(colorOvulation);
            canvas.drawCircle(drawX, blockTop + padding, padding, paint);
            canvas.drawRect(drawX, blockTop, padding + sideMargin + (fertileEnd - 1) * dayWidth, blockBottom, paint);
            canvas.drawCircle(padding + sideMargin + (fertileEnd - 1) * dayWidth, blockTop + padding, padding, paint);

            if (ovulationDay > 0) {
                canvas.drawBitmap(ovulationIcon, padding + (ovulationDay - 1) * dayWidth - ovulationIcon.getWidth() / 2 + sideMargin,
                        blockTop + padding - ovulationIcon.getHeight() / 2, paint);
            }
        }

        paint.setTextSize(textSize);
        paint.setColor(0xffffffff);
        float textWidth = paint.measureText(label);
        // If the label is wider than the block, the text size is scaled by blockWidth / textWidth
        // and reduced by 0.5. Example: 14px text measuring 60 in a 50px block becomes about
        // 11.17px. The size is reset from textSize at the start of every draw.
        if(textWidth >= blockWidth){
            paint.setTextSize(textSize * blockWidth/textWidth - 0.5f);
        }
        textWidth = paint.measureText(label);
        Rect bounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), bounds);
        // The label is centered horizontally on the cursor. Vertically it sits at the middle of
        // the block below a 3dp offset, lowered by 3/8 of its text height.
        canvas.drawText(label, cursorX - textWidth / 2, iconY + density * 3 + (blockHeight - density * 3) / 2 + bounds.height() * 3 / 8.0F, paint);
    }

    /**
     * 获取经期预测状态
     */
    public ArrayList<DayStatus> getPeriodStatus() {
        ArrayList<DayStatus> statusList = new ArrayList<>();
        PeriodCompat lastPeriod = AppSettings.periodList.get(0);
        // Only notes from the period start to start + the cycle length are loaded, so only tests
        // in that span mark days.
        ArrayList<NoteCompat> testList = AppSettings.PasswordStore.getNotesInRange(context,
                lastPeriod.getStartDate(), AppSettings.DateUtils.addDays(lastPeriod.getStartDate(), lastPeriod.getPeriodLength()));
        // Only dates whose note records an ovulation test value of 1 are kept, keyed by the note's
        // date stamp for lookup against each day.
        Map<Long, Boolean> ovulationMap = new HashMap<>();
        for (NoteCompat note : testList) {
            if (note.getOvulationTest() == 1) {
                ovulationMap.put(note.getDate(), true);
            }
        }

        long today = AppSettings.DateUtils.getTodayMillis();
        boolean isLastOvulationTested = false;
        // Builds one DayStatus per day of the cycle. type is 0 for an ordinary day, 1 for the
        // fertile window extended by three days, 2 for days marked around ovulation or a positive
        // test, and -1 for period days.
        for (int i = 0; i < lastPeriod.getPeriodLength(); i++) {
            DayStatus day = new DayStatus();
            day.dayStamp = AppSettings.DateUtils.addDays(lastPeriod.getStartDate(), i);
            if (today == day.dayStamp) {
                day.isToday = true;
            }
            day.dayNumber = i + 1;
            day.type = 0;
            if (i <= Math.abs(lastPeriod.getPeriodLength(true))) {
                day.isPeriod = true;
                day.type = -1;
            }
            // Days up to fertileEnd + 3 get type 1, but only days up to fertileEnd get the fertile
            // or ovulation flag.
            if (showOvulation && fertileStart != -1 && fertileEnd != -1 && fertileStart <= day.dayNumber && day.dayNumber <= fertileEnd + 3) {
                day.type = 1;
                if (day.dayNumber <= fertileEnd) {
                    if (day.dayNumber == ovulationDay) {
                        day.isOvulationDay = true;
                    } else {
                        day.isFertile = true;
                    }
                }
            }
            // The ovulation day and up to two earlier days get type 2. Earlier days already marked
            // as period days are left unchanged.
            if (day.dayNumber == ovulationDay) {
                if (i == 1 && !statusList.get(i - 1).isPeriod) {
                    statusList.get(i - 1).type = 2;
                } else if (i >= 2) {
                    if (!statusList.get(i - 1).isPeriod) {
                        statusList.get(i - 1).type = 2;
                    }
                    if (!statusList.get(i - 2).isPeriod) {
                        statusList.get(i - 2).type = 2;
                    }
                }
                day.type = 2;
            }
            // Carries a positive test forward: the day after a test day also gets type 2.
            if (isLastOvulationTested) {
                day.type = 2;
                isLastOvulationTested = false;
            }
            // A positive test day marks itself and up to two earlier non-period days as type 2,
            // and flags the next day through isLastOvulationTested.
            if (ovulationMap.containsKey(day.dayStamp)) {
                if (i == 1 && !statusList.get(i - 1).isPeriod) {
                    statusList.get(i - 1).type = 2;
                } else if (i >= 2) {
                    if (!statusList.get(i - 1).isPeriod) {
                        statusList.get(i - 1).type = 2;
                    }
                    if (!statusList.get(i - 2).isPeriod) {
                        statusList.get(i - 2).type = 2;
                    }
                }
                day.type = 2;
                isLastOvulationTested = true;
            }
            // The period check is repeated last, so period days end as type -1 even if the
            // ovulation or test steps above set type 2.
            if (i <= Math.abs(lastPeriod.getPeriodLength(true))) {
                day.isPeriod = true;
                day.type = -1;
            }
            statusList.add(day);
        }

        if (showPrediction) {
            // Predicted days start at the period start plus the cycle length and continue the day
            // numbering. Example: cycle 28 and totalDays 33 give 33 - 28 + 1 = 6 entries, numbered
            // 29 to 34.
            long startDay = AppSettings.DateUtils.addDays(lastPeriod.getStartDate(), lastPeriod.getPeriodLength());
            int index = statusList.size();
            for (int i = 0; i < totalDays - index + 1; i++) {
                DayStatus day = new DayStatus();
                day.dayStamp = AppSettings.DateUtils.addDays(startDay, i);
                if (today == day.dayStamp) {
                    day.isToday = true;
                }
                day.dayNumber = index + i + 1;
                day.isPredicted = true;
                // Predicted days not marked as period keep DayStatus's default type of -1.
                if (i <= Math.abs(lastPeriod.getPeriodLength(true))) {
                    day.isPeriod = true;
                    day.type = -1;
                }
                statusList.add(day);
            }
        }
        return statusList;
    }

    public interface OnDaySelectedListener {
        /**
         * maxLength is the width of the bar between the side margins (contentWidth - 2 *
         * sideMargin).
         */
        void onDaySelected(DayStatus dayStatus, float maxLength);
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its view. type starts at -1
     * and is set as described in getPeriodStatus.
     */
    public class DayStatus {
        public int dayNumber;
        public long dayStamp;
        public boolean isPeriod;
        public boolean isPredicted;
        public boolean isOvulationDay;
        public boolean isFertile;
        public boolean isToday;
        public int type = -1;
    }
}
