/*
 * Keeps a scrolling row of tabs in step with a ViewPager. setViewPager clears the row, installs
 * InternalViewPagerListener on the pager and builds one tab per adapter page. From then on, each
 * pager event moves the TabStrip indicator and scrolls the row before being passed to any listener
 * given through setOnPageChangeListener. setCustomTabView only affects tabs built by a later
 * setViewPager call, so it must be called first.
 */
package com.jalravia.period.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs above a ViewPager, one per page, titled by the adapter's page titles. Tapping a
 * tab shows its page; the row scrolls with the pager and a bar marks the current tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * How far left of a tab's start the row scrolls, so part of the previous tab stays in view.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    /**
     * Passed to TextView.setTextSize, which reads it as sp.
     */
    private static final int TAB_TEXT_SIZE_SP = 12;
    private static final int INDICATOR_THICKNESS_DIPS = 3;

    private final int titleOffset;
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs together are narrower than the
        // view.
        setFillViewport(true);
        // Converts dp to pixels; at density 2 this is 48px.
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each tab is inflated from layoutResId; its title goes into the TextView textViewId, or into
     * the layout's root when textViewId is 0 and the root is a TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /** Receives the pager's page events after this layout has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs go even when the new pager is null, leaving an empty row.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // The pager holds a single listener set this way, so any earlier one is replaced;
            // other code should register through this layout's setOnPageChangeListener instead.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TAB_TEXT_SIZE_SP);
        textView.setTextColor(Color.WHITE);
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            // With no adapter, no tabs are built and no indicator is drawn.
            return;
        }
        final OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab's index is found by identity among the strip's children, which matches its
                // page because tabs are added in page order.
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    if (v == tabStrip.getChildAt(i)) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
            }
        };

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            if (tabViewLayoutId != 0) {
                // attachToRoot is false so the view can get its title and listener before addView
                // below adds it.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                if (tabViewTextViewId != 0) {
                    // If the id is not in the layout this stays null, and the root is tried as a
                    // TextView next.
                    tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
                }
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            // A custom layout with no TextView for the title gets no title at all.
            if (tabTitleView != null) {
                CharSequence title = adapter.getPageTitle(i);
                tabTitleView.setText(title == null ? "" : title);
            }
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
        }
        // Puts the indicator under the pager's current page right away, with no offset.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Scrolls the row to the current tab whenever the view is attached to a window.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The very first position stays flush at scroll 0; every other tab lands titleOffset
            // from the left edge. Example: a tab with left 300px and titleOffset 48px scrolls the
            // row to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // The row follows the drag in proportion to the current tab's width: halfway (0.5)
            // across a 200px tab adds 100px.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so onPageSelected can tell a drag from a change made without scrolling;
            // it starts at 0, which is SCROLL_STATE_IDLE.
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag, onPageScrolled has already moved the indicator and the row, so this
            // only acts when the pager is idle.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /** The tabs in a row, with a bar under the current one (moving with the pager's offset). */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this flag is cleared, and the indicator is drawn
            // there.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
            indicatorPaint.setColor(Color.WHITE);
        }

        /**
         * Stores the position and offset that onDraw reads, then requests a redraw.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            // selectedPosition can point past the tabs after they are rebuilt, so it is checked
            // before use.
            if (childCount > 0 && selectedPosition < childCount) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                // Between two tabs, the bar blends their edges by the offset. Example: offset
                // 0.25, current tab 0-100 and next tab 100-250 give left = 25 and right = 137.
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    View nextTitle = getChildAt(selectedPosition + 1);
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
                }
                // The bar sits along the strip's bottom edge, indicatorThickness pixels tall.
                canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
            }
        }
    }
}
