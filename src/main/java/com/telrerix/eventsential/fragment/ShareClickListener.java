/*
 * Report-content action for one timeline post: logged-in users open the report screen for the
 * stored post id with type "TimelinePost", and others get the "ReportContent" sales pitch.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.Session;

class ShareClickListener implements View.OnClickListener {
    final TimelineFragment.TimelineAdapter owner;
    final String postId;
    final Session post;
    ShareClickListener(TimelineFragment.TimelineAdapter owner, String postId, Session post) {
        this.owner = owner;
        this.postId = postId;
        this.post = post;
    }

    @Override
    public void onClick(View v) {

        if(owner.fragment.isLoggedIn) {
            // The author name is built as the given name, a space, then the family name, so "A"
            // and "B" give "A B".
            owner.fragment.openReportContent(postId, "TimelinePost", post.getUserId(), post.getGivenName()+" "+post.getFamilyName());
        }
        else {
            owner.fragment.openSalesPitch("ReportContent");
        }
    }
}
