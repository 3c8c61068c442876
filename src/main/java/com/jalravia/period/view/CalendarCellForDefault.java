/*
 * Draws one day of the month calendar onto a canvas, using the paint, cell, sizes, flow colours
 * and icon bitmaps held by CalendarCell. onDraw first lays down the cycle-day number and the
 * menses fill or predicted-menses outline. It then draws the grid edges and the today and selected
 * outlines, then up to five status icons. A running index chooses each icon's slot through iconX
 * and iconY, and the small data dot and the day number come last. Icons are loaded lazily during
 * drawing and reloaded when recycled. The "reverse" variants are used on recorded menses days,
 * where the cell is filled and text turns white.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.util.BitmapLoader;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.model.Cell;
import com.jalravia.period.model_compat.NoteCompat;

/**
 * 日历cell
 */
public class CalendarCellForDefault extends CalendarCell
{

	/**
	 * Medium is used only for the day number; regular becomes the paint's default face for all
	 * other text. Both stay null if loading the system font files throws.
	 */
	private Typeface mediumTypeface, regularTypeface;
	/**
	 * Pixel sizes derived from the screen density or from dimension resources in the constructor,
	 * so layout scales with the device.
	 */
	private float density, padding, smallRadius, dayTextSize, cycleDayTextSize;

	/**
	 * Converts dp to pixels once per cell. With density 2, padding is 8 px and the dot radius 6
	 * px. A font file that cannot be read is silently ignored, and the paint keeps its existing
	 * typeface.
	 */
	public CalendarCellForDefault(Context context, Cell cell, int w, int h)
	{
		super(context, cell, w, h);
		density = context.getResources().getDisplayMetrics().density;
		padding = 4 * density;
		smallRadius = 3 * density;
		dayTextSize = context.getResources().getDimension(R.dimen.calendar_cell_day_text_size);
		cycleDayTextSize = context.getResources().getDimension(R.dimen.calendar_cell_cycle_day_text_size);
		try
		{
			regularTypeface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
			mediumTypeface = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
			if (regularTypeface != null)
				paint.setTypeface(regularTypeface);
		}
		catch (Exception e)
		{
		}
	}

	// 绘图Icon起始x坐标
	private float iconX(int index)
	{
		// Slots 0–2 run down the right column at 5/6 of the content width, slot 3 sits in the
		// middle and slot 4 on the left of the bottom row. E.g. cellWidth 100, padding 8, icon
		// width 20: contentWidth 84, 84*5/6 = 70, 70 - 10 + 8 = 68. An index outside 0–4 yields 0.
		// Every icon is centred using fertileIcon's width.
		float startX = 0;
		float contentWidth = cellWidth - padding * 2;
		switch (index)
		{
			case 0:
				startX = contentWidth * 5 / 6 - fertileIcon.getWidth() / 2f + padding;
				break;
			case 1:
				startX = contentWidth * 5 / 6 - fertileIcon.getWidth() / 2f + padding;
				break;
			case 2:
				startX = contentWidth * 5 / 6 - fertileIcon.getWidth() / 2f + padding;
				break;
			case 3:
				startX = contentWidth * 3 / 6 - fertileIcon.getWidth() / 2f + padding;
				break;
			case 4:
				startX = contentWidth * 1 / 6 - fertileIcon.getWidth() / 2f + padding;
				break;
		}

		return startX;
	}

