package com.telrerix.eventsential.model;

import android.text.TextUtils;

/**
 * A community sign-in user name and password.
 */
public class Credentials {

    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /** Both the user name and the password are needed to sign in. */
    public boolean isValid() {
        // TextUtils.isEmpty is true for both null and "", so a missing or empty field fails. A
        // value of only spaces passes.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }
}
