/*
 * Receives the Facebook Graph API profile reply for the login screen. It either starts linking the
 * account with the returned name, id and link, or shows the link-failed state.
 */
package com.telrerix.eventsential.activity;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.telrerix.eventsential.util.CommonTools;

import org.json.JSONObject;

class FacebookGraphCallback implements GraphRequest.GraphJSONObjectCallback {
    final FacebookLoginActivity activity;

    FacebookGraphCallback(FacebookLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        FacebookRequestError error = response.getError();
        // A response error counts as a failure only when its code is non-zero; an error object
        // with code 0 falls through to reading the JSON.
        if (error != null && error.getErrorCode() != 0) {
            Log.e("FacebookLoginAct", "Facebook graph API request failed:"
                    + error.getErrorMessage());
            activity.showLinkFailed();
        } else {
            Log.v("FacebookLoginAct",
                    "Graph API response: " + object.toString());
            String name = CommonTools.getOptionalString(object, "name");
            String id = CommonTools.getOptionalString(object, "id");
            String link = CommonTools.getOptionalString(object, "link");
            // Name and id are required, but link may be empty and is passed on to startLinkTask as
            // read.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
                Log.e("FacebookLoginAct",
                        "Unable to obtain name or user ID from Facebook graph API response");
                activity.showLinkFailed();
            } else {
                activity.startLinkTask(name, id, link);
            }
        }
    }
}
