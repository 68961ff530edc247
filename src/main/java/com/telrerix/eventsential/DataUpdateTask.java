package com.telrerix.eventsential;

/**
 * One poll of the background sync: the update timer posts it to the main thread, where it checks
 * the user's events and refreshes those that are due.
 */
class DataUpdateTask implements Runnable {

    final ApplicationManager.UpdateTimerTask task;

    DataUpdateTask(ApplicationManager.UpdateTimerTask task) {
        this.task = task;
    }

    /**
     * Runs the sync on whichever thread calls run(); this class never switches threads itself.
     */
    @Override
    public void run() {
        // The timer task is an inner class of the application manager, which is the singleton.
        ApplicationManager.getInstance().syncEvents();
    }
}
