/*
 * Shows a promo for the selected event's linked app and lets the user either launch that app or
 * open its Play Store page. onCreateView binds the views, onActivityCreated fetches the Google
 * Analytics tracker, and onResume logs a timed Flurry event and an analytics screen view before
 * calling updateView. updateView fills the promo text and logo and picks which controls to show by
 * whether the app's package is installed. onPause ends the timed Flurry event that onResume
 * started. Clicks are handled by four listener classes, each given this fragment plus the label,
 * package id or store URL that updateView builds.
 */
package com.telrerix.eventsential.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.util.PicassoProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class displays applications related to the event that can be
 * opened from Eventsential.
 */
public class CommunityFragment extends BaseFragment {
    /**
     * View references are set only when onCreateView inflates the layout; updateView later writes
     * text, images, visibility and click listeners into them.
     */
    private TextView promoText = null;
    private ImageView logo = null;
    private ImageButton googlePlayBadge = null;
    private Button launchButton = null;
    /**
     * Holds the selected event as read by the latest updateView call.
     */
    private Event3 event = null;
    /**
     * Filled in onActivityCreated, which runs before onResume, and still checked for null there
     * before any hit is sent.
     */
    private com.google.analytics.tracking.android.Tracker analytics = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Indicate that we have menu items to add to the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        analytics = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView;
        if(container == null){
            //No container to inflate into; return an empty view.
            resultView = new View(getActivity());
        }else{
            resultView = inflater.inflate(R.layout.fragment_community, container, false);
            promoText = (TextView) resultView.findViewById(R.id.promoText);
            logo = (ImageView) resultView.findViewById(R.id.memberCentricLogo);
            googlePlayBadge = (ImageButton) resultView.findViewById(R.id.googlePlayBadge);
            launchButton = (Button) resultView.findViewById(R.id.launchIt);
        }
        return resultView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Event id and name are added only when an event is selected, so with no event the Flurry
        // event is logged with an empty map. Passing true makes it a timed event, which onPause
        // closes with endTimedEvent.
        Map<String, String> parameters = new HashMap<String, String>();
        if(getAppManager().getSelectedEvent() != null){
            parameters.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
            parameters.put("eventName", getAppManager().getSelectedEvent().getTitle());
        }
        FlurryAgent.logEvent("My Community", parameters, true);

        //Log page view in Google Analytics
        if(analytics != null && getAppManager().getSelectedEvent() != null){
            // Values set on the tracker stay on it, so the screen name and the three custom
            // dimensions (event id, organizer id, this app's package name) go out with the
            // app-view hit sent below.
            analytics.set("&cd", "My Community");
            analytics.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
            analytics.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(getAppManager().getSelectedEvent().getOrganizerId()));
            analytics.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName());

            analytics.send(com.google.analytics.tracking.android.MapBuilder.createAppView().build());
        }

        // Runs on every resume, so a change of selected event since the last visit is reflected in
        // the promo.
        updateView();
    }

    @Override
    public void onPause(){
        FlurryAgent.endTimedEvent("My Community");

        super.onPause();
    }

    /**
     * This method drives the UI based on the state that the Activity implementing this fragment
     * is in.
     */
    private void updateView(){
        // Does nothing while detached, because getString and the package manager need the
        // activity; it also stops early when no event is selected.
        if(getActivity() != null){
            // Update data
            event = getAppManager().getSelectedEvent();
            if(event == null){
                return;
            }

            //If user has MemberCentric installed, change UI for launch.
            //Load Promo message
            String messageTemplate = getString(R.string.MemberCentricPromoText);
            // Every "[AppName]" in the template is replaced with the event's app name; for
            // example, a template "Try [AppName]" with the name "Connect" becomes "Try Connect".
            String promoMessage = messageTemplate.replace("[AppName]", event.getMemberCentricAppName());
            promoText.setText(promoMessage);
            //Load logo
            PicassoProvider.getPicasso(getActivity().getApplicationContext()).load(event.getMemberCentricIconUrl()).into(logo);

            final String uri = event.getMemberCentricLabel();
            final String activity = event.getMemberCentricPackageId();
            String uriPlay = "market://details?id=" + activity;

            //Check for existence of MemberCentric on the phone
            boolean memberCentricInstalled = false;
            // Scans the installed packages for an exact package name match and stops at the first
            // hit. If the lookup throws, the error is logged and the flag stays false, so the
            // store controls are shown.
            try{
                List<PackageInfo> packages =
                    getActivity().getPackageManager().getInstalledPackages(0);
                for(PackageInfo packageInfo : packages){
                    if(packageInfo.packageName.equals(event.getMemberCentricPackageId())){
                        memberCentricInstalled = true;
                        break;
                    }
                }
            }catch(Exception exception){
                Log.e("CommunityFragment",
                "Exception caught while attempting to search for MemberCentric on the device: "
                + exception.getMessage());
            }
            // Only the visibility of the two controls and the logo's tap action depend on the
            // install check.
            if(memberCentricInstalled){
                //If MemberCentric is installed, set the UI to launch it.
                launchButton.setVisibility(View.VISIBLE);
                googlePlayBadge.setVisibility(View.GONE);

                logo.setOnClickListener(new MemberCentricOpenListener(this, uri, activity));
            }else{
                //Otherwise, show the button to view in the Play Store.
                launchButton.setVisibility(View.GONE);
                googlePlayBadge.setVisibility(View.VISIBLE);

                logo.setOnClickListener(new PlayStoreOpenListener(this, uriPlay));
            }

            // The badge and launch button get their listeners in both cases; the hidden control
            // simply cannot be tapped.
            googlePlayBadge.setOnClickListener(new PlayStoreClickListener(this, uriPlay));

            launchButton.setOnClickListener(new MemberCentricLaunchListener(this, uri, activity));
        }
    }
}
