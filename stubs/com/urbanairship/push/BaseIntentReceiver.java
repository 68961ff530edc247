// Stand-in for the Urban Airship SDK (BaseIntentReceiver): the base of the app's push receiver.
// A RECEIVED broadcast carries the push's extras: its alert is posted as the notification the app's
// factory builds, whose tap and dismissal come back as OPENED and DISMISSED broadcasts; each is
// handed to the matching callback. A push without alert, or without factory, is a background push.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.NotificationFactory;

public abstract class BaseIntentReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    /** Extra of the OPENED and DISMISSED broadcasts: the id the notification was posted under. */
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        int id = extras.getInt(EXTRA_NOTIFICATION_ID, -1);
        extras.remove(EXTRA_NOTIFICATION_ID);
        PushMessage message = new PushMessage(extras);
        if (ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            NotificationFactory factory = UAirship.shared().getPushManager().getNotificationFactory();
            if (factory == null || message.getAlert() == null) {
                onBackgroundPushReceived(context, message);
                return;
            }
            id = factory.getNextId(message);
            Notification notification = factory.createNotification(message, id);
            notification.contentIntent = relay(context, ACTION_NOTIFICATION_OPENED, extras, id);
            notification.deleteIntent = relay(context, ACTION_NOTIFICATION_DISMISSED, extras, id);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
            onPushReceived(context, message, id);
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // A receiver that opens nothing leaves it to the push library to open the app.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (!onNotificationOpened(context, message, id) && launch != null) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (ACTION_NOTIFICATION_DISMISSED.equals(intent.getAction())) {
            onNotificationDismissed(context, message, id);
        }
    }

    /** A broadcast of the action to this app's receiver, with the push's extras and the notification id. */
    private static PendingIntent relay(Context context, String action, Bundle extras, int id) {
        Intent intent = new Intent(action).setPackage(context.getPackageName()).addCategory(context.getPackageName())
                .putExtras(extras).putExtra(EXTRA_NOTIFICATION_ID, id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Unlike the SDK, which reports channel registration here, no branch of onReceive calls this
     * or onChannelRegistrationFailed.
     */
    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    /**
     * Unlike the SDK, this stub posts no action buttons and onReceive never calls this method.
     */
    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground);

    protected abstract void onNotificationDismissed(Context context, PushMessage message, int notificationId);
}
