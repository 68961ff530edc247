/*
 * Swaps the main screen's action bar title and subtitle as the navigation drawer moves. The
 * default title and subtitle show while it is open, and the screen's current title and subtitle
 * are restored when it closes.
 */
package com.telrerix.eventsential.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

class MainDrawerToggle extends ActionBarDrawerToggle {
    final MainActivity activity;

    MainDrawerToggle(MainActivity activity, Activity host,
                     DrawerLayout drawerLayout, int openRes, int closeRes) {
        super(host, drawerLayout, openRes, closeRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View view) {
        ActionBar actionBar = activity.getSupportActionBar();
        // getSupportActionBar returns null when the screen has no action bar, and the title update
        // is then skipped.
        if (actionBar != null) {
            actionBar.setTitle(activity.title);
            actionBar.setSubtitle(activity.subtitle);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(activity.defaultTitle);
            actionBar.setSubtitle(activity.defaultSubtitle);
        }
    }
}
