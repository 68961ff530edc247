/*
 * Closes the photo viewer by finishing the activity when its view is clicked.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class PhotoViewerCloseClickListener implements View.OnClickListener {
    final PhotoViewerActivity activity;

    PhotoViewerCloseClickListener(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
