package com.telrerix.eventsential.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the exhibitor's inline notes as edited, so the fragment saves them when it pauses or
 * switches exhibitor.
 */
class NotesWatcher implements TextWatcher {
    /**
     * This watcher never clears the flag; it only sets it.
     */
    final ExhibitorDetailFragment fragment;

    NotesWatcher(ExhibitorDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change to the text sets the flag, even one that leaves the same text.
        fragment.notesEdited = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
