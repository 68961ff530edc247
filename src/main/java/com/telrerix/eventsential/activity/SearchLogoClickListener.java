/*
 * Opens member 0 of the holder's group. If the event has a logo URL, the first logo view goes
 * along for a shared element transition; if not, null is passed.
 */
package com.telrerix.eventsential.activity;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.telrerix.eventsential.Event3;

/**
 * Opens the first event of a search result.
 */
class SearchLogoClickListener implements View.OnClickListener {


    final EventSearchActivity.EventHolder holder;
    final EventSearchActivity activity;


    SearchLogoClickListener(EventSearchActivity.EventHolder holder,
            EventSearchActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        Event3 event = this.holder.group.getMember(0);
        // The literal text "null" counts as no logo, just like an empty or null URL.
        if (TextUtils.isEmpty(event.getLogoUrl()) ||
                event.getLogoUrl().equals("null")) {
            this.activity.openEvent(event, null);
        } else {
            // setTransitionName exists only from Lollipop. On older versions the view is still
            // passed, but without a transition name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.holder.eventLogo1.setTransitionName("logo");
            }
            this.activity.openEvent(event, this.holder.eventLogo1);
        }
    }


}
