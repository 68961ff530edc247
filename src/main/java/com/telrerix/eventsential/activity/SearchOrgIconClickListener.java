package com.telrerix.eventsential.activity;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

/**
 * Opens the organization of a search result, with a shared element
 * transition when it has a logo.
 */
class SearchOrgIconClickListener implements View.OnClickListener {


    final EventSearchActivity.EventHolder holder;
    final EventSearchActivity activity;


    SearchOrgIconClickListener(EventSearchActivity.EventHolder holder,
            EventSearchActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        // The literal "null" string is handled like an empty icon URL.
        if (TextUtils.isEmpty(this.holder.group.getCode()) ||
                this.holder.group.getCode().equals("null")) {
            this.activity.openOrganization(this.holder.group.getGroupId(),
                    null);
        } else {
            // Transition names exist only on Lollipop and later; older versions just open without
            // the animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This name must match the one on the target screen for the transition to run.
                this.holder.orgLogo.setTransitionName("orgIcon");
            }
            this.activity.openOrganization(this.holder.group.getGroupId(),
                    this.holder.orgLogo);
        }
    }


}
