/*
 * Keeps the signed-in user's session and account data and wraps each authenticated API call made
 * through NetworkDelegate2. One shared instance holds the current AuthToken, a backoff state for
 * failed token requests, and in-memory caches of email addresses, favorites and muted users. Auth
 * work runs under authLock, a reentrant lock, so nested calls on one thread (login into
 * pushSelectedEvents into validateSession) do not block. Most public API methods first call
 * validateSession, which refreshes a stale token or logs in again with the stored credentials.
 * They then send the request, store the parsed JSON or model body as greenDAO entities, and on a
 * 401 call handleUnauthorized. Credentials and token live in two SharedPreferences files;
 * AsyncTasks at the end upload locally modified favorites, muted users and organizations, refresh
 * the profile and broadcast a result.
 */
package com.telrerix.eventsential.account;

import static com.telrerix.eventsential.util.CommonTools.getOptionalString;
import static com.telrerix.eventsential.util.CommonTools.parseDate;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Reminder;
import com.telrerix.eventsential.Reminder2;
import com.telrerix.eventsential.Notice;
import com.telrerix.eventsential.Exhibitor3;
import com.telrerix.eventsential.Attendee;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Venue;
import com.telrerix.eventsential.Track;
import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Schedule;
import com.telrerix.eventsential.Event2;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Contact;
import com.telrerix.eventsential.ContactInfo;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.activity.NotificationHandlerActivity;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.EventDao;
import com.telrerix.eventsential.dao.FavoritePersonDao;
import com.telrerix.eventsential.dao.MessageDao;
import com.telrerix.eventsential.dao.MutedUserDao;
import com.telrerix.eventsential.dao.SelectedTenantDao;
import com.telrerix.eventsential.dao.SocialExternalIdentityDao;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.dao.TimelineCommentDao;
import com.telrerix.eventsential.dao.TimelineLikeDao;
import com.telrerix.eventsential.dao.TimelinePostDao;
import com.telrerix.eventsential.dao.TimelineSnapshotDao;
import com.telrerix.eventsential.dao.TimelineSnapshotPostDao;
import com.telrerix.eventsential.dao.UserExternalIdentityDao;
import com.telrerix.eventsential.model.AuthToken;
import com.telrerix.eventsential.model.Booking;
import com.telrerix.eventsential.model.Conversation;
import com.telrerix.eventsential.model.Details;
import com.telrerix.eventsential.model.Outcome;
import com.telrerix.eventsential.model.Registration;
import com.telrerix.eventsential.model.EventPage;
import com.telrerix.eventsential.model.EventTickets;
import com.telrerix.eventsential.model.Order;
import com.telrerix.eventsential.model.SearchCriteria;
import com.telrerix.eventsential.util.PicassoProvider;
import com.telrerix.eventsential.util.PreferenceStore;

