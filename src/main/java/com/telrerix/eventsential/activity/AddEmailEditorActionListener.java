/*
 * Lets the keyboard submit the add email form by simulating a click on the activity's add email
 * button, so both paths run the same submit code.
 */
package com.telrerix.eventsential.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Submits the add email form when the keyboard's done or enter key is used.
 */
class AddEmailEditorActionListener implements TextView.OnEditorActionListener {


    final EventAuthAddEmailActivity activity;


    AddEmailEditorActionListener(EventAuthAddEmailActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The null check comes before getKeyCode, so event is only read when present; a soft
        // keyboard action without a key event also submits.
        if (actionId == EditorInfo.IME_ACTION_DONE || event == null ||
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            activity.addEmailButton.performClick();
            handled = true;
        }
        // Returning true consumes the action; other actions return false and keep their default
        // keyboard behaviour.
        return handled;
    }


}
