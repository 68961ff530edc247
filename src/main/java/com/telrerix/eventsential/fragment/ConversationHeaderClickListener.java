/*
 * Click handler that reaches the conversation detail fragment through the adapter it holds and
 * asks that fragment to open the profile.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class ConversationHeaderClickListener implements View.OnClickListener {
    final ConversationDetailFragment.MessageAdapter header;

    ConversationHeaderClickListener(ConversationDetailFragment.MessageAdapter header){
        this.header = header;
    }

    @Override
    public void onClick(View view){
        header.fragment.openProfile();
    }
}
