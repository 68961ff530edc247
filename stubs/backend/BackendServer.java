// Stands in for the app's backend (the API under /api) and for the community sign-in host (the
// API under /hl/api/v2.0/). A local replacement for tests and runs: one HTTP server on 127.0.0.1
// that serves the content of a JSON data file and keeps what the app sends in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final String dataText;
    private HttpServer server;
    private ExecutorService executor;
    private String origin;
    private Content content;
    private Accounts accounts;
    private Social social;
    private Community community;

    public BackendServer(File dataFile) throws IOException {
        dataText = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            new JSONObject(dataText);
        } catch (JSONException e) {
            throw new IOException("Data file is not a JSON object: " + e.getMessage());
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            JSONObject data = new JSONObject(dataText.replace("{base}", origin));
            content = new Content(data, origin);
            accounts = new Accounts(data, content);
            social = new Social(data, content, accounts);
            community = new Community(data);
        } catch (JSONException | RuntimeException e) {
            server = null;
            throw new IOException("Data file can't be used: " + e, e);
        }
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getApiBase() {
        return origin + "/api";
    }

    public String getCommunityBase() {
        return origin + "/hl/api/v2.0/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: BackendServer dataFile [port]");
            System.exit(2);
        }
        BackendServer s = new BackendServer(new File(args[0]));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("API base: " + s.getApiBase());
        System.out.println("Community base: " + s.getCommunityBase());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] prefixes = {"/api/", "/hl/api/v2.0/", "/files/", "/ads/", "/signin/"};
            int which = 0;
            while (which < prefixes.length && !path.startsWith(prefixes[which])) which++;
            Req r = which < prefixes.length ? new Req(ex, path.substring(prefixes[which].length())) : null;
            Object result = null;
            synchronized (this) {
                if (which == 0) {
                    result = api(r);
                } else if (which == 1) {
                    result = community.handle(r);
                } else if (which == 2) {
                    result = content.file(r);
                } else if (which == 3 && r.is("GET", "*")) {
                    result = content.ad(content.event(r.id(0), false));
                } else if (which == 4 && r.seg.length == 1) {
                    result = accounts.externalLogin(r, content.event(r.id(0), false));
                }
            }
            if (result == null) {
                throw fail(404, "No such endpoint: " + ex.getRequestMethod() + " " + path);
            }
            if (result instanceof URI) {
                // A form's answer: go on to this address.
                ex.getResponseHeaders().set("Location", result.toString());
                status = 303;
                out = new byte[0];
            } else if (result instanceof Content.Blob) {
                type = ((Content.Blob) result).type;
                out = ((Content.Blob) result).bytes;
            } else {
                out = result;
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.getMessage());
        } catch (JSONException e) {
            // The data file was read at start, so a JSON error here is in what the app sent.
            status = 400;
            out = error("Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = error(String.valueOf(e));
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String error(String message) {
        return "{\"errors\":{\"message\":" + JSONObject.quote(message) + "}}";
    }

    // Every endpoint of the app's API (account/NetworkDelegate2.java), under API_BASE.
    private Object api(Req r) throws JSONException {
        Accounts a = accounts;
        if (r.is("POST", "Account/Login")) return a.login(r.body());
        if (r.is("POST", "Account/Create")) return a.create(r.body());
        if (r.is("POST", "Account/Token/*")) return a.refresh(r.seg(2));
        if (r.is("POST", "Account/ResetPassword")) return a.resetPassword(r.q("emailAddress"));
        if (r.is("GET", "ExternalIdentityProviders/*/*")) return community.provider(r.seg(1), r.seg(2));
        if (r.is("GET", "Directory/*")) return a.directory(content.event(r.id(1), false));
        if (r.is("GET", "Preview/Verify/*")) return content.verify(r.seg(2));
        if (r.is("GET", "Email/Confirm/*")) return a.confirmEmail(r.seg(2));

        // Optional sign-in: a token that is sent must be valid.
        Accounts.User u = a.caller(r, false);
        if (r.is("GET", "Organizations/upcoming")) return content.upcoming(u);
        if (r.is("GET", "Organizations/*")) return content.organization(r.id(1), u);
        if (r.is("GET", "Events/Detail/*")) return detail(content.event(r.id(2), false), u, r, false);
        if (r.is("GET", "Events/Updates/*")) return updates(content.event(r.id(2), false), u, r, false);
        if (r.is("GET", "Preview/Detail/*")) return detail(content.preview(r.seg(2)), u, r, true);
        if (r.is("GET", "Preview/Updates/*")) return updates(content.preview(r.seg(2)), u, r, true);
        if (r.is("GET", "Beacons/Message/*/*/*/*")) return content.beaconMessage(content.event(r.id(2), true), r.seg(3), r.seg(4), r.seg(5));
        if (r.is("GET", "Timeline/Updates/*")) return social.timeline(u, content.event(r.id(2), true), false, r);
        if (r.is("GET", "Timeline/Older/*")) return social.timeline(u, content.event(r.id(2), true), true, r);
        if (r.is("GET", "Timeline/Item/*/Counts")) return social.counts(u, r.id(2));

        // Everything below needs a signed-in caller.
        if (r.seg.length == 0 || !r.seg(0).matches("(?i)Account|Profile|ExternalIdentityProviders|SocialParticipation|Messages|Timeline|Appointments|AgendaSelections|Agenda")) {
            return null;
        }
        u = a.caller(r, true);
        if (r.is("POST", "Account/Logout")) return a.logout(r);
        if (r.is("POST", "Account/ChangePassword")) return a.changePassword(u, r.body());
        if (r.is("GET", "Profile")) return a.profile(u);
        if (r.is("POST", "Profile")) return a.updateProfile(u, r.body());
        if (r.is("POST", "Profile/Email")) return a.addEmail(u, r.body());
        if (r.is("DELETE", "Profile/Email")) return a.deleteEmail(u, r.q("emailAddress"));
        if (r.is("GET", "Profile/ImageUploadUrl")) return a.imageUploadUrl(r.q("extension"), r.q("contentType"));
        if (r.is("GET", "ExternalIdentityProviders")) return a.providers();
        if (r.is("POST", "Profile/ExternalIdentity")) return a.addIdentity(u, r.body());
        if (r.is("DELETE", "Profile/ExternalIdentity/*")) return a.deleteIdentity(u, r.seg(2));
        if (r.is("PUT", "Profile/Organizations")) return a.putOrganizations(u, r.body());
        if (r.is("GET", "SocialParticipation/Options/*")) return a.participation(u, content.event(r.id(2), true), true);
        if (r.is("POST", "SocialParticipation/Options/*")) return a.setOptions(u, content.event(r.id(2), true), r.body());
        if (r.is("PUT", "SocialParticipation/Muted")) return a.putMuted(u, r.body());
        if (r.is("PUT", "SocialParticipation/Favorites")) return a.putFavorites(u, r.body());
        if (r.is("POST", "SocialParticipation/SelectEvents")) return a.selectEvents(u, r.body());
        if (r.is("GET", "Messages/All")) return social.messages(u, null, null, r.num("since"));
        if (r.is("GET", "Messages/Event/*")) return social.messages(u, content.event(r.id(2), true), null, r.num("since"));
        if (r.is("GET", "Messages/Thread/*/*")) return social.messages(u, content.event(r.id(2), true), a.user(r.seg(3)), r.num("since"));
        if (r.is("POST", "Messages/Send")) return social.send(u, r.body());
        if (r.is("POST", "Timeline/PhotoUploadUrl")) return social.photoUploadUrl(u, r.body());
        if (r.is("POST", "Timeline")) return social.post(u, r.body());
        if (r.is("POST", "Timeline/Comment")) return social.comment(u, r.body());
        if (r.is("PUT", "Timeline/Like/*")) return social.like(u, r.seg(2), true);
        if (r.is("DELETE", "Timeline/Like/*")) return social.like(u, r.seg(2), false);
        if (r.is("POST", "Timeline/Report/Post")) return social.report(u, r.body(), true);
        if (r.is("POST", "Timeline/Report/Comment")) return social.report(u, r.body(), false);
        if (r.is("POST", "Appointments")) return social.appointment(u, r.body());
        if (r.is("DELETE", "Appointments/*")) return social.deleteAppointment(u, r.seg(1));
        if (r.is("POST", "AgendaSelections")) return social.selection(u, r.body());
        if (r.is("POST", "Agenda/*")) return social.reconcile(u, content.event(r.id(1), true), r.body());
        return null;
    }

    private JSONObject detail(Content.Event e, Accounts.User u, Req r, boolean preview) throws JSONException {
        content.checkAccess(e, u);
        JSONObject participation = u != null && e.raw.optBoolean("hasSocial") ? accounts.participation(u, e, false) : null;
        return content.detail(e, u == null ? null : u.selected.contains(e.id), participation, r, preview);
    }

    private JSONObject updates(Content.Event e, Accounts.User u, Req r, boolean preview) throws JSONException {
        content.checkAccess(e, u);
        return content.updates(e, r, preview);
    }

    // ---- helpers shared by the other files ----

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Fail fail(int status, String message) {
        return new Fail(status, message);
    }

    static String iso(long millis) {
        return UTC.format(Instant.ofEpochMilli(millis));
    }

    /** Reads a date the app sends; null for a missing value, 400 for a malformed one. */
    static Long parseDate(String value) throws JSONException {
        if (value == null || value.isEmpty() || value.equals("null")) return null;
        try {
            return OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw fail(400, "Malformed date: " + value);
        }
    }

    /** A string member, or null when it is missing, JSON null or empty. */
    static String str(JSONObject o, String key) throws JSONException {
        if (o == null || !o.has(key) || o.isNull(key)) return null;
        String s = o.optString(key).trim();
        return s.isEmpty() ? null : s;
    }

    static String need(JSONObject o, String key) throws JSONException {
        String s = str(o, key);
        if (s == null) throw fail(400, "Missing field: " + key);
        return s;
    }

    static long needLong(JSONObject o, String key) throws JSONException {
        if (o == null || !o.has(key) || o.isNull(key)) throw fail(400, "Missing field: " + key);
        try {
            return o.getLong(key);
        } catch (JSONException e) {
            throw fail(400, "Field is not a number: " + key);
        }
    }

    static JSONArray needArray(JSONObject o, String key) throws JSONException {
        JSONArray a = o.optJSONArray(key);
        if (a == null) throw fail(400, "Missing array: " + key);
        return a;
    }

    /** One request: the path below the prefix split into segments, the query, the body. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String[] seg;
        final Map<String, String> query = new HashMap<>();
        final byte[] raw;

        Req(HttpExchange ex, String rest) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase();
            String[] parts = rest.isEmpty() ? new String[0] : rest.split("/");
            seg = new String[parts.length];
            for (int i = 0; i < parts.length; i++) seg[i] = decode(parts[i]);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) pairs(q, query);
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                raw = buf.toByteArray();
            }
        }

        /** The fields of a form sent as the body. */
        Map<String, String> form() {
            return pairs(new String(raw, StandardCharsets.UTF_8), new HashMap<>());
        }

        /** Decodes name=value pairs joined by '&' into the map. */
        private static Map<String, String> pairs(String s, Map<String, String> into) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            return into;
        }

        // The app puts some values in URLs without encoding them, so a '+' stays a '+'.
        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) {
                if (!p[i].equals("*") && !p[i].equalsIgnoreCase(seg[i])) return false;
            }
            return true;
        }

        String seg(int i) {
            return seg[i];
        }

        /** A numeric id in the path; anything else names nothing that exists. */
        long id(int i) {
            try {
                return Long.parseLong(seg[i]);
            } catch (NumberFormatException e) {
                throw fail(404, "Unknown id: " + seg[i]);
            }
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        /** A numeric query parameter; 0 when absent, 400 when malformed. */
        long num(String name) {
            String v = q(name);
            if (v == null || v.equals("null")) return 0;
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw fail(400, "Malformed " + name + ": " + v);
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JSONObject body() throws JSONException {
            if (raw.length == 0) throw fail(400, "A JSON body is required");
            try {
                return new JSONObject(new String(raw, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw fail(400, "Malformed JSON body: " + e.getMessage());
            }
        }
    }
}
