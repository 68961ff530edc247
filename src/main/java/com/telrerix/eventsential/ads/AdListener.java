/*
 * Callback pair through which an ad fetch reports parsed JSON or an error status.
 */
package com.telrerix.eventsential.ads;

import org.json.JSONObject;

public interface AdListener {
    void onSuccess(JSONObject res);
    void onError(int status);
}
