/*
 * Loads ad banner details on a background thread and hands the result to an AdListener.
 * doInBackground delegates to fetchAd, which checks its inputs and network availability before
 * asking NetworkDelegate2 for the url. onPostExecute delegates to handleResponse, which turns the
 * ApiResponse2 into a listener call.
 */
package com.telrerix.eventsential.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.NetworkDelegate2;

import org.json.JSONObject;

public class FetchAdTask extends AsyncTask<Void, Void, ApiResponse2> {
    private Context context;
    private String url;
    private AdListener listener;

    public FetchAdTask(Context context, String url, AdListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected ApiResponse2 doInBackground(Void... params) {
        // Runs off the main thread, so the network call in fetchAd does not block the UI.
        return fetchAd(params);
    }

    @Override
    protected void onPostExecute(ApiResponse2 res) {
        // Runs on the main thread after doInBackground, so listener callbacks arrive there.
        handleResponse(res);
    }

    /**
     * Fetch the ad banner details from the url
     */
    protected ApiResponse2 fetchAd(Void... params) {
        // Both checks throw inside doInBackground, so the task fails instead of returning a
        // response.
        if (context == null) throw new IllegalArgumentException("Context is null.");
        if (TextUtils.isEmpty(url)) throw new IllegalArgumentException("Url is null or empty.");

        ApiResponse2 res;

        if (!ApplicationManager.getInstance().isNetworkAvailable()) {
            Log.v("FetchAdTask","Tried to load ad banner but no internet connection was found");
            // -999 marks a missing internet connection
            res = new ApiResponse2(false, -999);
        } else {
            res = NetworkDelegate2.getInstance().getFromUrl(context, url);
        }

        return res;
    }

    protected void handleResponse(ApiResponse2 res) {
        super.onPostExecute(res);

        // A null response is reported as status 0.
        if (res == null) {
            Log.e("FetchAdTask","Response object was null");
            listener.onError(0);
            return;
        }
        if (res.success) {
            try {
                // The body is cast to String, so a non-String body or text that is not valid JSON
                // lands in the catch block and is reported with the response's own status code.
                JSONObject json = new JSONObject((String) res.body);
                listener.onSuccess(json);
            } catch (Exception e) {
                Log.e("FetchAdTask","Exception caught while attempting to retrieve ad banner details: " + e.getMessage());
                // Some exceptions carry no message, so the stack trace is printed to keep the
                // cause visible.
                if (e.getMessage() == null) e.printStackTrace();
                listener.onError(res.statusCode);
            }
        } else {
            listener.onError(res.statusCode);
        }
    }
}
