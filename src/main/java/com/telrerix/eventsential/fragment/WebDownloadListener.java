package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

/**
 * A link the web view cannot show itself (a file): the notice worded by its MIME type replaces the
 * page, and the file is handed to whatever app opens it.
 */
class WebDownloadListener implements DownloadListener {
    final WebViewFragment owner;

    WebDownloadListener(WebViewFragment ownedBy){
        owner = ownedBy;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Stored before the mode switch so the download notice can word itself by the MIME type.
        owner.mimeType = mimeType;
        owner.setDisplayMode(WebViewFragment.DisplayMode.DOWNLOAD);
        try {
            Intent fileViewer = new Intent(Intent.ACTION_VIEW);
            // With no MIME type, the viewer is chosen from the URL alone.
            if (mimeType == null) {
                fileViewer.setData(Uri.parse(url));
            } else {
                fileViewer.setDataAndType(Uri.parse(url), mimeType);
            }
            owner.startActivity(fileViewer);
        } catch (Exception e) {
            Log.e("WebViewFragment", "Unable to open downloaded file: " + e.getMessage());
        }
    }
}
