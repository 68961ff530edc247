/*
 * Handles a tap on an event row: one special event id opens the past events list for the tenant,
 * and every other event opens its details, with a logo shared-element transition when the event
 * has a logo.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

class EventItemClickListener implements View.OnClickListener {
    final EventsActivity.EventViewHolder holder;
    final EventsActivity activity;

    EventItemClickListener(EventsActivity.EventViewHolder holder, EventsActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The id is unboxed and compared by value to -5112, so getId() must not be null here;
        // after that, a logo URL that is empty, null or the literal text "null" counts as having
        // no logo.
        if (holder.event.getId().longValue() == -5112L) {
            Intent intent = new Intent(holder.activity, PastEventsActivity.class);
            intent.putExtra("TenantID", holder.activity.tenantId);
            holder.activity.startActivity(intent);
        } else if (TextUtils.isEmpty(holder.event.getLogoUrl()) || holder.event.getLogoUrl().equals("null")) {
            //no logo, put into event details activity without transit
            holder.activity.openEvent(holder.event.getId(), holder.event.getIsSelected(),
                    holder.event.getIsSelectedInApi(), null);
        } else {
            //add the logo tranit to event details activity icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The transition name "logo" is set only on Lollipop and later, where
                // shared-element transitions exist; the logo view is still passed to openEvent on
                // older versions.
                holder.logoView.setTransitionName("logo");
            }
            holder.activity.openEvent(holder.event.getId(), holder.event.getIsSelected(),
                    holder.event.getIsSelectedInApi(), holder.logoView);
        }
    }
}
