/*
 * Decides what tapping the message button on a SocialProfileFragment does. A signed-out user is
 * sent to the sales pitch screen. A user whose participation is missing or not approved gets the
 * fragment's unapproved dialog. A user looking at their own profile gets a toast. Otherwise a
 * conversation with the profile's user is opened.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.activity.AccountSalesPitchActivity;
import com.telrerix.eventsential.activity.ConversationDetailActivity;

class MessageClickListener implements View.OnClickListener {

    final SocialProfileFragment fragment;

    MessageClickListener(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        if (!AccountManager.getInstance().hasCredentials(fragment.getActivity())) {

            // Not signed in, so show the sales pitch
            Intent i = new Intent(fragment.getActivity(), AccountSalesPitchActivity.class);
            // The extra tells the sales pitch screen which feature prompted the sign-in.
            i.putExtra("LoginMessage", "Messaging");
            fragment.startActivity(i);
        } else if ((fragment.participation == null) || (fragment.participation.getIsApproved() == null) || (!fragment.participation.getIsApproved())) {

            // Participation is not approved
            fragment.showUnapprovedDialog();
        } else {

            // Compares the viewed profile with the signed-in account, so a user cannot start a
            // conversation with themselves.
            if (fragment.userId.equals(AccountManager.getInstance().getAccountInfo(fragment.getActivity()).getUserId())) {
                Toast.makeText(fragment.getActivity(), R.string.ConversationUserAttemptedToSendMessageToSelf, Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(fragment.getActivity(), ConversationDetailActivity.class);
                // The conversation screen receives the viewed profile's user ID under the "UserID"
                // key.
                i.putExtra("UserID", fragment.userId);
                fragment.startActivity(i);
            }
        }
    }
}
