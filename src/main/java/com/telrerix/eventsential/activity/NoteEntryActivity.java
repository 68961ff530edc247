package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session2;

/**
 * Edits the notes of one session ("SessionID") or one exhibitor ("ExhibitorID"). The note is
 * loaded when the screen resumes and stored when it pauses. On a tablet the session detail pane
 * edits the notes inline instead.
 */
public class NoteEntryActivity extends InnerActivity {
    private long sessionId = 0L;
    private long exhibitorId = 0L;
    private Session2 session = null;
    private Exhibitor2 exhibitor = null;
    private EditText notesText;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noteentry);

        if (eventLoadFailed) {
            finish();
        } else {
            sessionId = getIntent().getLongExtra("SessionID", 0);
            exhibitorId = getIntent().getLongExtra("ExhibitorID", 0);
            notesText = (EditText) findViewById(R.id.notes);

            int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
            if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null) {
                toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
            }
            actionBar = setupToolbar((Toolbar) findViewById(R.id.toolbar), toolbarColor, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!eventLoadFailed) {
            runOnUiThread(new NoteEntryRefreshRunnable(this));
        }
    }

    @Override
    protected void onPause() {
        if (!eventLoadFailed) {
            saveNote();
        }
        super.onPause();
    }

    /** Reads the session or exhibitor whose note is edited from the database. */
    void loadNote() {
        if (sessionId != 0) {
            session = getSessionId().getDaoSession().getSessionDao().load(sessionId);
        } else if (exhibitorId != 0) {
            exhibitor = getSessionId().getDaoSession().getExhibitorDao().load(exhibitorId);
        }
    }

    /** Shows the loaded note and names the item in the toolbar; with no item the screen closes. */
    void updateViews() {
        String title = null;
        String note = null;
        if (session != null) {
            title = session.getName();
            note = session.getNotes();
        } else if (exhibitor != null) {
            title = exhibitor.getName();
            note = exhibitor.getNotes();
        } else {
            finish();
            return;
        }
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(R.string.NoteEntryTitle);
        }
        notesText.setText(note == null ? "" : note);
        notesText.setSelection(notesText.getText().length());
    }

    /** Stores the text as the item's note when it has changed. */
    private void saveNote() {
        String note = notesText.getText().toString();
        if (session != null && !note.equals(session.getNotes() == null ? "" : session.getNotes())) {
            session.setNotes(note);
            getSessionId().getDaoSession().getSessionDao().update(session);
        } else if (exhibitor != null && !note.equals(exhibitor.getNotes() == null ? "" : exhibitor.getNotes())) {
            exhibitor.setNotes(note);
            getSessionId().getDaoSession().getExhibitorDao().update(exhibitor);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
