/*
 * Opens member 1 of the holder's group. If the event has a logo URL, the second logo view goes
 * along for a shared element transition; if not, null is passed.
 */
package com.telrerix.eventsential.activity;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.telrerix.eventsential.Event3;

/**
 * Opens the second event of a search result.
 */
class SearchSecondLogoClickListener implements View.OnClickListener {


    final EventSearchActivity.EventHolder holder;
    final EventSearchActivity activity;


    SearchSecondLogoClickListener(EventSearchActivity.EventHolder holder,
            EventSearchActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        Event3 event = this.holder.group.getMember(1);
        // The literal text "null" counts as no logo, just like an empty or null URL.
        if (TextUtils.isEmpty(event.getLogoUrl()) ||
                event.getLogoUrl().equals("null")) {
            this.activity.openEvent(event, null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The same "logo" name is set by the first-logo listener, so whichever logo is
                // tapped carries that name. The call exists only from Lollipop.
                this.holder.eventLogo2.setTransitionName("logo");
            }
            this.activity.openEvent(event, this.holder.eventLogo2);
        }
    }


}