import java.text.DateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {
	
	private static final String TAG = "ESAccountManager";
	
	/**
	 * The preference file where the auth token is stored.
	 */
	private static final String AUTH_STORE = "PALERMO_AUTH";
	/**
	 * The preference indicating the auth token itself.
	 */
	private static final String AUTH_TOKEN = "ESAUTHTOKEN";
	/**
	 * The preference indicating the auth token expiration time.
	 */
	private static final String AUTH_TOKEN_EXPIRATION = "ESAUTHTOKENEXPIRATION";
	/**
	 * The preference indicating the refresh token.
	 */
	private static final String AUTH_REFRESH_TOKEN = "ESAUTHREFRESHTOKEN";
	
	/**
	 * Preference file for the account credentials (user ID, email address, password) and for the
	 * message-time cursors used by the message downloads. clearUserData wipes it together with
	 * AUTH_STORE.
	 */
	private static final String ACCOUNT_STORE = "PALERMO_ACCOUNT";
	/**
	 * The preference indicating the UserID of the registered user.
	 */
	private static final String PROFILE_ID = "ESPROFILEID";
	/**
	 * The preference indicating the email address of the registered user.
	 */
	private static final String PROFILE_EMAIL = "ESPROFILEEMAIL";
	/**
	 * The preference indicating the password of the registered user.
	 */
	private static final String PROFILE_PASSWORD = "ESPROFILEPASSWORD";
	/**
	 * The preference indicating the latest incoming messages the user has received
	 */
	private static final String PROFILE_LATEST_MESSAGE = "ESPROFILELATESTMESSAGE";
	/**
	 * The name of the background worker broadcast for modifications to the profile
	 */
	private static final String PROFILE_CHANGED = "RD_Palermo_Profile";
	/**
	 * The name of the background worker broadcast for new messages received from the API
	 */
	private static final String MESSAGES_RECEIVED = "RD_Palermo_Messages";
	/**
	 * The maximum amount of time (in milliseconds) that we will wait between failed API requests
	 * to acquire a new auth token.
	 */
	private static final long MAX_RETRY_DELAY_MS = 3600000; // 1 hour
	/**
	 * Number of milliseconds after a successful re-login within which a rejection of the
	 * user's credentials is logged as probably coming from an older request.
	 */
	private static final int REJECTED_CREDENTIALS_GRACE_PERIOD_MS = 10000;
		
	/**
	 * Created eagerly when the class is loaded, so the private constructor runs at that moment and
	 * needs ApplicationManager to already provide a DaoSession; touching AccountManager any
	 * earlier would fail while building the pending-change queries.
	 */
	private static final AccountManager instance = new AccountManager();
	
	/**
	 * The current token shared by every API method. It is set by parseAuthToken after a login or
	 * refresh, installed from the stored copy by hasCredentials, and set back to null by
	 * clearUserData.
	 */
	private AuthToken authToken = null;
	
	/**
	 * Set once loadStoredAuth has read AUTH_STORE, so the stored token is read from preferences at
	 * most once per process; after that only the in-memory authToken counts.
	 */
	private boolean authLoaded = false;
	
	/**
	 * The last task launched for each kind of background work. A new task is started only when the
	 * previous one is not RUNNING, which keeps two uploads or downloads of the same kind from
	 * overlapping.
	 */
	private PushProfileChangesTask pushProfileTask = null;
	
	private RefreshProfileTask refreshProfileTask = null;
	
	private FetchAllMessagesTask fetchMessagesTask = null;
	
	private PushSelectedOrgsTask pushOrgsTask = null;
	
	/**
	 * Prebuilt queries for records whose IsModified flag is set. setFavoritePerson and
	 * setUserMuted set that flag on local changes, and the push tasks clear it once the server has
	 * accepted the list.
	 */
	private Query<Reminder> pendingFavoritePeople = null;
	
	private Query<Notice> pendingMutedUsers = null;
	
	private Query<Reminder2> pendingSelectedOrgs = null;
	
	/**
	 * Built query for the social participation record of cachedEventId; isSocialParticipating
	 * rebuilds it only when asked about a different event than the last one.
	 */
	private Query<Notification2> socialParticipationQuery = null;
	
	private Long cachedEventId = null;
		
	/**
	 * Protects the auth-related operations of this class from multithreaded access, so that
	 * the result of a login is stored before other callers read the stored auth data.
	 */
	private final ReentrantLock authLock = new ReentrantLock(false);
	
	/**
	 * Indicates the delay that we will need to wait before we are allowed to attempt another
	 * auth token retrieval, after the previous one failed. We use exponential backoff to avoid
	 * beating up on the API.
	 */
	private long retryDelayMs = 5 * 1000; // 5 seconds
	
	/**
	 * This value is set whenever a failure is encountered, and compared along with retryDelayMs
	 * before allowing a new attempt to happen.
	 */
	private long lastFailureTime = 0;
	
	/**
	 * The number of consecutive failed attempts to acquire an authentication token.
	 */
	private int failureCount = 0;
	
	/**
	 * Indicates that we should force a re-login because the user's credentials were rejected
	 * the last time we tried to use them.
	 */
	private boolean forceRelogin = false;
	
	/**
	 * The last time we successfully logged in to the server.
	 */
	private long lastReloginTime = 0;
	
	/**
	 * The email addresses associated to this account.
	 */
	private ConcurrentHashMap<String, Outcome> emailAddresses = new ConcurrentHashMap<String, Outcome>();
	
	/**
	 * Email addresses of the user's favorite people.
	 */
	private ConcurrentHashMap<String, Boolean> favoriteEmails = new ConcurrentHashMap<String, Boolean>();
	
	/**
	 * The social profile IDs of the user's favorite people.
	 */
	private ConcurrentHashMap<String, Boolean> favoriteProfileIds = null;
	
	/**
	 * User IDs of the user's muted users.
	 */
	private ConcurrentHashMap<String, Boolean> mutedUserIds = new ConcurrentHashMap<String, Boolean>();
	
	/**
	 * Makes getMutedUserIds read the database at most once when the in-memory set is still empty,
	 * so a user with no muted users doesn't trigger a query on every call.
	 */
	private boolean mutedUsersLoaded = false;
	
	/**
	 * Builds the three pending-change queries once; syncProfileChanges and syncSelectedOrgs list
	 * them every time they run instead of building new ones.
	 */
	private AccountManager() {
		DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
		pendingFavoritePeople = daoSession.getFavoritePersonDao().queryBuilder().where(FavoritePersonDao.Properties.IsModified.eq(true)).build();
		pendingMutedUsers = daoSession.getMutedUserDao().queryBuilder().where(MutedUserDao.Properties.IsModified.eq(true)).build();
		pendingSelectedOrgs = daoSession.getSelectedTenantDao().queryBuilder().where(SelectedTenantDao.Properties.IsModified.eq(true)).build();
	}
	
	public static AccountManager getInstance() {
		return instance;
	}
	
	/**
	 * <p>Call this to alert the AccountManager that the user's current credentials have been
	 * rejected by the system (or to clear that state).</p>
	 * 
	 * @param require TRUE to force a re-login; FALSE to clear the forced-re-login state.
	 */
	public void setForceRelogin(boolean require) {
		// forceRelogin takes the value of require in both branches; the time elapsed since
		// recordReloginTime only chooses which message is logged. Example: a rejection 4 s after a
		// re-login is inside the 10000 ms grace period and is logged at debug level, while one 15
		// s after is logged as an error.
		this.forceRelogin = require;
		if (require) {
			long timeSinceLastLogin = new Date().getTime() - lastReloginTime;
			if (timeSinceLastLogin > REJECTED_CREDENTIALS_GRACE_PERIOD_MS) {
				Log.e(TAG, "Forcing re-login because the user's credentials appear to have been rejected." );
			} else {
				Log.d(TAG, "The user's credentials were rejected but a successful re-login recently occurred -- possibly from a request that was issued before the successful re-login -- so not forcing another re-login.");
			}
		}
	}
	
	/**
	 * <p>Call this to mark the time that a successful Re-login occurred.</p>
	 */
	public void recordReloginTime() {
		// Stored in milliseconds since the epoch and read by setForceRelogin to measure the grace
		// period.
		this.lastReloginTime = new Date().getTime();
	}
	
	/**
	 * <p>Call this to determine if the user should be bothered to re-enter their credentials
	 * before the normal authorized functionality can be re-enabled.</p>
	 * 
	 * @param context An application context
	 * @return TRUE if the user should be forced to re-enter their credentials, FALSE otherwise.
	 */
	public boolean shouldRelogin(Context context) {
		// Returns false when no credentials remain, even with forceRelogin set. hasCredentials can
		// also install the stored token into authToken as a side effect of this check.
		return forceRelogin && hasCredentials(context);
	}
	
	/**
	 * True only after at least one counted failure and while fewer than retryDelayMs milliseconds
	 * have passed since lastFailureTime. Example: after two failures retryDelayMs is 20000, so a
	 * call 15 s after the second failure is still backing off and a call 25 s after is not.
	 */
	private boolean isInBackoff() {
		boolean backingOff = false;
		if (failureCount != 0) {
			long timeSinceFailure = new Date().getTime() - lastFailureTime;
			if (retryDelayMs > timeSinceFailure) {
				backingOff = true;  // Not enough time has passed since the last failure. 
			}
		}
		return backingOff;
	}
	
	private void increaseBackoff() {
		lastFailureTime = new Date().getTime();
		// The delay doubles before any wait is checked, so the first failure already waits 10 s,
		// then 20 s, 40 s and so on. The tenth consecutive failure would reach 5,120,000 ms and is
		// capped at MAX_RETRY_DELAY_MS, one hour.
		retryDelayMs = Math.min(retryDelayMs * 2, MAX_RETRY_DELAY_MS);
		// Keeps the counter from overflowing; isInBackoff only cares whether it is zero.
		if (failureCount < Integer.MAX_VALUE) {
			failureCount += 1;
		}
	}
	
	/**
	 * Restores the 5 s starting delay only when failures were counted. lastFailureTime is left as
	 * it is, since isInBackoff ignores it while failureCount is zero.
	 */
	private void resetBackoff() {
		if (failureCount > 0) {
			failureCount = 0;
			retryDelayMs = 5 * 1000; // 5 seconds
		}
	}
	
	/**
	 * <p>Logs in again with the stored credentials in order to acquire a new auth token.</p>
	 * 
	 * @return A response indicating whether a new auth token was acquired.
	 */
	@NonNull
	private ApiResponse2 acquireNewToken(Context context) {
		// While backing off this returns a failure with status -995 without taking the lock or
		// touching the network. Otherwise it logs in with the stored email and password, so it
		// works even when the refresh token is lost or refused.
		ApiResponse2 response = null;
		
		if (isInBackoff()) {
			response = new ApiResponse2(false, -995);
		} else {
			try {
				// Taken inside the try so the finally block always releases it; because it is
				// reentrant, refreshToken and validateSession can call here while already holding
				// it.
				authLock.lock();

				SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE);
				Details account = loadAccountInfo(prefs);
				if (account == null || 
						TextUtils.isEmpty(account.getEmailAddress()) ||
						TextUtils.isEmpty(account.getPassword())) {
					// Having no usable stored credentials here wipes all user data, database
					// included, before a failure with status -998 is returned.
					clearUserData(context, "Attempted to acquire new token but no credentials were found");
					response = new ApiResponse2(false, -998);
				} else {
					response = NetworkDelegate2.getInstance().login(context, account.getEmailAddress(), account.getPassword(), null);
					if (response.success) {
						JSONObject respData = new JSONObject((String)response.body);
						boolean tokenParsed = false;
						boolean userParsed = false;
						JSONObject tokenData = respData.optJSONObject("token");
						JSONObject userData = respData.optJSONObject("user");
						// Both parts must parse. parseAuthToken stores and installs the new token,
						// and parseProfile saves the account info again with the same password, so
						// the stored credentials stay usable for the next re-login.
						if (tokenData != null && parseAuthToken(context, tokenData)) {
							tokenParsed = true;
						}
						if (userData != null && parseProfile(context, userData, account.getPassword())) {
							userParsed = true;
						}

						// A server success whose body can't be fully parsed counts as a failure
						// and extends the backoff. If only the user part failed, the new token has
						// still already been installed by parseAuthToken.
						if (!tokenParsed || !userParsed) {
							Log.e(TAG, "Request to acquire new token returned from the server, but unable to parse the response.");
							increaseBackoff();
							response = new ApiResponse2(false);
						} else {
							resetBackoff();
						}
					} else if (response.statusCode == -999) {
						Log.e(TAG, "Attempted to acquire new token but the device is offline.");
					} else if (response.statusCode == -996) {
						Log.e(TAG, "Attempted to acquire new token but the app doesn't have permission to access the internet.");
					} else if (response.statusCode == -1) {
						Log.e(TAG, "Attempted to acquire new token but the request failed to complete; possibly failed to contact server or resolve DNS.");
					} else if (response.statusCode == 400) {
						// A 400 means the stored credentials were refused: the backoff is cleared
						// and forceRelogin is set directly, which shouldRelogin then reports while
						// credentials remain stored.
						Log.e(TAG, "Attempted to acquire new token but the server indicated that the user must log in again.");
						resetBackoff();
						forceRelogin = true;
					} else if (response.statusCode >= 500 && response.statusCode < 600) {
						Log.e(TAG, "Attempted to acquire new token but the server returned a 500-class error.");
						increaseBackoff();
					} else {
						Log.e(TAG, "Attempted to acquire new token but the request failed for an unrecognized reason (" + response.statusCode + ")");
					}
				}
			} catch (Exception e) {
				// Any exception, JSON parse errors included, becomes a plain failure; the backoff
				// is not extended on this path.
				Log.e(TAG, "Token acquisition failed:");
				e.printStackTrace();
				response = new ApiResponse2(false);
			} finally {
				authLock.unlock();
			}
		}
		return response;
	}
	
	/**
	 * <p>Call this to refresh the user's auth token from the API. This is done by supplying
	 * the refresh token to the API in order to acquire a fresh one with more expiration time.
	 * If the refresh is refused for a reason other than a 500-class error, a new token is
	 * acquired by logging in again.</p>
	 * 
	 * @return A response indicating whether a fresh token is available.
	 */
	@NonNull
	private ApiResponse2 refreshToken(Context context) {
		// The checks run in this order: no credentials gives -998, backoff gives -995, a missing
		// token falls through to a full login, and a token that is no longer stale returns success
		// without any request, for example when another thread refreshed it while this one waited.
		ApiResponse2 response = null;
		
		if (!hasCredentials(context)) {
			response = new ApiResponse2(false, -998);
		} else if (isInBackoff()) {
			response = new ApiResponse2(false, -995);
		} else if (authToken == null) {
			response = acquireNewToken(context);
		} else if (!authToken.isStale()) {
			Log.d(TAG, "Auth token isn't stale anymore; no need to acquire a new token.");
			response = new ApiResponse2(true);
		} else {
			try {
				authLock.lock();
				// Uses the refresh token held in memory. On success the body is a token object by
				// itself, not the token and user pair that login returns.
				response = NetworkDelegate2.getInstance().refreshToken(context, authToken.getRefreshToken());
				if (response.success) {
					JSONObject tokenData = new JSONObject((String)response.body);
					if (parseAuthToken(context, tokenData)) {
						resetBackoff();
						// Returning from inside the try still runs the finally block, so the lock
						// is released on this path too.
						return response;
					} else {
						Log.e(TAG, "Login request was approved by server, but couldn't process the server response");
						increaseBackoff();
						return new ApiResponse2(false);
					}
				} else if (response.statusCode >= 500 && response.statusCode < 600) {
					Log.e(TAG, "Attempted to refresh the user's token but the server returned a 500-class error.");
					increaseBackoff();
				} else {
					response = acquireNewToken(context);
				}
			} catch (Exception e) {
				Log.e(TAG, "Token refresh failed:");
				e.printStackTrace();
				response = new ApiResponse2(false);
			} finally {
				authLock.unlock();
			}
		}
		
		return response;
	}
	
	/**
	 * <p>Detects the presence of a 401 (Unauthorized) error in the API's response, and responds
	 * by trying to re-acquire the auth token.</p>
	 * 
	 * @param context An application Context
	 * @param response The response of the operation that was executed.
	 */
	private void handleUnauthorized(Context context, ApiResponse2 response) {
		if (response == null) {
			throw new IllegalArgumentException("NetworkResponse is required");
		}
		// Only a 401 triggers work: a new token is acquired by logging in again, and a 400 from
		// that login marks the session for re-login. The original request is not repeated, so the
		// caller still gets back the failed response it passed in.
		if (response.statusCode == 401) {
			Log.w(TAG, "User's auth token was rejected, attempting to re-acquire...");
			ApiResponse2 tokenResponse = acquireNewToken(context);
			if (tokenResponse.success) {
				Log.i(TAG, "New auth token acquired successfully.");
			} else if (tokenResponse.statusCode == 400) {
				Log.e(TAG, "Failed to acquire a new auth token due to credentials being refused; re-login required.");
				setForceRelogin(true);
			}
		}
	}
	
	/**
	 * <p>Gets the API access/auth token.</p>
	 * 
	 * <p>If required is TRUE, this method just returns whatever auth token is held.
	 * Otherwise the session is validated first, and null is returned if that fails.</p>
	 */
	@Nullable
	public AuthToken getAuthToken(Context context, boolean required) {
		// Short-circuits: with required true validateSession is never called, so the returned
		// token may be null or stale. With false it can make a network call and must run off the
		// UI thread.
		if (required || validateSession(context)) {
			return authToken;
		}
		
		return null;
	}
	
	/**
	 * <p>Ensures that an auth token exists and that it isn't stale. If the token is stale,
	 * this tries to refresh it.</p>
	 * 
	 * <p>This method can make a service call to the API, so call it on a background
	 * thread.</p>
	 * 
	 * @return A boolean result indicating whether a valid auth token exists.
	 */
	public boolean validateSession(Context context) {
		boolean validSession = false;
		try {
			// Holding the lock for the whole check keeps other threads from reading authToken
			// while a refresh is replacing it.
			authLock.lock();
			// No credentials at all: nothing to validate.
			if (!hasCredentials(context)) {
				return validSession;
			}
			
			// Non-stale credentials: we are good to go.
			if (authToken != null && !authToken.isStale()) {
				return true;
			}
			
			// A recent attempt failed and the backoff delay hasn't passed yet: treat the session
			// as valid without contacting the API again.
			if (isInBackoff()) {
				return true;
			}
			
			Log.d(TAG, "Auth token is stale, attempting to refresh it");
			ApiResponse2 response = refreshToken(context);
			if (!response.success && response.statusCode >= 500 && response.statusCode < 600) {
				Log.e(TAG, "Attempted to acquire new token but the server returned a 500-class error.");
				increaseBackoff();
			}
			
			// A successful refresh or re-login has already installed the new token through
			// parseAuthToken, so callers can read authToken right after a true result.
			validSession = response.success;
		} catch (Exception e) {
			Log.e(TAG, "validateSession failed:");
			e.printStackTrace();
		} finally {
			authLock.unlock();
		}
		return validSession;		
	}
	
	/**
	 * <p>Logs into the API server with the supplied credentials in order to acquire an
	 * API access/auth token. On success, the list of selected events is sent to the API.</p>
	 * 
	 * @param id The user's login ID (email address).
	 * @param password The user's password.
	 */
	@NonNull
	public ApiResponse2 login(Context context, String id, String password, String gcmToken) {
		// Login and token storage happen under authLock. On success the returned response is the
		// one from pushSelectedEvents, so a login whose event push fails reports failure even
		// though the new token and profile are already stored.
		ApiResponse2 response = null;
		
		try {
			authLock.lock();
			response = NetworkDelegate2.getInstance().login(context, id, password, gcmToken);
			
			if (response.success) {
				boolean apiSuccess = true;
				
				JSONObject respData = new JSONObject((String)response.body);
				JSONObject tokenData = respData.optJSONObject("token");
				JSONObject userData = respData.optJSONObject("user");
				
				// Both the token and the user part are checked before deciding, so each part that
				// fails is logged.
				if (tokenData == null || !parseAuthToken(context, tokenData)) {
					Log.e(TAG, "Login: token failed to parse");
					apiSuccess = false;
				}
				
				if (userData == null || !parseProfile(context, userData, password)) {
					Log.e(TAG, "Login: user failed to parse");
					apiSuccess = false;
				}
				
				if (apiSuccess) {
					Log.v(TAG, "Login successful. Sending list of selected event IDs to the API...");
					response = pushSelectedEvents(context);
				} else {
					Log.e(TAG, "Login request was approved by server, but couldn't process some part of the server response");
					// A partly parsed login wipes all user data so that no half-stored session is
					// left behind.
					clearUserData(context, "Login request was approved by server, but couldn't process some part of the server response");
					return new ApiResponse2(false);
				}
			} else {
				if (response.statusCode == -999) {
					Log.e(TAG, "Attempted to log in but the device is offline.");
				} else if (response.statusCode == -996) {
					Log.e(TAG, "Attempted to log in but the app doesn't have permission to access the internet.");
				} else if (response.statusCode == -1) {
					Log.e(TAG, "Attempted to log in but the request failed to complete; possibly failed to contact server or resolve DNS.");
				} else if (response.statusCode >= 400 && response.statusCode < 500) {
					// A 4xx clears any backoff; a 5xx extends it, and the other statuses are only
					// logged.
					resetBackoff();
				} else if (response.statusCode >= 500 && response.statusCode < 600) {
					Log.e(TAG, "Attempted to log in but the server returned a 500-class error.");
					increaseBackoff();
				} else {
					Log.e(TAG, "Attempted to log in but the request failed for an unrecognized reason.");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Login failed:");
			e.printStackTrace();
			// Exceptions, JSON errors included, also wipe the user data before a plain failure is
			// returned.
			clearUserData(context, "Login request failed: " + e.getMessage());
			return new ApiResponse2(false);
		} finally {
			authLock.unlock();
		}
		
		return response;
	}
	
	/**
	 * <p>Logs the given auth token out of the API server</p>
	 */
	@NonNull
	public ApiResponse2 invalidateAuthToken(Context context, AuthToken token) {
		// The token check throws inside the try, so a null or invalid token is caught and turned
		// into a plain failure. Neither authToken nor the stored preferences are changed here,
		// even on success.
		ApiResponse2 response = null;
		
		try {
			authLock.lock();
			if (token == null || !token.isValid()) {
				throw new IllegalArgumentException("An access token is required.");
			}
			response = NetworkDelegate2.getInstance().logout(context, token.getAccessToken());
			if (response.success) {
				Log.v(TAG, "Successfully invalidated auth token.");
			} else {
				Log.e(TAG, "Failed to invalidate auth token.");
				response = new ApiResponse2(false);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to invalidate auth token:");
			e.printStackTrace();
			return new ApiResponse2(false);
		} finally {
			authLock.unlock();
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 createAccount(Context context, String uniqueId, String password, String gcmToken, String firstName, String lastName) {
		ApiResponse2 response = null;
		
		try {
			response = NetworkDelegate2.getInstance().createAccount(context, uniqueId, password, gcmToken, firstName, lastName);
			if (response.success) {
				boolean apiSuccess = true;
				JSONObject respData = new JSONObject((String)response.body);
				if (!respData.has("token") || !parseAuthToken(context, respData.getJSONObject("token"))) {
					apiSuccess = false;
				}
				if (!respData.has("user") || !parseProfile(context, respData.getJSONObject("user"), password)) {
					apiSuccess = false;
				}
				if (apiSuccess) {
					Log.v(TAG, "New account created successfully. User has been logged in. Sending list of selected event IDs to the API...");
					// As with login, the returned response becomes the one from
					// pushSelectedEvents.
					response = pushSelectedEvents(context);
				} else {
					Log.e(TAG, "New account request was approved by server, but couldn't process the server response");
					clearUserData(context, "New account request was approved by server, but couldn't process the server response");
					response = new ApiResponse2(false);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Account creation failed:");
			e.printStackTrace();
			// A refused request leaves local data untouched; only an exception, for example while
			// parsing the reply, clears all user data.
			clearUserData(context, "Attempt to create new account, but an exception was thrown: " + e.getMessage());
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	/**
	 * <p>Pulls the current user's entire profile from the API.</p>
	 * 
	 * <p>This method calls validateSession, so it can't be called on the UI thread.</p>
	 */
	@NonNull
	public ApiResponse2 pullProfile(Context context) {
		ApiResponse2 response = null;
		
		try {
			// The checks after validateSession are needed because validateSession also returns
			// true during backoff, when authToken may be missing, stale or invalid.
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				response = NetworkDelegate2.getInstance().getProfile(context, authToken.getAccessToken());
				if (response.success) {
					JSONObject respData = new JSONObject((String)response.body);
					// Passing a null password makes parseProfile keep the stored password, since
					// this reply carries none.
					if (!parseProfile(context, respData, null)) {
						Log.e(TAG, "Profile data was received from server, but couldn't parse it");
						response = new ApiResponse2(false);
					} else {
						// Include the stored account info with the response.
						response = new ApiResponse2(true, response.statusCode, getAccountInfo(context));
					}
				} else {
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to pull user's profile from API:");
			e.printStackTrace();
			// Unlike most methods here, an exception while pulling the profile clears all user
			// data, which signs the user out locally.
			clearUserData(context, "Failed to pull the user's profile from the API: " + e.getMessage());
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	/**
	 * <p>Pushes an updated profile to the API for saving into the database.</p>
	 * 
	 * <p>This method calls validateSession, so it can't be called on the UI thread.</p>
	 * 
	 * @param profile The new profile data to be stored by the API.
	 */
	@NonNull
	public ApiResponse2 pushProfile(Context context, UserProfile profile) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// The profile's version value is sent with the fields. The reply is parsed back
				// through parseProfile, so the stored profile and account info match what the
				// server saved.
				response = NetworkDelegate2.getInstance().updateProfile(context, authToken.getAccessToken(), profile.getEmailAddress(),
						profile.getGivenName(), profile.getFamilyName(), profile.getTitle(), profile.getOrganization(),
						profile.getWebsiteUrl(), profile.getPhoneNumber(), profile.getBio(), profile.getPictureUrl(),
						profile.getVersion());
				if (response.success) {
					JSONObject respData = new JSONObject((String)response.body);
					if (!parseProfile(context, respData, null)) {
						Log.e(TAG, "The user's profile data was probably updated on the server, but we couldn't parse the profile data contained in the server's response");
						response = new ApiResponse2(false);
					}
				} else {
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to update profile in API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	/**
	 * <p>Pulls the user's social participation options for the given event.</p>
	 * 
	 * <p>This method calls validateSession, so it can't be called on the UI thread.</p>
	 */
	@NonNull
	public ApiResponse2 pullSocialParticipation(Context context, Long eventId) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				response = NetworkDelegate2.getInstance().getSocialOptions(context, authToken.getAccessToken(), eventId);
				if (response.success) {
					JSONObject respData = new JSONObject((String)response.body);
					// parseSocialParticipation upserts the participation record for the event, so
					// isSocialParticipating reads the new approval state on its next call.
					if (!parseSocialParticipation(respData)) {
						Log.e(TAG, "Social participation data was received from server, but couldn't parse it");
						response = new ApiResponse2(false);
					}
				} else {
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to pull social participation data from API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	/**
	 * <p>Pushes an updated social participation decision to the API for saving into the database.</p>
	 * 
	 * <p>This method calls validateSession, so it can't be called on the UI thread.</p>
	 */
	@NonNull
	public ApiResponse2 pushSocialParticipation(Context context, Long eventId, boolean participateInDirectory, 
			boolean participateInMessaging, boolean shareContactInfo, String profileData) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// Logging only; profileData is what is sent as the version.
				Log.v(TAG, "Pushing social participation to API: " +
						"eventId: " + eventId + ", " +
						"directoryOption: " + participateInDirectory + "showEmail: " + shareContactInfo + ", " +
						"messagingOption: " + participateInMessaging + ", " +
						"version: " + profileData);
				response = NetworkDelegate2.getInstance().updateSocialOptions(context, authToken.getAccessToken(), eventId,
						participateInDirectory, participateInMessaging, shareContactInfo, profileData);
				if (response.success) {
					JSONObject respData = new JSONObject((String)response.body);
					if (!parseSocialParticipation(respData)) {
						Log.e(TAG, "The user's social participation data was probably updated on the server, but we couldn't parse the data contained in the server's response");
						response = new ApiResponse2(false);
					}
				} else {
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to push social participation status to API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	/**
	 * <p>Pushes a list of selected organizations to the API.</p>
	 * 
	 * <p>This method calls validateSession, so it can't be called on the UI thread.</p>
	 */
	@NonNull
	public ApiResponse2 pushSelectedOrgs(Context context, List<Reminder2> selectedOrgs) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				Log.v(TAG, "Pushing organization selection to API: " +
						"selected orgs size: " + selectedOrgs.size());
				response = NetworkDelegate2.getInstance().updateOrganizations(context, authToken.getAccessToken(), selectedOrgs);
				if (response.success) {
					JSONObject respData = new JSONObject((String)response.body);
					// Only the selectedOrgs array of the reply is used. A reply without it counts
					// as failure even though the server accepted the update.
					JSONArray orgData = respData.optJSONArray("selectedOrgs");
					if (orgData != null) {
						parseSelectedOrgs(orgData);
					} else {
						Log.e(TAG, "The user's selected organizations data was probably updated on the server, but we couldn't parse the data contained in the server's response");
						response = new ApiResponse2(false);
					}
				} else {
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to push selected organization data to API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	/**
	 * <p>Pulls the currently supported external identity providers from the server.</p>
	 */
	@NonNull
	public ApiResponse2 pullExternalIdentityProviders(Context context) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				response = NetworkDelegate2.getInstance().getExternalIdentityProviders(context, authToken.getAccessToken());
				if (response.success) {
					// This endpoint replies with a bare JSON array, not an object.
					JSONArray respData = new JSONArray((String)response.body);
					if (!parseExternalIdentityProviders(respData)) {
						Log.e(TAG, "External identity provider data was received from server, but couldn't parse it");
						response = new ApiResponse2(false);
					}
				} else {
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to pull external identity provider data from API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 updateExternalIdentity(Context context, String id, String name, String auth, String provider, String externalKey) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// On success the parsed Contact is stored locally and becomes the response body.
				// If parsing yields null, the server's successful response is returned unchanged
				// and nothing is stored.
				response = NetworkDelegate2.getInstance().addExternalIdentity(context, authToken.getAccessToken(), id, name, auth, provider, externalKey);
				if (response.success) {
					JSONObject respData = new JSONObject((String)response.body);
					Contact result = parseExternalIdentity(respData);
					if (result != null) {
						ApplicationManager.getInstance().getDaoSession().getUserExternalIdentityDao().insertOrReplace(result);
						Log.v(TAG, "External identity record updated successfully");
						response = new ApiResponse2(true, response.statusCode, result);
					} else {
						Log.e(TAG, "External identity was accepted by server, but failed to parse the server response");
					}
				} else {
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to update external identity record:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 deleteExternalIdentity(Context context, String id) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// Only the server record is deleted here. The local identity row stays until the
				// next profile pull, where parseExternalIdentities removes identities the server
				// no longer lists.
				response = NetworkDelegate2.getInstance().deleteExternalIdentity(context, authToken.getAccessToken(), id);
				if (response.success) {
					Log.v(TAG, "External identity record deleted successfully");
				} else {
					Log.e(TAG, "Failed to delete external identity record");
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to delete external identity record:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	/**
	 * <p>Downloads the full social directory from the API. Stored profiles of the event that
	 * are missing from the new data are kept, but marked inactive.</p>
	 */
	@NonNull
	public ApiResponse2 downloadSocialDirectory(Context context, Long eventId) {
		// Checked outside the try, so an invalid ID reaches the caller as IllegalArgumentException
		// instead of a failed response.
		if (eventId == null || eventId <= 0) {
			throw new IllegalArgumentException("eventId is invalid");
		}

		ApiResponse2 response = null;

		try {
			// Requested without an access token; the response body is already a Booking model, not
			// JSON text.
			response = NetworkDelegate2.getInstance().getSocialDirectory(context, null, eventId);
			if (response.success) {
				Booking sd = (Booking)response.body;
				
				DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
				List<EventTickets> tickets = sd.getTickets();
				List<Session> currentSessions = new ArrayList<Session>();
				List<Attendee> currentAttendees = new ArrayList<Attendee>();
				Map<String, List<Attendee>> mapSessionToAttendee = new HashMap<String, List<Attendee>>();
				// Both the profile ID and the user ID of each ticket's Session are recorded, so a
				// stored profile survives when its ID matches either one. Example: a stored
				// profile with ID u1 stays active when some ticket's Session has user ID u1.
				Map<String, Session> visitedUserIds = new HashMap<String, Session>();
				
				List<Session> oldSessions = daoSession.getSocialProfileDao().queryBuilder()
						.where(SocialProfileDao.Properties.EventId.eq(eventId)).list();
				
				for (EventTickets ticket : tickets) {
					currentSessions.add(ticket.getSession());
					visitedUserIds.put(ticket.getSession().getId(), null);
					visitedUserIds.put(ticket.getSession().getUserId(), null);
					// A second ticket with the same Session ID replaces the first one's attendee
					// list in this map, so only the last list for that ID is stored.
					mapSessionToAttendee.put(ticket.getSession().getId(), ticket.getAttendees());
				}
				
				for (Map.Entry<String, List<Attendee>> keyValue : mapSessionToAttendee.entrySet()) {
					List<Attendee> attendees = keyValue.getValue();
					for (Attendee i : attendees) {
						currentAttendees.add(i);
					}
				}
				
				// Profiles that are stored but no longer in the directory are kept, marked inactive.
				for (Session oldPp : oldSessions) {
					if (!visitedUserIds.containsKey(oldPp.getId())) {
						oldPp.setShowInDirectory(false);
						currentSessions.add(oldPp);
					}
				}
				
				// load returns null when the event isn't stored; the exception that follows is
				// caught below and reported as a failure before anything has been written.
				Event3 event = daoSession.getEventDao().load(eventId);
				event.setSocialDirectoryCustom1Label(sd.getAppCode());
				event.setSocialDirectoryCustom2Label(sd.getPrimaryColor());
				daoSession.getEventDao().update(event);
				// All old rows of the event are deleted first and then the whole new list,
				// including the retained inactive profiles, is inserted, so the table ends up
				// holding exactly currentSessions for this event.
				daoSession.getSocialProfileDao().deleteInTx(oldSessions);
				daoSession.getSocialProfileDao().insertOrReplaceInTx(currentSessions);
				
				// Replace the event's external identities
				daoSession.getSocialExternalIdentityDao().queryBuilder().where(SocialExternalIdentityDao.Properties.EventId.eq(eventId)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
				// The event's attendee rows were all deleted just above, so a plain insert is used
				// for the new ones.
				daoSession.getSocialExternalIdentityDao().insertInTx(currentAttendees);
			} else {
				Log.e(TAG, "Directory data import for event " + eventId + " failed");
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to download social directory for event "+ eventId +" from API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}

		return response;
	}
	
	/**
	 * <p>Requests a set of social timeline posts for the specified event ID, and (optionally) the
	 * specified event item ID.</p>
	 */
	@NonNull
	public ApiResponse2 pullTimeline(Context context, Long eventId, Long eventsentialId, Long venueId, Boolean includeToday, String minVersion, boolean deleteExisting, boolean notify) {
		ApiResponse2 response = null;
		
		try {
			validateSession(context);  // If a valid session can't be acquired, the request is sent without a token.
			// authToken is read after validateSession, so a freshly refreshed token is sent when
			// there is one, and null otherwise.
			response = NetworkDelegate2.getInstance().getTimeline(context, (authToken != null ? authToken.getAccessToken() : null), eventId, eventsentialId, venueId, includeToday, minVersion);
			if (response.success) {
				// The body is already a parsed SearchCriteria; a positive getVenueId() value is
				// compared with post timestamps as the discontinuity cutoff.
				SearchCriteria sc = (SearchCriteria)response.body;
				DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
				
				// Delete the existing posts matching the request, with their comments and likes.
				if (deleteExisting) {
					Set<String> oldPostIds = new HashSet<String>();
					// Without an item ID every stored post of the event is deleted; with a
					// positive eventsentialId only that item's posts are.
					QueryBuilder<Event> qb = daoSession.getTimelinePostDao().queryBuilder().where(TimelinePostDao.Properties.EventId.eq(eventId));
					if (eventsentialId != null && eventsentialId > 0) {
						qb.where(TimelinePostDao.Properties.EventItemId.isNotNull(),
								new WhereCondition[]{TimelinePostDao.Properties.EventItemId.eq(eventsentialId)});
					}
					List<Event> oldPosts = qb.list();
					for (Event pp : oldPosts) {
						// The IDs are collected before the delete so the comments and likes of
						// those posts can be removed afterwards.
						oldPostIds.add(pp.getId());
					}
					qb.buildDelete().executeDeleteWithoutDetachingEntities();
					daoSession.getTimelineCommentDao().queryBuilder().where(TimelineCommentDao.Properties.TimelinePostId.in(oldPostIds)).buildDelete().executeDeleteWithoutDetachingEntities();
					daoSession.getTimelineLikeDao().queryBuilder().where(TimelineLikeDao.Properties.TimelinePostId.in(oldPostIds)).buildDelete().executeDeleteWithoutDetachingEntities();
				}	
				
				// Posts older than the discontinuity timestamp are dropped.
				if (sc.getVenueId() != null && sc.getVenueId() > 0) {
					Set<String> oldPostIds = new HashSet<String>();
					QueryBuilder<Event> qb = daoSession.getTimelinePostDao().queryBuilder().where(
							TimelinePostDao.Properties.EventId.eq(eventId),
							new WhereCondition[]{TimelinePostDao.Properties.Timestamp.lt(sc.getVenueId())});
					if (eventsentialId != null && eventsentialId > 0) {
						qb.where(TimelinePostDao.Properties.EventItemId.isNotNull(),
								new WhereCondition[]{TimelinePostDao.Properties.EventItemId.eq(eventsentialId)});
					}
					List<Event> oldPosts = qb.list();
					for (Event pp : oldPosts) {
						oldPostIds.add(pp.getId());
					}
					qb.buildDelete().executeDeleteWithoutDetachingEntities();
					daoSession.getTimelineCommentDao().queryBuilder().where(TimelineCommentDao.Properties.TimelinePostId.in(oldPostIds)).buildDelete().executeDeleteWithoutDetachingEntities();
					daoSession.getTimelineLikeDao().queryBuilder().where(TimelineLikeDao.Properties.TimelinePostId.in(oldPostIds)).buildDelete().executeDeleteWithoutDetachingEntities();
					
					// Store the new discontinuity timestamp on the event
					Event3 event = daoSession.getEventDao().load(eventId);
					if (event != null) {
						event.setLastSocialTimelineDiscontinuity(sc.getVenueId());
						daoSession.getEventDao().update(event);
						
						// ApplicationManager holds the selected event as a separate object, so it
						// is swapped for the updated entity to keep its discontinuity value
						// current.
						Event3 se = ApplicationManager.getInstance().getSelectedEvent();
						if (se != null && se.getId() != null && se.getId().equals(eventId)) {
							ApplicationManager.getInstance().setSelectedEvent(event);
						}
					}
				}
				
				// eventsentialId becomes applyPostSet's eventId, which there only decides whether
				// the event-level timeline cursor is updated.
				applyPostSet(context, eventsentialId, sc, notify);
			} else {
				Log.e(TAG, "Timeline data import failed");
				handleUnauthorized(context, response);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to download timeline from API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 downloadAccountMessages(Context context) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// Account-wide cursor kept in ACCOUNT_STORE; it is 0 before the first successful
				// download.
				long latestMessageTime = getLatestMessageTime(context);
				response = NetworkDelegate2.getInstance().getMessages(context, authToken.getAccessToken(), null, null, latestMessageTime);
				if (response.success) {
					EventPage page = (EventPage)response.body;
					response = saveMessages(context, page, null, null, true);
					if (response.success) {
						// Recorded only when both the request and saving the messages succeeded.
						PreferenceStore.setLastCheckedMessages(context, new Date().getTime());
					}
				} else {
					Log.e(TAG, "Account-wide message data import failed");
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to download messages from API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 downloadEventMessages(Context context, Long eventId) {
		ApiResponse2 response = null;
		
		try {
			if (eventId == null) {
				throw new IllegalArgumentException("Event ID is required.");
			}
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else if (!isSocialParticipating(eventId)) {
				// -997 is returned when the user's participation in this event isn't approved,
				// before any request is sent.
				response = new ApiResponse2(false, -997);
			} else {
				// Per-event cursor stored under PROFILE_LATEST_MESSAGE plus an underscore and the
				// ID, for example ESPROFILELATESTMESSAGE_42 for event 42.
				long latestMessageTime = getLatestMessageTimeForEvent(context, eventId);
				response = NetworkDelegate2.getInstance().getMessages(context, authToken.getAccessToken(), eventId, null, latestMessageTime);
				if (response.success) {
					EventPage page = (EventPage)response.body;
					response = saveMessages(context, page, eventId, null, true);
				} else {
					Log.e(TAG, "Message data import failed for event ID " + eventId);
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to download messages from API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 downloadConversation(Context context, Long eventId, String otherUserId, long fromTime) {
		ApiResponse2 response = null;
		
		try {
			if (eventId == null) {
				throw new IllegalArgumentException("Event ID is required.");
			}
			if (TextUtils.isEmpty(otherUserId)) {
				throw new IllegalArgumentException("OtherUserID is required.");
			}
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else if (!isSocialParticipating(eventId)) {
				response = new ApiResponse2(false, -997);
			} else {
				response = NetworkDelegate2.getInstance().getMessages(context, authToken.getAccessToken(), eventId, otherUserId, fromTime);
				if (response.success) {
					EventPage page = (EventPage)response.body;
					// notify is false and otherUserId is set, so fetching one conversation shows
					// no notification and leaves both message-time cursors unchanged.
					response = saveMessages(context, page, eventId, otherUserId, false);
				} else {
					Log.e(TAG, "Message data import failed");
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to download conversation from API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 sendMessage(Context context, Long eventId, String toId, String msgId, String msgText) {
		ApiResponse2 response = null;
		
		try {
			if (eventId == null) {
				throw new IllegalArgumentException("Event ID is required.");
			}
			if (TextUtils.isEmpty(toId)) {
				throw new IllegalArgumentException("OtherUserID is required.");
			}
			if (TextUtils.isEmpty(msgId)) {
				throw new IllegalArgumentException("Message ID is required.");
			}
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else if (!isSocialParticipating(eventId)) {
				response = new ApiResponse2(false, -997);
			} else {
				// msgId is sent to the server, while the stored copy takes its ID from the
				// server's reply.
				response = NetworkDelegate2.getInstance().sendMessage(context, authToken.getAccessToken(), msgId, eventId, toId, msgText);
				if (response.success) {
					String serverResponse = (String)response.body;
					JSONObject respData = new JSONObject(serverResponse);
					// The local copy is built from the reply fields id, content, sentOn and
					// timestamp, with toId and eventId from the call. insertOrReplace overwrites a
					// copy that a download already stored.
					Exhibitor3 msg = new Exhibitor3(getOptionalString(respData, "id"), toId, eventId,
							true, getOptionalString(respData, "content"), parseDate(getOptionalString(respData, "sentOn")),
							respData.optLong("timestamp"), true);
					
					DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
					daoSession.getMessageDao().insertOrReplace(msg);
					
					Log.v(TAG, "Message sent successfully.");
				} else {
					Log.e(TAG, "Failed to send message");
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to send message:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 fetchEventItemSocialStats(Context context, Long eventId) {
		ApiResponse2 response = null;
		
		try {
			// validateSession is only called when a valid token already exists; otherwise, or when
			// validation fails, the counts are requested without a token.
			if (authToken != null && authToken.isValid() && validateSession(context)) {
				response = NetworkDelegate2.getInstance().getTimelineItemCounts(context, authToken.getAccessToken(), eventId);
			} else {
				response = NetworkDelegate2.getInstance().getTimelineItemCounts(context, null, eventId);
			}
			if (!response.success) {
				Log.e(TAG, "Failed to retrieve event item social stats: " + response.statusCode);
				// handleUnauthorized also runs after the tokenless request, but it only acts on a
				// 401.
				handleUnauthorized(context, response);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to retrieve event item social stats:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 postToTimeline(Context context, Long eventId, String content, String posterId, Long itemId, Long venueId) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				response = NetworkDelegate2.getInstance().createTimelinePost(context, authToken.getAccessToken(), content, eventId, posterId, itemId, venueId);
				if (response.success) {
					JSONObject postData = new JSONObject((String)response.body);
					String postId = getOptionalString(postData, "id");
					long event_id = postData.optLong("eventID");
					String poster_id = getOptionalString(postData, "posterID");
					String post_content = getOptionalString(postData, "content");
					String photo_url = getOptionalString(postData, "photoURL");
					Long venue_id = postData.optLong("timestamp");
					long event_item_id = 0;
					String item_type = null;
					String item_name = null;
					JSONObject item = postData.optJSONObject("eventItem");
					if (item != null) {
						event_item_id = item.optLong("id");
						item_name = getOptionalString(item, "name");
						item_type = getOptionalString(item, "type");
					}
					Date posted_on = parseDate(getOptionalString(postData, "postedOn"), new Date());
					Date updated_on = parseDate(getOptionalString(postData, "latestContentOn"), new Date());
					// A newly created post is stored with zero comment and like counts and as not
					// removed unless the reply says so.
					Integer comment_count = 0;
					Integer like_count = 0;
					Boolean is_open = false;
					Boolean isRemoved = postData.optBoolean("isRemoved");
					Event post = new Event(postId, event_id, poster_id, post_content, photo_url, event_item_id, item_type, 
							item_name, posted_on, venue_id, updated_on, comment_count, like_count, is_open, isRemoved, false);
					
					DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
					TimelinePostDao tpdao = daoSession.getTimelinePostDao();
					// Checked first because insert, unlike insertOrReplace, fails on an existing
					// key, and a timeline pull may already have stored this post.
					Event post2 = tpdao.queryBuilder().where(TimelinePostDao.Properties.Id.eq(postId)).unique();
					if (post2 != null) {
						Log.w(TAG, "Database record already exists for newly-created timeline post; not adding again.");
					} else {
						tpdao.insert(post);
					}
				} else {
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to send timeline post to API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 createTimelineComment(Context context, String postId, String comment) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// The comment ID is generated on the client and sent with the request; the stored
				// row uses the ID from the reply.
				String commentId = UUID.randomUUID().toString();
				response = NetworkDelegate2.getInstance().createTimelineComment(context, authToken.getAccessToken(), commentId, postId, comment);
				if (response.success) {
					JSONObject commentData = new JSONObject((String)response.body);
					String comment_id = getOptionalString(commentData, "id");
					String post_id = getOptionalString(commentData, "postID");
					String poster_id = null;
					// Of the poster object, only userID ends up in the stored comment.
					JSONObject poster = commentData.optJSONObject("poster");
					if (poster != null) {
						poster_id = getOptionalString(poster, "userID");
						String given_name = getOptionalString(poster, "givenName");
						String family_name = getOptionalString(poster, "familyName");
						String title = getOptionalString(poster, "title");
						String organization = getOptionalString(poster, "organization");
						String picture_url = getOptionalString(poster, "pictureURL");
						Boolean show_email = poster.optBoolean("messagingOption");
					}
					String content = getOptionalString(commentData, "content");
					Date posted_on = parseDate(getOptionalString(commentData, "postedOn"), new Date());
					Boolean isRemoved = commentData.optBoolean("isRemoved");
					Venue comment2 = new Venue(comment_id, post_id, poster_id, content, posted_on, isRemoved, false);
					
					DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
					TimelineCommentDao tcdao = daoSession.getTimelineCommentDao();
					// Same existence check as for posts, because insert fails on an existing key.
					Venue comment3 = tcdao.queryBuilder().where(TimelineCommentDao.Properties.Id.eq(comment_id)).unique();
					if (comment3 != null) {
						Log.w(TAG, "Database record already exists for newly-created timeline comment; not adding again.");
					} else {
						tcdao.insert(comment2);
					}
				} else {
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to push social participation status to API:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 likeTimelinePost(Context context, String postId) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// Nothing is written locally here; stored like rows change only when applyPostSet
				// replaces a post's likes.
				response = NetworkDelegate2.getInstance().likeTimelinePost(context, authToken.getAccessToken(), postId);
				if (!response.success) {
					Log.e(TAG, "Failed to like timeline post: " + response.statusCode);
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to like timeline post:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 unlikeTimelinePost(Context context, String postId) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				response = NetworkDelegate2.getInstance().unlikeTimelinePost(context, authToken.getAccessToken(), postId);
				if (!response.success) {
					Log.e(TAG, "Failed to unlike timeline post: " + response.statusCode);
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to unlike timeline post:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 reportTimelinePost(Context context, String postId, String info) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				response = NetworkDelegate2.getInstance().reportPost(context, authToken.getAccessToken(), postId, info);
				if (!response.success) {
					Log.e(TAG, "Failed to report timeline post: " + response.statusCode);
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to report timeline post:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 reportTimelineComment(Context context, String commentId, String info) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				response = NetworkDelegate2.getInstance().reportComment(context, authToken.getAccessToken(), commentId, info);
				if (!response.success) {
					Log.e(TAG, "Failed to report timeline comment: " + response.statusCode);
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to report timeline comment:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 deleteEmailAddress(Context context, String emailAddress) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// Only the server is updated; the in-memory emailAddresses map is changed
				// separately through removeEmailAddress.
				response = NetworkDelegate2.getInstance().deleteEmail(context, authToken.getAccessToken(), emailAddress);
				if (!response.success) {
					Log.e(TAG, "Failed to delete email address: " + response.statusCode);
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to delete email address:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 updatePassword(Context context, String currentPassword, String newPassword) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// currentPassword is sent for the server to check; the stored password is replaced
				// only after the server accepts the change, so acquireNewToken keeps working
				// either way.
				response = NetworkDelegate2.getInstance().changePassword(context, authToken.getAccessToken(), currentPassword, newPassword);
				if (response.success) {
					// Update the stored password so that the next relogin uses the new one.
					updateLocalPassword(context, newPassword);
				} else {
					Log.e(TAG, "Failed to update password: " + response.statusCode);
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to update password:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	@NonNull
	public ApiResponse2 pushSelectedEvents(Context context) {
		ApiResponse2 response = null;
		
		try {
			if (!validateSession(context) || authToken == null || !authToken.isValid()) {
				response = new ApiResponse2(false, -998);
			} else {
				// Put the IDs of all of the user's selected events into a list
				List<Long> selectedEventIDs = new ArrayList<Long>();
				// Selected events are read from the local database and sent as the full selection,
				// not as a change list.
				List<Event3> events = ApplicationManager.getInstance().getDaoSession().getEventDao().queryBuilder()
						.where(EventDao.Properties.IsSelected.eq(true)).list();
				for (Event3 i : events) {
					Long eventId = i.getId();
					// Keeps each ID in the list once.
					if (!selectedEventIDs.contains(eventId)) {
						selectedEventIDs.add(eventId);
					}
				}
				
				// Push the selection to the API.
				response = NetworkDelegate2.getInstance().selectSocialEvents(context, authToken.getAccessToken(), selectedEventIDs);
				
				if (response.success) {
					JSONObject respData = new JSONObject((String)response.body);
					// The reply carries one participation object per event, each upserted
					// separately, plus the organization selection; either part may be missing and
					// is then only logged.
					JSONArray socialParticipation = respData.optJSONArray("socialParticipation");
					if (socialParticipation != null) {
						for (int i = 0; i < socialParticipation.length(); ++i) {
							JSONObject socialParticipationObj = socialParticipation.optJSONObject(i);
							if (socialParticipationObj != null) {
								parseSocialParticipation(socialParticipationObj);
							}
						}
					} else {
						Log.w(TAG, "Social participation was not present in server response to list of selected event IDs");
					}
					JSONArray selectedTenantsObj = respData.optJSONArray("selectedOrgs");
					if (selectedTenantsObj != null) {
						parseSelectedOrgs(selectedTenantsObj);
					} else {
						Log.w(TAG, "Selected organizations were not present in server response to list of selected event IDs");
					}
				} else {
					Log.e(TAG, "Failed to notify API of selected events on this device: " + response.statusCode);
					handleUnauthorized(context, response);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to update password:");
			e.printStackTrace();
			response = new ApiResponse2(false);
		}
		
		return response;
	}
	
	/**
	 * <p>Helper method that updates the local user's password in the SharedPreferences.</p>
	 * 
	 * @param newPassword The user's new password.
	 */
	private void updateLocalPassword(Context context, String newPassword) {
		// Only the password field changes. A null or empty new password, or missing stored account
		// info, leaves the stored credentials as they were.
		SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE);
		
		Details accInfo = AccountManager.getInstance().getAccountInfo(context);
		
		if (accInfo != null && prefs != null && newPassword != null && newPassword.length() > 0) {
			accInfo.setPassword(newPassword);
			AccountManager.getInstance().saveAccountInfo(prefs, accInfo);
		} else {
			Log.e(TAG, "Failed to update password locally.");
		}
	}
	
	/**
	 * <p>Parses the token part of the server response, stores it in the SharedPreferences and
	 * makes it the current auth token.</p>
	 * 
	 * @param tokenJson The token JSON object; must not be null
	 * @return TRUE if the token was parsed and stored.
	 */
	private boolean parseAuthToken(Context context, JSONObject tokenJson) {
		// Throws for null outside the try; callers check for a missing token part before calling.
		if (tokenJson == null) {
			throw new IllegalArgumentException("Token JSON is required");
		}

		boolean didParse = false;

		try{
			String accessToken = getOptionalString(tokenJson, "access_token");
			// A missing expires_in reads as 0, which makes the token expire immediately. Example:
			// expires_in 3600 gives an expiry 3,600,000 ms from now and logs 60 minutes.
			long expiresInSeconds = tokenJson.optLong("expires_in");
			String refreshToken = getOptionalString(tokenJson, "refresh_token");

			SharedPreferences prefs = context.getSharedPreferences(AUTH_STORE, Context.MODE_PRIVATE);
			long tokenExpirationTime = new Date().getTime() + (expiresInSeconds * 1000);
			Date tokenExpiration = new Date(tokenExpirationTime);
			// Expiry, access token and refresh token are each written with apply(), which commits
			// asynchronously; later calls in this process read the in-memory authToken.
			saveTokenExpiration(prefs, tokenExpiration);

			Log.v(TAG, "Auth token received");
			Log.v(TAG, "Refresh token received");
			saveAuthToken(prefs, accessToken);
			saveRefreshToken(prefs, refreshToken);

			// Replacing authToken here is what makes the new token visible to every API method.
			authToken = new AuthToken(accessToken, refreshToken, tokenExpiration);

			Log.v(TAG, "Auth token updated, expires in " + (expiresInSeconds / 60) + " minutes");
			
			didParse = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception caught while attempting to parse token data from server");
			e.printStackTrace();
		}
		
		return didParse;
	}
	
	/**
	 * <p>Parses the user part of the server response, and stores the account info, the
	 * profile, and the lists contained in it.</p>
	 * 
	 * @param context A Context (used for accessing shared preferences)
	 * @param profileJson The profile JSON object; must not be null
	 * @param password The password to store, or null to keep the stored one
	 * @return TRUE if the profile data were received and parsed successfully; FALSE otherwise.
	 */
	private boolean parseProfile(Context context, JSONObject profileJson, String password) {
		if (profileJson == null) {
			throw new IllegalArgumentException("Profile JSON is required");
		}

		boolean didParse = false;

		try{
			String userID = getOptionalString(profileJson, "id");
			String emailAddress = getOptionalString(profileJson, "emailAddress");
			String givenName = getOptionalString(profileJson, "givenName");
			String familyName = getOptionalString(profileJson, "familyName");
			String name = getOptionalString(profileJson, "name");
			String title = getOptionalString(profileJson, "title");
			String organization = getOptionalString(profileJson, "organization");
			String website = getOptionalString(profileJson, "websiteURL");
			String phone = getOptionalString(profileJson, "phoneNumber");
			String blogUrl = getOptionalString(profileJson, "bio");
			String pictureUrl = getOptionalString(profileJson, "pictureURL");
			String thumbnail = getOptionalString(profileJson, "displayPictureURL");
			String version = getOptionalString(profileJson, "version");
			
			// Lower-cased so the stored email matches the lower-cased keys put into emailAddresses
			// below.
			if (!TextUtils.isEmpty(emailAddress)) {
				emailAddress = emailAddress.toLowerCase();
			}

			JSONArray emailAddressesJson = profileJson.optJSONArray("emailAddresses");
			// An absent or empty array keeps the current addresses; otherwise the map is rebuilt
			// from the reply. getString throws for an entry without emailAddress, which fails the
			// whole parse.
			if (emailAddressesJson != null && emailAddressesJson.length() > 0) {
				emailAddresses.clear();
				for (int i = 0; i < emailAddressesJson.length(); ++i) {
					JSONObject json = emailAddressesJson.optJSONObject(i);
					if (json != null) {
						String add = json.getString("emailAddress").toLowerCase();
						boolean ver = json.optBoolean("isVerified", false);
						addEmailAddress(add, ver);
					}
				}
			}

			SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE);
			
			// Keep the stored password when none was supplied.
			Details info = new Details();
			info.setUserId(userID);
			info.setEmailAddress(emailAddress);
			if (!TextUtils.isEmpty(password)) {
				info.setPassword(password);
			} else {
				Details stored = loadAccountInfo(prefs);
				if (stored != null && !TextUtils.isEmpty(stored.getPassword())) {
					info.setPassword(stored.getPassword());
				}
			}
			// Account info is saved before the lists are parsed, so a later list failure still
			// leaves the updated ID and email stored.
			saveAccountInfo(prefs, info);
			
			UserProfile uProf = new UserProfile(userID, emailAddress, givenName, familyName, name, title,
					organization, website, phone, blogUrl, pictureUrl, thumbnail, version);
			// Keyed by user ID, so getProfile can load this row with the stored account ID.
			ApplicationManager.getInstance().getDaoSession().getUserProfileDao().insertOrReplace(uProf);
						
			// The result is true only when all four lists are present and parse. Each later check
			// still runs after an earlier failure, so every list that can be stored is stored.
			if (profileJson.has("externalIdentities") &&
					parseExternalIdentities(profileJson.getJSONArray("externalIdentities"))) {
				didParse = true;
			} else {
				Log.e(TAG, "Profile update: external identities failed to parse");
				didParse = false;
			}
			
			if (!profileJson.has("mutedUsers") ||
					!parseMutedUsers(profileJson.getJSONArray("mutedUsers"))) {
				Log.e(TAG, "Profile update: muted users failed to parse");
				didParse = false;
			}
			
			if (!profileJson.has("favoritePeople") ||
					!parseFavoritePeople(profileJson.getJSONArray("favoritePeople"))) {
				Log.e(TAG, "Profile update: favorite people failed to parse");
				didParse = false;
			}
			
			if (!profileJson.has("selectedOrgs") ||
					!parseSelectedOrgs(profileJson.getJSONArray("selectedOrgs"))) {
				Log.e(TAG, "Profile update: selected orgs failed to parse");
				didParse = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception caught while attempting to parse profile data from server");
			e.printStackTrace();
			didParse = false;
		}
		
		return didParse;
	}
	
	private boolean parseSocialParticipation(JSONObject JSON) {
		if (JSON == null) {
			throw new IllegalArgumentException("Social participation JSON is required");
		}

		boolean didParse = false;
		
		try{
			// Missing fields fall back to 0 or false, so an object without eventID is stored for
			// event 0.
			long eventID = JSON.optLong("eventID");
			boolean isApproved = JSON.optBoolean("isApproved", false);
			boolean participateInDirectory = JSON.optBoolean("directoryOption", false);
			boolean participateInMessages = JSON.optBoolean("messagingOption", false);
			boolean shareContactInfo = JSON.optBoolean("showEmail", false);
			String profileData = getOptionalString(JSON, "version");
			Date updateTime = parseDate(getOptionalString(JSON, "updatedOn"), new Date());

			Notification2 socialParticipation = new Notification2(eventID, isApproved, 
				participateInDirectory, participateInMessages, shareContactInfo, updateTime, profileData);
			ApplicationManager.getInstance().getDaoSession().getSocialParticipationDao().insertOrReplace(socialParticipation);
			didParse = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception caught while attempting to parse social participation data from server");
			e.printStackTrace();
		}
		
		return didParse;
	}
	
	/**
	 * <p>Parses the contents of the external identities list in the API response.</p>
	 * 
	 * @param JSON The externalIdentities array
	 * @return TRUE if the external identity data parsed correctly; FALSE if it didn't.
	 */
	private boolean parseExternalIdentities(JSONArray JSON) {
		if (JSON == null) {
			throw new IllegalArgumentException("External identities JSON is required");
		}

		boolean didParse = false;

		try {
			DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
			UserExternalIdentityDao dao = daoSession.getUserExternalIdentityDao();
			// IDs of every parsed identity, used below to find stored identities the server no
			// longer lists.
			Set<String> identityIds = new HashSet<String>();
			List<Contact> externalIdentities = new ArrayList<Contact>();
			for (int i = 0; i < JSON.length(); ++i) {
				JSONObject identity = JSON.optJSONObject(i);
				if (identity != null) {
					// parseExternalIdentity returns null only when reading the fields throws; such
					// entries are skipped and don't protect a stored row from deletion.
					Contact eid = parseExternalIdentity(identity);
					if (eid != null) {
						externalIdentities.add(eid);
						identityIds.add(eid.getId());
					}
				}
			}
			
			if (!externalIdentities.isEmpty()) {
				dao.insertOrReplaceInTx(externalIdentities);
			}
			
			// The server sends the full list, so stored identities that are not in it are deleted.
			List<Contact> orphanedIdentities = dao.queryBuilder()
					.where(UserExternalIdentityDao.Properties.Id.notIn(identityIds)).list();
			if (!orphanedIdentities.isEmpty()) {
				dao.deleteInTx(orphanedIdentities);
			}
			
			didParse = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception caught while attempting to parse external identities list from server");
			e.printStackTrace();
		}

		return didParse;
	}

	@Nullable
	private Contact parseExternalIdentity(JSONObject identityJson) {
		// Builds a Contact from the fields of one identity object; any exception is logged and
		// yields null.
		Contact extId = null;
		
		if (identityJson == null) {
			throw new IllegalArgumentException("External identity JSON is required");
		}
		
		try {
			String id = getOptionalString(identityJson, "id");
			String name = getOptionalString(identityJson, "name");
			String auth = getOptionalString(identityJson, "auth");
			String provider = getOptionalString(identityJson, "provider");
			String externalName = getOptionalString(identityJson, "externalName");
			String externalKey = getOptionalString(identityJson, "externalKey");
			String profileUrl = getOptionalString(identityJson, "profileURL");
			
			extId = new Contact(id, name, auth, 
				provider, externalName, externalKey, profileUrl);
		} catch (Exception e) {
			Log.e(TAG, "Failed to parse external identity: " + e.getMessage());
		}
		
		return extId;
	}
	
	/**
	 * <p>Parses the contents of the muted users list in the API response, stores it, and
	 * reloads the in-memory list of muted users.</p>
	 * 
	 * @param JSON The mutedUsers array
	 * @return TRUE if the muted user data parsed correctly; FALSE if it didn't.
	 */
	private boolean parseMutedUsers(JSONArray JSON) {
		if (JSON == null) {
			throw new IllegalArgumentException("Muted users JSON is required");
		}

		boolean didParse = false;
		
		try {
			List<Notice> mutedUsers = new ArrayList<Notice>();
			for (int i = 0; i < JSON.length(); ++i) {
				JSONObject userJson = JSON.optJSONObject(i);
				if (userJson != null) {
					String userId = getOptionalString(userJson, "userID");
					String name = getOptionalString(userJson, "name");
					boolean isActive = userJson.optBoolean("isActive");
					Date updatedOn = parseDate(getOptionalString(userJson, "updatedOn"), new Date());
					Notice mu = new Notice(userId, name, isActive, updatedOn, false);
					mutedUsers.add(mu);
				}
			}
			// Server records are upserted, not replaced wholesale, so stored muted users missing
			// from the reply stay as they were.
			if (mutedUsers.size() > 0) {
				MutedUserDao dao = ApplicationManager.getInstance().getDaoSession().getMutedUserDao();
				dao.insertOrReplaceInTx(mutedUsers);
			}
			
			// Runs even for an empty array, so the in-memory set matches the active database rows
			// after every profile parse.
			reloadMutedUsers();
			
			didParse = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception caught while attempting to parse muted users list from server");
			e.printStackTrace();
		}
		
		return didParse;
	}
	
	/**
	 * <p>Parses the contents of the favorite people list in the API response, stores it, and
	 * reloads the in-memory list of favorites.</p>
	 * 
	 * @param JSON The favoritePeople array
	 * @return TRUE if the favorite people data parsed correctly; FALSE if it didn't.
	 */
	private boolean parseFavoritePeople(JSONArray JSON) {
		if (JSON == null) {
			throw new IllegalArgumentException("Favorite people JSON is required");
		}

		boolean didParse = false;
		
		try {
			List<Reminder> favoritePeople = new ArrayList<Reminder>();
			for (int i = 0; i < JSON.length(); ++i) {
				JSONObject userJson = JSON.optJSONObject(i);
				if (userJson != null) {
					// Favorites are keyed by the lower-cased emailAddress field, matching the keys
					// of favoriteEmails.
					String userId = getOptionalString(userJson, "emailAddress");
					boolean isActive = userJson.optBoolean("isActive");
					Date updatedOn = parseDate(getOptionalString(userJson, "updatedOn"), new Date());
					if (!TextUtils.isEmpty(userId)) {
						userId = userId.toLowerCase();
					}
					Reminder fp = new Reminder(userId, isActive, updatedOn, false);
					favoritePeople.add(fp);
				}
			}
			if (favoritePeople.size() > 0) {
				FavoritePersonDao dao = ApplicationManager.getInstance().getDaoSession().getFavoritePersonDao();
				dao.insertOrReplaceInTx(favoritePeople);
			}
			
			// Rebuilds both favoriteEmails and favoriteProfileIds from the active rows.
			reloadFavorites();
			
			didParse = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception caught while attempting to parse favorite people list from server");
			e.printStackTrace();
		}
		
		return didParse;
	}
	
	/**
	 * <p>Parses the contents of the selected organizations list in the API response and
	 * stores it in the database.</p>
	 * 
	 * @param JSON The selectedOrgs array
	 * @return TRUE if the selected tenants data parsed correctly; FALSE if it didn't.
	 */
	private boolean parseSelectedOrgs(JSONArray JSON) {
		if (JSON == null) {
			throw new IllegalArgumentException("Selected organizations JSON is required");
		}

		boolean didParse = false;
		
		try {
			List<Reminder2> selectedOrgs = new ArrayList<Reminder2>();
			for (int i = 0; i < JSON.length(); ++i) {
				JSONObject orgJson = JSON.optJSONObject(i);
				if (orgJson != null) {
					// Unlike favorites and muted users, organizations have no in-memory cache to
					// reload afterwards.
					long organizationId = orgJson.optLong("organizationID");
					boolean isActive = orgJson.optBoolean("isActive");
					Date updatedOn = parseDate(getOptionalString(orgJson, "updatedOn"), new Date());
					Reminder2 org = new Reminder2(organizationId, isActive, updatedOn, false);
					selectedOrgs.add(org);
				}
			}
			if (selectedOrgs.size() > 0) {
				SelectedTenantDao dao = ApplicationManager.getInstance().getDaoSession().getSelectedTenantDao();
				dao.insertOrReplaceInTx(selectedOrgs);
			}
			
			didParse = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception caught while attempting to parse selected organizations list from server");
			e.printStackTrace();
		}
		
		return didParse;
	}
	
	private boolean parseExternalIdentityProviders(JSONArray JSON) {
		if (JSON == null) {
			throw new IllegalArgumentException("External identity providers JSON is required");
		}

		boolean didParse = false;
		
		try {
			// The stored provider list is replaced wholesale below: deleteAll runs even when the
			// array is empty, which then leaves no providers stored.
			List<ContactInfo> externalIdentityProviders = new ArrayList<ContactInfo>();
			for (int i = 0; i < JSON.length(); ++i) {
				JSONObject providerJson = JSON.optJSONObject(i);
				if (providerJson != null) {
					String name = getOptionalString(providerJson, "name");
					String canLogin = getOptionalString(providerJson, "auth");
					String providerName = getOptionalString(providerJson, "provider");
					ContactInfo fp = new ContactInfo(name, canLogin, providerName);
					externalIdentityProviders.add(fp);
				}
			}
			// Replace all stored providers with the received list
			ApplicationManager.getInstance().getDaoSession().getExternalIdentityProviderDao().deleteAll();
			ApplicationManager.getInstance().getDaoSession().getExternalIdentityProviderDao().insertOrReplaceInTx(externalIdentityProviders);
			didParse = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception caught while attempting to parse external identity providers list from server");
			e.printStackTrace();
		}
		
		return didParse;
	}
	
	/**
	 * <p>Deletes existing data caches referenced by the provided PostSet, and replaces
	 * them with new data imported from the PostSet.</p>
	 * 
	 * @param sc A reference to the PostSet retrieved by getTimeline
	 */
	public void applyPostSet(Context context, Long eventId, SearchCriteria sc, boolean notify) {
		// Called by pullTimeline after its own deletes. eventId here is the event item ID from the
		// request, while the event itself is taken from the post set.
		if (sc == null) {
			throw new IllegalArgumentException("PostSet is required.");
		}
		
		Collection<Order> orders = new ArrayList<Order>();
		Collection<Session> profiles = new ArrayList<Session>();
		Collection<Event> posts = new ArrayList<Event>();
		Collection<Venue> comments = new ArrayList<Venue>();
		Collection<Track> likes = new ArrayList<Track>();
		Set<String> existingPostIds = new HashSet<String>();
		
		DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
		EventDao eventDao = ApplicationManager.getInstance().getDaoSession().getEventDao();
		
		// Null collections in the post set are replaced by empty lists so the loops below need no
		// null checks.
		if (sc.getOrders() != null) {
			orders = sc.getOrders();
		}
		
		if (sc.getProfiles() != null) {
			profiles = sc.getProfiles();
		}
		
		// The EventID of the data set, if the PostSet names one.
		Long knownEventId = null;
		if (sc.getEventId() != null && sc.getEventId() > 0) {
			knownEventId = sc.getEventId();
		}
		
		if (knownEventId != null) {
			Event3 event = eventDao.load(knownEventId);
			if (event != null) {
				// The timeline cursor is only moved for whole-event requests, so an item-level
				// fetch never changes it.
				if (eventId == null || eventId == 0) {
					if (sc.getColorId() != null && sc.getColorId() > 0) {
						event.setSocialTimelineCursor(sc.getColorId());
					}
				}
				if (sc.getSortOrder() != null && sc.getSortOrder() > 0) {
					event.setSocialTimelinePageSize(sc.getSortOrder());
				}
				if (sc.getVenueId() != null && sc.getVenueId() > 0) {
					Log.v(TAG, "API response indicates a discontinuity at " + sc.getVenueId());
					event.setLastSocialTimelineDiscontinuity(sc.getVenueId());
					
					// Posts of the event that are older than the discontinuity are deleted.
					QueryBuilder<Event> qb = daoSession.getTimelinePostDao().queryBuilder()
							.where(TimelinePostDao.Properties.EventId.eq(knownEventId),
							   new WhereCondition[]{TimelinePostDao.Properties.Timestamp.lt(sc.getVenueId())});
					List<Event> oldPosts = qb.list();
					// Only the posts are deleted here; their comments and likes stay.
					daoSession.getTimelinePostDao().deleteInTx(oldPosts);
					Log.v(TAG, "Deleted " + oldPosts.size() + " posts that were earlier than the discontinuity cutoff.");
				}
				
				// The update runs whether or not any value changed.
				eventDao.update(event);
				
				Event3 se = ApplicationManager.getInstance().getSelectedEvent();
				if (se != null && se.getId() != null && se.getId().equals(knownEventId)) {
					ApplicationManager.getInstance().setSelectedEvent(event);
				}
			}
		}
		
		// Collect the posts, comments and likes from each entry
		for (Order order: orders) {
			// Each Order holds one post with its comments and likes; existingPostIds collects the
			// IDs of the incoming posts, not of stored ones.
			posts.add(order.getPost());
			comments.addAll(order.getComments());
			likes.addAll(order.getLikes());
			
			existingPostIds.add(order.getPost().getId());
		}
	
		// Add the profiles whose user ID isn't stored for the event yet
		if (!profiles.isEmpty()) {
			if (knownEventId == null) {
				// Without an event ID in the post set, the first profile's event ID scopes the
				// duplicate check.
				knownEventId = profiles.iterator().next().getEventId();
			}
			
			SocialProfileDao dao = daoSession.getSocialProfileDao();
			List<Session> existingProfiles = dao.queryBuilder()
					.where(SocialProfileDao.Properties.EventId.eq(knownEventId))
					.list();
			Set<String> factIds = new HashSet<String>();
			for (Session pp : existingProfiles) {
				if (!TextUtils.isEmpty(pp.getUserId())) {
					factIds.add(pp.getUserId());
				}
			}
			List<Session> addProfiles = new ArrayList<Session>();
			for (Session pp : profiles) {
				// Profiles are added only for user IDs not yet stored for the event, so a stored
				// profile is never overwritten here. Adding each accepted ID to factIds also skips
				// duplicates within the reply.
				if (!TextUtils.isEmpty(pp.getUserId()) && !factIds.contains(pp.getUserId())) {
					addProfiles.add(pp);
					factIds.add(pp.getUserId());
				}
			}
			if (!addProfiles.isEmpty()) {
				dao.insertOrReplaceInTx(addProfiles);
			}
		}
	
		if (!orders.isEmpty()) {
			// Delete the old comments and likes of the posts, then store the new data.
			daoSession.getTimelineCommentDao().queryBuilder().where(TimelineCommentDao.Properties.TimelinePostId.in(existingPostIds)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
			daoSession.getTimelineLikeDao().queryBuilder().where(TimelineLikeDao.Properties.TimelinePostId.in(existingPostIds)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
			daoSession.getTimelinePostDao().insertOrReplaceInTx(posts);
			daoSession.getTimelineCommentDao().insertOrReplaceInTx(comments);
			daoSession.getTimelineLikeDao().insertOrReplaceInTx(likes);
		}
			
		if (notify) {
			// Posts in the pending list are now approved; the others are new.
			Set<String> pendingPostIds = PreferenceStore.getPendingTimelinePosts(context, knownEventId);
			Set<String> newPostIds = new HashSet<String>();
			Set<String> remainingPostIds = new HashSet<String>();
			Set<Long> remainingEventItemIds = new HashSet<Long>();
			remainingPostIds.addAll(pendingPostIds);
			boolean shouldSavePendingPosts = false;
			// Example: pending {p1, p2} and incoming {p1, p3 attached to item 7}. p1 leaves the
			// pending set, p3 is new and item 7 is recorded, and the pending set is saved as {p2}.
			for (Event pp : posts) {
				if (pendingPostIds.contains(pp.getId())) {  // Post approved
					remainingPostIds.remove(pp.getId());
					shouldSavePendingPosts = true;
				} else {  // Post newly published
					newPostIds.add(pp.getId());
					if (pp.getEventItemId() != null && pp.getEventItemId() > 0) {  // Post attached to event item
						remainingEventItemIds.add(pp.getEventItemId());
					}
				}
			}
			
			// Flag the snapshots of the event itself and of the event items that have new posts
			if (!newPostIds.isEmpty()) {
				QueryBuilder<Schedule> qb = daoSession.getTimelineSnapshotDao().queryBuilder()
						.where(TimelineSnapshotDao.Properties.EventId.eq(knownEventId));
				// Snapshots of the event itself (item ID null or 0) and of items that received new
				// posts are marked outdated.
				qb.whereOr(TimelineSnapshotDao.Properties.EventItemId.isNull(), 
					 TimelineSnapshotDao.Properties.EventItemId.eq(Long.valueOf(0L)), 
					 new WhereCondition[]{TimelineSnapshotDao.Properties.EventItemId.in(remainingEventItemIds)});
				List<Schedule> refreshCells = qb.list();
				for (Schedule sn : refreshCells) {
					sn.setIsOutdated(true);
				}
				daoSession.getTimelineSnapshotDao().updateInTx(refreshCells);
			}
			
			// Save the posts that are still pending
			if (shouldSavePendingPosts) {
				// Written only when an approved post was seen, so an unchanged pending set is not
				// rewritten.
				PreferenceStore.setPendingTimelinePosts(context, knownEventId, remainingPostIds);
			}
		}
					
		// Mark the removed posts, and their snapshot copies, as removed
		if (sc.getRemovedPostIds() != null && !sc.getRemovedPostIds().isEmpty()) {
			// Removed posts stay in the database with isRemoved set, both in the timeline table
			// and in any snapshot copies, instead of being deleted.
			Set<String> removedPosts = new HashSet<String>();
			for (String pp : sc.getRemovedPostIds()) {
				removedPosts.add(pp);
			}
			
			List<Event> removedPostsList = daoSession.getTimelinePostDao()
					.queryBuilder()
					.where(TimelinePostDao.Properties.Id.in(removedPosts))
					.list();
			for (Event ap : removedPostsList) {
				ap.setIsRemoved(true);
			}
			daoSession.getTimelinePostDao().updateInTx(removedPostsList);
			                                           
			List<Event2> removedSnapshots = daoSession.getTimelineSnapshotPostDao().queryBuilder()
					.where(TimelineSnapshotPostDao.Properties.PostId.in(removedPosts))
					.list();
			for (Event2 ap : removedSnapshots) {
				ap.setIsRemoved(true);
			}
			daoSession.getTimelineSnapshotPostDao().updateInTx(removedSnapshots);
		}
	}

	/**
	 * Stores downloaded messages, adds placeholder profiles for unknown senders, and
	 * optionally notifies the user of new messages.
	 */
	@NonNull
	private ApiResponse2 saveMessages(Context context, EventPage page, Long eventId, String otherUserId, boolean notify) {
		// Called by the three download methods with their eventId and otherUserId; that pair
		// decides which stored profiles and read messages are consulted. A null page or
		// conversation list fails without writing anything.
		ApiResponse2 response = null;
		
		if (page == null || page.getConversations() == null) {
			Log.e(TAG, "Server response to request for user messages indicated success, but the response couldn't be validated");
			response = new ApiResponse2(false);
		} else {
			MessageDao msgDao = ApplicationManager.getInstance().getDaoSession().getMessageDao();
			List<Registration> conversations = page.getConversations();
			List<Exhibitor3> messages = new ArrayList<Exhibitor3>();

			// Collect the user IDs of the stored profiles that match the request
			SocialProfileDao factDao = ApplicationManager.getInstance().getDaoSession().getSocialProfileDao();
			Set<String> profileNames = new HashSet<String>();
			List<Session> newProfiles = new ArrayList<Session>();
			// Four cases: event and other user, event only, other user only, or neither, which
			// loads every stored profile.
			List<Session> existingProfiles = eventId != null && eventId > 0 ?
					(TextUtils.isEmpty(otherUserId) ? factDao.queryBuilder()
					 								  .where(SocialProfileDao.Properties.EventId.eq(eventId))
					 								  .list()
					         						: factDao.queryBuilder()
					         						  .where(SocialProfileDao.Properties.EventId.eq(eventId),
					         						     new WhereCondition[]{SocialProfileDao.Properties.UserId.eq(otherUserId)})
					         						  .list())
					: (TextUtils.isEmpty(otherUserId) ? factDao.loadAll()
							                          : factDao.queryBuilder().where(SocialProfileDao.Properties.UserId.eq(otherUserId)).list());
			for (Session fp : existingProfiles) {
				// profileNames holds user IDs and is checked below against each conversation.
				profileNames.add(fp.getUserId());
			}

			for (Registration conversation : conversations) {
				messages.addAll(conversation.getMessages());

				Exhibitor3 latestIncomingMessage = null;
				Long latestIncomingMessageTime = 0L;
				for (Exhibitor3 msg : conversation.getMessages()) {
					// Picks the outgoing message with the greatest timestamp in this conversation;
					// its time is saved per event and other party. Example: outgoing messages at
					// 100 and 250 store 250, and an incoming one at 200 is marked read below.
					if (latestIncomingMessageTime < msg.getTimestamp() && msg.isOutgoing()) {
						latestIncomingMessageTime = msg.getTimestamp();
						latestIncomingMessage = msg;
					}
				}
				if (latestIncomingMessageTime > 0) {
					PreferenceStore.setLastOutgoingMessage(context, latestIncomingMessage.getEventId(), latestIncomingMessage.getOtherPartyId(), latestIncomingMessageTime);
				}

				// Add a profile for the other party if none is stored.
				if (!profileNames.contains(conversation.getFirstName())) {
					// conversation.getFirstName() is the lookup key against stored user IDs and
					// the first and fourth constructor arguments. Adding it to profileNames keeps
					// another conversation with the same value from creating a second profile.
					Session newProfile = new Session(conversation.getFirstName(),
							conversation.getRegistrationId(), null, conversation.getFirstName(), null,
							conversation.getLastName(), conversation.getEmail(), conversation.getPhone(), 
							conversation.getCompany(), null, null,
							null, conversation.getJobTitle(), null,
							null, null, true, false, true, null);
					newProfiles.add(newProfile);
					profileNames.add(conversation.getFirstName());
				}
			}

			if (!newProfiles.isEmpty()) {
				// A plain insert is used because the check above lets through only values not
				// among the loaded profiles.
				factDao.insertInTx(newProfiles);
			}

			// IDs of all stored messages
			HashMap<String, Boolean> existingIds = new HashMap<String, Boolean>();
			// Every stored message ID is loaded before the insert at the end; inserting first
			// would make every downloaded message look already stored, and none would be notified.
			List<Exhibitor3> existingMessages = msgDao.loadAll();
			for (Exhibitor3 existingMessage : existingMessages) {
				if (!existingIds.containsKey(existingMessage.getId())) {
					existingIds.put(existingMessage.getId(), null);
				}
			}

			// IDs of the stored read messages that match the request
			HashMap<String, Boolean> rootMessageIds = new HashMap<String, Boolean>();
			QueryBuilder<Exhibitor3> rootMessagesQuery = msgDao.queryBuilder()
					.where(MessageDao.Properties.IsRead.eq(true));
			if (eventId != null && eventId != 0) {
				rootMessagesQuery.where(MessageDao.Properties.EventId.eq(eventId));
			}
			if (!TextUtils.isEmpty(otherUserId)) {
				rootMessagesQuery.where(MessageDao.Properties.OtherPartyId.eq(otherUserId));
			}
			List<Exhibitor3> rootMessages = rootMessagesQuery.list();
			for (Exhibitor3 existingRootMessage : rootMessages) {
				if (!rootMessageIds.containsKey(existingRootMessage.getId())) {
					rootMessageIds.put(existingRootMessage.getId(), null);
				}
			}

			// Mark older or already-read messages, and collect the new unread ones for the notification.
			List<Exhibitor3> filteredMessages = new ArrayList<Exhibitor3>();
			for (Exhibitor3 msg : messages) {
				Long epoch1 = PreferenceStore.getLastOutgoingMessage(context, msg.getEventId(), msg.getOtherPartyId());
				if (msg.getTimestamp() < epoch1) {
					msg.setIsRead(true);
				}

				// Outgoing messages and ones already read locally are stored as read, so the
				// insertOrReplace below doesn't turn a read message back to unread.
				if (msg.isOutgoing() || rootMessageIds.containsKey(msg.getId())) {
					msg.setIsRead(true);
				}

				// Only incoming messages that are new to the database and still unread after the
				// rules above reach the notification.
				if (!msg.isOutgoing() && !existingIds.containsKey(msg.getId()) && !rootMessageIds.containsKey(msg.getId()) && !msg.getIsRead()) {
					filteredMessages.add(msg);
				}
			}
			// The order decides which message comes first, and the first one supplies the sender
			// picture, the single-message text and the event used for the notification's tap
			// target.
			Collections.sort(filteredMessages, new DescendingComparator(this));

			if (notify && filteredMessages.size() > 0 && PreferenceStore.getNotifySocialMessages(context)) {
				notifyNewMessages(context, filteredMessages);
			}

			// Only event-wide or account-wide fetches move a cursor; a single-conversation fetch
			// passes otherUserId and leaves both untouched.
			if (TextUtils.isEmpty(otherUserId)) {
				if (page.getLatestMessageTime() != null && page.getLatestMessageTime() > 0) {
					if (eventId != null && eventId != 0) {
						setLatestMessageTimeForEvent(context, eventId, page.getLatestMessageTime());
					} else {
						setLatestMessageTime(context, page.getLatestMessageTime());
					}
				}
			}

			// All downloaded messages are written, including those already stored, with the read
			// flags set above.
			msgDao.insertOrReplaceInTx(messages);
			response = new ApiResponse2(true);
		}
		
		return response;
	}
	
	/**
	 * Loads the first sender's picture synchronously through Picasso's get(), so this must run on
	 * a background thread; any failure leaves the notification without a large icon.
	 */
	private void notifyNewMessages(Context context, List<Exhibitor3> messages) {
		Exhibitor3 first = messages.get(0);
		
		Session firstSocialProfile = null;
		try {
			firstSocialProfile = ApplicationManager.getInstance().getDaoSession().getSocialProfileDao()
					.queryBuilder()
					.where(SocialProfileDao.Properties.EventId.eq(first.getEventId()),
					   new WhereCondition[]{SocialProfileDao.Properties.UserId.eq(first.getOtherPartyId()),
					   SocialProfileDao.Properties.Type.eq("Profile")})
					.unique();
		} catch (DaoException ex) {
			// A non-unique profile is logged and treated as absent, so the notification goes out
			// without a picture.
			Log.e(TAG, "Message sender's social profile was not unique: " + ex.getMessage());
		}
		
		Bitmap picture = null;
		if (firstSocialProfile != null) {
			String thumbUrl = firstSocialProfile.getPictureUrl();
			try {
				picture = PicassoProvider.getPicasso(context).load(thumbUrl).get();
				
				Resources res = context.getResources();
				int largeIconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
				int largeIconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
				// Scaled to the platform's large-icon size in pixels, read from the dimension
				// resources.
				picture = Bitmap.createScaledBitmap(picture, largeIconWidth, largeIconHeight, false);
			} catch (Exception e) {
				Log.e(TAG, "Failed to load notification picture: " + e.getMessage());
				picture = null;
			}
		}
		
		showMessageNotification(context, messages, picture);
	}
		
	/**
	 * Builds one notification for all new messages, in single or inbox style, and posts it only
	 * when the first message's event is stored and selected; otherwise the built notification is
	 * dropped.
	 */
	private void showMessageNotification(Context context, List<Exhibitor3> messages, @Nullable Bitmap picture) {
		DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
		SocialProfileDao socialProfileDao = daoSession.getSocialProfileDao();
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			    .setSmallIcon(R.drawable.ic_stat_message)
			    .setPriority(NotificationCompat.PRIORITY_HIGH)
			    .setDefaults(Notification.DEFAULT_ALL)
			    .setAutoCancel(true)
			    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
		
		DateFormat.getTimeInstance(DateFormat.SHORT).setTimeZone(TimeZone.getDefault());
		
		if (messages.size() == 1) {
			Exhibitor3 me = messages.get(0);

			Session socialProfile = null;
			try {
				socialProfile = socialProfileDao.queryBuilder()
						.where(SocialProfileDao.Properties.EventId.eq(me.getEventId()),
						   new WhereCondition[]{SocialProfileDao.Properties.UserId.eq(me.getOtherPartyId()),
						   SocialProfileDao.Properties.Type.eq("Profile")})
						.unique();
			} catch (DaoException ex) {
				Log.e(TAG, "Message sender's social profile was not unique: " + ex.getMessage());
				// For a single message, a duplicated sender profile ends the method, so no
				// notification is posted.
				return;
			}
			if (socialProfile != null) {
				String formattedMessageDate = "";
				try {
					// formattedMessageDate receives the sender's given and family name, used as
					// the title and in place of [name] in the ticker text.
					formattedMessageDate = socialProfile.getGivenName() + " " + socialProfile.getFamilyName();
				} catch (Exception ignore) {
				}
				mBuilder.setContentTitle(formattedMessageDate)
						.setContentText(me.getContent())
						.setTicker(context.getString(R.string.NotificationMessageSingleTitle)
								.replace("[name]", formattedMessageDate))
						.setLargeIcon(picture);
				// addPerson and EXTRA_PEOPLE link the notification to the sender's email address;
				// this block runs on KitKat and later only.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					mBuilder.addPerson("mailto:" + socialProfile.getEmailAddress());
					
					Bundle extras = new Bundle();
					extras.putString(Notification.EXTRA_PEOPLE, socialProfile.getEmailAddress());
					mBuilder.addExtras(extras);
				}
			} else {
				mBuilder.setContentTitle(context.getString(R.string.NotificationMessageTickerTitle))
						.setContentText(me.getContent())
						.setTicker(context.getString(R.string.NotificationMessageTickerTitle))
						.setLargeIcon(picture);
			}
		} else {
			Exhibitor3 first = messages.get(0);
			
			// Example: four messages give a title of 4 followed by the multiple-title string, and
			// [n] is replaced by 3 for the other messages.
			mBuilder.setContentTitle(messages.size() + " " + context.getString(R.string.NotificationMessageMultipleTitle))
					.setContentText(first.getContent() + " " + context.getString(R.string.NotificationMessageTickerMoreText).replace("[n]", String.valueOf(messages.size() - 1)))
					.setTicker(context.getString(R.string.NotificationMessageTickerTitle) + " " + context.getString(R.string.NotificationTickerMoreText).replace("[n]", String.valueOf(messages.size() - 1)));
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			for (int i = 0; i < messages.size(); ++i) {
				Exhibitor3 me = messages.get(i);
				Session socialProfile = null;
				try {
					socialProfile = socialProfileDao.queryBuilder()
							.where(SocialProfileDao.Properties.EventId.eq(me.getEventId()),
							   new WhereCondition[]{SocialProfileDao.Properties.UserId.eq(me.getOtherPartyId()),
							   SocialProfileDao.Properties.Type.eq("Profile")})
							.unique();
				} catch (DaoException ex) {
					Log.e(TAG, "Message sender's social profile was not unique: " + ex.getMessage());
					socialProfile = null;
				}
				// Senders without a unique profile get no inbox line, so fewer lines than messages
				// can appear.
				if (socialProfile != null) {
					String nextLine = socialProfile.getGivenName() + " " + socialProfile.getFamilyName();
					inboxStyle.addLine(nextLine + ": " + me.getContent());
				}
			}
			inboxStyle.setBigContentTitle(context.getString(R.string.NotificationMessageMultipleExpandedTitle));
			mBuilder.setStyle(inboxStyle);
		}
		
		Long eventId = messages.get(0).getEventId();
		
		// Get the event in order to find out which tenant it is for
		Event3 se = ApplicationManager.getInstance().getDaoSession().getEventDao().load(eventId);
		if (se != null && se.getIsSelected()) {
			Long tenantID = se.getOrganizerId();
			
			Intent resultIntent = new Intent(context, NotificationHandlerActivity.class);
			resultIntent.putExtra("TenantID", tenantID);
			resultIntent.putExtra("EventID", eventId);
			resultIntent.putExtra("SelectedItem", "screen://directory");
			// The intent carries the tenant and event IDs and the directory screen, and is handled
			// by NotificationHandlerActivity; FLAG_ONE_SHOT lets the PendingIntent be used only
			// once.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 
					PendingIntent.FLAG_ONE_SHOT);

			mBuilder.setContentIntent(pendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed notification ID, so each new message notification replaces the previous one
			// instead of adding another.
			mNotificationManager.notify(999997, mBuilder.build());
		}
	}
	
	@NonNull
	public List<Conversation> getConversations(Long eventId) {
		// Groups the event's stored messages by other party into Conversation objects, in order of
		// each party's first message, keeping the newest sent time and counting unread messages.
		List<Conversation> conversations = new ArrayList<Conversation>();
		
		DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
		List<Exhibitor3> messages = daoSession.getMessageDao().queryBuilder()
				.where(MessageDao.Properties.EventId.eq(eventId))
				.list();
		
		// Group the messages by the other party
		List<String> personIds = new ArrayList<String>();
		for (Exhibitor3 msg : messages) {
			// Messages without an other party are logged and left out of every conversation.
			if (msg.getOtherPartyId() == null) {
				Log.e(TAG, "OtherPartyID was null for message ID " + msg.getId());
			} else if (!personIds.contains(msg.getOtherPartyId())) {
				personIds.add(msg.getOtherPartyId());
				Conversation conversation = createConversation(msg);
				conversations.add(conversation);
			} else {
				Conversation conversation = null;
				int convoIndex = 0;
				for (Conversation convo : conversations) {
					try {
						// The match is case-insensitive on the profile's user ID. A conversation
						// without a profile throws here, which is caught, so the message may start
						// a new conversation instead.
						if (convo.getProfile().getUserId().equalsIgnoreCase(msg.getOtherPartyId())) {
							conversation = convo;
							convoIndex = conversations.indexOf(conversation);
							break;
						}
					} catch (Exception e) {
						Log.e(TAG, "Unable to add message to conversation: " + e.getMessage());
					}
				}
				if (conversation != null) {
					conversation.getMessages().add(msg);
					// Whenever we find a newer message, update the last message time
					if (msg.getSentOn().after(conversation.getLastMessageTime())) {
						conversation.setLastMessageTime(msg.getSentOn());
					}
					if (msg.getIsRead() == null || !msg.getIsRead()) {
						conversation.setUnreadCount(conversation.getUnreadCount() + 1);
					}
					conversations.set(convoIndex, conversation);
				} else {
					conversation = createConversation(msg);
					conversations.add(conversation);
				}
			}
		}
		
		return conversations;
	}
	
	@NonNull
	private Conversation createConversation(Exhibitor3 msg) {
		Conversation conversation = new Conversation();
		List<Exhibitor3> messageList = new ArrayList<Exhibitor3>();
		messageList.add(msg);
		conversation.setMessages(messageList);
		
		Session socialProfile = null;
		try {
			socialProfile = ApplicationManager.getInstance().getDaoSession().getSocialProfileDao().queryBuilder()
					.where(SocialProfileDao.Properties.UserId.eq(msg.getOtherPartyId()),
					   new WhereCondition[]{SocialProfileDao.Properties.EventId.eq(msg.getEventId())})
					.unique();
		} catch (DaoException ex) {
			Log.e(TAG, "createNewConversationFromMessages: Social profile was not unique");
			List<Session> socialProfiles = ApplicationManager.getInstance().getDaoSession().getSocialProfileDao().queryBuilder()
					.where(SocialProfileDao.Properties.UserId.eq(msg.getOtherPartyId()),
					   new WhereCondition[]{SocialProfileDao.Properties.EventId.eq(msg.getEventId())})
					.list();
			int n = 1;
			for (Session pp : socialProfiles) {
				Log.d(TAG, "DUPLICATE RECORD FOUND (" + n++ + "/" + socialProfiles.size() + "): " +
						"ID [" + pp.getId() + "], " +
						"UserID [" + pp.getUserId() + "], " +
						"Name [" + pp.getGivenName() + "] [" + pp.getFamilyName() + "], " +
						"EventID " + pp.getEventId());
				
			}
			socialProfile = null;
		}
		if (socialProfile != null) {
			conversation.setProfile(socialProfile);
		} else {
			Log.e(TAG, "Social profile was not found in createNewConversationFromMessage (id: " + msg.getOtherPartyId() + ")");
		}
		
		conversation.setLastMessageTime(msg.getSentOn());
		conversation.setUnreadCount(msg.getIsRead() != null && msg.getIsRead() ? 0 : 1);
		return conversation;
	}
	
	/**
	 * Signs the user out locally: under authLock it drops the token, clears both preference files,
	 * PreferenceStore and AuthStorage, empties the caches, clears forceRelogin and resets the
	 * database. Returns false if a step throws, with the earlier steps left done.
	 */
	public boolean clearUserData(Context context, String reason) {
		boolean success = false;
		
		Log.d(TAG, "CLEARING USER DATA. REASON: " + reason);
		
		try {
			authLock.lock();
			
			authToken = null;
			
			// Clear the SharedPreferences
			context.getSharedPreferences(AUTH_STORE, Context.MODE_PRIVATE).edit().clear().apply();
			context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE).edit().clear().apply();
			PreferenceStore.clearPreferences(context);

			// Clear the in-memory email/favorite/mute data
			AuthStorage.clearAll(context);
			emailAddresses.clear();
			favoriteEmails.clear();
			// Set to null rather than cleared so the next isFavoriteProfile or setFavoritePerson
			// call reloads it.
			favoriteProfileIds = null;
			mutedUserIds.clear();
			forceRelogin = false;
			
			// Clear the user's data.
			ApplicationManager.getInstance().resetDatabase();
			
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			authLock.unlock();
		}
		
		return success;
	}
	
	/**
	 * Gets a Collection containing all of the email addresses of the user's account.
	 */
	public Collection<Outcome> getEmailAddresses() {
		// Returns the map's live values view, so later changes to the map show through it.
		return emailAddresses.values();
	}
	
	/**
	 * Determines whether or not the given email address is associated with the user's account.
	 */
	public boolean hasEmailAddress(String emailAddress) {
		// Keys put by parseProfile are lower-cased, so a mixed-case address won't match them.
		return emailAddresses.containsKey(emailAddress);
	}
	
	/**
	 * Removes the given email address from the user's account info, if it exists.
	 *
	 * @param emailAddress The email address to be deleted
	 */
	public void removeEmailAddress(String emailAddress) {
		if (TextUtils.isEmpty(emailAddress)) {
			throw new IllegalArgumentException("The supplied email address was invalid.");
		}
		
		// Only the in-memory map changes; deleteEmailAddress handles the server side.
		emailAddresses.remove(emailAddress);
	}
	
	/**
	 * <p>Determines whether or not the given email address has been verified.</p>
	 * 
	 * @param emailAddress The email address
	 * @return TRUE if the email address belongs to the account and is verified.
	 */
	public boolean isEmailVerified(String emailAddress) {
		boolean isVerified = false;
		try {
			// Any exception, such as a null address, which ConcurrentHashMap rejects, is logged
			// and gives false.
			isVerified = emailAddresses.containsKey(emailAddress) && emailAddresses.get(emailAddress).isVerified();
		} catch (Exception e) {
			Log.e(TAG, "Unable to check if email address " + emailAddress + " is verified: " + e.getMessage());
			isVerified = false;
		}
		return isVerified;
	}
	
	/**
	 * <p>Adds an email address to the user's account info. An existing unverified entry is
	 * not replaced by another unverified one.</p>
	 * 
	 * @param emailAddress The email address to be added
	 */
	public void addEmailAddress(String emailAddress, boolean isVerified) {
		if (TextUtils.isEmpty(emailAddress)) {
			throw new IllegalArgumentException("The supplied email address was invalid.");
		}
		
		// A verified entry always replaces the stored one, while an unverified one is added only
		// when missing. Example: adding a@x verified, then a@x unverified, leaves it verified.
		if (!isVerified && hasEmailAddress(emailAddress)) {
			Log.d(TAG, "This email address already exists; not adding again.");
		} else {
			emailAddresses.put(emailAddress, new Outcome(emailAddress, isVerified));
		}
	}
	
	/**
	 * Determines if a person is in the user's favorites list.
	 * 
	 * @param emailAddress The person's email address
	 * @return TRUE if the person is a favorite; FALSE otherwise.
	 */
	public boolean isFavoritePerson(String emailAddress) {
		// The map's values are unused; the presence of the key alone marks a favorite.
		return !TextUtils.isEmpty(emailAddress) && favoriteEmails.containsKey(emailAddress);
	}
	
	/**
	 * Gets a map containing the email addresses of all favorite persons.
	 */
	public ConcurrentHashMap<String, Boolean> getFavoriteEmailMap() {
		// Returns the live map itself, so callers see later changes and share the same instance.
		return favoriteEmails;
	}
	
	/**
	 * <p>Determines if a social profile belongs to one of the user's favorites.</p>
	 * 
	 * @param profileId The profile's ID
	 * @return TRUE if the profile is a favorite; FALSE otherwise.
	 */
	public boolean isFavoriteProfile(String profileId) {
		// Lazy load: favoriteProfileIds is null at start and again after clearUserData.
		if (favoriteProfileIds == null) {
			reloadFavorites();
		}
		return !TextUtils.isEmpty(profileId) && favoriteProfileIds.containsKey(profileId);
	}
	
	/**
	 * Sets the favorite status of the specified person.
	 */
	public void setFavoritePerson(String emailAddress, boolean isFavorite) {
		if (TextUtils.isEmpty(emailAddress)) {
			throw new IllegalArgumentException("Email address is required");
		}
		
		// The social profiles with exactly this email address are the ones updated in
		// favoriteProfileIds below.
		List<Session> socialProfiles = ApplicationManager.getInstance().getDaoSession().getSocialProfileDao()
				.queryBuilder()
				.where(SocialProfileDao.Properties.EmailAddress.eq(emailAddress)).list();
		
		// Load the person, if it exists.
		Reminder favoritePerson = null;
		FavoritePersonDao favoritePersonDao = ApplicationManager.getInstance().getDaoSession().getFavoritePersonDao();
		favoritePerson = favoritePersonDao.queryBuilder()
				.where(FavoritePersonDao.Properties.EmailAddress.eq(emailAddress))
				.unique();
		
		// The record is written marked as modified, which puts it in the pendingFavoritePeople
		// query so the next syncProfileChanges uploads it.
		if (favoritePerson == null) {
			favoritePerson = new Reminder(emailAddress, isFavorite, new Date(), true);
		} else {
			favoritePerson.setIsActive(isFavorite);
			favoritePerson.setUpdatedOn(new Date());
			favoritePerson.setIsModified(true);
		}
		favoritePersonDao.insertOrReplace(favoritePerson);
		
		// Loaded first because the updates below write into favoriteProfileIds.
		if (favoriteProfileIds == null) {
			reloadFavorites();
		}
		if (isFavorite) {
			favoriteEmails.put(emailAddress, false);
			for (Session pp : socialProfiles) {
				favoriteProfileIds.put(pp.getUserId(), false);
			}
		} else {
			favoriteEmails.remove(emailAddress);
			for (Session pp : socialProfiles) {
				favoriteProfileIds.remove(pp.getUserId());
			}
		}
	}
	
	private void reloadFavorites() {
		// Rebuilds favoriteEmails from the active rows, then caches the user IDs of every social
		// profile whose email is among them, across all events.
		List<Reminder> activeFavorites = ApplicationManager.getInstance().getDaoSession().getFavoritePersonDao().queryBuilder()
				.where(FavoritePersonDao.Properties.IsActive.eq(true)).list();
		favoriteEmails.clear();
		for (Reminder fp : activeFavorites) {
			if (fp.getIsActive() && !favoriteEmails.containsKey(fp.getEmailAddress())) {
				favoriteEmails.put(fp.getEmailAddress(), false);
			}
		}
		
		// Also cache the IDs of the social profiles of the active favorites.
		List<Session> socialProfiles = ApplicationManager.getInstance().getDaoSession().getSocialProfileDao().queryBuilder()
				.where(SocialProfileDao.Properties.EmailAddress.in(((AbstractMap<String, Boolean>) favoriteEmails).keySet())).list();
		if (favoriteProfileIds == null) {
			favoriteProfileIds = new ConcurrentHashMap<String, Boolean>();
		} else {
			favoriteProfileIds.clear();
		}
		for (Session pp : socialProfiles) {
			favoriteProfileIds.put(pp.getUserId(), false);
		}
	}
	
	public boolean isUserMuted(String userId) {
		return !TextUtils.isEmpty(userId) && mutedUserIds.containsKey(userId);
	}
	
	/**
	 * Muting needs a display name because a new record may be created; unmuting a user with no
	 * record throws IllegalStateException. The record is marked modified for the next upload, and
	 * mutedUserIds changes at once.
	 */
	public void setUserMuted(String userId, String displayName, boolean isMuted) {
		if (TextUtils.isEmpty(userId)) {
			throw new IllegalArgumentException("User ID is required");
		}
		if (isMuted && TextUtils.isEmpty(displayName)) {
			throw new IllegalArgumentException("When muting, display name is required");
		}
		
		MutedUserDao mutedUserDao = ApplicationManager.getInstance().getDaoSession().getMutedUserDao();
		Notice muto = mutedUserDao.queryBuilder()
				.where(MutedUserDao.Properties.UserId.eq(userId))
				.unique();
		if (muto == null && isMuted) {
			muto = new Notice(userId, displayName, true, new Date(), true);	
		} else if (muto != null) {
			muto.setIsActive(isMuted);
			muto.setUpdatedOn(new Date());
			muto.setIsModified(true);
		} else {
			throw new IllegalStateException("Attempted to unmute user " + userId + ", but no MutedUser record exists.");
		}
		mutedUserDao.insertOrReplace(muto);
		
		if (isMuted) {
			mutedUserIds.put(userId, false);
		} else {
			mutedUserIds.remove(userId);
		}
	}
	
	/**
	 * Rebuilds mutedUserIds from the active rows in the database.
	 */
	private void reloadMutedUsers() {
		List<Notice> activeMutedUsers = ApplicationManager.getInstance().getDaoSession().getMutedUserDao().queryBuilder()
				.where(MutedUserDao.Properties.IsActive.eq(true)).list();
		mutedUserIds.clear();
		for (Notice muto : activeMutedUsers) {
			if (muto.getIsActive() && !mutedUserIds.containsKey(muto.getUserId())) {
				mutedUserIds.put(muto.getUserId(), false);
			}
		}
	}
	
	public Set<String> getMutedUserIds() {
		// If the set is empty and nothing has loaded it yet, the database is read once. The
		// returned key view is live, so later mute changes show through it.
		if (mutedUserIds.isEmpty() && !mutedUsersLoaded) {
			reloadMutedUsers();
			mutedUsersLoaded = true;
		}
		return ((AbstractMap<String, Boolean>) mutedUserIds).keySet();
	}
	
	/**
	 * Queries the database for the user's social participation data for the
	 * specified event.
	 * 
	 * @param eventId The event ID
	 * @return TRUE if the user's participation in the event is approved.
	 */
	public boolean isSocialParticipating(Long eventId) {
		// Throws for a null ID outside the try. The query is cached for the last event asked about
		// and run through forCurrentThread, greenDAO's way to use a built query on another thread.
		// A missing record, null approval or error gives false; an error also drops the cache.
		if (eventId == null) {
			throw new IllegalArgumentException("Event ID is required.");
		}
		
		boolean participating = false;
		
		try {
			if (socialParticipationQuery == null || cachedEventId == null || !eventId.equals(cachedEventId)) {
				socialParticipationQuery = ApplicationManager.getInstance().getDaoSession().getSocialParticipationDao().queryBuilder()
						.where(SocialParticipationDao.Properties.EventId.eq(eventId)).build();
				cachedEventId = eventId;
			}
			Notification2 sp = (Notification2)socialParticipationQuery.forCurrentThread().unique();
			if (sp != null && (sp.getIsApproved() != null && sp.getIsApproved())) {
				participating = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to load social participation status");
			socialParticipationQuery = null;
		}
		
		return participating;
	}
	
	private void saveAuthToken(SharedPreferences sp, String token) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(AUTH_TOKEN, token);
		editor.apply();
	}

	private String loadAuthToken(SharedPreferences sp) {
		// Empty string when nothing is stored.
		return sp.getString(AUTH_TOKEN, "");
	}

	private void saveRefreshToken(SharedPreferences sp, String refresh) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(AUTH_REFRESH_TOKEN, refresh);
		editor.apply();
	}

	private String loadRefreshToken(SharedPreferences sp) {
		return sp.getString(AUTH_REFRESH_TOKEN, "");
	}

	private void saveTokenExpiration(SharedPreferences sp, Date expiration) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(AUTH_TOKEN_EXPIRATION, expiration.getTime());
		editor.apply();
	}

	private Date loadTokenExpiration(SharedPreferences sp) {
		// Defaults to 0, a Date at the epoch, when no expiry is stored.
		return new Date(sp.getLong(AUTH_TOKEN_EXPIRATION, 0));
	}

	/**
	 * <p>Stores the user's credentials in SharedPreferences, so that the credentials persist
	 * between sessions.</p>
	 * 
	 * @param sp Reference to the SharedPreferences to use
	 * @param info The account info containing the user's ID, email and password
	 */
	private void saveAccountInfo(SharedPreferences sp, Details info) {
		// All three fields are written, null ones included; apply() commits asynchronously.
		if (info == null) {
			throw new IllegalArgumentException("An ESAccountInfo object is required.");
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PROFILE_ID, info.getUserId());
		editor.putString(PROFILE_EMAIL, info.getEmailAddress());
		editor.putString(PROFILE_PASSWORD, info.getPassword());
		editor.apply();
	}

	/**
	 * <p>Loads the user's stored credentials from SharedPreferences.</p>
	 * 
	 * @param sp Reference to the SharedPreferences to use.
	 * @return The stored account info, or null if no email address is stored.
	 */
	@Nullable
	private Details loadAccountInfo(SharedPreferences sp) {
		Details info;
		// The presence of the email key alone decides. A missing ID or password reads as an empty
		// string, which hasCredentials and acquireNewToken treat as no credentials.
		if (!sp.contains(PROFILE_EMAIL)) {
			info = null;
		} else {
			info = new Details();
			info.setUserId(sp.getString(PROFILE_ID, ""));
			info.setEmailAddress(sp.getString(PROFILE_EMAIL, ""));
			info.setPassword(sp.getString(PROFILE_PASSWORD, ""));
		}
		return info;
	}
	
	public Details getAccountInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE);
		return loadAccountInfo(sp);
	}
	
	/**
	 * Returns the current auth token if it is valid. Otherwise the token stored in the
	 * SharedPreferences is returned, if it is valid and hasn't been loaded before.
	 *
	 * @return A valid auth token, or null.
	 */
	private AuthToken loadStoredAuth(Context context) {
		AuthToken storedAuth;
		// Example: in a fresh process with a valid stored token, the first call returns it and
		// hasCredentials installs it. If it is invalid, this and every later call return null
		// until parseAuthToken sets a new token.
		if (authToken != null && authToken.isValid()) {
			storedAuth = authToken;
		} else {
			if(!authLoaded) {
				SharedPreferences sp = context.getSharedPreferences(AUTH_STORE, Context.MODE_PRIVATE);
				String authTokenString = loadAuthToken(sp);
				String refreshTokenString = loadRefreshToken(sp);
				Date expirationDate = loadTokenExpiration(sp);
				storedAuth = new AuthToken(authTokenString, refreshTokenString, expirationDate);
				authLoaded = true;
				if (storedAuth.isValid()) {
					return storedAuth;
				}
			}
			storedAuth = null;
		}
		
		return storedAuth;
	}
	
	public long getLatestMessageTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE);
		// 0 when nothing is stored yet; saveMessages updates it from the page's latest message
		// time.
		return sp.getLong(PROFILE_LATEST_MESSAGE, 0);
	}
	
	public void setLatestMessageTime(Context context, long value) {
		SharedPreferences sp = context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(PROFILE_LATEST_MESSAGE, value);
		editor.apply();
	}
	
	public long getLatestMessageTimeForEvent(Context context, long eventId) {
		SharedPreferences sp = context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE);
		return sp.getLong(PROFILE_LATEST_MESSAGE + "_" + String.valueOf(eventId), 0);
	}
	
	public void setLatestMessageTimeForEvent(Context context, long eventId, long value) {
		SharedPreferences sp = context.getSharedPreferences(ACCOUNT_STORE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(PROFILE_LATEST_MESSAGE + "_" + String.valueOf(eventId), value);
		editor.apply();
	}
	
	/**
	 * Determines whether or not the user has a valid auth token or stored email and password.
	 *
	 * @return TRUE if the user has credentials; FALSE otherwise.
	 */
	public boolean hasCredentials(Context context) {
		// Has a side effect: a valid stored token is installed as authToken. Otherwise stored
		// email and password still count as credentials, because acquireNewToken can log in with
		// them.
		if (authToken == null || !authToken.isValid()) {
			AuthToken stored = loadStoredAuth(context);
			if (stored != null && stored.isValid()) {
				authToken = stored;
			} else {
				Details info = getAccountInfo(context);
				if (info == null || TextUtils.isEmpty(info.getEmailAddress()) || TextUtils.isEmpty(info.getPassword())) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Gets the logged-in user's profile data from the database. If the user isn't logged in,
	 * this method returns null.
	 */
	@Nullable
	public UserProfile getProfile(Context context) {
		UserProfile profile = null;
		// Returns null when credentials are missing or no user ID is stored; the row is the one
		// parseProfile saved.
		if (hasCredentials(context)) {
			Details info = getAccountInfo(context);
			if (info != null && !TextUtils.isEmpty(info.getUserId())) {
				profile = ApplicationManager.getInstance().getDaoSession().getUserProfileDao().load(info.getUserId());
			}
		}
		return profile;
	}
	
	/**
	 * Uploads any outstanding profile changes to the API, or refreshes the profile data
	 * from the API if there are no changes. The work is done in a background task.
	 */
	public void syncProfileChanges(Context context) {
		if (!hasCredentials(context)) {
			return;
		}
		// A pending change of any kind sends all three lists; only with nothing pending is the
		// profile refreshed instead.
		List<Reminder> favoritePeople = pendingFavoritePeople.list();
		List<Notice> mutedUsers = pendingMutedUsers.list();
		List<Reminder2> selectedOrgs = pendingSelectedOrgs.list();
		if (!favoritePeople.isEmpty() || !mutedUsers.isEmpty() || !selectedOrgs.isEmpty()) {
			if (pushProfileTask == null || pushProfileTask.getStatus() != AsyncTask.Status.RUNNING) {
				// The token passed here may be null; the task replaces it with the current one
				// after validating the session.
				pushProfileTask = new PushProfileChangesTask(context, (authToken != null ? authToken.getAccessToken() : null), favoritePeople, mutedUsers, selectedOrgs);
				pushProfileTask.execute();
			}
		} else {
			if (refreshProfileTask == null || refreshProfileTask.getStatus() != AsyncTask.Status.RUNNING) {
				refreshProfileTask = new RefreshProfileTask(context);
				refreshProfileTask.execute();
			}
		}
	}
	
	/**
	 * <p>Downloads all of the user's messages in a background task.</p>
	 */
	public void fetchAllMessages(Context context) {
		if (!hasCredentials(context)) {
			return;
		}
		// A fetch that is still running is left alone, and no second one is queued.
		if (fetchMessagesTask == null || fetchMessagesTask.getStatus() != AsyncTask.Status.RUNNING) {
			fetchMessagesTask = new FetchAllMessagesTask(context);
			fetchMessagesTask.execute();
		}
	}
	
	/**
	 * Uploads any outstanding changes to the selected organizations in a background task.
	 */
	public void syncSelectedOrgs(Context context) {
		if (!hasCredentials(context)) {
			return;
		}
		// Only organizations with pending changes are sent, through pushSelectedOrgs.
		List<Reminder2> selectedOrgs = pendingSelectedOrgs.list();
		if (!selectedOrgs.isEmpty()) {
			if (pushOrgsTask == null || pushOrgsTask.getStatus() != AsyncTask.Status.RUNNING) {
				pushOrgsTask = new PushSelectedOrgsTask(context, selectedOrgs);
				pushOrgsTask.execute();
			}
		}
	}
	
	/* Helper class for refreshing the user's profile */
	private class RefreshProfileTask extends AsyncTask<Void, Void, Void> {

		private Context context;

		public RefreshProfileTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When offline nothing is pulled, but onPostExecute still broadcasts PROFILE_CHANGED.
			if (!ApplicationManager.getInstance().isNetworkAvailable()) {
				Log.e(TAG, "RefreshProfileFromAPITask failed: offline");
			} else {
				// The pull methods validate again; this first call refreshes the token once before
				// them.
				validateSession(context);
				pullProfile(context);
				pullExternalIdentityProviders(context);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the main thread after doInBackground, whatever the pulls returned.
			ApplicationManager.getInstance().broadcastResult(PROFILE_CHANGED, null, true);
		}

	}
	
	/* Uploads the modified favorites, muted users and selected organizations. */
	private class PushProfileChangesTask extends AsyncTask<Void, Void, Boolean> {

		private Context context;
		private String authToken;
		private List<Reminder> favoritePeople;
		private List<Notice> mutedUsers;
		private List<Reminder2> selectedOrgs;

		public PushProfileChangesTask(Context context, String authToken, List<Reminder> favoritePeople, List<Notice> mutedUsers, List<Reminder2> selectedOrgs) {
			this.context = context;
			this.authToken = authToken;
			this.favoritePeople = favoritePeople;
			this.mutedUsers = mutedUsers;
			this.selectedOrgs = selectedOrgs;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if (!ApplicationManager.getInstance().isNetworkAvailable()) {
				Log.e(TAG, "PushProfileChangesToAPITask failed: offline");
				return false;
			}
			
			if (!validateSession(context) || AccountManager.this.authToken == null) {
				return false;
			}
			// The token from the constructor is replaced by the one current after validation.
			authToken = AccountManager.this.authToken.getAccessToken();
			
			Boolean success = true;
			
			DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
			ApiResponse2 response = null;

			// Each of the three uploads is attempted even after an earlier one fails. Only
			// successful lists have isModified cleared and saved, so failed ones stay pending for
			// the next sync.
			response = NetworkDelegate2.getInstance().updateFavoriteUsers(context, authToken, favoritePeople);
			if (response.success) {
				for (Reminder fp : favoritePeople) {
					fp.setIsModified(false);
				}
				daoSession.getFavoritePersonDao().updateInTx(favoritePeople);
			} else {
				Log.e(TAG, "Failed to upload changes to favorite users: " + response.statusCode);
				success = false;
			}
			
			response = NetworkDelegate2.getInstance().updateMutedUsers(context, authToken, mutedUsers);
			if (response.success) {
				for (Notice mu : mutedUsers) {
					mu.setIsModified(false);
				}
				daoSession.getMutedUserDao().updateInTx(mutedUsers);
			} else {
				Log.e(TAG, "Failed to upload changes to muted users: " + response.statusCode);
				success = false;
			}
			
			response = NetworkDelegate2.getInstance().updateOrganizations(context, authToken, selectedOrgs);
			if (response.success) {
				for (Reminder2 hi : selectedOrgs) {
					hi.setIsModified(false);
				}
				daoSession.getSelectedTenantDao().updateInTx(selectedOrgs);
			} else {
				Log.e(TAG, "Failed to upload changes to selected tenants: " + response.statusCode);
				success = false;
			}
			
			// True only when all three uploads succeeded.
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			
			if (success) {
				Log.v(TAG, "Profile modifications uploaded successfully.");
				
				// After a full upload the profile is pulled again, so local lists match the
				// server's.
				if (refreshProfileTask == null || refreshProfileTask.getStatus() != AsyncTask.Status.RUNNING) {
					refreshProfileTask = new RefreshProfileTask(context);
					refreshProfileTask.execute();
				}
			} else {
				Log.e(TAG, "Failed to upload profile modifications.");
			}
		}

	}
	
	/* Uploads the modified selected organizations. */
	private class PushSelectedOrgsTask extends AsyncTask<Void, Void, Boolean> {
	                                                    
		private Context context;
		private List<Reminder2> orgs;

		public PushSelectedOrgsTask(Context context, List<Reminder2> orgs) {
			this.context = context;
			this.orgs = orgs;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if (!ApplicationManager.getInstance().isNetworkAvailable()) {
				Log.e(TAG, "PushSelectedOrgsToAPITask failed: offline");
				return false;
			}
			
			// pushSelectedOrgs validates too; this early check skips the work when no session can
			// be had.
			if (!validateSession(context)) {
				return false;
			}
			
			Boolean success = true;
			
			DaoSession daoSession = ApplicationManager.getInstance().getDaoSession();
			ApiResponse2 response = null;

			// pushSelectedOrgs also stores the organization list from the reply, before isModified
			// is cleared on these records here.
			response = AccountManager.getInstance().pushSelectedOrgs(context, orgs);
			if (response.success) {
				for (Reminder2 hi : orgs) {
					hi.setIsModified(false);
				}
				daoSession.getSelectedTenantDao().updateInTx(orgs);
			} else {
				Log.e(TAG, "Failed to upload changes to selected tenants: " + response.statusCode);
				success = false;
			}
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			
			if (success) {
				Log.v(TAG, "Selected organizations uploaded successfully.");
				if (refreshProfileTask == null || refreshProfileTask.getStatus() != AsyncTask.Status.RUNNING) {
					refreshProfileTask = new RefreshProfileTask(context);
					refreshProfileTask.execute();
				}
			} else {
				Log.e(TAG, "Failed to upload changes to selected organizations.");
			}
		}
	}
	
	/* Downloads all of the user's messages. */
	private class FetchAllMessagesTask extends AsyncTask<Void, Void, ApiResponse2> {

		private Context context;
		
		public FetchAllMessagesTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected ApiResponse2 doInBackground(Void... params) {
			if (!ApplicationManager.getInstance().isNetworkAvailable()) {
				Log.e(TAG, "FetchAllMessagesTask failed: offline");
				// -999 is the status the login paths log as offline.
				return new ApiResponse2(false, -999);
			}
			
			// downloadAccountMessages validates the session again on its own.
			validateSession(context);
			
			return AccountManager.getInstance().downloadAccountMessages(context);
		}

		@Override
		protected void onPostExecute(ApiResponse2 result) {
			super.onPostExecute(result);
			
			// MESSAGES_RECEIVED is broadcast whether or not the download succeeded.
			ApplicationManager.getInstance().broadcastResult(MESSAGES_RECEIVED, null, true);
		}

	}
	
}