	// 绘图Icon起始y坐标
	private float iconY(int index)
	{
		// Slot 0 is at the top, slot 1 at mid-height and slots 2–4 share the bottom row, so
		// together with iconX the slots fill the right column top to bottom, then the bottom row
		// right to left.
		float startY = 0;
		float contentHeight = cellHeight - padding * 2;
		switch (index)
		{
			case 0:
				startY = contentHeight / 6 - fertileIcon.getHeight() / 2f + padding;
				break;
			case 1:
				startY = contentHeight * 3 / 6 - fertileIcon.getHeight() / 2f + padding;
				break;
			case 2:
				startY = contentHeight * 5 / 6 - fertileIcon.getHeight() / 2f + padding;
				break;
			case 3:
				startY = contentHeight * 5 / 6 - fertileIcon.getHeight() / 2f + padding;
				break;
			case 4:
				startY = contentHeight * 5 / 6 - fertileIcon.getHeight() / 2f + padding;
				break;
		}

		return startY;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		paint.setColor(Color.TRANSPARENT);
		paint.setAntiAlias(true);

		canvas.drawRect(0, 0, cellWidth, cellHeight, paint);
		// 绘制内容

		boolean isShowOvulation = AppSettings.isShowOvulation(context);
		boolean isShowPredictionOvulation = AppSettings.isShowPredictionOvulation(context);
		boolean isShowIntimate = AppSettings.isShowIntimate(context);

		// Padding cells (null or day 0) get only the grid edges in the else branch.
		if (cell != null && cell.getDay() > 0)
		{

			// Called before flowLevel is read by the menses fill and the spotting check below.
			getFlowType();

			Rect rect = new Rect();

			// Border of the whole cell, reused for the predicted-menses, today and selected
			// outlines.
			Path path = new Path();
			path.moveTo(0, 0);
			path.lineTo(cellWidth, 0);
			path.lineTo(cellWidth, cellHeight);
			path.lineTo(0, cellHeight);
			path.close();

			//绘制日期，猜测，推迟
			if ((!cell.isPrediction() || isShowPredictionOvulation))
			{
				// The absolute value shows negative cycle days as positive, and a cycle day of 0
				// draws no number.
				String cycleDayStr = String.valueOf(Math.abs(cycleDay));
				if (cell.isMensesDay() && !cell.isPrediction())
					paint.setColor(Color.WHITE);
				else
					paint.setColor(0xFFFBA2AC);
				if (cycleDay != 0)
				{
					paint.setTextSize(cycleDayTextSize);
					paint.getTextBounds(cycleDayStr, 0, cycleDayStr.length(), rect);
					// Drawn at the bottom-left, with the baseline one padding above the bottom
					// edge.
					canvas.drawText(cycleDayStr, padding, cellHeight - padding, paint);
				}
				if (cell.isMensesDay())
				{
					// Predicted menses get a light-flow outline rather than a fill, so they read
					// differently from recorded days.
					if (cell.isPrediction())
					{
						if (isShowPredictionOvulation)
						{
							paint.setStyle(Paint.Style.STROKE);
							paint.setStrokeWidth(6 * density);
							paint.setColor(lightFlowColor);
							canvas.drawPath(path, paint);
						}
					}
					else
					{
						// Recorded menses fill the whole view background by flow level 0–4. Any
						// other level leaves the background as it was.
						switch (flowLevel)
						{
							case 0:
								setBackgroundColor(periodColor);
								break;
							case 1:
								setBackgroundColor(lightFlowColor);
								break;
							case 2:
								setBackgroundColor(mediumFlowColor);
								break;
							case 3:
								setBackgroundColor(heavyFlowColor);
								break;
							case 4:
								setBackgroundColor(extraHeavyFlowColor);
								break;
						}
					}
				}
			}


			// Only the top and left edges are drawn. Neighbouring cells supply the others, so the
			// grid lines do not double up. The width of 3 is in raw pixels.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x4D979797);
			paint.setStrokeWidth(3);
			canvas.drawLine(0, 0, cellWidth, 0, paint);
			canvas.drawLine(0, 0, 0, cellHeight, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6 * density);
			// Selected is drawn after today, so a cell that is both shows the selection colour.
			if(today){
				paint.setColor(0x8A000000);
				canvas.drawPath(path, paint);
			}
			if (selected)
			{
				paint.setColor(0xFF00E4E7);
				canvas.drawPath(path, paint);
			}

			// Counts icons actually drawn and is the slot for the next one. It advances only when
			// a bitmap was drawn, so a failed load leaves no gap.
			int index = 0;

			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);

			NoteCompat note = cell.getNote();
			// Compares the note's date with the start date of the last entry in
			// AppSettings.cycles. With no cycles, the flag is false.
			int indexCycle = AppSettings.cycles.size();


			boolean isNewUserRecord = indexCycle > 0 && cell.getNote().getDate() > AppSettings.cycles.get(indexCycle-1).getStartDate();

			// 先绘制排卵测试
			boolean drawOvulation = false;
			// An ovulation-test icon needs ovulation display on, a note newer than that cycle
			// start, a recorded day and a test value above 0. When drawn, drawOvulation suppresses
			// the fertile and ovulation-period icons below.
			if (isShowOvulation && isNewUserRecord && !cell.isPrediction() && note.getOvulationTest() > 0)
			{

				if (ovulationIcon == null || ovulationIcon.isRecycled())
					ovulationIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_ovulation_chart);
				if (ovulationReverseIcon == null || ovulationReverseIcon.isRecycled())
					ovulationReverseIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_ovulation_reverse);

