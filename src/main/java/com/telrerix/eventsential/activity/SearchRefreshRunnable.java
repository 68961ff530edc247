/*
 * Runnable that calls sendBeaconMessages on the search activity, reached through the crossfade
 * task's outer reference.
 */
package com.telrerix.eventsential.activity;

class SearchRefreshRunnable implements Runnable {


    final EventSearchActivity.CrossfadeTask task;


    SearchRefreshRunnable(EventSearchActivity.CrossfadeTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        this.task.outer.sendBeaconMessages();
    }


}
