// Stands in for the community sign-in host (the connected-community API v2.0 that
// account/NetworkDelegate.java and account/AuthenticationManager.java call) and for the app
// backend's lookup of a community (/ExternalIdentityProviders/HigherLogic/{key}). A local
// replacement for tests and runs; the communities and their accounts come from the data file.
package backend;

import static backend.BackendServer.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Community {

    private static final long TOKEN_MILLIS = 24 * 3600_000L;

    private final JSONArray communities;
    /** Issued tokens: token → {community IAM key, contact key, expiry}. */
    private final Map<String, Object[]> tokens = new HashMap<>();

    Community(JSONObject data) throws JSONException {
        communities = data.optJSONArray("communities") == null ? new JSONArray() : data.optJSONArray("communities");
    }

    /** GET /ExternalIdentityProviders/{authType}/{key} on the app's API (no sign-in). */
    JSONObject provider(String authType, String key) throws JSONException {
        if (!authType.equalsIgnoreCase("HigherLogic")) throw fail(404, "Unknown identity provider type " + authType);
        for (int i = 0; i < communities.length(); i++) {
            JSONObject c = communities.getJSONObject(i);
            if (c.getString("provider").equalsIgnoreCase(key)) {
                return Content.copy(c, new JSONObject(), "name", "tenantCode", "iamKey", "tenantKey", "siteURL",
                        "logoURL", "mainColorCode", "highlightColorCode");
            }
        }
        throw fail(404, "Unknown community " + key);
    }

    /** The community host: every call names its community by the HLIAMKey header. */
    Object handle(BackendServer.Req r) throws JSONException {
        JSONObject community = null;
        for (int i = 0; i < communities.length(); i++) {
            if (communities.getJSONObject(i).getString("iamKey").equals(r.header("HLIAMKey"))) community = communities.getJSONObject(i);
        }
        if (community == null) throw fail(401, "Unknown or missing HLIAMKey");
        JSONArray accounts = community.getJSONArray("accounts");
        if (r.is("GET", "Authentication/GetLogin")) {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                if (a.getString("username").equalsIgnoreCase(String.valueOf(r.q("username")))
                        && a.getString("password").equals(r.q("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, new Object[]{community.getString("iamKey"),
                            a.getJSONObject("contact").getString("ContactKey"), System.currentTimeMillis() + TOKEN_MILLIS});
                    return new JSONObject().put("Token", token);
                }
            }
            throw fail(401, "Invalid username or password");
        }
        if (r.is("GET", "Contacts/GetWhoAmI")) {
            Object[] t = tokens.get(String.valueOf(r.header("HLAuthToken")));
            if (t == null || !t[0].equals(community.getString("iamKey")) || (long) t[2] < System.currentTimeMillis()) {
                throw fail(401, "Unknown or expired HLAuthToken");
            }
            return Content.copy(contact(accounts, (String) t[1]), new JSONObject(), "DisplayName", "ContactKey", "LinkToProfile");
        }
        if (r.is("GET", "Contacts/GetContact")) {
            String key = r.q("contactKey");
            if (key == null) throw fail(400, "Missing contactKey");
            return contact(accounts, key);
        }
        return null;
    }

    private static JSONObject contact(JSONArray accounts, String contactKey) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject c = accounts.getJSONObject(i).getJSONObject("contact");
            if (c.getString("ContactKey").equals(contactKey)) return c;
        }
        throw fail(404, "Unknown contact " + contactKey);
    }
}
