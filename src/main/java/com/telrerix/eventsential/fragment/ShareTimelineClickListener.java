package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.Session;

/**
 * Report action for the post shown in the detail fragment; signed-out users get the sales pitch.
 */
class ShareTimelineClickListener implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    final Session post;
    ShareTimelineClickListener(TimelinePostDetailFragment owner, Session post) {
        this.owner = owner;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        if(owner.isSignedIn) {
            // Id and author id come from the fragment, while the date and start time come from the
            // Session passed in.
            owner.openReportContent(owner.postId, "TimelinePost", owner.post.getUserId(), post.getGivenName()+" "+post.getFamilyName());
        }
        else {
            owner.openSalesPitch("ReportContent");
        }
    }
}
