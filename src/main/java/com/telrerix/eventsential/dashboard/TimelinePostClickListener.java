/*
 * Opens the detail screen for a timeline post attached to the clicked view. Before that, it writes
 * the post to the local database if no row with the post's ID is found. The detail activity
 * receives only that ID.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.activity.TimelinePostDetailActivity;
import com.telrerix.eventsential.dao.TimelinePostDao;

class TimelinePostClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;

    TimelinePostClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        Event post = (Event) v.getTag(R.id.post);

        // A view with no post tag does nothing on click.
        if (post != null) {
            // Make sure the post is in the database before opening its detail view
            TimelinePostDao dao = ApplicationManager.getInstance().getDaoSession().getTimelinePostDao();
            Event dbPost = null;
            // unique() throws when more than one row matches. The exception is logged, dbPost
            // stays null, and the post is then written with insertOrReplace.
            try {
                dbPost = dao.queryBuilder().where(TimelinePostDao.Properties.Id.eq(post.getId())).unique();
            } catch (Exception ex) {
                Log.e("DashboardItemPgrAdpt", "Timeline post was not unique!");
            }
            if (dbPost == null) {
                dao.insertOrReplace(post);
            }

            Intent intent = new Intent(adapter.context, TimelinePostDetailActivity.class);
            // The ID comes from the tagged object, not from dbPost, so it is the same whether or
            // not a row was found.
            intent.putExtra("PostID", post.getId());
            adapter.context.startActivity(intent);
        }
    }
}
