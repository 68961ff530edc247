/*
 * Sends authenticated requests to the community API and wraps each result in ApiResponse2. The
 * public methods build a URL from COMMUNITY_BASE plus an endpoint path and query, then hand it to
 * performRequest. performRequest loads the stored token for the provider, lets
 * AuthenticationManager refresh it if it is stale, sets the IAM key and token headers, sends any
 * JSON body and maps the status code to success or failure. The response body is returned as a raw
 * string for callers to parse.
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * NetworkDelegate
 *
 * Singleton that performs HTTP requests against the API.
 *
 */
public class NetworkDelegate {

    private final static NetworkDelegate instance = new NetworkDelegate();

    /**
     * Base of the community sign-in host's API; the system property eventsential.community.base
     * points it at another server.
     */
    static final String COMMUNITY_BASE = System.getProperty("eventsential.community.base",
            "https://api.connectedcommunity.org/api/v2.0/");

    private NetworkDelegate() {
        // Private class constructor (to prevent instantiation)
    }

    public static NetworkDelegate getInstance() {
        return instance;
    }

    // -------------------------------------------------------------------------
    // PUBLIC API METHODS
    public ApiResponse2 getWhoAmI(Context appContext, String provider, String iamKey) {
        // Passing null query parameters gives the bare endpoint URL with no question mark.
        URL requestURL = buildUrl("Contacts/GetWhoAmI", null);
        return performRequest(appContext, requestURL, "GET", provider, iamKey, null);
    }

    public ApiResponse2 getContact(Context appContext, String provider, String iamKey, String contactKey) {
        // buildUrl strips the leading ampersand, so a key of ABC yields
        // Contacts/GetContact?contactKey=ABC. The key is appended as given, without URL encoding.
        URL requestURL = buildUrl("Contacts/GetContact", "&contactKey=" + contactKey);
        // A null method leaves HttpURLConnection's default, GET, in place.
        return performRequest(appContext, requestURL, null, provider, iamKey, null);
    }


    // -------------------------------------------------------------------------
    // Perform API request using specified parameters
    private ApiResponse2 performRequest(
            Context appContext,
            URL requestURL,
            String requestMethod,
            String provider,
            String iamKey,
            String requestData) {

        ApiResponse2 response = null;

        // buildUrl returns null for an empty path or a malformed URL, which makes this throw
        // rather than return a response.
        if (requestURL == null)
            throw new IllegalArgumentException("Cannot perform network request: URL is required.");

        // Ensure app has network access permission
        int hasNetworkAccess = ContextCompat.checkSelfPermission(appContext, Manifest.permission.INTERNET);
        // -996 is a sentinel distinct from the -1 used for connection exceptions, so a missing
        // INTERNET permission can be told apart from a failed connection.
        if (hasNetworkAccess != PackageManager.PERMISSION_GRANTED)
            return new ApiResponse2(false, -996);

        // Load stored auth token and refresh it if needed
        AuthToken2 authToken = AuthStorage.loadAuthToken(appContext, provider);
        if (authToken != null) {
            authToken = AuthenticationManager.getInstance().refreshAuthToken(appContext, authToken);
        }


        // Attempt to perform request
        InputStream in = null;
        OutputStreamWriter writer = null;
        int responseCode = -1;
        String responseBody = null;
        String errorResponse = null;


        // Connection
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) requestURL.openConnection();

            // Add IAMKey and auth token (if available) headers
            if (!TextUtils.isEmpty(iamKey))
                urlConnection.setRequestProperty("HLIAMKey", iamKey);

            if (authToken != null) {
                urlConnection.setRequestProperty("HLAuthToken", authToken.getToken());

            }

            // Headers, method and streaming mode must all be set before getOutputStream or
            // getResponseCode, because those calls open the connection and later changes throw.
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("User-Agent", appContext.getString(R.string.UserAgentString));

            // Set connection parameters
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            // Specify request type and data (if declared)
            if ( (requestMethod != null) && (requestMethod.length() > 0) )
                urlConnection.setRequestMethod(requestMethod.toUpperCase(Locale.US));

            if ( (requestData != null) && (requestData.length() > 0) ) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // The fixed length is counted in UTF-8 bytes, not characters. A 10-character body
                // containing one é declares 11 bytes, which matches what the writer sends.
                int requestLength = requestData.getBytes("UTF-8").length;
                urlConnection.setFixedLengthStreamingMode(requestLength);

