/*
 * Dialog button handler that requests ACCESS_COARSE_LOCATION through ActivityCompat, whichever
 * button was pressed. The result arrives in the activity's onRequestPermissionsResult with request
 * code 201.
 */
package com.telrerix.eventsential.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * Requests the coarse location permission when the dialog button is clicked.
 */
class PermissionRequestClickListener implements DialogInterface.OnClickListener {


    final BaseActivity activity;


    PermissionRequestClickListener(BaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this.activity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                201);
    }


}
