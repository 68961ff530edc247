/*
 * Shows one appointment by placing the detail fragment into a stub layout under a toolbar in the
 * event's colour. The up button closes the screen.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.AppointmentDetailFragment;

/**
 * Hosts AppointmentDetailFragment for the appointment named by the "AppointmentID" extra.
 */
public class AppointmentDetailActivity extends InnerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentstub);

        // When loading the event failed, the screen closes right after setContentView, before any
        // view lookup or fragment is created.
        if (eventLoadFailed) {
            finish();
        } else {
            // A missing extra gives 0, which is passed to the fragment unchanged.
            long appointmentId = getIntent().getLongExtra("AppointmentID", 0);

            int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
            // The default blue is replaced only when a selected event exists and it has a branding
            // colour.
            if (getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null) {
                toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
            }
            ActionBar actionBar = setupToolbar((Toolbar) findViewById(R.id.toolbar), toolbarColor, false);
            if (actionBar != null) {
                actionBar.setTitle(R.string.ActivityTitleAppointment);
            }

            // On recreation the fragment manager restores the existing fragment, so adding it
            // again here would stack a second copy.
            if (savedInstanceState == null) {
                AppointmentDetailFragment fragment = new AppointmentDetailFragment();
                Bundle extras = new Bundle();
                extras.putLong("AppointmentID", appointmentId);
                fragment.setArguments(extras);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentStub, fragment, "AppointmentDetailFragment")
                        .commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item is handled by the parent class.
        return super.onOptionsItemSelected(menuItem);
    }
}
