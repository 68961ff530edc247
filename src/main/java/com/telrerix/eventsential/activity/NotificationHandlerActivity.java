package com.telrerix.eventsential.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tap target of the new-message notification. Restarts the app at its launcher activity with the
 * notification's extras (Long TenantID, Long EventID, String SelectedItem) and finishes. No layout.
 */
public class NotificationHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.putExtras(getIntent());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
        }
        finish();
    }
}
