/*
 * Shows an event's external login page in a WebView and sends the user's bearer token with the
 * first request. onCreate loads the event named by "EventID" and reads its login and success URLs.
 * It finishes early if the event cannot be loaded or no valid auth token exists. The page loads
 * with custom headers, and page, chrome and touch events go to client and listener objects built
 * with this activity. The toolbar home button finishes the activity, and onDestroy blanks the
 * WebView before releasing it.
 */
package com.telrerix.eventsential.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.model.AuthToken;
import com.telrerix.eventsential.dao.EventDao;

import java.util.HashMap;
import java.util.Map;

public class EventAuthExternalActivity extends BaseActivity {
	
    AuthToken authToken;
	
	WebView webView;
    ProgressBar progressSpinner;
    LinearLayout snackbar;
    TextView snackbarLabel;
    Button snackbarButton;
	
	Long eventId = 0L;
	private Event3 event = null;
	/**
	 * url is the login page loaded in onCreate; alternateUrl holds the event's success URL.
	 */
	String url = null;
	String alternateUrl = null;
	private Map<String, String> headers = new HashMap<>();
	
	boolean pageFinished = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventauth_external);
		
		eventId = getIntent().getLongExtra("EventID", 0);
		
		// Load event
		try {
			event = getSessionId().getDaoSession().getEventDao().queryBuilder().where(EventDao.Properties.Id.eq(eventId)).uniqueOrThrow();
			url = event.getExternalAuthLoginUrl();
			alternateUrl = event.getExternalAuthSuccessUrl();
		} catch ( Exception ex ) {
			Log.e("EvAuthExtAct", "Unable to load event");
			Toast.makeText(this, R.string.ErrorUnableToLoadEvent, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// Fetch the current auth token
		AccountManager am = AccountManager.getInstance();
		this.authToken = am.getAuthToken(this, false);
		// A missing or invalid token ends onCreate here, before any view setup, so the page is
		// never loaded without a token.
		if ( this.authToken == null || !this.authToken.isValid() ) {
			Toast.makeText(this, R.string.ErrorLoginRequired, Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			// The header map is passed only to the initial loadUrl call below; WebView does not
			// attach these headers to later navigations.
			headers.put("Authorization", "Bearer " + this.authToken.getAccessToken());
			headers.put("X-Palermo-Client", this.getPackageName());
			headers.put("X-Android-Version", String.valueOf(Build.VERSION.SDK_INT));
		}
		
		int accentColor = ContextCompat.getColor(this, R.color.ESBlue);
		if ( event.getBrandingColor() != null ) {
			accentColor = event.getBrandingColor();
		}
		
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, accentColor, false);
        
        // The spinner sits inside the toolbar and is tinted white.
        progressSpinner = (ProgressBar) toolbar.findViewById(R.id.progress_spinner);
        webView = (WebView) findViewById(R.id.webView);
        snackbar = (LinearLayout) findViewById(R.id.snackbar);
        snackbarLabel = (TextView) snackbar.findViewById(R.id.label);
        snackbarButton = (Button) snackbar.findViewById(R.id.button);
        
        progressSpinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        snackbar.setVisibility(View.GONE);
        
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setMinimumFontSize(1);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		webView.setWebViewClient(new ExternalWebViewClient(this));
		webView.setWebChromeClient(new ExternalWebChromeClient(this));
		webView.setOnTouchListener(new ExternalWebTouchListener(this));
        webView.setVisibility(View.VISIBLE);
	  	webView.loadUrl(url, headers);
		    	
	}

	@Override
	public void onDestroy() {
		if ( this.webView != null ) {
			// Loading about:blank stops the current page and its scripts before the reference is
			// dropped.
			this.webView.loadUrl("about:blank");
			this.webView = null;
		}
		super.onDestroy();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
		switch ( item.getItemId() ) {
		case android.R.id.home:
            // Home only finishes the activity; it does not step back through the WebView's history
            // first.
            enableBeaconScanning();
            return true;
	    default:
	        return super.onOptionsItemSelected(item);
		}
	
    }
        
	private void enableBeaconScanning() {
		finish();
	}
   	
}
