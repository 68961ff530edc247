/*
 * Handles Urban Airship push callbacks, mostly by logging them. Opening a notification that
 * carries a positive eventId extra restarts the app in a fresh task at AppLoaderActivity. The
 * launch passes that event, selects the announcements screen and requests a forced update. Any
 * other notification opens nothing and returns false.
 */
package com.telrerix.eventsential.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrerix.eventsential.activity.AppLoaderActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

/**
 * When the user taps a push notification for an event, this class opens the application's main screen with the announcements item selected
 */
public class PushReceiver extends com.urbanairship.push.BaseIntentReceiver {
    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelID) {
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.i("PushReceiver", "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        Log.i("PushReceiver", "Received push notification. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);
    }

    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {
        Log.i("PushReceiver", "Received background push message: " + message);
    }

    @Override
    protected void onNotificationDismissed(Context context, PushMessage message, int notificationId) {
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        Log.i("PushReceiver", "User clicked notification. Alert: " + message.getAlert());
        boolean success = true;

        // The event id arrives as a string in the push bundle; if it is missing, eventId stays at
        // 0.
        String eventIdString = message.getPushBundle().getString("eventId");
        long eventId = 0;
        if (eventIdString != null) {
            try {
                // Non-numeric text such as abc throws, is logged and leaves eventId at 0. A parsed
                // value of 0 or less, such as -5, is also rejected below.
                eventId = Long.valueOf(eventIdString);
            } catch (Exception ex) {
                Log.w("PushReceiver", "EventID was invalid: [" + eventIdString + "]");
            }
        }
        if (eventId > 0) {
            Intent intent = new Intent("android.intent.action.MAIN");
            UAirship.shared();
            intent.setClass(UAirship.getApplicationContext(), AppLoaderActivity.class);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.putExtra("EventID", eventId);
            intent.putExtra("SelectedItem", "screen://announcements");
            intent.putExtra("ForceUpdate", true);
            // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK
            // removes the app's existing activities so that the loader starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            UAirship.shared();
            UAirship.getApplicationContext().startActivity(intent);
        } else {
            Log.w("PushReceiver", "Notification's event ID was invalid.");
            success = false;
        }

        return success;
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean flag) {
        Log.i("PushReceiver", "User clicked notification button. Button ID: " + buttonId + " Alert: " + message.getAlert());

        // Button taps open nothing here.
        return false;
    }
}
