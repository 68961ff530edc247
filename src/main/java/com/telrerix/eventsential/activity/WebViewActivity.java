package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.WebViewFragment;

/**
 * Shows a web page in the app: the extras URL and Title are handed to a WebViewFragment. The
 * toolbar takes the selected event's colour; Back walks the page history first.
 */
public class WebViewActivity extends BaseActivity {

    private WebViewFragment webViewFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentstub);

        String url = getIntent().getStringExtra("URL");
        String title = getIntent().getStringExtra("Title");

        int color = ContextCompat.getColor(this, R.color.ESBlue);
        if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null) {
            color = getSessionId().getSelectedEvent().getBrandingColor();
        }
        ActionBar actionBar = setupToolbar((Toolbar) findViewById(R.id.toolbar), color, true);
        if (actionBar != null) actionBar.setTitle(title);

        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        if (webViewFragment == null) {
            webViewFragment = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString("URL", url);
            args.putString("Title", title);
            webViewFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentStub, webViewFragment, "WebViewFragment").commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (webViewFragment != null) {
            webViewFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