				drawOvulation = true;
				if (cell.isMensesDay() && !cell.isPrediction())
				{
					if (ovulationReverseIcon != null && !ovulationReverseIcon.isRecycled())
					{
						canvas.drawBitmap(ovulationReverseIcon, iconX(index), iconY(index), paint);
						index++;
					}
				}
				else
				{
					if (ovulationIcon != null && !ovulationIcon.isRecycled())
					{
						canvas.drawBitmap(ovulationIcon, iconX(index), iconY(index), paint);
						index++;
					}
				}
			}

			// Fertile and ovulation-period icons may both draw, taking two slots. Pregnancy hides
			// both.
			if (isShowOvulation && (!cell.isPrediction() || isShowPredictionOvulation) && !drawOvulation)
			{
				// 易孕期
				if (cell.isFertile() && !cell.isPrenancy())
				{
					if (fertileIcon == null || fertileIcon.isRecycled())
						fertileIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_fertile);
					if (fertileReverseIcon == null || fertileReverseIcon.isRecycled())
						fertileReverseIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_fertile_reverse);

					if (cell.isMensesDay() && !cell.isPrediction())
					{
						if (fertileReverseIcon != null && !fertileReverseIcon.isRecycled())
						{
							canvas.drawBitmap(fertileReverseIcon, iconX(index), iconY(index), paint);
							index++;
						}
					}
					else
					{
						if (fertileIcon != null && !fertileIcon.isRecycled())
						{
							canvas.drawBitmap(fertileIcon, iconX(index), iconY(index), paint);
							index++;
						}
					}
				}

				// 排卵期
				if (cell.isOvulation() && !cell.isPrenancy())
				{
					if (ovulationIcon == null || ovulationIcon.isRecycled())
						ovulationIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_ovulation_chart);
					if (ovulationReverseIcon == null || ovulationReverseIcon.isRecycled())
						ovulationReverseIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_ovulation_reverse);

					if (cell.isMensesDay() && !cell.isPrediction())
					{
						if (ovulationReverseIcon != null && !ovulationReverseIcon.isRecycled())
						{
							canvas.drawBitmap(ovulationReverseIcon, iconX(index), iconY(index), paint);
							index++;
						}
					}
					else
					{
						if (ovulationIcon != null && !ovulationIcon.isRecycled())
						{
							canvas.drawBitmap(ovulationIcon, iconX(index), iconY(index), paint);
							index++;
						}
					}
				}
			}

			// 亲密行为
			if (note.isReminded() && isShowIntimate)
			{
				// A remark starting with "#" (condom) selects the condom icon instead of the plain
				// one.
				if (note.getRemark().startsWith("#"))
				{
					if (condomIcon == null || condomIcon.isRecycled())
						condomIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_intimate_condom);
					if (condomReverseIcon == null || condomReverseIcon.isRecycled())
						condomReverseIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_intimate_condom_reverse);
					if (cell.isMensesDay() && !cell.isPrediction())
					{
						if (condomReverseIcon != null && !condomReverseIcon.isRecycled())
						{
							canvas.drawBitmap(condomReverseIcon, iconX(index), iconY(index), paint);
							index++;
						}
					}
					else
					{
						if (condomIcon != null && !condomIcon.isRecycled())
						{
							canvas.drawBitmap(condomIcon, iconX(index), iconY(index), paint);
							index++;
						}
					}
				}
				else
				{
					if (intimateIcon == null || intimateIcon.isRecycled())
						intimateIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_intimate);
					if (intimateReverseIcon == null || intimateReverseIcon.isRecycled())
						intimateReverseIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_intimate_reverse);
					if (cell.isMensesDay() && !cell.isPrediction())
					{
						if (intimateReverseIcon != null && !intimateReverseIcon.isRecycled())
						{
							canvas.drawBitmap(intimateReverseIcon, iconX(index), iconY(index), paint);
							index++;
						}

					}
					else
					{
						if (intimateIcon != null && !intimateIcon.isRecycled())
						{
							canvas.drawBitmap(intimateIcon, iconX(index), iconY(index), paint);
							index++;
						}
					}
				}
			}

			// 点滴
			if (!cell.isMensesDay() && flowLevel != 0)
			{
				if (spottingIcon == null || spottingIcon.isRecycled())
					spottingIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_spotting);
				if (spottingReverseIcon == null || spottingReverseIcon.isRecycled())
					spottingReverseIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_spotting_reverse);
				if (cell.isMensesDay() && !cell.isPrediction())
				{
					if (spottingReverseIcon != null && !spottingReverseIcon.isRecycled())
					{
						canvas.drawBitmap(spottingReverseIcon, iconX(index), iconY(index), paint);
						index++;
					}
				}
				else
				{
					if (spottingIcon != null && !spottingIcon.isRecycled())
					{
						canvas.drawBitmap(spottingIcon, iconX(index), iconY(index), paint);
						index++;
					}
				}
			}

			// 药
			if (!note.getContent().equals(""))
			{
				if (pillIcon == null || pillIcon.isRecycled())
					pillIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_pill);
				if (pillReverseIcon == null || pillReverseIcon.isRecycled())
					pillReverseIcon = BitmapLoader.loadBitmap(getContext(), R.drawable.npc_icon_pill_reverse);
				if (cell.isMensesDay() && !cell.isPrediction())
				{
					if (pillReverseIcon != null && !pillReverseIcon.isRecycled())
						canvas.drawBitmap(pillReverseIcon, iconX(index), iconY(index), paint);
				}
				else
				{
					if (pillIcon != null && !pillIcon.isRecycled())
						canvas.drawBitmap(pillIcon, iconX(index), iconY(index), paint);
				}
			}

			// 绘制小红点提示
			if (note.hasAnyData())
			{
				if (cell.isMensesDay() && !cell.isPrediction())
					paint.setColor(Color.WHITE);
				else
					paint.setColor(0xFFFBA2AC);
				canvas.drawCircle(padding + smallRadius, padding + smallRadius, smallRadius, paint);
			}

			// The day number is drawn only while index is below 5, the number of icon slots.
			if (index < 5)
			{
				paint.setTypeface(mediumTypeface);
				paint.setTextSize(dayTextSize);
				if (cell.isMensesDay() && !cell.isPrediction())
					paint.setColor(Color.WHITE);
				else
					paint.setColor(0x8A000000);
				String text = cell.getDay() + "";
				paint.getTextBounds(text, 0, text.length(), rect);
				// Left at 12 dp. The baseline is 9 dp plus the text-bounds height, so the glyph
				// tops sit about 9 dp down. With density 2 and a 14 px tall bound: x 24, baseline
				// 32.
				canvas.drawText(text, 12 * density, 9 * density + rect.height(), paint);
			}
		}
		else
		{
			// Empty cells still draw their top and left edges so the grid stays continuous.
			paint.setColor(0x4D979797);
			paint.setStrokeWidth(3);
			canvas.drawLine(0, 0, cellWidth, 0, paint);
			canvas.drawLine(0, 0, 0, cellHeight, paint);
		}
	}

}
