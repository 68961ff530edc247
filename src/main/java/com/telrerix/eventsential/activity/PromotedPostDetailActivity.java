/*
 * Shows a promoted post whose title and HTML content come from the launching intent's "Title" and
 * "Content" extras, tinting the toolbar with the selected event's branding color when one is set.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.telrerix.eventsential.R;

/**
 * PromotedPostDetailActivity displays the title and content of a promoted post.
 */
public class PromotedPostDetailActivity extends InnerActivity {

    private TextView contentView;
    private String content;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoted_post_detail);
        // When eventLoadFailed is set, the screen closes before any views or extras are read.
        if (eventLoadFailed) {
            finish();
            return;
        }

        // Fetch Ui elements
        contentView = (TextView) findViewById(R.id.content);

        // Fetch the content
        content = getIntent().getStringExtra("Content");
        title = getIntent().getStringExtra("Title");

        // Set up toolbar

        int primaryColor = ContextCompat.getColor(this, R.color.ESBlue);
        // The default blue is replaced only when a selected event exists and its branding color is
        // non-null.
        if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null) {
            primaryColor = getSessionId().getSelectedEvent().getBrandingColor();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ActionBar actionBar = setupToolbar(toolbar, primaryColor, false);
        if (actionBar != null) {
            // The HTML title is reduced to plain text with toString so markup never shows in the
            // bar; an empty or missing title hides the title entirely.
            if (!TextUtils.isEmpty(title)) {
                //noinspection deprecation
                actionBar.setTitle(Html.fromHtml(title).toString());
            } else {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        // Bind the content to the presentation
        if (!TextUtils.isEmpty(content)) {
            //noinspection deprecation
            contentView.setText(Html.fromHtml(content));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Home closes the screen rather than navigating up.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
