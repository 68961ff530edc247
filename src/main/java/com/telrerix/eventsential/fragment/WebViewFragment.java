/*
 * Hosts a WebView that loads the URL given in the fragment arguments and swaps it for a status
 * panel when there is no network or a download notice is shown. onCreateView configures the
 * WebView, attaches helper objects that call back into this fragment, and then calls loadUrl,
 * which picks the WEBVIEW or DISCONNECTED mode by network state. setDisplayMode toggles between
 * the WebView and the status container and records the mode. The refresh and open-in-browser menu
 * items then act on that recorded mode.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrerix.eventsential.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This screen is used to present web content embedded in the app
 */

public class WebViewFragment extends BaseFragment {
    /**
     * Package-private so DisconnectRetryListener can show and hide these views directly.
     */
    WebView webView = null;
    LinearLayout statusContainer = null;
    private TextView statusText = null;
    private ImageView statusIcon = null;

    /**
     * URL from the "URL" argument. DisconnectRetryListener reloads it after a retry, and the
     * open-in-browser item hands it to an external app.
     */
    String url = null;
    private String title = null;
    /**
     * MIME type read only by the DOWNLOAD branch of setDisplayMode; null gives the generic notice.
     */
    String mimeType = null;

    /**
     * Starts as WEBVIEW and is changed only by setDisplayMode while the fragment is attached.
     */
    private DisplayMode displayMode = DisplayMode.WEBVIEW;
    enum DisplayMode {
        WEBVIEW, DOWNLOAD, DISCONNECTED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are optional; without them url stays null.
        Bundle extras = getArguments();
        if (extras != null) {
            url = extras.getString("URL");
            title = extras.getString("Title");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView;

        if(container == null) {
            //No container to inflate into; return an empty view.
            resultView = new View(getActivity());
        }else{
            resultView = inflater.inflate(R.layout.fragment_webview, container, false);
            webView = (WebView) resultView.findViewById(R.id.webView);

            //Request focus before loading the URL so the WebView can process key input.
            webView.requestFocus(View.FOCUS_DOWN);
            //Enable HTML5 local storage support
            webView.getSettings().setDomStorageEnabled(true);
            //Enable JavaScript
            webView.getSettings().setJavaScriptEnabled(true);
            //Enable Zoom controls
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);

            statusContainer = (LinearLayout) resultView.findViewById(R.id.statusContainer);
            statusText = (TextView) resultView.findViewById(R.id.statusText);
            statusIcon = (ImageView) resultView.findViewById(R.id.statusIcon);

            // Each helper keeps a reference to this fragment: downloads, link handling, progress
            // reporting and focus on touch.
            webView.setDownloadListener(new WebDownloadListener(WebViewFragment.this));
            webView.setWebViewClient(new WebViewUrlClient(WebViewFragment.this));
            webView.setWebChromeClient(new WebProgressClient(WebViewFragment.this));
            webView.setOnTouchListener(new WebTouchFocusListener(WebViewFragment.this));

            // The first load happens here rather than in onResume, so it runs once per created
            // view.
            loadUrl(url);
        }

        return resultView;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * The parameter shadows the url field; DisconnectRetryListener passes the field back in. Every
     * request carries the device's SDK level as a header, for example "23".
     */
    void loadUrl(String url){
        // Without a network the WebView is hidden and the retry panel is shown instead of starting
        // a load.
        if(getAppManager().isNetworkAvailable()) {
            setDisplayMode(DisplayMode.WEBVIEW);
            Map<String, String> customHeaders = new HashMap<String, String>();
            customHeaders.put("X-Android-Version", String.valueOf(Build.VERSION.SDK_INT));
            webView.loadUrl(url, customHeaders);
        }else{
            setDisplayMode(DisplayMode.DISCONNECTED);
        }
    }

