/*
 * Runnable that has the ConversationDetailFragment, reached through its PollTask, fetch messages.
 * Any exception is caught and logged as a warning.
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;

class ConversationRefreshTask implements Runnable {
    final ConversationDetailFragment.PollTask fragment;

    ConversationRefreshTask(ConversationDetailFragment.PollTask fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.fragment.fetchMessages();
        } catch (Exception e) {
            Log.w("ConvDetailFrag", "Error updating data: " + e.getMessage());
            // A null message makes the warning say nothing useful, so the stack trace is printed
            // as well.
            if(e.getMessage() == null){
                e.printStackTrace();
            }
        }
    }
}
