/*
 * Keeps the conversation's send button in step with the reply field. The button is enabled only
 * when messaging is approved and enabled and the text is not empty.
 */
package com.telrerix.eventsential.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class ReplyTextWatcher implements TextWatcher {
    final ConversationDetailFragment fragment;

    ReplyTextWatcher(ConversationDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
        // These flags override the text length, so the button stays disabled even after typing.
        if(fragment.notApproved || fragment.messagingDisabled) {
            fragment.sendButton.setEnabled(false);
        }else{
            //Update send button state based on if message text has been entered.
            if((s.length() > 0) && !fragment.sendButton.isEnabled()){
                fragment.sendButton.setEnabled(true);
            }else if((s.length() == 0) && fragment.sendButton.isEnabled()){
                fragment.sendButton.setEnabled(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s){
        //Nothing to do for this listener.
    }
}
