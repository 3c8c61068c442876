/*
 * Draws one square day cell of a month calendar and animates a check mark when a day is switched
 * on. The constructor fixes size, center, flags and resources; onDraw then paints background,
 * borders, day number, selection circle, today outline and progress arc, in that order, with one
 * shared Paint. Each step sets the Paint's color and style for itself. startAnimation runs a Timer
 * that advances animationProgress every 20 ms and posts invalidate through the handler; at tick 25
 * it stops and posts the listener callback.
 */
package com.jalravia.period.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.period.tracker.pinkpad.calendar.R;
import com.dralavia.periodcalendar.app.AppState;
import com.dralavia.periodcalendar.util.BitmapLoader;
import com.jalravia.period.analytics.FontManager;
import com.jalravia.period.model_compat.DisplayFlags;

import java.util.Timer;
import java.util.TimerTask;

public class DayView extends View {

    private float density;
    /**
     * Cell size in pixels, fixed by the constructor; onMeasure reports it unchanged and every
     * drawing step is laid out from it.
     */
    private int width;
    private int height;

    private float centerX;
    private float centerY;

    private final int totalHours = 24;
    private DayInfo dayInfo;
    private DisplayFlags dayData;
    private boolean editable;
    private float textSize;

    private Paint paint;
    private int highlightColor;

    private Path tickPath;
    private Typeface typeface;
    private Bitmap icon;

    /**
     * Sets up what every cell needs regardless of its data: the animation counter, a Handler bound
     * to the creating thread's Looper, and the Paint and tick Path reused on every frame.
     */
    public DayView( Context context ) {
        super( context );

        animationProgress = 0;
        handler = new Handler();

        // Software layer on Android 3.0 and later
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        }

