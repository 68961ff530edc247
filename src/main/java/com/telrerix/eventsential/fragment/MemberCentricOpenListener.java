/*
 * Click handler for the logo when the linked app is installed. It logs an "Opened MemberCentric"
 * Flurry event with the event id, title, label and package name, then starts the package's launch
 * intent. Any failure while logging or launching is caught and reported with a log entry and a
 * short toast.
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

class MemberCentricOpenListener implements View.OnClickListener {
    final CommunityFragment fragment;
    final String label;
    final String packageName;

    MemberCentricOpenListener(CommunityFragment fragment,  String label, String packageName){
        this.fragment = fragment;
        this.label = label;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View view){
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            // Needs a selected event; without one this line throws and control goes straight to
            // the catch block.
            parameters.put("eventID", String.valueOf(fragment.getAppManager().getSelectedEvent().getId()));
            parameters.put("eventName", fragment.getAppManager().getSelectedEvent().getTitle());
            parameters.put("memberCentricLabel", label);
            parameters.put("memberCentricURL", packageName);
            FlurryAgent.logEvent("Opened MemberCentric", parameters);

            Intent app = new Intent();
            // Returns null if the package cannot be launched, and addCategory on null then throws
            // into the catch block.
            app = fragment.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            app.addCategory(Intent.CATEGORY_LAUNCHER);
            fragment.startActivity(app);
        } catch (Exception exception) {
            Log.e("CommunityFragment", "Unable to launch MemberCentric: "
                    + exception.getMessage());
            if(exception.getMessage() == null){
                exception.printStackTrace();
            }
            String messageTemplate = fragment.getResources().getString(R.string.ErrorUnableToLaunchMemberCentric);
            // Builds the toast text by replacing "[AppName]" in the error template with the label.
            String warning = messageTemplate.replace("[AppName]", label);
            Toast.makeText(fragment.getActivity(), warning, Toast.LENGTH_SHORT).show();
        }
    }
}
