/*
 * Click handler that hands the send button's click to the conversation detail fragment's
 * sendMessage.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final ConversationDetailFragment fragment;

    SendClickListener(ConversationDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        fragment.sendMessage();
    }
}
