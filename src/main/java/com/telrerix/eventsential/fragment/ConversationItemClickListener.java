package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.account.AccountManager;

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
            // Only logged-in users get the row marked as selected; the conversation opens either way.
            if(AccountManager.getInstance().hasCredentials(fragment.getActivity())){
                //Mark item as selected
                fragment.adapter.setSelectedUserId(conversationId);
                // Redraws so the selection shows at once.
                fragment.adapter.notifyDataSetChanged();
            }
            fragment.openConversation(conversationId);
        }
    }
}
