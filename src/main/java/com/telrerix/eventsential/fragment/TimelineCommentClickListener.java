/*
 * Report action for a single comment in the post detail comment list, using the comment id, text
 * and author captured when the row's listener was created.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class TimelineCommentClickListener implements View.OnClickListener {
    final TimelinePostDetailFragment.CommentAdapter owner;
    final String commentId;
    final String text;
    final String author;
    TimelineCommentClickListener(TimelinePostDetailFragment.CommentAdapter owner, String commentId, String text, String author) {
        this.owner = owner;
        this.commentId = commentId;
        this.text = text;
        this.author = author;
    }

    @Override
    public void onClick(View v) {
        // A signed-in user reports the comment with type "TimelineComment"; otherwise the
        // "ReportContent" sales pitch opens.
        if(owner.fragment.isSignedIn) {
            owner.fragment.openReportContent(commentId, "TimelineComment", text, author);
        }
        else {
            owner.fragment.openSalesPitch("ReportContent");
        }
    }
}
