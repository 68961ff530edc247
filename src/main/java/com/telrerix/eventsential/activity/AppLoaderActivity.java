package com.telrerix.eventsential.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Reminder2;
import com.telrerix.eventsential.Tenant;
import com.telrerix.eventsential.account.UserDataManager;
import com.telrerix.eventsential.dao.NavMenuItemDao;
import com.telrerix.eventsential.util.PreferenceStore;

import java.util.List;

/**
 * The launcher. Opens the entered event (the one named by the EventID extra, else the one last
 * viewed) in MainActivity, passing on SelectedItem and ForceUpdate; otherwise the events of the
 * organisation last viewed or selected, or else the event search. The list of upcoming
 * organisations is refreshed on every start; on a first start, with no organisation stored yet,
 * the screen waits for it and offers a retry when it fails. A legacy sign-in that has not been
 * migrated opens the one-time upgrade pitch over the first screen.
 */
public class AppLoaderActivity extends BaseActivity {

    private ProgressBar progress;
    private TextView statusLabel;
    private Button retryButton;

    /**
     * Zero or less means no event; openEnteredEvent returns false for such ids.
     */
    private long eventId = 0L;
    private String selectedItem = null;
    private boolean forceUpdate = false;

    /**
     * True while the screen waits for the upcoming organisations before it can go on.
     */
    private boolean waitingForOrganizations = false;

