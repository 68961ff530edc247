/*
 * Builds the notification shown for each incoming push message: a fixed localized title, the
 * message's alert as its text, the app's status icon, and dismissal when tapped.
 */
package com.telrerix.eventsential.util;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.telrerix.eventsential.R;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.util.NotificationIDGenerator;

public class PushNotificationBuilder extends NotificationFactory {
    Context context;

    public PushNotificationBuilder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        // The title is the same string resource for every message; only the text varies.
        String title = context.getString(R.string.NotificationSingleTitle);

        // setDefaults(-1) is Notification.DEFAULT_ALL, which turns on the default sound, vibration
        // and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(-1)
                .setContentText(message.getAlert())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_notification);

        return builder.build();
    }

    @Override
    public int getNextId(PushMessage message) {
        // The notification id comes from nextID() rather than from the message, so repeated pushes
        // are not collapsed by id.
        return NotificationIDGenerator.nextID();
    }

}
