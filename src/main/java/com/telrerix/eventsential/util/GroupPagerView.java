package com.telrerix.eventsential.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The card pager of one dashboard group. It is as tall as its tallest page, and it records the
 * user's touches and scroll state so the dashboard's auto-advance leaves alone a pager that is
 * being held, is scrolling, or was flung by hand.
 */
public class GroupPagerView extends ViewPager {

    /** True while a finger is on the pager, and for good once the user has flung it by hand. */
    public boolean touched = false;
    /** The last scroll state reported to PageScrollListener. */
    public int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /** Set by PageScrollListener when a drag turns into settling. */
    public boolean userDragged = false;

    public GroupPagerView(Context context) {
        this(context, null);
    }

    public GroupPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This listener keeps scrollState and userDragged in step with the pager's scrolling.
        addOnPageChangeListener(new PageScrollListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Set before the pager handles the down, so the hold counts even if a page consumes
            // the touch.
            touched = true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // When the finger lifts, the pager stays marked touched only if the gesture settled
            // after a drag. A plain tap clears it.
            touched = userDragged;
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height the parent fixes with EXACTLY is used as given. Only an open height leads to
        // measuring the pages.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED lets each page report its natural height. For example, pages of 120
                // px and 200 px make the pager 200 px tall.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
