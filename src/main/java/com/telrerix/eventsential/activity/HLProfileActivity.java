package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.HlProfileFragment;

/**
 * Hosts HlProfileFragment for one contact key and provider passed in the intent; closes at once if
 * the event failed to load.
 */
public class HLProfileActivity extends InnerActivity {

    private boolean loaded = false;
    private String contactKey;
    private String provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragmentstub);

        // The flag is inherited from InnerActivity. On failure no fragment is added, so the screen
        // closes empty.
        if (eventLoadFailed) {
            finish();
        } else {
            // Get the contact key and provider
            contactKey = getIntent().getStringExtra("ContactKey");
            provider = getIntent().getStringExtra("Provider");

            // Use the event's brand color if it has one, otherwise the default color
            int baseColor = ContextCompat.getColor(this, R.color.ESBlue);
            // getBrandingColor returns an object that may be null; it is checked before unboxing to
            // int.
            if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null) {
                baseColor = getSessionId().getSelectedEvent().getBrandingColor();
            }

            // Set up the toolbar's color and add the back button
            Toolbar topToolbar = (Toolbar) findViewById(R.id.toolbar);
            setupToolbar(topToolbar, baseColor, false);

            // Show the profile fragment
            HlProfileFragment hlProfileFragment = new HlProfileFragment();

            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putString("ContactKey", contactKey);
            fragmentArguments.putString("Provider", provider);
            hlProfileFragment.setArguments(fragmentArguments);

            // Replace, tagged "HLProfileFragment", keeps a single profile fragment in the stub.
            // This runs on every onCreate, including recreation.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentStub, hlProfileFragment, "HLProfileFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The toolbar home arrow closes only this screen instead of navigating up through the
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        }

        // Pass through any unhandled actions
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
