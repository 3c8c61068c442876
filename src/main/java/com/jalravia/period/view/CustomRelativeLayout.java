/*
 * A RelativeLayout that passes each size change to one optional listener after the framework has
 * handled it. Measuring and layout are left to RelativeLayout unchanged.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
    /**
     * Null until setOnSizeChangedListener is called; with no listener, size changes are not
     * reported.
     */
    private OnSizeChangedListener sizeChangedListener;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The framework's own handling runs first, then the listener receives the new and old
        // sizes.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    /**
     * 尺寸变化的回调接口
     */
    public interface OnSizeChangedListener {
        /**
         * Receives the new width and height with the previous ones, which are 0 on the first
         * layout.
         */
        public void onSizeChanged2(int w, int h, int oldw, int oldh);
    }
}
