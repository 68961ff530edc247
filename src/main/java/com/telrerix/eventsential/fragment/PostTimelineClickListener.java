/*
 * Decides where a tap on the post button leads. A user without credentials goes to the account
 * sales pitch screen. A user with credentials whose social participation is approved goes to the
 * post compose screen. Any other user with credentials gets the owner's unapproved dialog.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.activity.AccountSalesPitchActivity;
import com.telrerix.eventsential.activity.TimelinePostComposeActivity;
import com.telrerix.eventsential.account.AccountManager;

/**
 * Main responsibilities:
 * <ul>
 *   <li>Check credentials, if !available.</li>
 *   <li>Check approval, if !approved.</li>
 *   <li>Launch the activity.</li>
 * </ul>
 */
class PostTimelineClickListener implements View.OnClickListener {
    PostTimelineClickListener(final SessionDetailFragment sessDetFrag) {
        owner = sessDetFrag;
    }

    public void onClick(final View v) {
        final AccountManager accountMgr = AccountManager.getInstance();
        // Credentials are checked first, so approval is only consulted for users who have them.
        if (accountMgr.hasCredentials(owner.getActivity())) {
            // A null participation record or a null approval flag counts as not approved; the null
            // checks also keep the Boolean from throwing on unboxing.
            if (owner.socialParticipation != null && owner.socialParticipation.getIsApproved() != null && owner.socialParticipation.getIsApproved()) {
                final Intent intent = new Intent(owner.getActivity(), TimelinePostComposeActivity.class);
                intent.putExtra("EventItemID", owner.sessionId);
                owner.startActivity(intent);
            } else {
                owner.showUnapprovedDialog();
            }
        } else {
            final Intent intent = new Intent(owner.getActivity(), AccountSalesPitchActivity.class);
            // The LoginMessage extra carries the fixed value TimelinePost for this entry point.
            intent.putExtra("LoginMessage", "TimelinePost");
            owner.startActivity(intent);
        }
    }

    final SessionDetailFragment owner;
}
