package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.ConversationDetailFragment;

/**
 * Hosts ConversationDetailFragment: the thread with one other user of the current event. Intent
 * extra: String UserID, the other party's user id.
 */
public class ConversationDetailActivity extends InnerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentstub);
        // Nothing can be shown without the current event.
        if (eventLoadFailed) {
            finish();
            return;
        }

        int eventColor = ContextCompat.getColor(this, R.color.ESBlue);
        if (getSessionId().getSelectedEvent().getBrandingColor() != null) {
            eventColor = getSessionId().getSelectedEvent().getBrandingColor();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, eventColor, false);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            ConversationDetailFragment fragment = new ConversationDetailFragment();
            Bundle args = new Bundle();
            args.putString("UserID", getIntent().getStringExtra("UserID"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentStub, fragment, "ConversationDetailFragment")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
