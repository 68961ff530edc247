/*
 * Opens an in-app web view for the URL and title tagged on the clicked view.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.WebViewActivity;

class OpenWebViewClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;

    OpenWebViewClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        // Both tags are cast to String. A missing URL or title is passed on as a null extra, and
        // WebViewActivity handles it.
        String webUrl = (String) v.getTag(R.id.url);
        String title = (String) v.getTag(R.id.name);
        Intent intent = new Intent(adapter.context, WebViewActivity.class);
        intent.putExtra("URL", webUrl);
        intent.putExtra("Title", title);
        adapter.context.startActivity(intent);
    }
}
