// Stand-in for the Facebook SDK (GraphRequest): the "me" request, answered on the main thread
// from the signed-in user's profile (Profile.getCurrentProfile) with the fields asked for, when the
// token is that of the signed-in user and not expired; otherwise it fails like an invalid token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Facebook SDK, no network call is made and executeAsync returns nothing: the answer is
 * built on the main thread from the locally set Profile, so only id, name, first_name,
 * middle_name, last_name and link can appear. Any other field is left out, and a missing "fields"
 * parameter gives id and name.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || current == null || accessToken.isExpired()
                || accessToken.getToken() == null || !accessToken.getToken().equals(current.getToken())) {
            return new GraphResponse(null, new FacebookRequestError(190, "Error validating access token"));
        }
        if (profile == null || (accessToken.getUserId() != null && !accessToken.getUserId().equals(profile.getId()))) {
            return new GraphResponse(null, new FacebookRequestError(803, "Cannot query users by their username"));
        }
        String fields = parameters != null ? parameters.getString("fields") : null;
        if (fields == null) {
            fields = "id,name";
        }
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String f = field.trim();
                Object value = null;
                if (f.equals("id")) {
                    value = profile.getId();
                } else if (f.equals("name")) {
                    value = profile.getName();
                } else if (f.equals("first_name")) {
                    value = profile.getFirstName();
                } else if (f.equals("middle_name")) {
                    value = profile.getMiddleName();
                } else if (f.equals("last_name")) {
                    value = profile.getLastName();
                } else if (f.equals("link")) {
                    value = profile.getLinkUri() != null ? profile.getLinkUri().toString() : null;
                }
                if (value != null) {
                    object.put(f, value);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
        }
        return new GraphResponse(object, null);
    }
}
