package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.ConversationDetailFragment;
import com.telrerix.eventsential.fragment.ConversationsFragment;

/**
 * Hosts ConversationsFragment, the current event's conversations. On a tablet the thread of the
 * chosen conversation is shown beside the list, in a ConversationDetailFragment held in
 * R.id.detailFragment, where ConversationsFragment looks for it.
 */
public class ConversationsActivity extends InnerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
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

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentStub, new ConversationsFragment(), "ConversationsFragment")
                    .commit();
            if (getSessionId().isTablet()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detailFragment, new ConversationDetailFragment(), "ConversationDetailFragment")
                        .commit();
            }
        }
        findViewById(R.id.detailFragment).setVisibility(getSessionId().isTablet() ? View.VISIBLE : View.GONE);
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
