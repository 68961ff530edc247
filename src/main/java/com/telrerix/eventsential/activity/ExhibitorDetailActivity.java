/*
 * Hosts ExhibitorDetailFragment for the exhibitor id passed in the intent, then titles the toolbar
 * with that exhibitor's name and booth. onResume starts a timed "Exhibitors" analytics event for
 * the selected event, and onPause ends it.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.ExhibitorDetailFragment;

import java.util.HashMap;
import java.util.Map;

public class ExhibitorDetailActivity extends InnerActivity {
    private Long exhibitorId = 0L;
    private Exhibitor2 exhibitor = null;

    //Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentstub);
        // The base class sets this flag; when it is set the screen closes before any toolbar or
        // fragment setup.
        if (eventLoadFailed) {
            finish();
            return;
        }

        Intent intent = this.getIntent();
        // A missing extra becomes 0, which finds no exhibitor, and the title and subtitle are then
        // left unset.
        exhibitorId = intent.getLongExtra("ExhibitorID", 0L);

        int defaultColor = ContextCompat.getColor(this, R.color.ESBlue);
        // The event's branding color is used as the toolbar color. The default blue is used when
        // there is no current event or the value is null.
        int toolbarColor = getSessionId().getSelectedEvent() == null ||
                getSessionId().getSelectedEvent().getBrandingColor() == null ? defaultColor :
                getSessionId().getSelectedEvent().getBrandingColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ActionBar actionBar = setupToolbar(toolbar, toolbarColor, false);

        ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();
        Bundle args = new Bundle();
        args.putLong("ExhibitorID", exhibitorId);
        fragment.setArguments(args);
        // The fragment gets the same id through its arguments and loads the exhibitor on its own
        // side.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentStub,
                fragment, "ExhibitorDetailFragment").commit();

        Exhibitor2 exhibitor = getExhibitor();

        if (actionBar != null && exhibitor != null) {
            //Set the title and subtitle
            actionBar.setTitle(exhibitor.getName());
            // An empty booth or the literal string "null" clears the subtitle; otherwise the
            // [booth] placeholder in the localized text is replaced with the booth value.
            if ((TextUtils.isEmpty(exhibitor.getBooth())) ||
                    (exhibitor.getBooth().equals("null"))) {
                actionBar.setSubtitle(null);
            } else {
                String boothTextFormat = this.getString(R.string.ExhibitorBooth);
                actionBar.setSubtitle(boothTextFormat.replace("[booth]",
                        exhibitor.getBooth()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Map<String, String> params = new HashMap<String, String>();
        params.put("eventID", String.valueOf(getSessionId().getSelectedEvent().getId()));
        params.put("eventName", getSessionId().getSelectedEvent().getTitle());
        // Passing true makes this a timed event, which the endTimedEvent call in onPause closes,
        // so the time spent on the screen is measured per visit.
        FlurryAgent.logEvent("Exhibitors", params, true);
    }

    @Override
    public void onPause() {
        FlurryAgent.endTimedEvent("Exhibitors");
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Loads the exhibitor lazily and caches it in the field, so later calls skip the database.
     */
    private Exhibitor2 getExhibitor() {
        if (exhibitor == null) {
            exhibitor = getSessionId().getDaoSession().getExhibitorDao().load(exhibitorId);
        }
        return exhibitor;
    }

    private void closeScreen() {
        finish();
    }
}
