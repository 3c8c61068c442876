/*
 * A ScrollView that never intercepts touches from its children, so they keep getting whole
 * gestures. It still passes down and cancel events to its own scrolling logic and claims every
 * touch that reaches it directly.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ReportScrollView extends ScrollView {
    public ReportScrollView(Context context) {
        super(context);
    }

    public ReportScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Codes 0 to 3 are the MotionEvent down, up, move and cancel actions. Down and cancel go
        // to the ScrollView handler so its drag state starts and resets, yet every branch returns
        // false.
        switch (ev.getAction()) {
            case 0:
                super.onTouchEvent(ev);
                break;
            case 1:
            case 2:
                return false;
            case 3:
                super.onTouchEvent(ev);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true keeps the rest of a gesture coming to this view.
        return true;
    }
}
