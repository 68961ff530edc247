/*
 * Click handler for the launch button that logs an "Opened MemberCentric" Flurry event and then
 * starts the app with the given package name through its launch intent. Any failure while logging
 * or launching is caught, logged and shown to the user as a short toast naming the label.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.R;

import java.util.HashMap;
import java.util.Map;

class MemberCentricLaunchListener implements View.OnClickListener {
    final CommunityFragment fragment;
    final String label;
    final String packageName;

    MemberCentricLaunchListener(CommunityFragment fragment, String label, String packageName){
        this.fragment = fragment;
        this.label = label;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View view){
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            // A missing selected event throws here and ends in the catch below, so nothing is
            // logged or launched.
            parameters.put("eventID", String.valueOf(fragment.getAppManager().getSelectedEvent().getId()));
            parameters.put("eventName", fragment.getAppManager().getSelectedEvent().getTitle());
            parameters.put("memberCentricLabel", label);
            parameters.put("memberCentricURL", packageName);
            FlurryAgent.logEvent("Opened MemberCentric", parameters);

            Intent app = new Intent();
            // The package manager returns null when the package has no launchable activity.
            // addCategory then throws, which leads to the error toast.
            app = fragment.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            app.addCategory(Intent.CATEGORY_LAUNCHER);
            fragment.startActivity(app);
        } catch (Exception e) {
            Log.e("CommunityFragment", "Unable to launch MemberCentric: " + e.getMessage());
            if(e.getMessage() == null){
                e.printStackTrace();
            }
            // The label takes the place of "[AppName]" in the error template.
            String messageTemplate = fragment.getResources().getString(R.string.ErrorUnableToLaunchMemberCentric);
            String warning = messageTemplate.replace("[AppName]", label);
            Toast.makeText(fragment.getActivity(), warning, Toast.LENGTH_SHORT).show();
        }
    }
}
