/*
 * Decides, for each link followed in EventInfoDetailFragment's WebView, whether the page loads in
 * place or is handled another way.
 */
package com.telrerix.eventsential.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.util.CommonTools;

class InfoWebViewClient extends WebViewClient {

	final EventInfoDetailFragment fragment;

	InfoWebViewClient(EventInfoDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Starts as true so that both special branches cancel the WebView's own load. Only the
		// last branch returns false, which lets the WebView load the URL itself.
		boolean handled = true;

		// URLs starting with x- and containing :// are not supported and only show a
		// missing-feature toast.
		if (url.contains("://") && url.startsWith("x-")) { 
			// Intercepted URL
			Toast.makeText(fragment.getActivity(), R.string.ErrorMissingFeature, Toast.LENGTH_SHORT).show();

		} else if (CommonTools.shouldOpenExternally(url)) { 
			// Likely intended for external handling
			Uri uri = Uri.parse(url);
			// URLs that CommonTools.shouldOpenExternally accepts go to another app through
			// ACTION_VIEW. If no app can take them, a toast is shown instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				fragment.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(fragment.getActivity(), R.string.ErrorMissingFeature, Toast.LENGTH_SHORT).show();
			}

		} else { 
			// Handle within webview
			handled = false;
		}

		return handled;
	}
}
