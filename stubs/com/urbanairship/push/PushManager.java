// Stand-in for the Urban Airship SDK (PushManager): keeps the tags and the notification factory it
// is given; registers with no server: pushes come only as the broadcasts BaseIntentReceiver takes.
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushManager {
    /**
     * The factory stays null until set, so every push is a background push. The SDK starts with a
     * default factory.
     */
    private NotificationFactory notificationFactory;
    private Set<String> tags = Collections.emptySet();

    public PushManager() {
    }

    public synchronized void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public synchronized NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    /** Replaces the device's tags with a copy of the given set. */
    public synchronized void setTags(Set<String> tags) {
        this.tags = Collections.unmodifiableSet(new HashSet<>(tags));
    }

    public synchronized Set<String> getTags() {
        return tags;
    }
}
