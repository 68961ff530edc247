/*
 * Shows a single alert or beacon message in a detail pane: a title, a date-time stamp and an HTML
 * body rendered in a WebView. Which item appears is set by the ids in the fragment arguments or by
 * the two setters, and a nonzero alert id takes precedence over the beacon message id. Items are
 * loaded lazily through the app manager's DAO session and cached in fields. While resumed, a
 * broadcast receiver listens for alert updates and redraws the view. Viewing an unread item marks
 * it read and asks a MainActivity host to enable beacon scanning.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Alert;
import com.telrerix.eventsential.BeaconMessage;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.MainActivity;

import java.text.DateFormat;
import java.util.TimeZone;

public class AlertDetailFragment extends BaseFragment {
    private LinearLayout container;
    private TextView titleView;
    private TextView datestampView;
    private WebView contentView;
    /**
     * Zero means no alert is selected; every check in this class compares against 0, not null.
     */
    private Long alertId;
    /**
     * Follows the same zero-means-none rule as alertId, and is consulted only when alertId is 0.
     */
    private Long beaconMessageId;
    /**
     * Created once in onCreate and reused for every resume/pause pair, so the same instance
     * reaches both registerReceiver and unregisterReceiver.
     */
    private AlertReceiver receiver;
    /**
     * Lazy cache filled by getAlert and cleared only by setAlertId, so repeated updateContent
     * calls reuse the object already loaded.
     */
    private Alert alert;
    /**
     * Lazy cache for getBeaconMessage, cleared only by setBeaconMessageId.
     */
    private BeaconMessage beaconMessage;

    /**
     * Reacts to the alerts-updated broadcast. It refreshes only when the fragment is attached, an
     * event is selected, the broadcast's EventID equals that event's id, the Success extra is true
     * and an alert id is set. A missing EventID reads as 0 and a missing Success reads as false.
     */
    public class AlertReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (AlertDetailFragment.this.getActivity() != null && AlertDetailFragment.this.getAppManager().getSelectedEvent() != null && intent.getLongExtra("EventID", 0) == AlertDetailFragment.this.getAppManager().getSelectedEvent().getId().longValue() && AlertDetailFragment.this.getActivity() != null) {
                if (intent.getBooleanExtra("Success", false) && AlertDetailFragment.this.alertId.longValue() != 0) {
                    AlertDetailFragment.this.updateContent();
                }
            }
        }
    }

    /**
     * Both ids start at 0, so an instance with no arguments and no setter calls shows nothing
     * until it is configured.
     */
    public AlertDetailFragment() {
        this.alertId = Long.valueOf(0);
        this.beaconMessageId = Long.valueOf(0);
        this.receiver = null;
        this.alert = null;
        this.beaconMessage = null;
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so a bundle carrying only AlertID leaves
     * beaconMessageId at 0, and the reverse also holds.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        Bundle args = getArguments();
        if (args != null) {
            this.alertId = Long.valueOf(args.getLong("AlertID"));
            this.beaconMessageId = Long.valueOf(args.getLong("BeaconMessageID"));
        }
        this.receiver = new AlertReceiver();
    }

    /**
     * With no parent container a bare View is returned and none of the view fields are assigned.
     * Otherwise the layout is inflated and the WebView gets zoom turned off, a transparent
     * background (color 0) and a FocusTouchListener.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (container == null) {
            rootView = new View(getActivity());
        } else {
            rootView = inflater.inflate(R.layout.fragment_alertdetail, container, false);
            this.container = (LinearLayout) rootView.findViewById(R.id.container);
            this.titleView = (TextView) rootView.findViewById(R.id.alertTitle);
            this.datestampView = (TextView) rootView.findViewById(R.id.alertDatestamp);
            this.contentView = (WebView) rootView.findViewById(R.id.alertContent);
            this.contentView.getSettings().setSupportZoom(false);
            this.contentView.setBackgroundColor(0);
            this.contentView.setOnTouchListener(new FocusTouchListener(this));
        }
        return rootView;
    }

    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means updates arrive only while the
        // fragment is in the foreground.
        getActivity().registerReceiver(this.receiver, new IntentFilter("RD_Palermo_AlertsUpdated"));
        // When both ids are 0, loading is skipped, so no error toast appears for an empty
        // selection.
        if (!(this.alertId.longValue() == 0 && this.beaconMessageId.longValue() == 0)) {
            updateContent();
        }
    }

    public void onPause() {
        // Must pair with the registration in onResume, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(this.receiver);
        super.onPause();
    }

    /**
     * Fills the views from the selected item. When both ids are set the alert wins: alertId 5 with
     * beaconMessageId 9 shows alert 5. A failed load, or no selection at all, logs the problem and
     * shows a short error toast on phones only; with no selection the container is also hidden.
     */
    public void updateContent() {
        if (getActivity() != null) {
            // DateFormat style 2 is MEDIUM for the date and style 3 is SHORT for the time, and
            // both are shown in the device's default time zone.
            DateFormat df = DateFormat.getDateTimeInstance(2, 3);
            df.setTimeZone(TimeZone.getDefault());
            if (this.alertId.longValue() != 0) {
                Alert alert = getAlert();
                if (alert == null) {
                    Log.e("AlertDetailFragment", "Failed to load alert");
                    if (!getAppManager().isTablet() && getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadItem), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    this.container.setVisibility(View.VISIBLE);
                    this.titleView.setText(alert.getTitle());
                    this.datestampView.setText(df.format(alert.getDatestamp()));
                    // With a null base URL the WebView renders the HTML string against its default
                    // about:blank base.
                    this.contentView.loadDataWithBaseURL(null, alert.getText(), "text/html", "UTF-8", null);
                    // A null seen flag counts as unread, the same as false.
                    if (alert.getSeen() == null || alert.getSeen().equals(Boolean.valueOf(false))) {
                        markAlertRead(this.alertId, Boolean.valueOf(true));
                    }
                }
            } else if (this.beaconMessageId.longValue() != 0) {
                BeaconMessage message = getBeaconMessage();
                if (message == null) {
                    Log.e("AlertDetailFragment", "Failed to load beacon message");
                    if (!getAppManager().isTablet() && getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadItem), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    this.container.setVisibility(View.VISIBLE);
                    this.titleView.setText(message.getTitle());
                    this.datestampView.setText(df.format(message.getReceivedAt()));
                    this.contentView.loadDataWithBaseURL(null, message.getContent(), "text/html", "UTF-8", null);
                    if (message.getIsRead() == null || message.getIsRead().equals(Boolean.valueOf(false))) {
                        // The message is marked read by the database id it was loaded with.
                        markBeaconMessageRead(message.getId(), Boolean.valueOf(true));
                    }
                }
            } else {
                this.container.setVisibility(View.GONE);
                if (!(getAppManager().isTablet() || getActivity() == null)) {
                    Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadItem), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Clears the cached alert so the next updateContent reloads it from the database. The views
     * are not refreshed until updateContent runs.
     */
    public void setAlertId(Long alertId) {
        this.alertId = alertId;
        this.alert = null;
    }

    /**
     * Loads by primary key on first use and caches the result. A null result leaves the cache
     * empty, so each later call tries the load again.
     */
    private Alert getAlert() {
        if (this.alert == null) {
            this.alert = getAppManager().getDaoSession().getAlertDao().load(this.alertId);
        }
        return this.alert;
    }

    /**
     * Clears the cached message so the next updateContent reloads it. The views are not refreshed
     * here.
     */
    public void setBeaconMessageId(Long beaconMessageId) {
        this.beaconMessageId = beaconMessageId;
        this.beaconMessage = null;
    }

    /**
     * Same lazy load-and-cache rule as getAlert, applied to the beacon message DAO.
     */
    private BeaconMessage getBeaconMessage() {
        if (this.beaconMessage == null) {
            this.beaconMessage = getAppManager().getDaoSession().getBeaconMessageDao().load(this.beaconMessageId);
        }
        return this.beaconMessage;
    }

    /**
     * Persists the read flag through the app manager, then calls enableBeaconScanning when the
     * host is a MainActivity; with any other host only the flag changes.
     */
    private void markAlertRead(Long alertId, Boolean isRead) {
        getAppManager().setAlertRead(alertId, isRead);
        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).enableBeaconScanning();
        }
    }

    /**
     * Takes the same steps as markAlertRead, but for beacon messages.
     */
    private void markBeaconMessageRead(Long beaconMessageId, Boolean isRead) {
        getAppManager().setBeaconMessageRead(beaconMessageId, isRead);
        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).enableBeaconScanning();
        }
    }
}
