/*
 * Retry button for the event loader. It asks the session to refresh the current event's details
 * again, using its preview flag and preview code. It then resets the loading card to its
 * in-progress look.
 */
package com.telrerix.eventsential.activity;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.telrerix.eventsential.R;

/**
 * Retries loading the event and resets the loading card.
 */
class EventRetryClickListener implements View.OnClickListener {


    final EventLoaderActivity activity;


    EventRetryClickListener(EventLoaderActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        // With no event there is no preview flag or code to pass, so the UI is left as it is.
        if (activity.event == null) {
            Log.e("EventLoaderActivity", "Event was null, can't retry");
        } else {
            // Try to load the event again
            activity.getSessionId().refreshEventDetails(activity.eventId,
                    activity.event.getIsPreview(),
                    activity.event.getPreviewCode(), null, true, true,
                    1, null);
            // The bar is indeterminate because no progress count is available yet.
            activity.progressBar.setIndeterminate(true);
            activity.loadingLabel.setText(R.string.EventLoaderLoading);
            // The primary text colour replaces whatever colour the label showed before.
            activity.loadingLabel.setTextColor(ContextCompat.getColor(
                    activity, R.color.MaterialPrimaryTextColor));
            // The retry button stays hidden until other code shows it again.
            activity.retryButton.setVisibility(View.GONE);
        }
    }


}
