/*
 * Navigates the main screen to the menu entry at the tapped position, so menuItems must be in the
 * same order as the rows the list shows.
 */
package com.telrerix.eventsential.activity;

import android.view.View;
import android.widget.AdapterView;

class MainMenuItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MainMenuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        activity.navigateTo(activity.menuItems.get(position));
    }
}