        paint = new Paint();
        tickPath = new Path();
    }

    /**
     * dayInfo must not be null, since every draw step reads it. dayData may be null, and each step
     * checks for that before reading it.
     */
    public DayView( Context context, int width, int height, DayInfo dayInfo, DisplayFlags dayData, boolean editable ) {
        this( context );

        this.width = width;
        this.height = height;

        this.centerX = (float)width / 2f;
        this.centerY = (float)height / 2f;

        this.dayInfo = dayInfo;
        this.dayData = dayData;
        this.editable = editable;

        // A failed font lookup is only logged, and the Paint keeps its default typeface.
        try {
            typeface = FontManager.getInstance().getFont();

            if ( typeface != null ) {
                paint.setTypeface( typeface );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        density = context.getResources().getDisplayMetrics().density;
        textSize = context.getResources().getDimension( R.dimen
                .calendar_cell_day_text_size );
        highlightColor = context.getResources().getColor( com.period.tracker.pinkpad.calendar.R.color.menses_color_0 );
        icon = BitmapLoader.loadBitmap( context, com.period.tracker.pinkpad.calendar.R.drawable.npc_icon_spotting );
    }

    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // Fixed size given at construction
        super.setMeasuredDimension( width, height );
    }

    /**
     * Later layers cover earlier ones; drawProgressArc runs last and, while animating, fills the
     * whole cell over everything beneath it.
     */
    @Override
    public void onDraw( Canvas canvas ) {
        super.onDraw( canvas );

        paint.setColor( 0x00000000 ); // Fully transparent

        paint.setAntiAlias( true );

        canvas.drawRect( 0, 0, width, height, paint );

        drawBackground( canvas );

        // draw borders
        drawBorders( canvas );

        drawDayNumber( canvas );

        // draw selection circle
        if ( editable ) {
            drawSelectionCircle( canvas );
        }

        drawOutline( canvas );

        drawProgressArc( canvas );

    }

    /**
     * Draws each cell's top edge, the right edge except in the last column, and the bottom edge
     * only in the last row, so neighbouring cells share one line. It leaves the style at FILL,
     * which drawDayNumber relies on because it sets no style.
     */
    private void drawBorders( Canvas canvas ) {
        paint.setStyle( Paint.Style.FILL );

        paint.setColor( 0x4D979797 );

        paint.setStrokeWidth( 2 );
        paint.setAntiAlias( true );

        // draw border
        canvas.drawLine( 0, 0, width, 0, paint );
        if ( !dayInfo.lastColumn ) {
            canvas.drawLine( width, 0, width, height, paint );
        }
        if ( dayInfo.lastRow ) {
            canvas.drawLine( 0, height, width, height, paint );
        }
    }

    /**
     * The number turns white on the same condition that gives the cell its highlight fill: active
     * for editable cells, reminder otherwise. With showFlagColors on, an active day shows red for
     * visible and locked, green for visible only and blue for locked only.
     */
    private void drawDayNumber( Canvas canvas ) {
        // draw date
        if ( dayInfo.dayNumber > 0 ) {
            paint.setTextSize( textSize );

            if ( editable ) {
                if ( dayData == null || !dayData.getActive() ) {
                    paint.setColor( 0x8A000000 );
                } else {
                    paint.setColor( Color.WHITE );
                    if ( AppState.getInstance().showFlagColors ) {
                        if ( dayData.getVisible() && dayData.getLocked() ) {
                            paint.setColor( Color.RED );
                        } else if ( dayData.getVisible() ) {
                            paint.setColor( Color.GREEN );
                        } else if ( dayData.getLocked() ) {
                            paint.setColor( Color.BLUE );
                        }
                    }
                }
            } else {
                if ( dayData == null || !dayData.getReminder() ) {
                    paint.setColor( 0x8A000000 );
                } else {
                    paint.setColor( Color.WHITE );
                }
            }

            String text = "" + dayInfo.dayNumber;

            Rect rect = new Rect();
            paint.getTextBounds( text, 0, text.length(), rect );

            // Right-aligned 4dp from the right edge, with the baseline 4dp above the bottom. For
            // example, width 150, density 3 and a 30px-wide number give x = 150 - 12 - 30 = 108.
            canvas.drawText( "" + dayInfo.dayNumber, ( width - density * 4 ) - rect.width(), ( height - density * 4 ), paint );
        }
    }

    /**
     * With null dayData, nothing is filled here.
     */
    private void drawBackground( Canvas canvas ) {
        if ( editable ) {
            if ( dayData != null && dayData.getActive() ) {
                paint.setColor( highlightColor );
                paint.setStyle( Paint.Style.FILL );
                canvas.drawRect( 0, 0, width, height, paint );
            }
        } else {
            if ( dayData != null && dayData.getReminder() ) {
                paint.setColor( highlightColor );
                paint.setStyle( Paint.Style.FILL );
                canvas.drawRect( 0, 0, width, height, paint );
            }
        }
    }

    /**
     * Only real, enabled days get a ring of radius width/5. An active day gets a white ring with a
     * check mark; any other day gets a faint ring, plus the centered spotting icon when dayData
     * reports enabled.
     */
    private void drawSelectionCircle( Canvas canvas ) {
        if ( dayInfo.dayNumber > 0 && dayInfo.enabled ) {
            paint.setStyle( Paint.Style.STROKE );

            paint.setStrokeWidth( density * 2 );
            if ( dayData != null && dayData.getActive() ) {
                paint.setColor( Color.WHITE );
                canvas.drawCircle( width / 2f, height / 2f, width / 5f, paint );
                drawTick( canvas );
            } else {
                paint.setColor( 0x42000000 );
                paint.setStyle( Paint.Style.STROKE );
                paint.setStrokeWidth( density * 2 );
                canvas.drawCircle( width / 2f, height / 2f, width / 5f, paint );
                paint.setColor( Color.WHITE );
                if ( dayData != null && dayData.getEnabled() ) {
                    // Reload the icon if it is missing or has been recycled
                    if ( icon == null || icon.isRecycled() ) {
                        icon = BitmapLoader.loadBitmap( getContext(), com.period.tracker.pinkpad.calendar.R.drawable.npc_icon_spotting );
                    }
                    // Drawing a recycled Bitmap makes Canvas throw, so this is checked again after
                    // any reload.
                    if ( icon != null && !icon.isRecycled() ) {
                        canvas.drawBitmap( icon, centerX - icon.getWidth() / 2f, centerY - icon.getHeight() / 2f, paint );
                    }
                }
            }
        }
    }

    private void drawOutline( Canvas canvas ) {
        if ( dayInfo.today ) {
            Path path = new Path();
            path.moveTo( 0, 0 );
            path.lineTo( width, 0 );
            path.lineTo( width, height );
            path.lineTo( 0, height );
            path.close();

            paint.setStyle( Paint.Style.STROKE );
            paint.setStrokeWidth( density * 6 );
            paint.setColor( 0xFF00E4E7 );
            canvas.drawPath( path, paint );
        }
    }

    /**
     * The sweep is -(progress × 15) degrees from the 3 o'clock position, running counterclockwise:
     * tick 12 draws half a circle, tick 24 the full 360, and the check mark appears from tick 21.
     * Progress stays at 25 after the timer stops, so the filled cell and check remain until
     * startAnimation runs again or the view is replaced.
     */
    private void drawProgressArc( Canvas canvas ) {
        if ( animationProgress != 0 ) {
            paint.setColor( highlightColor );
            paint.setStyle( Paint.Style.FILL );
            canvas.drawRect( 0, 0, width, height, paint );

            paint.setStyle( Paint.Style.STROKE );
            paint.setStrokeWidth( density * 2 );

            paint.setColor( Color.WHITE );

            canvas.drawArc( new RectF(  centerX - ( (float)width / 5f ), centerY - ( (float)height / 5f ), centerX + ( (float)width / 5f ), centerY + ( (float)height / 5f ) ), 0f, -( animationProgress * 15 ), false, paint );

            if ( animationProgress > 20 ) {
                drawTick( canvas );
            }
        }
    }

    /**
     * Builds the check on a 24-unit grid whose side, width / 2.5, equals the ring's diameter. For
     * example, width 120 gives unit 2 and the points (11,24), (19,32), (34,17) from the box's
     * top-left corner. The caller's stroke style and width apply.
     */
    private void drawTick( Canvas canvas ) {
        tickPath.reset();
        float unit = width / 2.5f / 24f;
        float x = centerX - unit * 12;
        float y = centerY - unit * 12;
        tickPath.moveTo( x + unit * 5.5f, y + unit * 12 );
        tickPath.lineTo( x + unit * 9.5f, y + unit * 16 );
        tickPath.lineTo( x + unit * 17f, y + unit * 8.5f );

        paint.setColor( Color.WHITE );
        canvas.drawPath( tickPath, paint );
    }

    /**
     * Each tick and the end callback are posted through this handler, because the Timer thread
     * must not call invalidate itself.
     */
    Handler handler;

    /**
     * Cancelling the old Timer first keeps two tasks from advancing the same counter. Ticks start
     * at once and repeat every 20 ms, so a run lasts about 25 × 20 = 500 ms.
     */
    public void startAnimation() {
        if ( timer != null ) {
            timer.cancel();
        }
        timer = new Timer();
        animationProgress = 0;
        timer.schedule( new AnimationTask(), 0, 20 );
    }

    class AnimationTask extends TimerTask {

        @Override
        public void run() {
            animationProgress ++;
            // The listener is posted before the final invalidate, so it runs first.
            if ( animationProgress == 25 ) {
                timer.cancel();
                handler.post( new Runnable() {
                   @Override
                    public void run() {
                       if ( animationListener != null ) {
                           animationListener.onAnimationEnd();
                       }
                   }
                } );
            }
            handler.post( new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            } );
        }

    }

    private Timer timer;
    AnimationListener animationListener;
    interface AnimationListener {
        void onAnimationEnd();
    }
    public void setAnimationListener( AnimationListener listener ) {
        animationListener = listener;
    }
    /**
     * Ticks since startAnimation, from 0 to 25; at 0 no arc is drawn.
     */
    private int animationProgress;
}
