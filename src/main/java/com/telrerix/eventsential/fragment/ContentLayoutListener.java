/*
 * Whenever the observed content view reports a new size, the post detail fragment recomputes its
 * liker photos.
 */
package com.telrerix.eventsential.fragment;

import com.telrerix.eventsential.util.SizeChangeListener;

class ContentLayoutListener implements SizeChangeListener {
    final TimelinePostDetailFragment owner;
    ContentLayoutListener(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSizeChanged(int w, int h) {
        owner.updateLikerPhotos();
    }
}
