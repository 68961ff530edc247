/*
 * Reports the outcome of a Picasso photo load to the photo viewer. The progress bar is hidden
 * either way, and a failure is also logged and shown as a short toast.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class PhotoLoadCallback implements com.squareup.picasso.Callback {
    final PhotoViewerActivity activity;

    PhotoLoadCallback(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception e) {
        Log.e("PhotoViewerAct", "Failed to load photo");
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, R.string.ErrorUnableToLoadPhoto,
                Toast.LENGTH_SHORT).show();
    }
}
