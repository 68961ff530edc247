/*
 * Opens the resources screen for the session shown in the owning detail fragment, but only when
 * the database holds at least one active handout for that session. The count comes from a greenDAO
 * query on the handout table, and the session id is passed on under the EventItemID extra.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.activity.ResourcesActivity;
import com.telrerix.eventsential.dao.HandoutDao;

/**
 * Main responsibilities:
 * <ul>
 *   <li>Open the session's resources if it has active handouts.</li>
 * </ul>
 */
class OpenResourcesClickListener implements View.OnClickListener {
    OpenResourcesClickListener(final SessionDetailFragment sessDetFrag) {
        owner = sessDetFrag;
    }

    public void onClick(final View v) {
        // Reads the DAO through the owner's app manager on each click, so the count reflects the
        // data at click time.
        final HandoutDao handoutDao = owner.getAppManager().getDaoSession().getHandoutDao();
        // count the session's active handouts
        final long count = handoutDao.queryBuilder()
            .where(HandoutDao.Properties.SessionId.eq(owner.sessionId),
                new de.greenrobot.dao.query.WhereCondition[]{HandoutDao.Properties.IsActive.eq(Boolean.TRUE)})
            .orderAsc(new de.greenrobot.dao.Property[]{HandoutDao.Properties.Name})
            .count();
        // With zero matching handouts the click does nothing and shows no message.
        if (count > 0) {
            final Intent intent = new Intent(owner.getActivity(), ResourcesActivity.class);
            intent.putExtra("EventItemID", owner.sessionId);
            owner.startActivity(intent);
        }
    }

    final SessionDetailFragment owner;
}