    /**
     * Changes the appearance of the view according to the given display mode.
     */
    void setDisplayMode(DisplayMode mode) {
        //Only attempt to change the display mode if the fragment is attached to an activity.
        if(getActivity() != null) {
            // The mode is stored only when attached, so a call made while detached leaves both the
            // mode and the views unchanged.
            this.displayMode = mode;
            switch(this.displayMode) {
            case WEBVIEW:
                webView.setVisibility(View.VISIBLE);
                statusContainer.setVisibility(View.GONE);
                break;

            case DOWNLOAD:
                // String.replace swaps every occurrence of "file" in the notice for a word that
                // fits the type. A notice "file ready" becomes "PDF ready" for application/pdf or
                // "image ready" for image/png, and any other type keeps the original text.
                String downloadNotice = getString(R.string.WebViewFileDownloadNotice);
                if(mimeType == null){
                    statusText.setText(downloadNotice);
                }else if(mimeType.equals("application/pdf")){
                    statusText.setText(downloadNotice.replace("file", "PDF"));
                }else if(mimeType.startsWith("image/")){
                    statusText.setText(downloadNotice.replace("file", "image"));
                }else if(mimeType.startsWith("text/")) {
                    statusText.setText(downloadNotice.replace("file", "document"));
                }else if(mimeType.startsWith("video/")){
                    statusText.setText(downloadNotice.replace("file", "video"));
                }else if(mimeType.startsWith("audio/")){
                    statusText.setText(downloadNotice.replace("file", "audio file"));
                }else{
                    statusText.setText(downloadNotice);
                }

                // Tinting uses the selected event's branding color, so this branch expects a
                // selected event.
                statusText.setTextColor(getAppManager().getSelectedEvent().getBrandingColor());
                Drawable downloadDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.cloud_download_large);
                DrawableCompat.wrap(downloadDrawable);
                DrawableCompat.setTint(downloadDrawable, getAppManager().getSelectedEvent().getBrandingColor());
                statusIcon.setImageDrawable(downloadDrawable);
                // Removes any retry listener left from DISCONNECTED mode so tapping the download
                // notice does nothing.
                statusContainer.setOnClickListener(null);
                webView.setVisibility(View.GONE);
                statusContainer.setVisibility(View.VISIBLE);
                break;

            case DISCONNECTED:
                // Uses the disabled text color for both the message and the icon.
                statusText.setText(R.string.WebViewNoConnectionNotice);
                statusText.setTextColor(getResources().getColor(R.color.MaterialDisabledTextColor));
                Drawable connectionDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.no_connection_large);
                DrawableCompat.wrap(connectionDrawable);
                DrawableCompat.setTint(connectionDrawable, getResources().getColor(R.color.MaterialDisabledTextColor));
                statusIcon.setImageDrawable(connectionDrawable);
                // Tapping the panel reloads the page only once a network is available again.
                statusContainer.setOnClickListener(new DisconnectRetryListener(WebViewFragment.this));
                webView.setVisibility(View.GONE);
                statusContainer.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onDestroy(){
        //Stops the web view when it is removed from the view.
        if(webView != null){
            // Loading a blank page stops the current content before the reference is dropped.
            webView.loadUrl("about:blank");
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Navigates back in the web history, or finishes the activity if that is not possible.
     */
    public void goBack(){
        if(webView != null){
            // Steps back in history only while the page is visible; in the status modes, or when
            // there is no history, the activity is finished. Nothing happens once the WebView has
            // been released.
            if((webView.getVisibility() == View.VISIBLE) && webView.canGoBack()) {
                webView.goBack();
            }else if(getActivity() != null){
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.webview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh: with no network it switches to DISCONNECTED; in WEBVIEW it reloads; in
        // DISCONNECTED it retries loadUrl; in DOWNLOAD it does nothing. Either menu item counts as
        // handled even when nothing is done.
        boolean handled = false;

        if(item.getItemId() == R.id.refresh){
            if(!getAppManager().isNetworkAvailable()){
                setDisplayMode(DisplayMode.DISCONNECTED);
            }else if(displayMode == DisplayMode.WEBVIEW){
                webView.reload();
            }else if(displayMode == DisplayMode.DISCONNECTED){
                loadUrl(url);
            }
            handled = true;
        }else if(item.getItemId() == R.id.openInBrowser){
            if(displayMode == DisplayMode.WEBVIEW){
                // Runs only in WEBVIEW mode, so the status screens never launch the browser.
                Uri webPage = Uri.parse(url);
                Intent pageNavigator = new Intent(Intent.ACTION_VIEW, webPage);
                startActivity(pageNavigator);
            }
            handled = true;
        }else{
            // Items that are not ours go to the base class.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
