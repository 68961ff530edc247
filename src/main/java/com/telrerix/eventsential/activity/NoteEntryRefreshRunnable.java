/*
 * Runs loadNote and then updateViews on the note entry screen, so each run updates the views after
 * the note is reloaded.
 */
package com.telrerix.eventsential.activity;

class NoteEntryRefreshRunnable implements Runnable {
    final NoteEntryActivity activity;

    NoteEntryRefreshRunnable(NoteEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadNote();
        activity.updateViews();
    }
}
