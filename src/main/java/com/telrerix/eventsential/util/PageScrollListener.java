/*
 * Marks a GroupPagerView as user-dragged when its pager's scrolling goes from dragging to
 * settling.
 */
package com.telrerix.eventsential.util;

import android.support.v4.view.ViewPager;

// A scroll listener used to detect user-initiated scrolling.

class PageScrollListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged (int state) {
        // Dragging followed by settling means a finger released the page to snap or fling. This
        // listener only ever sets the flag, never resets it.
        if (this.host.scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
            this.host.userDragged = true;
        }
        // The state is stored after the check, so the next call compares against the previous
        // state.
        this.host.scrollState = state;
    }

    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected (int position) {
    }

    PageScrollListener (GroupPagerView host) {
        super();
        this.host = host;
    }

    final GroupPagerView host;
}
