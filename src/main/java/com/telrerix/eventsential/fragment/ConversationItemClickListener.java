package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

class ConversationItemClickListener implements AdapterView.OnItemClickListener {
    final ConversationsFragment fragment;

    ConversationItemClickListener(ConversationsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Open detail page to view conversation, if it is available.
        String conversationId = (String) view.getTag();
        if(!TextUtils.isEmpty(conversationId)){
            // Only logged-in users get the read state updated; the conversation opens either way.
            if(fragment.getAppManager().isUserLoggedIn()){
                //Mark item as read
                fragment.adapter.markAsRead(conversationId);
                // Redraws so the read state shows at once.
                fragment.adapter.notifyDataSetChanged();
            }
            fragment.openConversation(conversationId);
        }
    }
}
