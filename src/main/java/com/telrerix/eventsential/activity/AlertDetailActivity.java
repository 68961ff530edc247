/*
 * Hosts an AlertDetailFragment for one alert or beacon message chosen by ID extras, and titles the
 * toolbar from the matching database record. onCreate passes both IDs to the fragment unchanged.
 * It then loads the record through getAlert or getBeaconMessage, which cache it in fields.
 * onResume starts a timed Flurry "Announcements" event and onPause ends it, so the two calls stay
 * paired.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Alert;
import com.telrerix.eventsential.BeaconMessage;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.AlertDetailFragment;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Activity to view alert details. Intent must include an extra item - Long AlertID, or BeaconMessageID.
 */
public class AlertDetailActivity extends InnerActivity {
    private Long alertId = 0L;
    private Long beaconMessageId = 0L;
    private Alert announcement = null;
    private BeaconMessage beaconMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentstub);
        // eventLoadFailed comes from the parent class; when it is set, the screen closes right
        // after the layout is inflated and nothing else is set up.
        if (eventLoadFailed) {
            finish();
        } else {
            // Missing extras default to 0, which the title logic below treats as absent.
            alertId = getIntent().getLongExtra("AlertID", 0);
            beaconMessageId = getIntent().getLongExtra("BeaconMessageID", 0);
            // The toolbar color stays ESBlue unless the selected event has a branding color.
            int eventColor = ContextCompat.getColor(this, R.color.ESBlue);
            if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null) {
                eventColor = getSessionId().getSelectedEvent().getBrandingColor();
            }
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            ActionBar actionBar = setupToolbar(toolbar, eventColor, false);

            AlertDetailFragment alertFragment = new AlertDetailFragment();
            Bundle args = new Bundle();
            args.putLong("AlertID", alertId);
            args.putLong("BeaconMessageID", beaconMessageId);
            alertFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentStub, alertFragment, "AlertDetailFragment").commit();

            if (actionBar != null) {
                // An alert ID takes precedence, so if both IDs are nonzero the title comes from
                // the alert. If both are 0, no title or subtitle is set here.
                if (alertId != 0) {
                    Alert message = getAlert();
                    actionBar.setTitle(message.getTitle());
                    // The subtitle shows the alert's datestamp as a medium date with a short time,
                    // in the device's default time zone.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    actionBar.setSubtitle(dateFormat.format(message.getDatestamp()));
                } else if (beaconMessageId != 0) {
                    BeaconMessage message = getBeaconMessage();
                    actionBar.setTitle(message.getTitle());
                    // For beacon messages no time is shown, so any subtitle is cleared.
                    actionBar.setSubtitle(null);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parameters stay empty when no event is selected, but the event is still logged and
        // timed until onPause.
        Map<String, String> eventParams = new HashMap<>();
        if (getSessionId().getSelectedEvent() != null) {
            eventParams.put("eventID", String.valueOf(getSessionId().getSelectedEvent().getId()));
            eventParams.put("eventName", getSessionId().getSelectedEvent().getTitle());
        }
        FlurryAgent.logEvent("Announcements", eventParams, true);
    }

    @Override
    public void onPause() {
        FlurryAgent.endTimedEvent("Announcements");
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            navigateUp();
            handled = true;
        }

        // Only the Up arrow is handled here; every other item goes to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Loads the alert by alertId on first use and returns the cached object after that. A null
     * load result leaves the field null, so the next call queries again.
     */
    private Alert getAlert() {
        if (announcement == null) {
            announcement = getSessionId().getDaoSession().getAlertDao().load(alertId);
        }
        return announcement;
    }

    private BeaconMessage getBeaconMessage() {
        if (beaconMessage == null) {
            beaconMessage = getSessionId().getDaoSession().getBeaconMessageDao().load(beaconMessageId);
        }
        return beaconMessage;
    }

    /**
     * Up closes this activity and returns to the screen below it in the back stack.
     */
    private void navigateUp() {
        finish();
    }

}
