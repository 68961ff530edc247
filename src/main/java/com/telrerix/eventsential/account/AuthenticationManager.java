/*
 * Obtains and renews the API auth token through one shared instance. fetchAuthToken sends the
 * credentials to the GetLogin endpoint under COMMUNITY_BASE, reads the Token field from the JSON
 * reply and saves it through AuthStorage under the provider key. refreshAuthToken checks a token's
 * age and, when the token is undated or older than 22 hours, reloads the credentials for that
 * provider and calls fetchAuthToken. Both methods take the same ReentrantLock, so token requests
 * run one at a time; the nested call works because the holding thread may lock a reentrant lock
 * again.
 */
package com.telrerix.eventsential.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.model.AuthToken2;
import com.telrerix.eventsential.model.Credentials;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class AuthenticationManager {

    private static AuthenticationManager instance = new AuthenticationManager();
    /**
     * A non-fair lock shared by both token methods, so token fetches from different threads run
     * one after another.
     */
    private final ReentrantLock lock = new ReentrantLock(false);


    private AuthenticationManager() { }

    public static AuthenticationManager getInstance() { return instance; }

    /**
     * Returns the new token, or null when the permission is missing, the request fails, or the
     * body is empty or has no Token field. Invalid arguments throw IllegalArgumentException before
     * any network work.
     */
    public AuthToken2 fetchAuthToken(Context appContext, String iamKey, String provider, Credentials credentials) {

        AuthToken2 authToken = null;

        // Check for required parameters
        if ( (credentials == null) || (!credentials.isValid()) )
            throw new IllegalArgumentException("Credentials are required.");

        if (iamKey == null)
            throw new IllegalArgumentException("An IAMKey is required.");

        if (provider == null)
            throw new IllegalArgumentException("A provider code is required.");


        // Ensure app has network access permission
        int hasNetworkAccess = ContextCompat.checkSelfPermission(appContext, Manifest.permission.INTERNET);
        // Without the INTERNET permission this returns null quietly instead of throwing.
        if (hasNetworkAccess != PackageManager.PERMISSION_GRANTED)
            return null;

        try {

            // Fetch auth token while holding the connection lock
            InputStream in = null;

            try {

                // The lock is held across the whole request and parse, so a second caller waits
                // until this fetch has stored its token.
                lock.lock();

                // Create URL object
                URL requestURL = new URL(NetworkDelegate.COMMUNITY_BASE + "Authentication/GetLogin?username="
                        + URLEncoder.encode(String.valueOf(credentials.getUsername()), "UTF-8")
                        + "&password=" + URLEncoder.encode(String.valueOf(credentials.getPassword()), "UTF-8"));

                int responseCode = -1;
                String responseBody = null;
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) requestURL.openConnection();
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("HLIAMKey", iamKey);
                    urlConnection.setRequestProperty("User-Agent", appContext.getString(R.string.UserAgentString));
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);

                    in = new BufferedInputStream(urlConnection.getInputStream());
                    // If getInputStream or the read throws, the catch below leaves responseBody
                    // null, and responseCode stays -1 because it is only read after the body.
                    responseBody = readString(in, "UTF-8");
                    responseCode = urlConnection.getResponseCode();

                    in.close();

                } catch (Exception e) {
                    Log.e("HLAuthenticationManager", "Exception caught while attempting to open connection to obtain new auth token");
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                ApiResponse2 response = null;
                // A null body means the connection step failed, so the result is marked failed
                // with whatever code was captured.
                if (responseBody == null) {
                    response = new ApiResponse2(false, responseCode);

                } else {

                    // Only 200, 201, 202 and 204 count as success. An empty success body gives an
                    // ApiResponse2 with no body, which skips the token parse below, so null is
                    // returned.
                    if ( (responseCode == 200) || (responseCode == 202) || (responseCode == 204) || (responseCode == 201) ) {

                        try {
                            if (responseBody.length() > 0) {
                                response = new ApiResponse2(true, responseCode, responseBody);

                            } else {
                                response = new ApiResponse2(true);
                            }

                        } catch (Exception e) {
                            Log.w("HLAuthenticationManager", "Request returned OK, but couldn't parse the response: " + e.getMessage());
                            if (e.getMessage() == null)
                                e.printStackTrace();

                            response = new ApiResponse2(false, responseCode);
                        }

                    } else {
                        Log.e("HLAuthenticationManager", "Received unknown status code (" + responseCode + "); request failed.");
                        response = new ApiResponse2(false, responseCode);
                    }
                }


                if ( (response.success) && (response.body != null) ) {

                    try {
                        String responseBodyStr = (String) response.body;
                        JSONObject jsonObject = new JSONObject(responseBodyStr);

                        // The token is dated now and tied to the given provider; it is saved under
                        // that provider, and NetworkDelegate later loads it with the same key.
                        if (jsonObject.has("Token")) {
                            authToken = new AuthToken2(jsonObject.getString("Token"),
                                    iamKey,
                                    provider,
                                    new Date());

                            // Store token for reuse
                            AuthStorage.saveAuthToken(appContext, authToken.getProvider(), authToken);

                        } else {
                            Log.e("HLAuthenticationManager", "Token request succeeded, but response was invalid");
                        }

                    } catch (Exception e) {
                        Log.e("HLAuthenticationManager", "Token request succeeded, but failed to parse server response");
                        e.printStackTrace();
                        authToken = null;
                    }
                }

            } finally {
                // Released in finally so an exception in the request or the parse cannot leave the
                // lock held.
                lock.unlock();
            }

        } catch (Exception e) {
            Log.e("HLAuthenticationManager", "Token acquisition failed:");
            e.printStackTrace();
        }

        return authToken;
    }

    /**
     * Returns the token unchanged when it is fresh and a newly fetched token when it is stale.
     * Returns null when the input is null, has no provider, or the fetch fails.
     */
    public AuthToken2 refreshAuthToken(Context appContext, AuthToken2 authToken) {

        // If no token or token is missing info, we can't continue
        try {
            // The lock is taken here and again inside fetchAuthToken; the hold count rises to two,
            // and each finally releases one level.
            lock.lock();

            if ( (authToken == null) || (TextUtils.isEmpty(authToken.getProvider())) ) {
                authToken = null;

            } else {

                // Refresh stored API auth token if it has no timestamp or is older than 22h
                boolean isTimeToRefresh = false;
                Date tokenTimestamp = authToken.getDate();
                // 79,200,000 ms is 22 × 60 × 60 × 1000. A token stamped 23 hours ago falls before
                // this limit and is refreshed, while one from 21 hours ago is kept.
                Date timestampLimit = new Date((new Date()).getTime() - 79200000);

                if ((tokenTimestamp == null) || (tokenTimestamp.before(timestampLimit))) {
                    isTimeToRefresh = true;
                }

                try {
                    if (isTimeToRefresh) {
                        // Load credentials and fetch new token
                        Credentials credentials = AuthStorage.loadCredentials(appContext, authToken.getProvider());
                        // The fetched token replaces the argument, so a failed fetch returns null
                        // rather than the old stale token.
                        authToken = fetchAuthToken(appContext, authToken.getIamKey(), authToken.getProvider(), credentials);
                    }

                } catch (Exception e) {
                    Log.e("HLAuthenticationManager", "Token acquisition failed:");
                    e.printStackTrace();
                    // fetchAuthToken throws IllegalArgumentException for invalid credentials, such
                    // as the empty ones loadCredentials returns when none are stored; that
                    // exception ends up here and yields null.
                    authToken = null;
                }
            }

        } catch (Exception e) {
            Log.e("HLAuthenticationManager", "Token acquisition failed:");
            e.printStackTrace();
            authToken = null;
        } finally {
            lock.unlock();
        }


        return authToken;
    }

    // HELPER FUNCTIONS
    private String readString(InputStream in, String charsetName) throws IOException {
        return new String(readBytes(in), charsetName);
    }

    // Converts the InputStream to a byte array. Does not close the stream.
    private byte[] readBytes(InputStream inputStream) throws IOException {
        // Read the entire resource into a local byte buffer.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // Each read fills at most 1024 bytes and the loop runs until read returns -1, so a
        // 2500-byte reply needs at least three reads.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, read);
        }

        return byteBuffer.toByteArray();
    }

}
