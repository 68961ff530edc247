/*
 * Shows one information row's content, or the selected event's description when InfoID is -1.
 * onCreate reads the id, onCreateView inflates a plain text layout for -1 and a zoomable,
 * transparent WebView otherwise, and onResume fills whichever view was created. onDestroy blanks
 * the WebView.
 */
package com.telrerix.eventsential.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Venue2;

/**
 * This fragment displays the content of a single event info item, or the event description.
 * 
 */
public class EventInfoDetailFragment extends BaseFragment {

	/**
	 * Stays 0 when there are no arguments or no InfoID extra. The value -1 selects the event
	 * description.
	 */
	private Long infoId = 0L;

	private WebView webView = null;
	private TextView textView = null;

	@Override
	public void onCreate(Bundle inputs) {
		super.onCreate(inputs);

		Bundle args = getArguments();
		if (args != null) {
			infoId = args.getLong("InfoID", 0);
		}

		setHasOptionsMenu(false);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle inputs) {
		// Without a container, an empty View is returned and neither textView nor webView is set,
		// so onResume writes to neither.
		if (container == null) {
			return new View(getActivity());

		} else if (infoId == -1L) { // event description (simple textview)
			View view = inflater.inflate(R.layout.event_description_fullscreen, container, false);
			textView = (TextView)view.findViewById(R.id.textView);
			return view;

		} else { // typical use (show web view for arbitrary urls)
			View view = inflater.inflate(R.layout.fragment_webview, container, false);
			webView = (WebView)view.findViewById(R.id.webView);
			webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setBackgroundColor(0x00000000);
			// Followed links go through InfoWebViewClient, and the touch listener gives the
			// WebView focus when it is tapped.
			webView.setWebViewClient(new InfoWebViewClient(this));
			webView.setOnTouchListener(new WebViewTouchListener(this));
			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		String text;

		if (infoId == -1L) { // event description (simple textview)
			text = getAppManager().getSelectedEvent().getAboutContent();

		} else {
			// Looked up again on each resume. A missing row shows an error toast and leaves the
			// view empty.
			Venue2 item = getAppManager().getDaoSession().getInformationDao().load(infoId);
			if (item == null) {
				Toast.makeText(getActivity(), R.string.ErrorUnableToLoadItem, Toast.LENGTH_SHORT).show();
				return;
			}
			text = item.getAboutContent();
		}

		// At most one of the two views is non-null, chosen by the same infoId test used in
		// onCreateView.
		if (textView != null){
			textView.setText(text);
		} else if (webView != null){
			// Loaded as HTML text with a null base URL, so relative links in the content have
			// nothing to resolve against.
			webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
		}
	}
	
	@Override
	public void onDestroy() {
		if (webView != null){
			// Loading about:blank before the reference is dropped stops the page that was showing.
			webView.loadUrl("about:blank");
			webView = null;
		}
		super.onDestroy();
	}
}
