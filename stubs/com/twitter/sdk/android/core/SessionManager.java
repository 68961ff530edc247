// Stand-in for Twitter Kit (SessionManager): holds the active session in memory; there is none
// until a test's own call sets one.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null!");
        }
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        activeSession = null;
    }
}
