/*
 * Runs an event search from the search field when the keyboard's search key or enter is used. It
 * hides the keyboard and the event code view first, then calls searchEvents with the field's text.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Starts an event search when the keyboard's search or enter key is used.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {


    final EventSearchActivity activity;


    SearchEditorActionListener(EventSearchActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // getKeyCode is reached only when event is not null; an action arriving without a key
        // event counts as a search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null ||
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // An empty field starts no search, but the action is still reported as handled below.
            if(!TextUtils.isEmpty(activity.searchField.getText())){

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // Uses the search field's window token to close the keyboard shown for that field.
                imm.hideSoftInputFromWindow(
                        activity.searchField.getWindowToken(), 0);
                activity.eventCodeView.setVisibility(View.GONE);
                // The text is passed untrimmed, so a field holding "  " is not empty and searches
                // for spaces.
                activity.searchEvents(activity.searchField.getText().toString());
            }
            handled = true;
        }
        return handled;
    }


}
