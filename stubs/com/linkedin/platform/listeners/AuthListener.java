// Stand-in for the LinkedIn Mobile SDK (listeners.AuthListener): the outcome of sign-in.
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {
    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
