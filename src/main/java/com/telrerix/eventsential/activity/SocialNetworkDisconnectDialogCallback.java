/*
 * Answers the unlink dialog for one linked identity, whose map key is fixed at construction.
 * Confirm looks the key up in identitiesByName and starts its deletion. Both answers then call
 * sendBeaconMessages.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.Contact;
import com.telrerix.eventsential.dialogs.ConfirmCallback;

/*
 * Used in ProfileSocialNetworksActivity. Confirmation for removing a linked
 * external identity.
 */
class SocialNetworkDisconnectDialogCallback implements ConfirmCallback {

    final ProfileSocialNetworksActivity activity;
    final String key;

    SocialNetworkDisconnectDialogCallback(
            final ProfileSocialNetworksActivity activity, final String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onConfirm() {
        // If the key is no longer in the map, null is passed to startDeleteIdentity.
        activity.startDeleteIdentity((Contact) activity.identitiesByName.get(key));
        activity.sendBeaconMessages();
    }

    @Override
    public void onCancel() {
        activity.sendBeaconMessages();
    }
}
