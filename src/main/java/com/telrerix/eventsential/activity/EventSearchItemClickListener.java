/*
 * Opens the organization for a tapped search result. On Lollipop and later it names the row's logo
 * "orgIcon" and passes it as the shared element, while older versions pass null so no transition
 * is attempted.
 */
package com.telrerix.eventsential.activity;

import android.os.Build;
import android.view.View;

class EventSearchItemClickListener implements View.OnClickListener {
    final EventSearchActivity.UserOrgHolder holder;
    final EventSearchActivity activity;

    EventSearchItemClickListener(EventSearchActivity.UserOrgHolder holder, EventSearchActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.logo.setTransitionName("orgIcon");
            activity.openOrganization(holder.org.getId(), holder.logo);
        } else {
            activity.openOrganization(holder.org.getId(), null);
        }
    }
}
