/*
 * Opens a promoted post's detail screen, passing the post's content and title straight from the
 * clicked view's tags rather than an ID.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.PromotedPostDetailActivity;

class PromotedPostClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;

    PromotedPostClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        // Both tags must be Strings or the cast throws; a missing tag is passed as a null Content
        // or Title extra.
        String content = (String) v.getTag(R.id.content);
        String title = (String) v.getTag(R.id.name);
        Intent intent = new Intent(adapter.context, PromotedPostDetailActivity.class);
        intent.putExtra("Content", content);
        intent.putExtra("Title", title);
        adapter.context.startActivity(intent);
    }
}
