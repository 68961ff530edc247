/*
 * Turns the LinkedIn profile API reply into an account link. A name is built from the first and
 * last names, and it, the member id and the public profile URL must all be present before
 * linkAccount is called; every other outcome, including an API error, shows the link-failed state.
 */
package com.telrerix.eventsential.activity;

import android.text.TextUtils;
import android.util.Log;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.telrerix.eventsential.util.CommonTools;

import org.json.JSONObject;

class LinkedInApiListener implements ApiListener {
    final LinkedInLoginActivity activity;

    LinkedInApiListener(LinkedInLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApiSuccess(ApiResponse response) {
        JSONObject object = response.getResponseDataAsJson();
        // A response that is not JSON, or that lacks a field, ends the link as a failure.
        if (object == null) {
            Log.e("LinkedInLoginAct", "LinkedIn API response was invalid");
            activity.showLinkFailed();
        } else {
            String firstName = CommonTools.getOptionalString(object, "firstName");
            String lastName = CommonTools.getOptionalString(object, "lastName");
            // The joined name always contains the separating space, so the check below trims it
            // before testing; an empty first and last name give " ", which trims to empty and
            // fails.
            String name = firstName + " " + lastName;
            String linkedInId = CommonTools.getOptionalString(object, "id");
            String profileUrl = CommonTools.getOptionalString(object, "publicProfileUrl");
            // Unlike the Facebook reply, the profile URL is required here as well as the name and
            // id.
            if (TextUtils.isEmpty(name.trim())
                    || TextUtils.isEmpty(linkedInId)
                    || TextUtils.isEmpty(profileUrl)) {
                Log.e("LinkedInLoginAct", "Unable to obtain profile data from LinkedIn API response");
                activity.showLinkFailed();
            } else {
                activity.linkAccount(name, linkedInId, profileUrl);
            }
        }
    }

    @Override
    public void onApiError(LIApiError error) {
        // The message is read from the API error response when the error carries one.
        Log.e("LinkedInLoginAct",
                "Unable to obtain user's profile data from LinkedIn API: " +
                        (error.getApiErrorResponse() != null
                                ? error.getApiErrorResponse().getMessage() : error));
        activity.showLinkFailed();
    }
}
