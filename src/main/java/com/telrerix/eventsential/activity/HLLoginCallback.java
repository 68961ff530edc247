/*
 * Answers the confirm dialog on the HLLoginActivity screen: confirming links the identity captured
 * at construction, and cancelling finishes the login.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

class HLLoginCallback implements ConfirmCallback {
    final HLLoginActivity activity;
    /**
     * These four values are fixed when the callback is built and passed unchanged to linkIdentity
     * on confirm.
     */
    final String name;
    final String id;
    final String link;
    final String token;

    HLLoginCallback(HLLoginActivity activity, String name, String id, String link, String token) {
        this.activity = activity;
        this.name = name;
        this.id = id;
        this.link = link;
        this.token = token;
    }

    @Override
    public void onConfirm() {
        activity.linkIdentity(name, id, link, token);
    }

    @Override
    public void onCancel() {
        // The true argument is passed on cancel; its meaning is in finishLogin.
        activity.finishLogin(true);
    }
}
