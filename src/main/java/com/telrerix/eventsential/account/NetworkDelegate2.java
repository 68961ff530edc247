package com.telrerix.eventsential.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import com.telrerix.eventsential.Notice;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Reminder;
import com.telrerix.eventsential.Reminder2;
import com.telrerix.eventsential.model.Booking;
import com.telrerix.eventsential.model.EventPage;
import com.telrerix.eventsential.model.SearchCriteria;
import com.telrerix.eventsential.parser.DirectoryParser;
import com.telrerix.eventsential.parser.MessagesParser;
import com.telrerix.eventsential.parser.TimelineParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all requests that need to communicate with the API.
 * This is set up as a singleton.
 */
public class NetworkDelegate2 {

    private static final String LOG_TAG = "NetworkDelegate";
    /**
     * Every request URL built in this class starts with this base, except the caller-supplied URLs
     * in getFromUrl, getTimeline, getEventUpdates and getPreviewUpdates. The system property
     * eventsential.api.base points it at another server.
     */
    private static final String API_BASE = System.getProperty("eventsential.api.base", "https://api.events-backend.example/api");

    /**
     * Created eagerly when the class loads, so every caller shares one instance and one set of
     * cached version and user-agent values.
     */
    private static final NetworkDelegate2 instance = new NetworkDelegate2();

    public static NetworkDelegate2 getInstance() {
        return instance;
    }

    /**
     * Zero means "not yet computed". getApiVersion only reuses the cached value when it is above
     * zero.
     */
    private int cachedApiVersion = 0;
    /**
     * Null or empty means "not yet built". getUserAgent rebuilds the string until it has a
     * non-empty value.
     */
    private String cachedUserAgent = null;

    /*
     * CONSTRUCTOR
     */
    private NetworkDelegate2() {

    }

    /*
     * PUBLIC METHODS (GENERAL)
     */

    /**
     * Sends a GET request to an external URL
     * @param context Context for the request
     * @param url URL to use for the request
     *
     * @return ApiResponse containing the result
     */
    @NonNull
    public ApiResponse2 getFromUrl(Context context, String url) {

        // Sends no Authorization header, so it suits only endpoints that need no user token.
        URL destinationUrl = null;

        try {
            destinationUrl = new URL(url);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            // A malformed URL is reported as a failed response rather than thrown, like every
            // other URL-building step in this class.
            return new ApiResponse2(false);
        }

        return performGet(context, destinationUrl);
    }

    /*
     * PUBLIC METHODS (ACCOUNT)
     */

    /**
     * Signs the user in
     * @param context Context from which the request should be initiated
     * @param email Sign in email address as entered by the user
     * @param password Password to compare with account credentials
     * @param provider (optional) value sent with the PalermoSync authorization header
     *
     * @return API response result
     */
    @NonNull
    public ApiResponse2 login(Context context, String email, String password, String provider) {

        // Empty or null credentials are a caller error and throw, unlike network failures, which
        // come back as an unsuccessful response.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("All parameters are required");
        }

        URL url;

        try {
            url = new URL(API_BASE + "/Account/Login");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("emailAddress", email);
            postData.put("password", password);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        ApiResponse2 response;

        // With a provider, the request carries a "PalermoSync <provider>" Authorization header.
        // Without one, it carries no Authorization header, because the auth token is null. Both
        // branches send a POST with the same body.
        if (!TextUtils.isEmpty(provider)) {
            HashMap<String, String>headers = new HashMap<>();
            headers.put("Authorization", "PalermoSync " + provider);
            response = executeRequest(context, url, null, postData.toString(), "post", headers);
        } else {
            response = sendRequestWithBody(context, url, null, postData.toString());
        }

        return response;
    }

    /**
     * Creates an account using the provided email address and password
     * @param context Context from which the request should be initiated
     * @param emailAddress Email address of the new user
     * @param password Password for the new user
     * @param provider (optional) value sent with the PalermoSync authorization header
     *
     * @return API response result
     */
    @NonNull
    public ApiResponse2 createAccount(Context context, String emailAddress, String password, String givenName, String familyName, String provider) {

        // givenName and familyName are required here as well, even though the Javadoc lists only
        // email and password.
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(password) || TextUtils.isEmpty(givenName) || TextUtils.isEmpty(familyName)) {
            throw new IllegalArgumentException("All parameters are required");
        }

        URL url = null;

