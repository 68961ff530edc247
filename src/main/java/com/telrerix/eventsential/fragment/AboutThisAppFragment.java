/*
 * Loads a raw HTML resource, fills in the app name and a feedback mailto link, and renders the
 * result in a WebView. The link's local part comes from the package name of the app manager.
 * onActivityCreated fetches the analytics tracker, and onResume then uses it. onResume starts a
 * timed Flurry event that onPause ends under the same name.
 */
package com.telrerix.eventsential.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AboutThisAppFragment extends BaseFragment {
	
	/**
	 * Stays null until onActivityCreated runs, so onResume checks it before sending a screen view.
	 */
	private com.google.analytics.tracking.android.Tracker analyticsTracker;
	
	/**
	 * Set only when a container exists; in the placeholder branch it remains null.
	 */
	private WebView webView;
	
	public AboutThisAppFragment(){
		super();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Inflate the layout for this fragment
		if (container == null) {
			// Without a container, return an empty placeholder view.
			view = new View(getActivity());
		} else {

			view = inflater.inflate(R.layout.fragment_webview, container, false);
			
			// The layout must contain a WebView with id webView, or this cast and the loads below
			// fail inside the try block.
			webView = (WebView) view.findViewById(R.id.webView);
			
			// Render the About text in a web view
			try {
				InputStream inputStream = getResources().openRawResource(R.raw.about);
				// Sizes the buffer from available() and fills it with one read call, then decodes
				// it with the platform default charset.
				byte[] data = new byte[inputStream.available()];
				inputStream.read(data);
				String html = new String(data);
				inputStream.close();
				
				// Every occurrence of the {AppName} placeholder is replaced, not just the first.
				html = html.replace("{AppName}", getString(R.string.app_name));

				String feedbackAddress;
				String packageName = getAppManager().getPackageName();
				// Any package name that contains this string gets the fixed express-feedback local
				// part.
				if(packageName.contains("com.telrerix.eventsential.express")){
					feedbackAddress = "<a href=\"mailto:{email}@feedback.example\">{email}@feedback.example</a>".replace("{email}", "express-feedback");
				} else {
		    		// Takes the last dot-separated segment as the local part; for example, a
		    		// package ending in ".foo" yields foo-feedback.
		    		String[] bits = packageName.split("\\.");
		    		if(bits.length > 0){
						feedbackAddress = "<a href=\"mailto:{email}@feedback.example\">{email}@feedback.example</a>".replace("{email}", bits[bits.length - 1] + "-feedback");
					} else {
						feedbackAddress = "<a href=\"mailto:{email}@feedback.example\">{email}@feedback.example</a>".replace("{email}", "express-feedback");
					}
				}
				html = html.replace("{FeedbackAddress}", feedbackAddress);

		    	// The asset base URL lets relative links and images in the HTML resolve against
		    	// the app's about_html asset folder.
		    	webView.loadDataWithBaseURL("file:///android_asset/about_html/", html, "text/html", "utf-8", null);
			} catch (Exception e){
				// On any failure the web view stays empty, but the inflated view is still
				// returned.
				Log.e("AboutThisAppFragment", "Failed to load About This App text: " + e.getMessage());
			}
		}
		
		return view;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		analyticsTracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();

    	// When no event is selected, the Flurry event is logged with an empty parameter map.
    	Map<String, String> eventParams = new HashMap<String, String>();
    	if(getAppManager().getSelectedEvent() != null){
        	eventParams.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
        	eventParams.put("eventName", getAppManager().getSelectedEvent().getTitle());
    	}
    	// Passing true makes this a timed event, which onPause closes with the matching name.
    	FlurryAgent.logEvent("About This App", eventParams, true);
		
		// A screen view is sent only when both the tracker and a selected event exist. The three
		// custom dimensions carry the event id, the organizer id and the package name.
		if(analyticsTracker != null && getAppManager().getSelectedEvent() != null){
			analyticsTracker.set("&cd", "About This App");
			analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
			analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(getAppManager().getSelectedEvent().getOrganizerId()));
			analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName());
			analyticsTracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView().build());
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause(){
		// The event is ended before super.onPause, so the timed span covers only the time the
		// screen was resumed.
		FlurryAgent.endTimedEvent("About This App");
		
		super.onPause();
	}
	
}
