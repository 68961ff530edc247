/*
 * Shows the popup menu for an event row when its view is clicked; the menu is passed in at
 * construction, so every click shows that same instance.
 */
package com.telrerix.eventsential.activity;

import android.support.v7.widget.PopupMenu;
import android.view.View;

class ShowMenuClickListener implements View.OnClickListener {
    final EventsActivity.EventViewHolder holder;
    final PopupMenu menu;

    ShowMenuClickListener(EventsActivity.EventViewHolder holder, PopupMenu menu) {
        this.holder = holder;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.show();
    }
}
