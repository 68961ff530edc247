/*
 * Starts NoteEntryActivity for the exhibitor shown in the detail fragment, passing the fragment's
 * exhibitorId as the ExhibitorID extra. No result is requested back from the note screen.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.activity.NoteEntryActivity;

class NoteClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    NoteClickListener(ExhibitorDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.fragment.getActivity(), NoteEntryActivity.class);
        intent.putExtra("ExhibitorID", this.fragment.exhibitorId);
        this.fragment.startActivity(intent);
    }
}