        try {
            url = new URL(API_BASE + "/Account/Create");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("emailAddress", emailAddress);
            postData.put("password", password);
            postData.put("givenName", givenName);
            postData.put("familyName", familyName);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        ApiResponse2 response;

        // Same provider rule as login: a non-empty provider adds the PalermoSync header, otherwise
        // the request goes out without authorization.
        if (!TextUtils.isEmpty(provider)) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "PalermoSync " + provider);
            response = executeRequest(context, url, null, postData.toString(), "post", headers);
        } else {
            response = sendRequestWithBody(context, url, null, postData.toString());
        }

        return response;
    }

    /**
     * Refreshes an existing authentication token using the provided refresh token
     * @param context Context to use for the request
     * @param refreshToken Refresh token to exchange
     */
    @NonNull
    public ApiResponse2 refreshToken(Context context, String refreshToken) {

        // The refresh token becomes a path segment and is not URL-encoded. The request is a POST
        // with no body, and no bearer token is sent.
        if (TextUtils.isEmpty(refreshToken)) {
            throw new IllegalArgumentException("Refresh token is required");
        }

        URL url = null;

        try {
            url = new URL(API_BASE + "/Account/Token/" + refreshToken);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        // Null httpMethod makes executeRequest default to POST. A null body means nothing is
        // written.
        return sendRequestWithBody(context, url, null, null);
    }

    /**
     * Logs the provided user out
     * @param context Context from which the request should be sent
     * @param authToken Current user authentication token
     */
    @NonNull
    public ApiResponse2 logout(Context context, String authToken) {

        // Unlike most authenticated calls, logout insists on a token, because without one the
        // server cannot tell which session to end.
        if (TextUtils.isEmpty(authToken)) {
            throw new IllegalArgumentException("Auth token is required");
        }

        URL url = null;

        try {
            url = new URL(API_BASE + "/Account/Logout");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return sendRequestWithBody(context, url, authToken, null);
    }

    /**
     * Sends a password reset request to the provided email address
     * @param context Context to use for the request
     * @param emailAddress User email address
     */
    @NonNull
    public ApiResponse2 resetPassword(Context context, String emailAddress) {

        if (TextUtils.isEmpty(emailAddress)) {
            throw new IllegalArgumentException("Email address is required");
        }

        URL url = null;

        try {
            // The address goes into the query string URL-encoded.
            url = new URL(API_BASE + "/Account/ResetPassword?emailAddress=" + Uri.encode(emailAddress));
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return sendRequestWithBody(context, url, null, null);
    }

    /**
     * Changes the provided user's password
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param currentPassword Current user password
     * @param newPassword New user password
     */
    @NonNull
    public ApiResponse2 changePassword(Context context, String authToken, String currentPassword, String newPassword) {

        // authToken is not checked here. An empty token simply omits the Authorization header.
        if (TextUtils.isEmpty(currentPassword)) {
            throw new IllegalArgumentException("Current password is required");
        }

        if (TextUtils.isEmpty(newPassword)) {
            throw new IllegalArgumentException("New password is required");
        }

        URL url = null;

        try {
            url = new URL(API_BASE + "/Account/ChangePassword");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("oldPassword", currentPassword);
            postData.put("newPassword", newPassword);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithBody(context, url, authToken, postData.toString());
    }

    /*
     * PUBLIC METHODS (PROFILE)
     */

    /**
     * Retrieves the current user's profile
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     */
    @NonNull
    public ApiResponse2 getProfile(Context context, String authToken) {

        // No validation on authToken. An empty token sends the request anonymously.
        URL url = null;

        try {
            url = new URL(API_BASE + "/Profile");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /**
     * Updates the current user's profile with the provided information
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param emailAddress Email address to save
     * @param givenName Given name to save
     * @param familyName Family name to save
     * @param title Job title for the current user
     * @param organization Organization for the current user
     * @param websiteUrl URL to set as the user's website
     * @param phoneNumber Phone number for the current user
     * @param userBio Brief bio for the current user
     * @param pictureUrl Location for the user's profile picture
     * @param timestamp Profile version
     */
    @NonNull
    public ApiResponse2 updateProfile(Context context, String authToken, String emailAddress, String givenName, String familyName, String title, String organization, String websiteUrl, String phoneNumber, String userBio, String pictureUrl, String timestamp) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Profile");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        // Every field is sent, including nulls. JSONObject.put with a null value removes the key,
        // so null fields are left out of the body rather than sent as JSON null.
        try {
            postData.put("emailAddress", emailAddress);
            postData.put("givenName", givenName);
            postData.put("familyName", familyName);
            postData.put("title", title);
            postData.put("organization", organization);
            postData.put("websiteURL", websiteUrl);
            postData.put("phoneNumber", phoneNumber);
            postData.put("bio", userBio);
            postData.put("pictureURL", pictureUrl);
            // timestamp is sent under "version" so the server can compare it with its own copy of
            // the profile.
            postData.put("version", timestamp);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithBody(context, url, authToken, postData.toString());
    }

    /**
     * Submits an email address for the current user
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param email Email address to submit
     */
    @NonNull
    public ApiResponse2 changeEmail(Context context, String authToken, String email) {

        // The trim check also rejects whitespace-only addresses such as "   ". The untrimmed value
        // is what gets sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim())) {
            throw new IllegalArgumentException("Email address is required");
        }

        URL url = null;

        try {
            url = new URL(API_BASE + "/Profile/Email");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("emailAddress", email);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithBody(context, url, authToken, postData.toString());
    }

    /**
     * Deletes an email address for the current user
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param email Email address to delete
     */
    @NonNull
    public ApiResponse2 deleteEmail(Context context, String authToken, String email) {

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim())) {
            throw new IllegalArgumentException("Email address is required");
        }

        URL url = null;

        try {
            // DELETE sends no body, so the address to delete travels in the query string, without
            // URL encoding.
            url = new URL(API_BASE + "/Profile/Email?emailAddress=" + email);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, null, "delete");
    }

    /**
     * Retrieves external identity providers for the current user
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     */
    @NonNull
    public ApiResponse2 getExternalIdentityProviders(Context context, String authToken) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/ExternalIdentityProviders");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /**
     * Looks up the provided param against the provided external identity provider
     * @param context Context to use for the request
     * @param authType Type of provider to check (currently only HigherLogic)
     * @param key Key to use as a lookup value
     */
    @NonNull
    public ApiResponse2 getExternalIdentityProvider(Context context, String authType, String key) {

        // Only "HigherLogic" is accepted, compared without regard to case. The original casing is
        // kept in the URL path.
        if (TextUtils.isEmpty(authType) || !authType.equalsIgnoreCase("HigherLogic")) {
            throw new IllegalArgumentException("HigherLogic is currently the only accepted authType.");
        }

        URL url = null;

        try {
            url = new URL(API_BASE + "/ExternalIdentityProviders/" + authType + "/" + key);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        // No auth token is sent for this lookup. key is placed in the path as given.
        return performGet(context, url);
    }

    /**
     * Adds the provided external identity to the current user's list of known identities
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param authType Identity provider type
     * @param clientId ID of the client
     * @param externalName External name associated with the user's provider account
     * @param externalKey Id used for verification/sync with the external provider
     * @param profileUrl URL to the user's public profile on the external provider's site
     */
    @NonNull
    public ApiResponse2 addExternalIdentity(Context context, String authToken, String authType, String clientId, String externalName, String externalKey, String profileUrl) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Profile/ExternalIdentity");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        // clientId is sent under the JSON key "provider" and authType under "auth".
        try {
            postData.put("auth", authType);
            postData.put("provider", clientId);
            postData.put("externalName", externalName);
            postData.put("externalKey", externalKey);
            postData.put("profileURL", profileUrl);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithBody(context, url, authToken, postData.toString());
    }

    /**
     * Removes an existing external identity from the current user's list of known identities
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param authType Identity provider type
     */
    @NonNull
    public ApiResponse2 deleteExternalIdentity(Context context, String authToken, String authType) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Profile/ExternalIdentity/" + authType);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        // A DELETE with a null body. The identity is chosen only by the authType path segment.
        return sendRequestWithMethod(context, url, authToken, null, "delete");
    }

    /**
     * Updates the provided user's list of known organizations
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param orgs List of organizations
     */
    @NonNull
    public ApiResponse2 updateOrganizations(Context context, String authToken, List<Reminder2> orgs) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Profile/Organizations");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData;

        // This block catches Exception rather than just JSONException. A null list, a null element
        // or a null date (NPE in format) therefore ends as a failed response instead of a crash.
        try {

            postData = new JSONObject();
            JSONArray orgData = new JSONArray();
            // The 'Z' is a quoted literal and the formatter's time zone is set to UTC, so times
            // are sent in UTC and correctly labelled Z.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss\'Z\'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            for (Reminder2 org : orgs) {

                JSONObject dataItem = new JSONObject();
                // The Reminder2 getters map to organization fields: getTenantId to organizationID,
                // getIsActive to isActive, and getUpdatedOn to updatedOn.
                dataItem.put("organizationID", org.getTenantId());
                dataItem.put("isActive", org.getIsActive());
                dataItem.put("updatedOn", dateFormat.format(org.getUpdatedOn()));
                orgData.put(dataItem);
            }

            postData.put("selectedOrgs", orgData);

        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to create JSON object");
            e.printStackTrace();
            return new ApiResponse2(false);
        }

        // A PUT replaces the whole selection list with what is sent here.
        return sendRequestWithMethod(context, url, authToken, postData.toString(), "put");
    }

    /**
     * Requests a URL for image upload
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param extension Image file extension
     * @param contentType Image content type
     */
    @NonNull
    public ApiResponse2 getImageUploadUrl(Context context, String authToken, String extension, String contentType) {

        URL url = null;

        try {
            // extension and contentType are added to the query string unencoded. A content type
            // such as "image/jpeg" goes in with its slash as-is.
            url = new URL(API_BASE + "/Profile/ImageUploadUrl?extension=" + extension + "&contentType=" + contentType);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /*
     * PUBLIC METHODS (DIRECTORY)
     */

    /**
     * Retrieves the social directory for the current user
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param eventId ID of the event that social directory is being requested for
     */
    @NonNull
    public ApiResponse2 getSocialDirectory(Context context, String authToken, Long eventId) {

        ApiResponse2 response;

        // -996 is this class's response code for "INTERNET permission not granted". It is returned
        // without any network attempt. The same code is used in getMessages, getTimeline,
        // executeGet and executeRequest.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            response = new ApiResponse2(false, -996);
        } else {

            URL url = null;

            try {
                // A null eventId becomes the literal text "null" in the path.
                url = new URL(API_BASE + "/Directory/" + eventId);
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "Invalid URL, can't perform request");
                return new ApiResponse2(false);
            }

            HttpURLConnection connection = null;
            JsonReader directoryReader = null;
            Booking directory = null;
            // Stays -1 if no connection was opened or the status could not be read.
            int responseCode = -1;
            String responseMessage = null;

            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setRequestProperty("Accept", "application/json");

                if (!TextUtils.isEmpty(authToken)) {
                    connection.setRequestProperty("Authorization", "Bearer " + authToken);
                }

                connection.setRequestProperty("X-Palermo-Client", context.getPackageName());
                connection.setRequestProperty("X-Palermo-Api", String.valueOf(getApiVersion(context)));
                connection.setRequestProperty("User-Agent", getUserAgent(context));
                // The body is streamed straight into DirectoryParser instead of being buffered as
                // a string like in executeGet, so large directories are never held as a single
                // string.
                directoryReader = new JsonReader(new InputStreamReader(connection.getInputStream()));
                directory = new DirectoryParser().parse(directoryReader);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception caught while attempting to capture social directory input stream: " + e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    if (directoryReader != null) {
                        directoryReader.close();
                    }

                    // The status code and message are read after disconnect in this finally block,
                    // and any exception here is only logged. responseCode keeps -1 if reading
                    // fails.
                    if (connection != null) {
                        connection.disconnect();
                        responseCode = connection.getResponseCode();
                        responseMessage = connection.getResponseMessage();;
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception caught while closing social directory connection: " + e.getMessage());

                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }
                }
            }

            // Success needs both a parsed directory and a 2xx status. A parsed body with a non-2xx
            // status still counts as failure and the directory is dropped.
            if (directory != null) {
                if (responseCode >= 200 && responseCode < 300) {
                    response = new ApiResponse2(true, responseCode, directory);
                } else {
                    Log.e(LOG_TAG, "Request to fetch social directory failed (" + responseCode + ", " + responseMessage + ")");
                    response = new ApiResponse2(false, responseCode);
                }
            } else {
                response = new ApiResponse2(false, responseCode);
            }
        }

        return response;
    }

    /**
     * Retrieves the social participation options for the given event. A null eventId becomes
     * "null" in the path.
     */
    @NonNull
    public ApiResponse2 getSocialOptions(Context context, String authToken, Long eventId) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/SocialParticipation/Options/" + eventId);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /**
     * Saves the provided social options
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param eventId ID of the event that social directory is being requested for
     * @param directoryOption Whether social directory should be enabled
     * @param messagingOption Whether users are able to send social messages to this user
     * @param showEmail Whether other users should be able to see this user's email
     * @param version Current version
     */
    @NonNull
    public ApiResponse2 updateSocialOptions(Context context, String authToken, Long eventId, boolean directoryOption, boolean messagingOption, boolean showEmail, String version) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/SocialParticipation/Options/" + eventId);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            // The booleans are sent as JSON booleans. version is passed through so the server can
            // compare it with its stored copy of the options.
            postData.put("directoryOption", directoryOption);
            postData.put("messagingOption", messagingOption);
            postData.put("showEmail", showEmail);
            postData.put("version", version);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithBody(context, url, authToken, postData.toString());
    }

    /**
     * Updates the provided user's list of muted users
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param mutedUsers List of muted users
     */
    @NonNull
    public ApiResponse2 updateMutedUsers(Context context, String authToken, List<Notice> mutedUsers) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/SocialParticipation/Muted");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();
        JSONArray userData = new JSONArray();

        try {
            // Same formatting rule as updateOrganizations: a literal 'Z' on a time in UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss\'Z\'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            for (Notice u : mutedUsers) {

                JSONObject dataItem = new JSONObject();
                // The Notice getters carry muted-user data: getTitle is the user ID, getPinned is
                // the active flag, and getPosted is the update time.
                dataItem.put("userID", u.getUserId());
                dataItem.put("isActive", u.getIsActive());
                dataItem.put("updatedOn", dateFormat.format(u.getUpdatedOn()));
                userData.put(dataItem);
            }

            postData.put("mutedUsers", userData);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, postData.toString(), "put");
    }

    /**
     * Updates the provided user's list of favorite users
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param favoriteUsers List of favorite users
     */
    @NonNull
    public ApiResponse2 updateFavoriteUsers(Context context, String authToken, List<Reminder> favoriteUsers) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/SocialParticipation/Favorites");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();
        JSONArray userData = new JSONArray();

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss\'Z\'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            for (Reminder u : favoriteUsers) {

                JSONObject dataItem = new JSONObject();
                // Favorites are keyed by email address. getEmailAddress supplies it, getIsActive
                // supplies isActive, and getUpdatedOn supplies updatedOn.
                dataItem.put("emailAddress", u.getEmailAddress());
                dataItem.put("isActive", u.getIsActive());
                dataItem.put("updatedOn", dateFormat.format(u.getUpdatedOn()));
                userData.put(dataItem);
            }

            postData.put("favoritePeople", userData);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, postData.toString(), "put");
    }

    /*
     * PUBLIC METHODS (MESSAGES)
     */

    /**
     * Retrieves messages for the provided user
     * @param context Context to use for the request
     * @param authToken User authentication token
     * @param eventId ID of the event that messages are being requested for
     * @param threadId ID of the thread to be retrieved
     * @param lastVersion ID of the most recent message version
     */
    @NonNull
    public ApiResponse2 getMessages(Context context, String authToken, Long eventId, String threadId, long lastVersion) {

        ApiResponse2 returnObj;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            returnObj = new ApiResponse2(false, -996);
        } else {

            URL url;

            try {

                String urlString;

                // The endpoint is chosen from the arguments. A positive eventId with a threadId
                // gives a single thread. A positive eventId alone gives all messages for the
                // event. Anything else, including a null or non-positive eventId, gives every
                // message under /Messages/All/.
                if (eventId != null && eventId > 0 && !TextUtils.isEmpty(threadId)) {
                    urlString = API_BASE + "/Messages/Thread/" + eventId + "/" + threadId;
                } else if (eventId != null && eventId > 0 && TextUtils.isEmpty(threadId)) {
                    urlString = API_BASE + "/Messages/Event/" + eventId;
                } else {
                    urlString = API_BASE + "/Messages" + "/All/";
                }

                // since is only added for a positive version, so 0 or less asks for the full
                // history. For example, event 42 with lastVersion 17 gives
                // ".../Messages/Event/42?since=17".
                if (lastVersion > 0) {
                    urlString += "?since=" + String.valueOf(lastVersion);
                }

                url = new URL(urlString);
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "Invalid URL, can't perform request");
                return new ApiResponse2(false);
            }

            HttpURLConnection connection = null;
            JsonReader messagesReader = null;
            EventPage page = null;
            int responseCode = -1;
            String responseMessage = null;

            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setRequestProperty("Accept", "application/json");

                if (!TextUtils.isEmpty(authToken)) {
                    connection.setRequestProperty("Authorization", "Bearer " + authToken);
                }

                connection.setRequestProperty("X-Palermo-Client", context.getPackageName());
                connection.setRequestProperty("X-Palermo-Api", String.valueOf(getApiVersion(context)));
                connection.setRequestProperty("User-Agent", getUserAgent(context));
                messagesReader = new JsonReader(new InputStreamReader(connection.getInputStream()));
                page = new MessagesParser().parse(messagesReader);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception caught while attempting to capture messages input stream: " + e.getMessage());

                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (messagesReader != null) {
                        messagesReader.close();
                    }

                    if (connection != null) {
                        connection.disconnect();
                        responseCode = connection.getResponseCode();
                        responseMessage = connection.getResponseMessage();;
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception caught while closing messages connection: " + e.getMessage());

                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }
                }
            }

            // Success needs both a parsed page and a 2xx status, as in getSocialDirectory.
            if (page != null) {
                if (responseCode >= 200 && responseCode < 300) {
                    returnObj = new ApiResponse2(true, responseCode, page);
                } else {
                    Log.e(LOG_TAG, "Request to fetch user messages failed (" + responseCode + ", " + responseMessage + ")");
                    returnObj = new ApiResponse2(false, responseCode);
                }
            } else {
                returnObj = new ApiResponse2(false, responseCode);
            }
        }

        return returnObj;
    }

    /**
     * Sends a message to the provided user
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param messageId Client ID of the message
     * @param eventId ID of the current event
     * @param receiverId User ID of the receiving user
     * @param messageText Text for the message that's to be sent
     */
    @NonNull
    public ApiResponse2 sendMessage(Context context, String authToken, String messageId, Long eventId, String receiverId, String messageText) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Messages/Send");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            // messageId is the client-generated ID. A retry that sends the same ID lets the server
            // match it to the first attempt.
            postData.put("id", messageId);
            postData.put("eventID", eventId);
            postData.put("receiverUserID", receiverId);
            postData.put("content", messageText);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, postData.toString(), "post");
    }

    /*
     * PUBLIC METHODS (TIMELINE)
     */

    /**
     * Syncs social timeline items for the provided event
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param itemId ID appended to the timeline path
     * @param beforeItem ID sent as the itemId query parameter
     * @param afterItem Cursor sent as the cursor query parameter
     * @param getOlder Whether the request is to load older posts
     * @param nextUrl (optional) full URL to use instead of building one
     */
    @NonNull
    public ApiResponse2 getTimeline(Context context, String authToken, Long itemId, Long beforeItem, Long afterItem, Boolean getOlder, String nextUrl) {

        ApiResponse2 returnObj;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            returnObj = new ApiResponse2(false, -996);
        } else {

            URL url = null;

            try {

                // A non-empty nextUrl is used exactly as given, and itemId, getOlder, afterItem
                // and beforeItem are all ignored.
                if (!TextUtils.isEmpty(nextUrl)) {
                    url = new URL(nextUrl);
                } else {

                    StringBuilder builder = new StringBuilder();
                    builder.append(API_BASE + "/Timeline/");

                    // A null getOlder is treated as false and fetches updates.
                    if (getOlder != null && getOlder) {
                        builder.append("Older/");
                    } else {
                        builder.append("Updates/");
                    }

                    // A null itemId appends the text "null".
                    builder.append(itemId);

                    boolean hasParams = false;

                    // Only positive values become parameters. The first one added opens the query
                    // with "?" and the second joins with "&". For example, itemId 5, afterItem 100
                    // and beforeItem 90 on updates give
                    // "/Timeline/Updates/5?cursor=100&itemId=90".
                    if (afterItem != null && afterItem > 0) {
                        builder.append("?cursor=").append(String.valueOf(afterItem));
                        hasParams = true;
                    }

                    if (beforeItem != null && beforeItem > 0) {

                        if (hasParams) {
                            builder.append("&");
                        } else {
                            builder.append("?");
                        }

                        builder.append("itemId=").append(String.valueOf(beforeItem));
                    }

                    url = new URL(builder.toString());
                }
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "Can't update timeline; invalid url: " + e.getMessage());
                return new ApiResponse2(false);
            }

            HttpURLConnection connection = null;
            JsonReader timelineReader = null;
            SearchCriteria timeline = null;
            int responseCode = -1;
            String responseMessage = null;

            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setRequestProperty("Accept", "application/json");

                if (!TextUtils.isEmpty(authToken)) {
                    connection.setRequestProperty("Authorization", "Bearer " + authToken);
                }

                connection.setRequestProperty("X-Palermo-Client", context.getPackageName());
                connection.setRequestProperty("X-Palermo-Api", String.valueOf(getApiVersion(context)));
                connection.setRequestProperty("User-Agent", getUserAgent(context));
                timelineReader = new JsonReader(new InputStreamReader(connection.getInputStream()));
                timeline = new TimelineParser().parse(timelineReader);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception caught while attempting to capture social timeline input stream: " + e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    if (timelineReader != null) {
                        timelineReader.close();
                    }

                    if (connection != null) {
                        connection.disconnect();
                        responseCode = connection.getResponseCode();
                        responseMessage = connection.getResponseMessage();;
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception caught while closing social timeline connection: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Success needs both a parsed timeline and a 2xx status.
            if (timeline != null) {
                if (responseCode >= 200 && responseCode < 300) {
                    returnObj = new ApiResponse2(true, responseCode, timeline);
                } else {
                    Log.e(LOG_TAG, "Request to fetch social timeline failed (" + responseCode + ", " + responseMessage + ")");
                    returnObj = new ApiResponse2(false, responseCode);
                }
            } else {
                returnObj = new ApiResponse2(false, responseCode);
            }
        }

        return returnObj;
    }

    /*
     * PUBLIC METHODS (TIMELINE POSTS)
     */

    /**
     * Retrieves comment and like counts for the provided item ID
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param itemId ID of the item to retrieve counts for
     */
    @NonNull
    public ApiResponse2 getTimelineItemCounts(Context context, String authToken, Long itemId) {

        // Zero is rejected along with null, so 0 is never a valid item ID here.
        if (itemId == null || itemId == 0) {
            throw new IllegalArgumentException("EventItemID is required.");
        }

        URL url = null;

        try {
            url = new URL(API_BASE + "/Timeline/Item/" + itemId + "/Counts");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /**
     * Request a URL for photo upload
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param eventId ID of the current event
     * @param extension Image file extension
     * @param contentType Image content type
     */
    @NonNull
    public ApiResponse2 requestPhotoUploadUrl(Context context, String authToken, Long eventId, String extension, String contentType) {

        // The checks are done before any URL work. A zero eventId counts as missing.
        if (eventId == null || eventId == 0 || TextUtils.isEmpty(extension) || TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("All parameters are required.");
        }

        URL url = null;

        try {
            url = new URL(API_BASE + "/Timeline/PhotoUploadUrl");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("eventID", eventId);
            postData.put("extension", extension);
            postData.put("contentType", contentType);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, postData.toString(), "post");
    }

    /**
     * Creates a social timeline post with the provided data
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param postId Client ID of the message
     * @param eventId ID of the current event
     * @param text Text for the message that's to be sent
     * @param photoAssetId ID of the photo asset (if a photo is attached)
     * @param timelineItemId ID of the timeline item (if a shared Item is attached)
     */
    @NonNull
    public ApiResponse2 createTimelinePost(Context context, String authToken, String postId, Long eventId, String text, Long photoAssetId, Long timelineItemId) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Timeline");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("id", postId);
            postData.put("eventID", eventId);
            postData.put("content", text);

            // Null and 0 both mean "no photo" and are sent as an explicit JSON null, so the key is
            // always present in the body.
            if (photoAssetId != null && photoAssetId != 0) {
                postData.put("photoAssetID", photoAssetId);
            } else {
                postData.put("photoAssetID", JSONObject.NULL);
            }

            // Same rule for the shared item: null or 0 becomes an explicit JSON null under
            // eventItemID.
            if (timelineItemId != null && timelineItemId != 0) {
                postData.put("eventItemID", timelineItemId);
            } else {
                postData.put("eventItemID", JSONObject.NULL);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, postData.toString(), "post");
    }

    /*
     * PUBLIC METHODS (TIMELINE COMMENTS)
     */

    /**
     * Creates a comment on the provided social timeline post
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param commentId Client ID of the comment
     * @param postId ID of the post to be commented on
     * @param text Text for the comment that's to be sent
     */
    @NonNull
    public ApiResponse2 createTimelineComment(Context context, String authToken, String commentId, String postId, String text) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Timeline/Comment");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("id", commentId);
            postData.put("postID", postId);
            postData.put("content", text);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, postData.toString(), "post");
    }

    /*
     * PUBLIC METHODS (TIMELINE REACTIONS)
     */

    /**
     * Likes the provided social timeline post
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param postId ID of the post to be liked
     */
    @NonNull
    public ApiResponse2 likeTimelinePost(Context context, String authToken, String postId) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Timeline/Like/" + postId);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        // Liking is a body-less PUT and unliking is a DELETE on the same path.
        return sendRequestWithMethod(context, url, authToken, null, "put");
    }

    /**
     * Removes a like on the provided social timeline post
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param postId ID of the post to be unliked
     */
    @NonNull
    public ApiResponse2 unlikeTimelinePost(Context context, String authToken, String postId) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Timeline/Like/" + postId);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, null, "delete");
    }

    /**
     * Reports a social timeline post
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param postId ID of the post to be reported
     * @param reason Reason the post is being reported
     */
    @NonNull
    public ApiResponse2 reportPost(Context context, String authToken, String postId, String reason) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Timeline/Report/Post");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("postID", postId);
            postData.put("reason", reason);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, postData.toString(), "post");
    }

    /**
     * Reports a timeline comment
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param commentId ID of the comment to be reported
     * @param reason Reason the comment is being reported
     */
    @NonNull
    public ApiResponse2 reportComment(Context context, String authToken, String commentId, String reason) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Timeline/Report/Comment");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();

        try {
            postData.put("commentID", commentId);
            postData.put("reason", reason);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, postData.toString(), "post");
    }

    /*
     * PUBLIC METHODS (ORGANIZATIONS)
     */

    /**
     * Retrieves upcoming organizations for the current user
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     */
    @NonNull
    public ApiResponse2 getUpcomingOrganizations(Context context, String authToken) {

        URL url = null;

        try {
            // The lowercase "upcoming" in the path is kept exactly as written.
            url = new URL(API_BASE + "/Organizations/upcoming");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /**
     * Retrieves the most current version of the provided organization
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param organizationId Id of the organization to return
     */
    @NonNull
    public ApiResponse2 getOrganization(Context context, String authToken, Long organizationId) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Organizations/" + organizationId);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /*
     * PUBLIC METHODS (EVENTS)
     */

    /**
     * Retrieves the details of the provided event
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param eventId Id of the event to return the details for
     * @param lastVersion Most recent event version available for the current user
     * @param catchUpFrom Item in a cascade to catch up from
     * @param caughtUpThrough Version of a cascade used by an item that the client is caught up through
     */
    @NonNull
    public ApiResponse2 getEventDetail(Context context, String authToken, Long eventId, String lastVersion, int catchUpFrom, String caughtUpThrough) {

        URL url = null;

        try {

            // A null eventId becomes "null" in the path.
            String urlString = API_BASE + "/Events/Detail/" + eventId;

            // catchUpFrom is always present and is at least 1, because values below 1 are raised
            // to 1. The "?" therefore always exists and the later parameters always join with "&".
            // For example, event 7, catchUpFrom 0 and lastVersion "abc" give
            // "/Events/Detail/7?catchUpFrom=1&lastVersion=abc".
            if (catchUpFrom >= 1) {
                urlString += "?catchUpFrom=" + String.valueOf(catchUpFrom);
            } else {
                urlString += "?catchUpFrom=1";
            }

            // lastVersion and caughtUpThrough are added to the URL without encoding.
            if (!TextUtils.isEmpty(lastVersion)) {

                if (urlString.contains("?")) {
                    urlString += "&lastVersion=" + lastVersion;
                } else {
                    urlString += "?lastVersion=" + lastVersion;
                }
            }

            if (!TextUtils.isEmpty(caughtUpThrough)) {

                if (urlString.contains("?")) {
                    urlString += "&caughtUpThrough=" + caughtUpThrough;
                } else {
                    urlString += "?caughtUpThrough=" + caughtUpThrough;
                }
            }

            url = new URL(urlString);

        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /**
     * Retrieves updates to the provided event since the provided version
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param eventId ID of the event to retrieve updates for
     * @param lastVersion Most recent event version
     */
    @NonNull
    public ApiResponse2 getEventUpdates(Context context, String authToken, Long eventId, String lastVersion, String nextUrl, int catchUpFrom, String caughtUpThrough) {

        URL url;

        try {
            // A supplied nextUrl keeps its own parameters. Only catchUpFrom is added, and only
            // when no form of "catchupfrom" appears in any letter case, so it is never duplicated.
            // In that case the raw catchUpFrom is used without being raised to 1. lastVersion and
            // caughtUpThrough are never added to a nextUrl.
            if (nextUrl != null) {

                if (!nextUrl.toLowerCase(Locale.US).contains("catchupfrom")) {

                    if (nextUrl.contains("?")) {
                        nextUrl += "&catchUpFrom=" + catchUpFrom;
                    } else {
                        nextUrl += "?catchUpFrom=" + catchUpFrom;
                    }
                }
            } else {

                nextUrl = API_BASE + "/Events/Updates/" + eventId;

                // Building from scratch follows the same rule as getEventDetail: catchUpFrom is at
                // least 1 and always comes first.
                if (catchUpFrom >= 1) {
                    nextUrl += "?catchUpFrom=" + String.valueOf(catchUpFrom);
                } else {
                    nextUrl += "?catchUpFrom=1";
                }

                if (!TextUtils.isEmpty(lastVersion)) {

                    if (nextUrl.contains("?")) {
                        nextUrl += "&lastVersion=" + lastVersion;
                    } else {
                        nextUrl += "?lastVersion=" + lastVersion;
                    }
                }

                if (!TextUtils.isEmpty(caughtUpThrough)) {

                    if (nextUrl.contains("?")) {
                        nextUrl += "&caughtUpThrough=" + caughtUpThrough;
                    } else {
                        nextUrl += "?caughtUpThrough=" + caughtUpThrough;
                    }
                }
            }

            url = new URL(nextUrl);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /*
     * PUBLIC METHODS (AGENDAS)
     */

    /**
     * Retrieves the requested agenda for the current user
     * @param context Context to operate in
     * @param eventId Id of the event that the agenda is a part of
     * @param authToken Current user authentication token
     * @param requestBody JSON request body
     */
    @NonNull
    public ApiResponse2 getAgenda(Context context, Long eventId, String authToken, String requestBody) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Agenda/" + eventId);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        // Sent as a POST, because the request description is carried in the body rather than in
        // the URL.
        return sendRequestWithBody(context, url, authToken, requestBody);
    }

    /**
     * Retrieves the current user's agenda selections
     * @param context Context to operate in
     * @param authToken Current user authentication token
     * @param requestBody JSON request body
     */
    @NonNull
    public ApiResponse2 getAgendaSelections(Context context, String authToken, String requestBody) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/AgendaSelections");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return sendRequestWithBody(context, url, authToken, requestBody);
    }

    /*
     * PUBLIC METHODS (APPOINTMENTS)
     */

    /**
     * Retrieves appointments for the current user
     * @param context Context to operate in
     * @param authToken Current user authentication token
     * @param requestBody JSON request body
     */
    @NonNull
    public ApiResponse2 getAppointments(Context context, String authToken, String requestBody) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Appointments");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return sendRequestWithBody(context, url, authToken, requestBody);
    }

    /**
     * Deletes an existing appointment
     * @param context Context to operate in
     * @param authToken Current user authentication token
     * @param clientIdentifier Client's unique identifier for the appointment
     */
    @NonNull
    public ApiResponse2 deleteAppointment(Context context, String authToken, UUID clientIdentifier) {

        // Appointments are addressed by their client-side UUID, so a null UUID cannot be mapped to
        // a path.
        if (clientIdentifier == null) {
            throw new IllegalArgumentException("ClientIdentifier is required");
        }

        URL url = null;

        try {
            url = new URL(API_BASE + "/Appointments/" + clientIdentifier.toString());
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return sendRequestWithMethod(context, url, authToken, null, "delete");
    }

    /*
     * PUBLIC METHODS (BEACONS)
     */

    /**
     * Sends a request to see if there are any messages for the provided beacon
     * @param context Context to operate in
     * @param authToken Current user authentication token
     * @param eventId Id of the current event
     * @param uuid Beacon's unique identifier
     * @param major Beacon's major identifier
     * @param minor Beacon's minor identifier
     */
    @NonNull
    public ApiResponse2 getBeaconMessage(Context context, String authToken, Long eventId, String uuid, Integer major, Integer minor) {

        URL url = null;

        try {
            // All four values go into the path unchecked. Null values appear as "null".
            url = new URL(API_BASE + "/Beacons/Message/" + eventId + "/" + uuid + "/" + major + "/" + minor);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /*
     * PUBLIC METHODS (PREVIEW)
     */

    /**
     * Verifies that the provided preview code represents a valid preview event
     * @param context Context to operate in
     * @param previewToken Code to verify
     */
    @NonNull
    public ApiResponse2 verifyPreview(Context context, String previewToken) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/Preview/Verify/" + previewToken);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        // Verification sends no auth token.
        return performGet(context, url);
    }

    /**
     * Retrieves the details of the verified preview item
     * @param context Context to operate in
     * @param authToken Current user authentication token
     * @param previewId Id of the preview event that is being requested
     * @param lastVersion Version of the most recent event item update
     * @param catchUpFrom Top-most item in a cascade that the client needs
     * @param caughtUpThrough Item in a cascade used by the client that it needs to see an update for
     */
    @NonNull
    public ApiResponse2 getPreviewDetail(Context context, String authToken, String previewId, String lastVersion, int catchUpFrom, String caughtUpThrough) {

        URL url = null;

        try {

            String urlString = API_BASE + "/Preview/Detail/" + previewId;

            // Same query rule as getEventDetail: catchUpFrom comes first and is raised to at least
            // 1.
            if (catchUpFrom >= 1) {
                urlString += "?catchUpFrom=" + String.valueOf(catchUpFrom);
            } else {
                urlString += "?catchUpFrom=1";
            }

            if (!TextUtils.isEmpty(lastVersion)) {

                if (urlString.contains("?")) {
                    urlString += "&lastVersion=" + lastVersion;
                } else {
                    urlString += "?lastVersion=" + lastVersion;
                }
            }

            if (!TextUtils.isEmpty(caughtUpThrough)) {

                if (urlString.contains("?")) {
                    urlString += "&caughtUpThrough=" + caughtUpThrough;
                } else {
                    urlString += "?caughtUpThrough=" + caughtUpThrough;
                }
            }

            url = new URL(urlString);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /**
     * Retrieves updates to the provided event since the provided version
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param eventId ID of the event to retrieve updates for
     * @param lastVersion Most recent event version
     * @param catchUpFrom Top-most item in a cascade that the client needs
     * @param caughtUpThrough Item in a cascade used by the client that it needs to see an update for
     */
    @NonNull
    public ApiResponse2 getPreviewUpdates(Context context, String authToken, String eventId, String lastVersion, String nextUrl, int catchUpFrom, String caughtUpThrough) {

        URL url;

        try {
            // Unlike getEventUpdates, a supplied nextUrl is used completely unchanged here. No
            // catchUpFrom is added to it.
            if (nextUrl == null) {

                nextUrl = API_BASE + "/Preview/Updates/" + eventId;

                if (catchUpFrom >= 1) {
                    nextUrl += "?catchUpFrom=" + String.valueOf(catchUpFrom);
                } else {
                    nextUrl += "?catchUpFrom=1";
                }

                if (!TextUtils.isEmpty(lastVersion)) {

                    if (nextUrl.contains("?")) {
                        nextUrl += "&lastVersion=" + lastVersion;
                    } else {
                        nextUrl += "?lastVersion=" + lastVersion;
                    }
                }

                if (!TextUtils.isEmpty(caughtUpThrough)) {

                    if (nextUrl.contains("?")) {
                        nextUrl += "&caughtUpThrough=" + caughtUpThrough;
                    } else {
                        nextUrl += "?caughtUpThrough=" + caughtUpThrough;
                    }
                }
            }

            url = new URL(nextUrl);
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        return executeGet(context, url, authToken);
    }

    /*
     * PUBLIC METHODS (OTHER)
     */

    /**
     * Adds the provided event IDs to the current user's list of social events
     * @param context Context to use for the request
     * @param authToken Current user authentication token
     * @param eventIds List of event IDs to select
     */
    @NonNull
    public ApiResponse2 selectSocialEvents(Context context, String authToken, List<Long> eventIds) {

        URL url = null;

        try {
            url = new URL(API_BASE + "/SocialParticipation/SelectEvents");
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Invalid URL, can't perform request");
            return new ApiResponse2(false);
        }

        JSONObject postData = new JSONObject();
        JSONArray events = new JSONArray();

        // This loop is outside the try, so a null list throws. Null elements are stored by
        // JSONArray as they are.
        for (Long e : eventIds) {
            events.put(e);
        }

        try {
            postData.put("eventIDs", events);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception caught while attempting to assemble JSON body: " + e.getMessage());
            return new ApiResponse2(false);
        }

        ApiResponse2 response = sendRequestWithBody(context, url, authToken, postData.toString());

        return response;

    }

    /*
     * HELPERS
     */

    /**
     * Performs a request for the provided URL
     * @param context Context to use for initiating the request
     * @param url URL that the request should be sent to
     * @return ApiResponse with request info
     */
    @NonNull
    private ApiResponse2 performGet(Context context, URL url) {

        // The same as executeGet with no Authorization header.
        return executeGet(context, url, null);
    }

    /**
     * Executes a GET against the provided URL
     * @param context Context to use for the request
     * @param url URL that the get should be sent to
     * @return ApiResponse2 with request info
     */
    @NonNull
    private ApiResponse2 executeGet(Context context, URL url, String authToken) {

        // A null URL is a programming error and throws. The public callers return a failed
        // response before they could pass null.
        if (url == null) {
            throw new IllegalArgumentException("Cannot perform network request: URL is required.");
        }

        ApiResponse2 returnObj;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            returnObj = new ApiResponse2(false, -996);
        } else {

            HttpURLConnection connection = null;
            String responseBody = null, errorBody = null, responseMessage = null;
            int responseCode = -1;

            try {

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setRequestProperty("Accept", "application/json");

                if (!TextUtils.isEmpty(authToken)) {
                    connection.setRequestProperty("Authorization", "Bearer " + authToken);
                }

                connection.setRequestProperty("X-Palermo-Client", context.getPackageName());
                connection.setRequestProperty("X-Palermo-Api", String.valueOf(getApiVersion(context)));
                connection.setRequestProperty("User-Agent", getUserAgent(context));
                // The status is read first. A failure to read it (no network, timeout) jumps to
                // the catch with responseCode still -1, which later counts as failure.
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();

                if (connection.getInputStream() != null) {

                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    // The body is read as UTF-8 whatever charset the server declares.
                    responseBody = readStream(is, "UTF-8");
                    is.close();
                }

                if (connection.getErrorStream() != null) {

                    InputStream is = new BufferedInputStream(connection.getErrorStream());
                    errorBody = readStream(is, "UTF-8");
                    is.close();
                }

            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception caught while attempting to execute HTTP GET: " + e.getMessage());
                // A body that breaks off after a 2xx status counts as a failure.
                if (responseCode >= 200 && responseCode < 300) {
                    responseCode = -1;
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Only 2xx counts as success. A 2xx with an empty body still succeeds, just without a
            // payload.
            if (responseCode >= 200 && responseCode < 300) {
                try {

                    if (!TextUtils.isEmpty(responseBody)) {
                        returnObj = new ApiResponse2(true, responseCode, responseBody);
                    } else {
                        returnObj = new ApiResponse2(true, responseCode);
                    }

                } catch (Exception e) {
                    Log.w(LOG_TAG, "Request returned OK, but couldn't parse the response: " + e.getMessage());

                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }

                    returnObj = new ApiResponse2(false, responseCode);
                }
            } else {
                Log.e(LOG_TAG, "Request failed (" + responseCode + ", " + responseMessage + "); request failed.");

                if (errorBody != null) {
                    Log.e(LOG_TAG, "Error response: " + errorBody);
                }

                returnObj = new ApiResponse2(false, responseCode);
            }
        }

        return returnObj;
    }

    /**
     * Sends a POST request to the provided URL, with the provided body data
     * @param context Context to use for the request
     * @param url URL for the POST
     * @param authToken User authentication token
     * @param postBody Body to be included with the POST
     * @return ApiResponse2 with request info
     */
    @NonNull
    private ApiResponse2 sendRequestWithBody(Context context, URL url, String authToken, String postBody) {

        // Passing a null method makes executeRequest send a POST.
        return executeRequest(context, url, authToken, postBody, null, null);
    }

    /**
     * Sends a request to the provided URL, with the provided body data
     * @param context Context to use for the request
     * @param url URL for the request
     * @param authToken User authentication token
     * @param postBody Body to be included with the request
     * @param httpMethod HTTP method to be used for the request
     * @return ApiResponse2 with request info
     */
    @NonNull
    private ApiResponse2 sendRequestWithMethod(Context context, URL url, String authToken, String postBody, String httpMethod) {

        return executeRequest(context, url, authToken, postBody, httpMethod, null);
    }

    /**
     * Performs a request for the provided URL
     * @param context Context to use for initiating the request
     * @param url API URL that the request should be sent to
     * @param postBody JSON body to include with the request
     * @param httpMethod Specific HTTP method to be used (defaults to POST if not set)
     * @return ApiResponse2 with request info
     */
    @NonNull
    private ApiResponse2 executeRequest(Context context, URL url, String authToken, String postBody, String httpMethod, HashMap<String, String> customHeaders) {

        if (url == null) {
            throw new IllegalArgumentException("Cannot perform network request: URL is required.");
        }

        ApiResponse2 returnObj;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            returnObj = new ApiResponse2(false, -996);
        } else {

            // A null method defaults to POST. Any value other than "delete" or "put" (in any
            // letter case) also ends up as POST below.
            if (httpMethod == null) {
                httpMethod = "post";
            }

            HttpURLConnection connection = null;
            String responseBody = null, errorBody = null, responseMessage = null;
            int responseCode = -1;

            try {

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setRequestProperty("Accept", "application/json");

                if (!TextUtils.isEmpty(authToken)) {
                    connection.setRequestProperty("Authorization", "Bearer " + authToken);
                }

                connection.setRequestProperty("X-Palermo-Client", context.getPackageName());
                connection.setRequestProperty("X-Palermo-Api", String.valueOf(getApiVersion(context)));
                connection.setRequestProperty("User-Agent", getUserAgent(context));

                if (customHeaders != null && !customHeaders.isEmpty()) {

                    for (Map.Entry<String, String> entry : customHeaders.entrySet()) {

                        if (!TextUtils.isEmpty(entry.getKey())) {
                            connection.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                }

                // setRequestMethod must be called before the output stream is requested or the
                // request is sent.
                if (httpMethod.equalsIgnoreCase("delete")) {
                    connection.setRequestMethod("DELETE");
                } else if (httpMethod.equalsIgnoreCase("put")) {
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                } else {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                }

                // A non-empty body is only written for PUT and POST. DELETE never sends a body,
                // even when given one.
                if (!TextUtils.isEmpty(postBody)) {

                    if (!httpMethod.equalsIgnoreCase("delete")) {
                        connection.setRequestProperty("Content-Type", "application/json");
                        // The fixed length is the UTF-8 byte count, not the character count. For
                        // example, "é" is 1 character but 2 bytes. Using length() would cut off
                        // multi-byte bodies.
                        connection.setFixedLengthStreamingMode(postBody.getBytes("UTF-8").length);
                        // Writing and closing the stream must finish before getResponseCode below,
                        // which is what completes the request.
                        OutputStreamWriter out = new OutputStreamWriter(
                                connection.getOutputStream(), "UTF-8");
                        out.write(postBody);
                        out.flush();
                        out.close();
                    }
                }

                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();

                if (connection.getInputStream() != null) {
                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    responseBody = readStream(is, "UTF-8");
                    is.close();
                }

                if (connection.getErrorStream() != null) {
                    InputStream is = new BufferedInputStream(connection.getErrorStream());
                    errorBody = readStream(is, "UTF-8");
                    is.close();
                }

            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception caught while attempting to execute HTTP POST: " + e.getMessage());
                // A body that breaks off after a 2xx status counts as a failure.
                if (responseCode >= 200 && responseCode < 300) {
                    responseCode = -1;
                }
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // A non-empty error body is logged here and logged again in the failure branch.
            if (!TextUtils.isEmpty(errorBody)) {
                Log.e(LOG_TAG, "Error response: " + errorBody);
            }

            // The same result rules as executeGet: 2xx succeeds with or without a body, and
            // everything else, including -1, fails with the code.
            if (responseCode >= 200 && responseCode < 300) {
                try {

                    if (!TextUtils.isEmpty(responseBody)) {
                        returnObj = new ApiResponse2(true, responseCode, responseBody);
                    } else {
                        returnObj = new ApiResponse2(true, responseCode);
                    }

                } catch (Exception e) {
                    Log.w(LOG_TAG, "Request returned OK, but couldn't parse the response: " + e.getMessage());

                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }

                    returnObj = new ApiResponse2(false, responseCode);
                }
            } else {
                Log.e(LOG_TAG, "Request failed (" + responseCode + ", " + responseMessage + "); request failed.");

                if (errorBody != null) {
                    Log.e(LOG_TAG, "Error response: " + errorBody);
                }

                returnObj = new ApiResponse2(false, responseCode);
            }
        }

        return returnObj;
    }

    /**
     * Builds an integer version code representative
     * of the current app version
     *
     * @return Integer version code
     */
    public int getApiVersion(Context context) {

        int versionCode;
        int apiVersion = 0;

        // The computed value is cached only when it is above zero. A version name that yields 0 is
        // recomputed on every call.
        if (cachedApiVersion > 0) {
            versionCode = cachedApiVersion;
        } else {

            // Starts empty so that a missing package leaves nothing to parse.
            String fullVersionName = "";

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                fullVersionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.toString());
            }

            String[] versionComponents;
            // The dotted version name is packed into one integer as major*10000 + minor*100 +
            // patch. For example, "2.5.13" gives 20000 + 500 + 13 = 20513. The packing only stays
            // unambiguous while minor and patch are below 100. Parts after the third are ignored.
            versionComponents = fullVersionName.split("\\.");

            if (versionComponents.length > 0) {
                apiVersion = apiVersion + (10000 * Integer.parseInt(versionComponents[0]));
            }

            if (1 < versionComponents.length) {
                apiVersion = apiVersion + (100 * Integer.parseInt(versionComponents[1]));
            }

            if (2 < versionComponents.length) {
                apiVersion = apiVersion + Integer.parseInt(versionComponents[2]);
            }

            cachedApiVersion = apiVersion;
            versionCode = cachedApiVersion;
        }

        return versionCode;
    }

    /**
     * Creates a user agent string based on values defined by resources
     *
     * @return String
     */
    public String getUserAgent(Context context) {

        String finalUserAgent;

        if (!TextUtils.isEmpty(cachedUserAgent)) {
            finalUserAgent = cachedUserAgent;
        } else {

            // The resource string is a template whose [appName], [appVersion], [packageId],
            // [deviceModel], [androidVersion] and [scale] markers are replaced below. Markers
            // absent from the template are simply left out.
            String userAgentFormat = context.getString(R.string.UserAgentString);

            userAgentFormat = userAgentFormat.replace("[appName]", context.getString(R.string.app_name));

            String version = "unknown";

            // If the package cannot be found, the version text stays "unknown" instead of failing.
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Version stays "unknown"
            }

            finalUserAgent = userAgentFormat.replace("[appVersion]", version);
            finalUserAgent = finalUserAgent.replace("[packageId]", context.getPackageName());
            finalUserAgent = finalUserAgent.replace("[deviceModel]", Build.MODEL);
            finalUserAgent = finalUserAgent.replace("[androidVersion]", String.valueOf(Build.VERSION.SDK_INT));
            // [scale] is the display density as a float. For example, an xhdpi screen gives "2.0".
            finalUserAgent = finalUserAgent.replace("[scale]", String.valueOf(context.getResources().getDisplayMetrics().density));

            // The string is built once per process. It is reused for every later request,
            // including after configuration changes.
            cachedUserAgent = finalUserAgent;
            Log.i(LOG_TAG, "Generated user agent string: " + finalUserAgent);
        }

        return finalUserAgent;
    }

    /**
     * Returns a new string version of the input stream
     *
     * @param inputStream Stream to read
     * @param encoding Character encoding of the stream
     *
     * @return String version of the input stream
     *
     * @throws IOException
     */
    private String readStream(InputStream inputStream, String encoding) throws IOException {
        // The whole stream is loaded into memory before decoding, so a multi-byte character is
        // never split across buffer reads.
        return new String(readBytes(inputStream), encoding);
    }

    /**
     * Returns a byte array based on the provided input stream
     *
     * @param inputStream Stream to read
     * @return Byte array
     * @throws IOException
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;

        // The stream is read in 1024-byte chunks until read returns -1. An empty stream yields an
        // empty array.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

}
