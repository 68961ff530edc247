// Stands in for the app's backend (its account half): accounts and passwords, access and refresh
// tokens, profiles, email addresses, linked identities, followed organisations, social
// participation, muted users, favourites and the per-event directory. A local replacement for
// tests and runs; everything is kept in memory.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.iso;
import static backend.BackendServer.need;
import static backend.BackendServer.needArray;
import static backend.BackendServer.needLong;
import static backend.BackendServer.parseDate;
import static backend.BackendServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Accounts {

    private static final String[] PROFILE_KEYS = {"givenName", "familyName", "title", "organization",
            "websiteURL", "phoneNumber", "bio", "pictureURL"};

    static final class User {
        final String id = UUID.randomUUID().toString();
        String email;
        String salt;
        String hash;
        String version;
        final JSONObject fields = new JSONObject();
        /** Every address of the user, lower-cased, with its verified flag; the sign-in address counts as verified. */
        final Map<String, Boolean> emails = new LinkedHashMap<>();
        final Map<String, JSONObject> identities = new LinkedHashMap<>();
        final Map<String, JSONObject> muted = new LinkedHashMap<>();
        final Map<String, JSONObject> favorites = new LinkedHashMap<>();
        final Map<Long, JSONObject> orgs = new LinkedHashMap<>();
        final Set<Long> selected = new LinkedHashSet<>();
        /** Events whose external login page has admitted the user. */
        final Set<Long> admitted = new HashSet<>();
        final Map<Long, JSONObject> participation = new HashMap<>();
        /** Approval for an event's social features where the data file gives it. */
        final Map<Long, Boolean> approved = new HashMap<>();
        final Map<String, JSONObject> selections = new LinkedHashMap<>();
        final Map<String, JSONObject> appointments = new LinkedHashMap<>();

        boolean hasVerifiedAddress(String address) {
            return address != null && Boolean.TRUE.equals(emails.get(address.toLowerCase()));
        }
    }

    private static final class Token {
        User user;
        long expires;
        String refresh;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byEmail = new HashMap<>();
    private final Map<String, Token> access = new HashMap<>();
    private final Map<String, User> refresh = new HashMap<>();
    /** The key of each confirmation link not yet opened: {user id, address}. */
    private final Map<String, String[]> confirmations = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Content content;
    private final JSONArray providers;
    private final long tokenSeconds;

    Accounts(JSONObject data, Content content) throws JSONException {
        this.content = content;
        providers = data.optJSONArray("identityProviders") == null ? new JSONArray() : data.optJSONArray("identityProviders");
        JSONObject settings = data.optJSONObject("settings");
        tokenSeconds = settings == null ? 3600 : settings.optLong("accessTokenSeconds", 3600);
        JSONArray seeds = data.optJSONArray("accounts");
        for (int i = 0; seeds != null && i < seeds.length(); i++) {
            JSONObject seed = seeds.getJSONObject(i);
            User u = newUser(seed);
            JSONArray parts = seed.optJSONArray("participation");
            for (int j = 0; parts != null && j < parts.length(); j++) {
                JSONObject p = parts.getJSONObject(j);
                Content.Event e = content.event(p.getLong("eventID"), true);
                u.selected.add(e.id);
                setOptions(u, e, p);
                if (p.has("isApproved")) u.approved.put(e.id, p.getBoolean("isApproved"));
            }
        }
    }

    // ---- sign-up, sign-in and tokens ----

    JSONObject create(JSONObject b) throws JSONException {
        for (String k : new String[]{"emailAddress", "password", "givenName", "familyName"}) need(b, k);
        return session(newUser(b));
    }

    private User newUser(JSONObject b) throws JSONException {
        String email = address(need(b, "emailAddress"));
        if (byEmail.containsKey(email)) throw fail(409, "Email address in use: " + email);
        User u = new User();
        u.email = email;
        setPassword(u, need(b, "password"));
        for (String k : PROFILE_KEYS) u.fields.put(k, b.opt(k));
        u.version = String.valueOf(System.currentTimeMillis());
        u.emails.put(email, true);
        users.put(u.id, u);
        byEmail.put(email, u);
        return u;
    }

    JSONObject login(JSONObject b) throws JSONException {
        User u = byEmail.get(need(b, "emailAddress").toLowerCase());
        if (u == null || !u.hash.equals(hash(u.salt, need(b, "password")))) throw fail(400, "Invalid email address or password");
        return session(u);
    }

    private JSONObject session(User u) throws JSONException {
        return new JSONObject().put("token", issue(u)).put("user", profile(u));
    }

    private JSONObject issue(User u) throws JSONException {
        Token t = new Token();
        t.user = u;
        t.expires = System.currentTimeMillis() + tokenSeconds * 1000;
        t.refresh = randomKey();
        String accessToken = randomKey();
        access.put(accessToken, t);
        refresh.put(t.refresh, u);
        return new JSONObject().put("access_token", accessToken).put("expires_in", tokenSeconds).put("refresh_token", t.refresh);
    }

    /** A refresh token is good for one exchange; the access token issued with it ends too. */
    JSONObject refresh(String refreshToken) throws JSONException {
        User u = refresh.remove(refreshToken);
        if (u == null) throw fail(401, "Unknown or revoked refresh token");
        access.values().removeIf(t -> t.refresh.equals(refreshToken));
        return issue(u);
    }

    JSONObject logout(BackendServer.Req r) throws JSONException {
        Token t = access.remove(bearer(r));
        refresh.remove(t.refresh);
        return new JSONObject();
    }

    private static String bearer(BackendServer.Req r) {
        String h = r.header("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    /** The signed-in caller: a missing token is allowed only when not required; a bad one never is. */
    User caller(BackendServer.Req r, boolean required) throws JSONException {
        return holder(bearer(r), required);
    }

    /** The user an access token was issued to. */
    private User holder(String token, boolean required) throws JSONException {
        if (token == null) {
            if (required) throw fail(401, "Sign-in required");
            return null;
        }
        Token t = access.get(token);
        if (t == null || t.expires < System.currentTimeMillis()) {
            if (t != null) access.remove(token);
            throw fail(401, "Unknown or expired access token");
        }
        return t.user;
    }

    User user(String id) throws JSONException {
        User u = users.get(id);
        if (u == null) throw fail(404, "Unknown user " + id);
        return u;
    }

    /**
     * The login page of an event whose authentication is "External". Its form carries the app's
     * access token, from the header the app loads the page with or from the script the app calls
     * once it has loaded; sending the form admits that token's user and goes on to the success URL.
     */
    Object externalLogin(BackendServer.Req r, Content.Event e) throws JSONException {
        if (!"External".equalsIgnoreCase(str(e.raw, "authentication"))) throw fail(404, "No external login for event " + e.id);
        if (r.method.equals("POST")) {
            holder(r.form().get("token"), true).admitted.add(e.id);
            return URI.create(need(e.raw, "externalAuthSuccessURL"));
        }
        String token = bearer(r);
        String page = "<html><body><h1>" + e.raw.optString("name") + "</h1><form method=\"post\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + (token == null ? "" : token) + "\">"
                + "<button type=\"submit\">Continue</button></form><script>function authenticationWorkaround(b) {"
                + " document.forms[0].token.value = b.replace('Bearer ', ''); }</script></body></html>";
        return r.method.equals("GET") ? new Content.Blob("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)) : null;
    }

    JSONObject resetPassword(String email) throws JSONException {
        if (email == null) throw fail(400, "Missing emailAddress");
        if (!byEmail.containsKey(email.toLowerCase())) throw fail(404, "No account for " + email);
        return new JSONObject();
    }

    JSONObject changePassword(User u, JSONObject b) throws JSONException {
        if (!u.hash.equals(hash(u.salt, need(b, "oldPassword")))) throw fail(400, "Current password is wrong");
        setPassword(u, need(b, "newPassword"));
        return new JSONObject();
    }

    private void setPassword(User u, String password) throws JSONException {
        u.salt = randomKey();
        u.hash = hash(u.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomKey() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String address(String email) throws JSONException {
        String e = email.trim().toLowerCase();
        if (e.indexOf('@') < 1 || e.indexOf('@') == e.length() - 1) throw fail(400, "Not an email address: " + email);
        return e;
    }

    // ---- profile ----

    JSONObject profile(User u) throws JSONException {
        JSONObject p = Content.copy(u.fields, new JSONObject().put("id", u.id).put("emailAddress", u.email), PROFILE_KEYS);
        p.put("name", (u.fields.optString("givenName") + " " + u.fields.optString("familyName")).trim());
        p.put("displayPictureURL", u.fields.opt("pictureURL")).put("version", u.version);
        JSONArray emails = new JSONArray();
        for (Map.Entry<String, Boolean> e : u.emails.entrySet()) {
            emails.put(new JSONObject().put("emailAddress", e.getKey()).put("isVerified", e.getValue()));
        }
        return p.put("emailAddresses", emails)
                .put("externalIdentities", new JSONArray(u.identities.values()))
                .put("mutedUsers", new JSONArray(u.muted.values()))
                .put("favoritePeople", new JSONArray(u.favorites.values()))
                .put("selectedOrgs", new JSONArray(u.orgs.values()));
    }

    JSONObject updateProfile(User u, JSONObject b) throws JSONException {
        String email = str(b, "emailAddress");
        if (email != null && !address(email).equals(u.email)) {
            email = address(email);
            User owner = byEmail.get(email);
            if (owner != null && owner != u) throw fail(409, "Email address in use: " + email);
            u.email = email;
            u.emails.put(email, true);
            byEmail.put(email, u);
        }
        for (String k : PROFILE_KEYS) {
            if (b.has(k)) u.fields.put(k, b.get(k));
        }
        u.version = String.valueOf(System.currentTimeMillis());
        return profile(u);
    }

    JSONObject addEmail(User u, JSONObject b) throws JSONException {
        String email = address(need(b, "emailAddress"));
        User owner = byEmail.get(email);
        if (owner != null && owner != u) throw fail(409, "Email address in use: " + email);
        if (owner == null) {
            u.emails.put(email, false);
            byEmail.put(email, u);
        }
        if (!u.emails.get(email)) {
            // No mail is sent: the confirmation link is printed instead.
            String key = randomKey();
            confirmations.put(key, new String[]{u.id, email});
            System.out.println("Confirmation link for " + email + ": " + content.apiBase() + "/Email/Confirm/" + key);
        }
        return new JSONObject().put("emailAddress", email).put("isVerified", u.emails.get(email));
    }

    /** Opening a printed confirmation link verifies its address, if the account still has it. */
    JSONObject confirmEmail(String key) throws JSONException {
        String[] c = confirmations.remove(key);
        User u = c == null ? null : users.get(c[0]);
        if (u == null || !u.emails.containsKey(c[1])) throw fail(404, "Unknown or used confirmation link");
        u.emails.put(c[1], true);
        return new JSONObject().put("emailAddress", c[1]).put("isVerified", true);
    }

    JSONObject deleteEmail(User u, String email) throws JSONException {
        if (email == null) throw fail(400, "Missing emailAddress");
        email = email.trim().toLowerCase();
        if (!u.emails.containsKey(email)) throw fail(404, "Not an address of this account: " + email);
        if (email.equals(u.email)) throw fail(400, "The sign-in address can't be removed");
        u.emails.remove(email);
        byEmail.remove(email);
        return new JSONObject();
    }

    JSONObject imageUploadUrl(String extension, String contentType) throws JSONException {
        if (extension == null) throw fail(400, "Missing extension");
        return new JSONObject().put("imageURL", content.newUpload(extension, contentType));
    }

    // ---- linked identities ----

    JSONArray providers() throws JSONException {
        return providers;
    }

    JSONObject addIdentity(User u, JSONObject b) throws JSONException {
        String auth = need(b, "auth");
        String provider = str(b, "provider");
        JSONObject id = null;
        for (JSONObject i : u.identities.values()) {
            if (i.getString("auth").equalsIgnoreCase(auth) && String.valueOf(str(i, "provider")).equalsIgnoreCase(String.valueOf(provider))) id = i;
        }
        if (id == null) {
            id = new JSONObject().put("id", UUID.randomUUID().toString());
            u.identities.put(id.getString("id"), id);
        }
        String name = auth;
        for (int i = 0; i < providers.length(); i++) {
            JSONObject p = providers.getJSONObject(i);
            if (p.optString("auth").equalsIgnoreCase(auth) && (provider == null || provider.equalsIgnoreCase(p.optString("provider")))) {
                name = p.optString("name");
            }
        }
        id.put("name", name).put("auth", auth).put("provider", provider);
        return Content.copy(b, id, "externalName", "externalKey", "profileURL");
    }

    /** Removes the identity with this id, or the ones of this auth type or provider. */
    JSONObject deleteIdentity(User u, String key) throws JSONException {
        boolean removed = u.identities.values().removeIf(i -> i.optString("id").equals(key)
                || i.optString("auth").equalsIgnoreCase(key) || key.equalsIgnoreCase(i.optString("provider", null)));
        if (!removed) throw fail(404, "No linked identity " + key);
        return new JSONObject();
    }

    // ---- organisations, participation, muted users, favourites ----

    JSONObject putOrganizations(User u, JSONObject b) throws JSONException {
        JSONArray list = needArray(b, "selectedOrgs");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            long id = needLong(o, "organizationID");
            if (!content.orgs.containsKey(id)) throw fail(404, "Unknown organization " + id);
            u.orgs.put(id, new JSONObject().put("organizationID", id).put("isActive", o.optBoolean("isActive"))
                    .put("updatedOn", stamp(str(o, "updatedOn"))));
        }
        return new JSONObject().put("selectedOrgs", new JSONArray(u.orgs.values()));
    }

    /** The user's options for the event, or the event's defaults; approval as the data file gives it, else access to the event. */
    JSONObject participation(User u, Content.Event e, boolean store) throws JSONException {
        JSONObject p = u.participation.get(e.id);
        if (p == null) {
            JSONObject d = e.raw.optJSONObject("socialDefaults");
            p = new JSONObject().put("eventID", e.id).put("version", "0").put("updatedOn", iso(System.currentTimeMillis()))
                    .put("directoryOption", d != null && d.optBoolean("directoryOption"))
                    .put("messagingOption", d != null && d.optBoolean("messagingOption"))
                    .put("showEmail", d != null && d.optBoolean("showEmail"));
            if (store) u.participation.put(e.id, p);
        }
        return p.put("isApproved", u.approved.getOrDefault(e.id, content.access(e, u) == 0));
    }

    JSONObject setOptions(User u, Content.Event e, JSONObject b) throws JSONException {
        JSONObject p = participation(u, e, true);
        for (String k : new String[]{"directoryOption", "messagingOption", "showEmail"}) {
            if (b.has(k)) p.put(k, b.getBoolean(k));
        }
        long now = System.currentTimeMillis();
        return p.put("version", String.valueOf(now)).put("updatedOn", iso(now));
    }

    JSONObject putMuted(User u, JSONObject b) throws JSONException {
        JSONArray list = needArray(b, "mutedUsers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            User other = user(need(m, "userID"));
            String name = (other.fields.optString("givenName") + " " + other.fields.optString("familyName")).trim();
            u.muted.put(other.id, new JSONObject().put("userID", other.id).put("name", name)
                    .put("isActive", m.optBoolean("isActive")).put("updatedOn", stamp(str(m, "updatedOn"))));
        }
        return new JSONObject();
    }

    JSONObject putFavorites(User u, JSONObject b) throws JSONException {
        JSONArray list = needArray(b, "favoritePeople");
        for (int i = 0; i < list.length(); i++) {
            JSONObject f = list.getJSONObject(i);
            String email = address(need(f, "emailAddress"));
            u.favorites.put(email, new JSONObject().put("emailAddress", email)
                    .put("isActive", f.optBoolean("isActive")).put("updatedOn", stamp(str(f, "updatedOn"))));
        }
        return new JSONObject();
    }

    JSONObject selectEvents(User u, JSONObject b) throws JSONException {
        JSONArray ids = needArray(b, "eventIDs");
        for (int i = 0; i < ids.length(); i++) {
            Content.Event e = content.events.get(ids.optLong(i));
            if (e != null) u.selected.add(e.id);
        }
        JSONArray parts = new JSONArray();
        for (long id : u.selected) {
            Content.Event e = content.events.get(id);
            if (e.raw.optBoolean("hasSocial")) parts.put(participation(u, e, true));
        }
        return new JSONObject().put("socialParticipation", parts).put("selectedOrgs", new JSONArray(u.orgs.values()));
    }

    private static String stamp(String date) throws JSONException {
        Long when = parseDate(date);
        return iso(when == null ? System.currentTimeMillis() : when);
    }

    // ---- directory ----

    /** The profiles of the users who opted into the event's directory (the app sends no token here). */
    JSONObject directory(Content.Event e) throws JSONException {
        JSONArray entries = new JSONArray();
        for (User u : users.values()) {
            JSONObject p = u.participation.get(e.id);
            if (p == null || !p.optBoolean("directoryOption") || content.access(e, u) != 0) continue;
            boolean showEmail = p.optBoolean("showEmail");
            JSONObject entry = Content.copy(u.fields, new JSONObject(), "givenName", "familyName", "title",
                    "organization", "websiteURL", "phoneNumber", "bio", "pictureURL");
            entry.put("id", e.id + "-" + u.id).put("userID", u.id).put("eventID", e.id).put("type", "Profile")
                    .put("messagingOption", p.optBoolean("messagingOption")).put("hideEmail", !showEmail)
                    .put("updatedOn", p.getString("updatedOn"));
            if (showEmail) entry.put("emailAddress", u.email);
            JSONArray alternates = new JSONArray();
            for (Iterator<String> it = u.emails.keySet().iterator(); showEmail && it.hasNext(); ) {
                String a = it.next();
                if (!a.equals(u.email)) alternates.put(a);
            }
            JSONArray social = new JSONArray();
            for (JSONObject i : u.identities.values()) {
                social.put(new JSONObject().put("source", i.opt("auth")).put("name", i.opt("name"))
                        .put("value", i.opt("externalName")).put("key", i.opt("externalKey"))
                        .put("provider", i.opt("provider")).put("url", i.opt("profileURL")));
            }
            entries.put(entry.put("alternateIDs", alternates).put("social", social));
        }
        return new JSONObject().put("eventID", e.id).put("custom1Label", e.raw.opt("directoryCustom1Label"))
                .put("custom2Label", e.raw.opt("directoryCustom2Label")).put("entries", entries);
    }

    /** The short public profile shown with messages and posts. */
    JSONObject card(User u, long eventId) throws JSONException {
        JSONObject p = u.participation.get(eventId);
        return Content.copy(u.fields, new JSONObject().put("userID", u.id).put("eventID", eventId),
                "givenName", "familyName", "title", "organization", "pictureURL")
                .put("messagingOption", p != null && p.optBoolean("messagingOption"));
    }
}