    private final BroadcastReceiver organizationsReceiver = new OrganizationsUpdatedReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apploader);

        progress = (ProgressBar) findViewById(R.id.progress);
        statusLabel = (TextView) findViewById(R.id.loadingLabel);
        retryButton = (Button) findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new AppLoaderRetryClickListener(this));
        // Registered before any fetch starts: a failure without a connection is broadcast at once.
        registerReceiver(organizationsReceiver, new IntentFilter("RD_Palermo_TenantsUpdated"));

        Intent intent = getIntent();
        eventId = intent.getLongExtra("EventID", 0L);
        selectedItem = intent.getStringExtra("SelectedItem");
        forceUpdate = intent.getBooleanExtra("ForceUpdate", false);
        // An absent or non-positive extra falls back to the stored last viewed event, which may
        // itself be zero or less.
        if (eventId <= 0) {
            eventId = PreferenceStore.getLastViewedEvent(this);
        }

        if (hasOrganizations()) {
            // Known organisations are shown at once; the list is brought up to date meanwhile.
            getSessionId().refreshUpcomingEvents();
            // openEnteredEvent finishes the activity when it returns true, so the start screen
            // opens only when no event is entered.
            if (!openEnteredEvent()) {
                openStartScreen();
            }
        } else if (!openEnteredEvent()) {
            reprocessKnownRegions();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, which happens on every creation.
        unregisterReceiver(organizationsReceiver);
        super.onDestroy();
    }

    /**
     * Retry: shows the loading state and fetches the upcoming organisations again.
     */
    void reprocessKnownRegions() {
        // Set before the fetch starts, so a failure broadcast that arrives at once still shows the
        // retry state.
        waitingForOrganizations = true;
        progress.setVisibility(View.VISIBLE);
        statusLabel.setText(R.string.AppLoaderLoadingLabel);
        retryButton.setVisibility(View.GONE);
        getSessionId().refreshUpcomingEvents();
    }

    /**
     * Goes on once the organisations have arrived; shows the retry state when they could not be
     * fetched.
     */
    void onOrganizationsUpdated(boolean success) {
        // A broadcast can arrive after the next screen was started and finish() called; this keeps
        // a second screen from opening.
        if (isFinishing()) {
            return;
        }
        if (success) {
            // Also taken after a failure, when a fetch that was already running succeeds.
            openStartScreen();
        } else if (waitingForOrganizations) {
            // Cleared so a further failure does not redo the retry state; a retry sets it again.
            waitingForOrganizations = false;
            progress.setVisibility(View.GONE);
            statusLabel.setText(R.string.AppLoaderFailedLabel);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the event if it is entered: MainActivity when its menu is stored, else the loader
     * to download it again. Returns false when there is no entered event.
     */
    private boolean openEnteredEvent() {
        if (eventId <= 0) {
            return false;
        }
        Event3 event = getSessionId().getDaoSession().getEventDao().load(eventId);
        // A null IsSelected counts as not selected, so the event is skipped.
        if (event == null || event.getIsSelected() == null || !event.getIsSelected()) {
            return false;
        }
        long menuCount = getSessionId().getDaoSession().getNavMenuItemDao().queryBuilder()
                .where(NavMenuItemDao.Properties.EventId.eq(eventId)).count();
        Intent intent;
        // With no stored menu items the event cannot be shown in MainActivity, so it is downloaded
        // again.
        if (menuCount > 0) {
            getSessionId().setSelectedEvent(event);
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("EventID", eventId);
            intent.putExtra("SelectedItem", selectedItem);
            intent.putExtra("ForceUpdate", forceUpdate);
        } else {
            intent = new Intent(this, EventLoaderActivity.class);
            intent.putExtra("EventID", eventId);
            intent.putExtra("SchemaChangeForceUpdate", true);
        }
        startActivity(intent);
        // Started after the next screen, so the pitch opens over it.
        offerOneTimeUpgrade();
        finish();
        return true;
    }

    /**
     * The events of the organisation last viewed, else of the first organisation the user
     * selected; with neither, the event search.
     */
    private void openStartScreen() {
        Long tenantId = PreferenceStore.getLastViewedTenant(this);
        // Falls back when the stored tenant id is null, not positive, or no longer in the tenant
        // table.
        if (tenantId == null || tenantId <= 0 || getSessionId().getDaoSession().getTenantDao().load(tenantId) == null) {
            tenantId = null;
            List<Reminder2> selectedOrgs = getSessionId().getDaoSession().getSelectedTenantDao().loadAll();
            // Takes the first selected organisation, in loadAll order, whose tenant row still
            // exists; the others are skipped.
            for (Reminder2 selectedOrg : selectedOrgs) {
                Tenant tenant = getSessionId().getDaoSession().getTenantDao().load(selectedOrg.getTenantId());
                if (tenant != null) {
                    tenantId = tenant.getId();
                    break;
                }
            }
        }
        Intent intent;
        if (tenantId != null) {
            intent = new Intent(this, EventsActivity.class);
            intent.putExtra("TenantID", tenantId);
        } else {
            intent = new Intent(this, EventSearchActivity.class);
            // The list was just requested here.
            intent.putExtra("Refresh", false);
        }
        Log.v("AppLoaderActivity", "Opening start screen " + intent.getComponent());
        startActivity(intent);
        offerOneTimeUpgrade();
        finish();
    }

    /**
     * A sign-in of the legacy account system that has not been migrated yet: the sales pitch opens
     * over the first screen in its one-time upgrade mode.
     */
    private void offerOneTimeUpgrade() {
        // Needs both a stored legacy auth token and a migration not yet performed.
        if (!TextUtils.isEmpty(UserDataManager.getAuthToken(this)) && !PreferenceStore.getHasPerformedEsAccountMigration(this)) {
            Intent intent = new Intent(this, AccountSalesPitchActivity.class);
            intent.putExtra("LoginMessage", "OneTimeUpgrade");
            intent.putExtra("IsOneTimeUpgrade", true);
            startActivity(intent);
        }
    }

    private boolean hasOrganizations() {
        // Zero stored tenants means a first start, and onCreate then waits for the list.
        return getSessionId().getDaoSession().getTenantDao().count() > 0;
    }

    private class OrganizationsUpdatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing Success extra counts as a failure.
            onOrganizationsUpdated(intent.getBooleanExtra("Success", false));
        }
    }
}
