/*
 * ViewPager whose swipe paging can be switched off. After setNoScroll(true), both touch methods
 * return false, so the pager neither intercepts nor handles drags, while code can still change
 * pages through setCurrentItem. The scrollTo and setCurrentItem overrides only forward to
 * ViewPager.
 */
package com.dralavia.periodcalendar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PCViewPager extends ViewPager {

    private boolean noScroll = false;

    public PCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PCViewPager(Context context) {
        super(context);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves touch events for child views while paging is off.
        if (noScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
