// Stand-in for the Urban Airship SDK (PushMessage): a push's extras as handed in by the caller.
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    /** Extra that holds the alert text. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    @Override
    public String toString() {
        return pushBundle.toString();
    }
}
