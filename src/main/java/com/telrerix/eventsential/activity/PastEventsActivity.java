package com.telrerix.eventsential.activity;

import android.os.Bundle;

/**
 * Lists an organization's past events (extra "TenantID"), the events list in its past mode.
 */
public class PastEventsActivity extends EventsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pastMode = true;
        super.onCreate(savedInstanceState);
    }
}
