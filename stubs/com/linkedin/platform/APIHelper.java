// Stand-in for the LinkedIn Mobile SDK (APIHelper): answers a GET of the member's own profile
// ("/people/~" with an optional ":(field,...)" selection) on the main thread, from the profile of
// the member whose token the current session holds; any other request, or no valid session, fails.
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.ApiErrorResponse;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Unlike the LinkedIn SDK, no network request is made: each GET is answered on the main thread
 * from a locally stored member profile, and only the /people/~ resource exists. Any other URL
 * fails with 404, and a session that is not valid fails with 401.
 */
public class APIHelper {
    private static APIHelper instance;
    private final Context context;

    private APIHelper(Context context) {
        this.context = context;
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper(context);
        }
        return instance;
    }

    public void getRequest(final Context context, final String url, final ApiListener apiListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer(context, url, apiListener);
            }
        });
    }

    private void answer(Context context, String url, ApiListener apiListener) {
        LISession session = LISessionManager.getInstance(context).getSession();
        JSONObject profile = session.isValid() ? LISessionManager.getMemberProfile(session.getAccessToken()) : null;
        if (profile == null) {
            apiListener.onApiError(new LIApiError(new ApiErrorResponse(401, "Invalid access token")));
            return;
        }
        int at = url.indexOf("/people/~");
        if (at < 0) {
            apiListener.onApiError(new LIApiError(new ApiErrorResponse(404, "Unknown resource")));
            return;
        }
        String rest = url.substring(at + "/people/~".length());
        int q = rest.indexOf('?');
        if (q >= 0) {
            rest = rest.substring(0, q);
        }
        JSONObject data = new JSONObject();
        try {
            if (rest.startsWith(":(") && rest.endsWith(")")) {
                for (String field : rest.substring(2, rest.length() - 1).split(",")) {
                    String key = camelCase(field.trim());
                    if (profile.has(key)) {
                        data.put(key, profile.get(key));
                    }
                }
            } else {
                Iterator<String> keys = profile.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    data.put(key, profile.get(key));
                }
            }
        } catch (JSONException e) {
            apiListener.onApiError(new LIApiError(new ApiErrorResponse(500, e.getMessage())));
            return;
        }
        apiListener.onApiSuccess(new ApiResponse(200, data.toString()));
    }

    /** "public-profile-url" is answered under the JSON key "publicProfileUrl". */
    private static String camelCase(String field) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : field.toCharArray()) {
            if (c == '-') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
