/*
 * Exercises the raw API client and community sign-in over HTTP against the backend replacement.
 * Tests sign up their own users with random addresses and decode reply bodies as JSON, or read the
 * model objects that some calls return already parsed. They check status codes for conflicts, bad
 * credentials, spent refresh tokens, revoked tokens and protected events. Other tests page an
 * update stream to its end and route a message and a liked post between two fresh users. The last
 * API tests provoke failures from a closed port and an uploaded non-JSON body.
 */
package com.telrerix.eventsential.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.model.AuthToken2;
import com.telrerix.eventsential.model.Booking;
import com.telrerix.eventsential.model.Credentials;
import com.telrerix.eventsential.model.EventPage;
import com.telrerix.eventsential.model.EventTickets;
import com.telrerix.eventsential.model.Order;
import com.telrerix.eventsential.model.Registration;
import com.telrerix.eventsential.model.SearchCriteria;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NetworkDelegateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NetworkDelegate2 api;

    @Before
    public void setUp() throws Exception {
        TestBackend.online();
        api = NetworkDelegate2.getInstance();
    }

    /**
     * A random UUID makes each address new to the backend, which keeps its accounts for the whole
     * run and answers a repeated address with 409.
     */
    private static String uniqueEmail() {
        return "user-" + UUID.randomUUID() + "@example.org";
    }

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void accountSignUpSignInRefreshAndSignOut() throws Exception {
        String email = uniqueEmail();
        ApiResponse2 created = api.createAccount(context, email, "secret-1", "Pat", "Doe", null);
        assertTrue(created.success);
        // A second sign-up with the same address is refused with 409 whatever the password.
        assertEquals(409, api.createAccount(context, email, "other", "Pat", "Doe", null).statusCode);
        // A wrong password is answered with 400, not 401.
        assertEquals(400, api.login(context, email, "wrong", null).statusCode);

        // The login body is a JSON string holding a "token" object and a "user" object.
        JSONObject login = new JSONObject((String) api.login(context, email, "secret-1", null).body);
        JSONObject token = login.getJSONObject("token");
        assertEquals(email, login.getJSONObject("user").getString("emailAddress"));

        ApiResponse2 refreshed = api.refreshToken(context, token.getString("refresh_token"));
        assertTrue(refreshed.success);
        String access = new JSONObject((String) refreshed.body).getString("access_token");
        // A refresh token works once: presenting the same one again gets 401.
        assertEquals(401, api.refreshToken(context, token.getString("refresh_token")).statusCode);
        assertEquals("Pat", new JSONObject((String) api.getProfile(context, access).body).getString("givenName"));

        assertTrue(api.logout(context, access).success);
        // After logout the same access token is refused with 401.
        assertEquals(401, api.getProfile(context, access).statusCode);
    }

    /** Signs a new user up and returns {access token, user id}. */
    private String[] signUp(String givenName) throws Exception {
        // The sign-up reply carries the same token and user objects as a login, so the new user is
        // signed in without a separate call.
        JSONObject reply = new JSONObject((String) api.createAccount(context, uniqueEmail(), "secret-1", givenName,
                "Doe", null).body);
        return new String[] {reply.getJSONObject("token").getString("access_token"),
                reply.getJSONObject("user").getString("id")};
    }

    @Test
    public void organisationsEventDetailAndProtectedEvents() throws Exception {
        // No token is passed, so the list of upcoming organisations must be public.
        JSONArray organizations = new JSONObject((String) api.getUpcomingOrganizations(context, null).body)
                .getJSONArray("organizations");
        Set<Long> eventIds = new HashSet<>();
        // Ids are collected across every organisation, so event 101 is found under whichever one
        // lists it.
        for (int i = 0; i < organizations.length(); i++) {
            JSONArray events = organizations.getJSONObject(i).getJSONArray("events");
            for (int j = 0; j < events.length(); j++) {
                eventIds.add(events.getJSONObject(j).getLong("id"));
            }
        }
        assertTrue(eventIds.contains(101L));

        ApiResponse2 detail = api.getEventDetail(context, null, 101L, null, 1, null);
        assertTrue(new JSONObject((String) detail.body).getJSONObject("details").getString("name")
                .startsWith("Northwind"));
        // Event 102 is protected: without a token it gets 401, and a freshly signed-up user who
        // belongs to no organisation gets 403.
        assertEquals(401, api.getEventDetail(context, null, 102L, null, 1, null).statusCode);
        assertEquals(403, api.getEventDetail(context, signUp("Outsider")[0], 102L, null, 1, null).statusCode);
    }

    @Test
    public void updateStreamPagesThroughEveryItemOnce() throws Exception {
        Set<String> seen = new HashSet<>();
        JSONObject page = new JSONObject((String) api.getEventUpdates(context, null, 101L, null, null, 1, null).body);
        int pages = 1;
        while (true) {
            JSONArray items = page.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Keys combine itemType and id so that items of different types with the same id
                // stay distinct; add returns false on a repeat, failing the test.
                assertTrue(seen.add(item.getString("itemType") + item.getLong("id")));
            }
            // optInt yields 0 when remainingPages is absent, so a page without it also ends the
            // loop.
            if (page.optInt("remainingPages") == 0) {
                break;
            }
            // Each following page is fetched through the nextPageURL of the page before it.
            page = new JSONObject((String) api.getEventUpdates(context, null, 101L, null,
                    page.getString("nextPageURL"), 1, null).body);
            pages++;
        }
        // More than one page proves that paging itself was exercised.
        assertTrue(pages > 1);
    }

    @Test
    public void messagesDirectoryAndTimelineAreParsedFromTheStreams() throws Exception {
        String[] alice = signUp("Alice");
        String[] bob = signUp("Bob");
        // Both users switch on the social options for event 101 before messaging, Bob with the
        // third flag off.
        assertTrue(api.updateSocialOptions(context, alice[0], 101L, true, true, true, null).success);
        assertTrue(api.updateSocialOptions(context, bob[0], 101L, true, true, false, null).success);

        assertTrue(api.sendMessage(context, alice[0], UUID.randomUUID().toString(), 101L, bob[1], "Hello Bob").success);
        // Bob is new, so his inbox holds only Alice's conversation, whose getFirstName holds her
        // user id.
        EventPage inbox = (EventPage) api.getMessages(context, bob[0], 101L, null, 0).body;
        Registration conversation = inbox.getConversations().get(0);
        assertEquals(alice[1], conversation.getFirstName());
        assertEquals("Hello Bob", conversation.getMessages().get(0).getContent());
        // From Bob's side the message is incoming.
        assertFalse(conversation.getMessages().get(0).isOutgoing());

        // The directory is read without a token and already parsed into a Booking.
        Booking directory = (Booking) api.getSocialDirectory(context, null, 101L).body;
        Set<String> names = new HashSet<>();
        for (EventTickets entry : directory.getTickets()) {
            names.add(entry.getSession().getGivenName());
        }
        assertTrue(names.contains("Alice"));

        // The post id is made by the client, which is how the post is found in the timeline
        // afterwards.
        String postId = UUID.randomUUID().toString();
        assertTrue(api.createTimelinePost(context, alice[0], postId, 101L, "First post", null, null).success);
        assertTrue(api.likeTimelinePost(context, bob[0], postId).success);
        SearchCriteria timeline = (SearchCriteria) api.getTimeline(context, bob[0], 101L, null, null, false, null).body;
        Order mine = null;
        for (Order order : timeline.getOrders()) {
            if (postId.equals(order.getPost().getId())) {
                mine = order;
            }
        }
        Event post = mine.getPost();
        assertEquals("First post", post.getContent());
        // Bob's single like is counted, and getLikedByUser is true because the timeline was
        // fetched with Bob's token.
        assertEquals(Integer.valueOf(1), post.getLikesCount());
        assertTrue(post.getLikedByUser());
        assertEquals(bob[1], mine.getLikes().get(0).getUserId());
        boolean posterListed = false;
        for (Session poster : timeline.getProfiles()) {
            // Every profile in the timeline is scanned for Alice's id.
            posterListed |= alice[1].equals(poster.getId());
        }
        assertTrue(posterListed);
    }

    @Test
    public void noNetworkAndMalformedBodiesFail() throws Exception {
        // Port 0 binds a free loopback port; closing the socket leaves a port that nothing listens
        // on.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        // A connection that cannot be made is reported as statusCode -1.
        assertEquals(-1, api.getFromUrl(context, "http://127.0.0.1:" + port + "/api/Organizations/upcoming").statusCode);

        String access = signUp("Uploader")[0];
        String uploadUrl = new JSONObject((String) api.getImageUploadUrl(context, access, "txt", "text/plain").body)
                .getString("imageURL");
        HttpURLConnection put = (HttpURLConnection) new URL(uploadUrl).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            // The upload target receives a body that is not JSON.
            out.write("not json".getBytes("UTF-8"));
        }
        assertTrue(put.getResponseCode() < 300);
        put.disconnect();
        // Stripping the query string gives the uploaded object's address; fetching it as a
        // timeline makes the client parse non-JSON, which must not count as success.
        ApiResponse2 malformed = api.getTimeline(context, access, 101L, null, null, false, uploadUrl.split("\\?")[0]);
        assertFalse(malformed.success);
    }

    @Test
    public void communitySignInIssuesATokenForValidCredentialsOnly() {
        AuthenticationManager auth = AuthenticationManager.getInstance();
        // Wrong community credentials yield a null token.
        assertNull(auth.fetchAuthToken(context, "iam-riverside-4f2a9c", "riverside",
                new Credentials("jordan.lee", "wrong")));
        AuthToken2 token = auth.fetchAuthToken(context, "iam-riverside-4f2a9c", "riverside",
                new Credentials("jordan.lee", "community-pass"));
        assertNotNull(token);
        // After the valid sign-in, the who-am-I call for the same tenant and client id succeeds.
        ApiResponse2 whoAmI = NetworkDelegate.getInstance().getWhoAmI(context, "riverside", "iam-riverside-4f2a9c");
        assertTrue(whoAmI.success);
    }
}