                writer = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                writer.write(requestData);
                writer.flush();
                writer.close();
            }

            // Retrieve response code and check for errors
            responseCode = urlConnection.getResponseCode();
            // The body and the error stream are read only for codes below 400. For 400 and above
            // both stay null and only the code is kept for the mapping below.
            if (responseCode < 400) {
                // Success - grab content
                if (urlConnection.getInputStream() != null) {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    responseBody = readString(in, "UTF-8");
                    in.close();
                }

                // No exceptions - look for error stream
                if (urlConnection.getErrorStream() != null) {
                    in = new BufferedInputStream(urlConnection.getErrorStream());
                    errorResponse = readString(in, "UTF-8");
                    in.close();
                }
            }

        } catch (Exception e) {
            Log.e("HLNetworkDelegate", "Exception caught while attempting to open connection for API request: " + e.getMessage());
            e.printStackTrace();
            // Any exception, even one raised after the code was read, resets the code to -1, so
            // the request is reported as failed.
            responseCode = -1;
        } finally {
            if (urlConnection != null) {
                try {
                    // disconnect has its own try, so a failure while closing cannot replace the
                    // result already gathered.
                    urlConnection.disconnect();
                } catch (Exception e) {
                    Log.e("HLNetworkDelegate", "Exception caught while attempting to terminate API request connection: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }


        // Log any error response content
        if ( (errorResponse != null) && (errorResponse.length() > 0) ) {
            Log.e("HLNetworkDelegate", "Error response: " + errorResponse);
        }

        // Attempt to parse response data
        if ( (responseCode == 200) || (responseCode == 202) || (responseCode == 204) || (responseCode == 201) ) {

            try {
                if ( (responseBody != null) && (responseBody.length() > 0) ) {
                    response = new ApiResponse2(true, responseCode, responseBody);

                } else {
                    // An empty or missing body still counts as success, with body left null.
                    response = new ApiResponse2(true);
                }

            } catch (Exception e) {
                Log.w("HLNetworkDelegate", "Request returned OK, but couldn't parse the response: " + e.getMessage());
                if (e.getMessage() == null)
                    e.printStackTrace();

                response = new ApiResponse2(false, responseCode);
            }

        } else {

            // A 401 logs the full request URL, including its query, before failing with that code.
            if (responseCode == 401) {
                // Credentials were rejected
                Log.e("HLNetworkDelegate", "INVALID CREDENTIALS for request: " + requestURL.toString());
                response = new ApiResponse2(false, responseCode);

            } else {
                Log.e("HLNetworkDelegate", "Received unknown status code (" + responseCode + "); request failed.");
                response = new ApiResponse2(false, responseCode);
            }
        }

        return response;
    }


    // -------------------------------------------------------------------------
    // HELPER FUNCTIONS
    private URL buildUrl(String baseRequestURL, String requestParams) {

        URL url = null;

        // An empty or null path yields null, which performRequest rejects.
        if ( (baseRequestURL != null) && (baseRequestURL.length() != 0) ) {
            try {
                String urlStr = COMMUNITY_BASE + baseRequestURL;
                if ( (requestParams != null) && (requestParams.length() > 0) ) {
                    if (requestParams.startsWith("&"))
                        requestParams = requestParams.substring(1);

                    // Params without a leading ampersand are used as they are, so a=1&b=2 becomes
                    // ?a=1&b=2.
                    urlStr += "?" + requestParams;
                }

                url = new URL(urlStr);

            } catch (Exception e) {
                // A malformed URL is logged and turned into null instead of passing the exception
                // on.
                Log.e("HLNetworkDelegate", "Malformed URL");
                url = null;
            }
        }

        return url;
    }

    private String readString(InputStream in, String charsetName) throws IOException {
        return new String(readBytes(in), charsetName);
    }

    // Converts the InputStream to a byte array. Does not close the stream.
    private byte[] readBytes(InputStream inputStream) throws IOException {
        // Read the entire resource into a local byte buffer.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // Same chunked read as in AuthenticationManager: up to 1024 bytes per call until read
        // returns -1, collected into one byte array.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, read);
        }

        return byteBuffer.toByteArray();
    }
}
