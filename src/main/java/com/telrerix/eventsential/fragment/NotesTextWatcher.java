package com.telrerix.eventsential.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the session's inline notes as changed, so the fragment saves them when it pauses or
 * switches session.
 */
class NotesTextWatcher implements TextWatcher {
    /**
     * This watcher never clears the flag; it only sets it.
     */
    final SessionDetailFragment fragment;

    NotesTextWatcher(SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change to the text sets the flag, even one that leaves the same text.
        fragment.notesChanged = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
