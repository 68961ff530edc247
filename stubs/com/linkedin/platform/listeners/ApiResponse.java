// Stand-in for the LinkedIn Mobile SDK (listeners.ApiResponse): the answer to an API request.
package com.linkedin.platform.listeners;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private final int statusCode;
    private final String responseData;

    public ApiResponse(int statusCode, String responseData) {
        this.statusCode = statusCode;
        this.responseData = responseData;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseDataAsString() {
        return responseData;
    }

    public JSONObject getResponseDataAsJson() {
        try {
            return responseData == null ? null : new JSONObject(responseData);
        } catch (JSONException e) {
            return null;
        }
    }
}
