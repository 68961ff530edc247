/*
 * Shows Twitter content for the selected event in one of three modes: a Twitter SDK search or user
 * timeline in a pull-to-refresh list, a web page in a WebView, or a status panel when no event is
 * selected. onCreateView inflates the views and wires the listener classes, which call back into
 * loadTweets and read swipeRefresh and tweetAdapter. onActivityCreated then sets up analytics, the
 * compose button tint and the ad banner, so it relies on the views already being found. Each
 * onResume tints views with the event color, logs a timed Flurry event and a Google Analytics
 * screen view, and loads content if none has loaded yet.
 */
package com.telrerix.eventsential.fragment;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class TwitterFragment extends BaseFragment {
    /**
     * Package-visible so the refresh callback can stop the spinner when a refresh ends.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set only for SDK timelines and cleared for web content; the swipe listener refreshes through
     * it and skips the refresh when it is null.
     */
    com.twitter.sdk.android.tweetui.TweetTimelineListAdapter tweetAdapter = null;
    /**
     * Becomes true once a timeline adapter or web page is set up; onResume loads content only
     * while it is false.
     */
    private boolean tweetsLoaded = false;
    private ListView tweetList;
    private WebView webView;
    private ImageView statusIcon;
    private TextView statusText;
    private FloatingActionButton composeButton;
    private LinearLayout statusContainer;
    private ImageView adBanner;
    /**
     * Fetched in onActivityCreated, so onResume checks it for null before setting fields.
     */
    private com.google.analytics.tracking.android.Tracker analytics;


    public TwitterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // The child views are looked up only in the inflated branch, and the other lifecycle
        // methods rely on those fields being set.
        if(container == null) {
            view = new View(getActivity());
        }
        else {
            view = inflater.inflate(R.layout.fragment_twitter, container, false);
            tweetList = (ListView) view.findViewById(R.id.twitterListView);
            webView = (WebView) view.findViewById(R.id.twitterWebView);
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.listViewRefresh);
            composeButton = (FloatingActionButton) view.findViewById(R.id.fabCompose);
            statusContainer = (LinearLayout) view.findViewById(R.id.statusContainer);
            statusText = (TextView) view.findViewById(R.id.statusText);
            statusIcon = (ImageView) view.findViewById(R.id.statusIcon);
            adBanner = (ImageView) view.findViewById(R.id.adbanner);
            // Tapping the status panel retries loading, the floating button opens the composer,
            // and a swipe refreshes the current timeline adapter.
            statusContainer.setOnClickListener(new TweetRefreshClickListener(this));
            composeButton.setOnClickListener(new ComposeClickListener(this));
            swipeRefresh.setOnRefreshListener(new TweetSwipeRefreshListener(this));
            // DOM storage and JavaScript are switched on for the page loaded in the content-URL
            // mode.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the default tracker of the Google Analytics instance for this activity.
        analytics = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
        // The compose button always takes the Twitter branding color, while onResume tints other
        // views with the event's own color.
        composeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.TwitterBranding)));
        ((BaseActivity)getActivity()).loadAdBanner(adBanner);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The event's branding color is used as the tint color for the status icon and refresh
        // spinner.
        if(getAppManager().getSelectedEvent() != null) {
            int highlight = getAppManager().getSelectedEvent().getBrandingColor();
            statusIcon.setColorFilter(highlight, PorterDuff.Mode.SRC_ATOP);
            swipeRefresh.setColorSchemeColors(highlight);
        }

        //Log to Flurry
        Map<String, String> params = new HashMap<>();
        // With no selected event, the Flurry event is still logged, only with an empty parameter
        // map.
        if(getAppManager().getSelectedEvent() != null) {
            params.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
            params.put("eventName", getAppManager().getSelectedEvent().getTitle());
        }
        // The timed event stays open until onPause ends it under the same name, so its duration
        // covers the time the screen is resumed.
        FlurryAgent.logEvent("Twitter", params, true);//Start the timer

        //Log to Google Analytics
        if(analytics != null && getAppManager().getSelectedEvent() != null) {
            // The "&cd" key sets the screen name used by the app view hit sent below.
            analytics.set("&cd", "Twitter");
            // Values set on the tracker stay on it, so later hits from the same tracker also carry
            // these dimensions: event id, organizer id and package name.
            analytics.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
            analytics.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(getAppManager().getSelectedEvent().getOrganizerId()));
            analytics.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName());
            // Builds a screen-view hit and sends it with the fields set above.
            analytics.send(com.google.analytics.tracking.android.MapBuilder.createAppView().build());
        }

        // Returning to this screen keeps the existing timeline or page instead of rebuilding it,
        // while a failed or skipped load leaves the flag false and is retried on the next resume.
        if(!tweetsLoaded) {
            refreshContent();
        }
    }//onResume

    @Override
    public void onPause() {
        FlurryAgent.endTimedEvent("Twitter");//Stop the timer

        super.onPause();
    }

    /* Data Calls */

    private void refreshContent() {
        //Continue only if we're attached to an Activity
        if(getActivity() == null) {
            return;
        }

        // With an event selected, the mode is chosen in loadTweets; without one only the status
        // panel is shown, and tapping it retries the load.
        if(getAppManager().getSelectedEvent() != null) {
            loadTweets();
        }
        else {
            swipeRefresh.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);

            statusContainer.setVisibility(View.VISIBLE);
            // Kept false so the next onResume tries again, when an event may have been selected.
            tweetsLoaded = false;
        }
    }//refreshContent

    /**
     * Chooses the display mode from the event: a timeline type plus a keyword gives an SDK
     * timeline, otherwise a non-empty content URL gives the web page. With neither set, the views
     * and the flag stay as they were.
     */
    final void loadTweets() {
        Event3 event = getAppManager().getSelectedEvent();
        // Guards against a tap or resume that arrives while no event is selected or the fragment
        // is detached.
        if(event == null || getActivity() == null) {
            return;
        }

        // Both the type and the keyword must be non-empty for timeline mode, which takes priority
        // over a content URL.
        if(!TextUtils.isEmpty(event.getTwitterTimelineType()) && !TextUtils.isEmpty(event.getTwitterTimelineKeyword())) {
            swipeRefresh.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            statusContainer.setVisibility(View.GONE);
            try {
                // The type is compared ignoring case, so "Search" and "SEARCH" both match; a type
                // other than search or user shows the list without setting an adapter or the flag.
                if (event.getTwitterTimelineType().equalsIgnoreCase("search")) {
                    String query = event.getTwitterTimelineKeyword();
                    Log.v("TwitterFragment", "Loading twitter search for "+query);
                    com.twitter.sdk.android.tweetui.SearchTimeline searchTimeline = new com.twitter.sdk.android.tweetui.SearchTimeline.Builder()
                            .query(query)
                            .build();
                    tweetAdapter = new com.twitter.sdk.android.tweetui.TweetTimelineListAdapter(getActivity(), searchTimeline);
                    tweetList.setAdapter(tweetAdapter);
                    tweetsLoaded = true;
                }
                else if(event.getTwitterTimelineType().equalsIgnoreCase("user")) {
                    String username = event.getTwitterTimelineKeyword();
                    if(!TextUtils.isEmpty(username)) {
                        // Every "@" is removed, so a keyword of "@name" is sent as the screen name
                        // "name".
                        username = username.replace("@","");
                        Log.v("TwitterFragment", "Loading twitter timeline for "+username);
                        // A null include flag counts as true, so replies and retweets are shown
                        // unless the event sets them to false.
                        com.twitter.sdk.android.tweetui.UserTimeline userTimeline = new com.twitter.sdk.android.tweetui.UserTimeline.Builder()
                                .screenName(username)
                                .includeReplies(event.getTwitterTimelineIncludeReplies() == null || event.getTwitterTimelineIncludeReplies())
                                .includeRetweets(event.getTwitterTimelineIncludeRetweets() == null || event.getTwitterTimelineIncludeRetweets())
                                .build();
                        tweetAdapter = new com.twitter.sdk.android.tweetui.TweetTimelineListAdapter(getActivity(), userTimeline);
                        tweetList.setAdapter(tweetAdapter);
                        tweetsLoaded = true;
                    }
                }
            }
            catch(Exception e) {
                //Failed to load tweets
                Log.e("TwitterFragment", "Unable to load tweets: " + e.getMessage());
                // A null message would leave the log line without detail, so the stack trace is
                // printed as well.
                if(e.getMessage() == null)
                    e.printStackTrace();
                // Left false so the next onResume retries the load.
                tweetsLoaded = false;
            }//catch
        }
        else if(!TextUtils.isEmpty(event.getTwitterContentUrl())) {
            // Cleared so that a swipe no longer refreshes an old timeline adapter once web content
            // is shown.
            tweetAdapter = null;
            swipeRefresh.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            statusContainer.setVisibility(View.GONE);
            Log.v("TwitterFragment", "Loading twitter content url: "+event.getTwitterContentUrl());
            Map<String, String> headers = new HashMap<>();
            // These extra headers go with this page load: the app's user agent string and the
            // device API level.
            headers.put("User-Agent", getString(R.string.UserAgentString));
            headers.put("X-Android-Version", String.valueOf(Build.VERSION.SDK_INT));
            webView.loadUrl(event.getTwitterContentUrl(), headers);
            tweetsLoaded = true;
        }
    }//loadTweets
}
