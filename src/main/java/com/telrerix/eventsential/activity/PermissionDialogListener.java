/*
 * Handles the OK button of the location-permission rationale dialog by requesting
 * ACCESS_COARSE_LOCATION with request code 201, the same code BaseActivity uses for its direct
 * request.
 */
package com.telrerix.eventsential.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    PermissionDialogListener(BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 201);
    }
}
