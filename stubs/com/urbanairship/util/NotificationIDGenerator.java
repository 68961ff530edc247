// Stand-in for the Urban Airship SDK (NotificationIDGenerator): hands out notification ids from an
// in-memory counter.
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationIDGenerator {
    private static final AtomicInteger lastId = new AtomicInteger(0);

    private NotificationIDGenerator() {
    }

    public static int nextID() {
        return lastId.incrementAndGet();
    }
}
