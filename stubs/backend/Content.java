// Stands in for the app's backend (its content half): organisations, events, event details and
// update streams, preview codes, beacon messages, ads and served files, all read from the data
// file. A local replacement for tests and runs.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.iso;
import static backend.BackendServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Content {

    /** Event fields copied as they stand into listings (ApplicationManager.buildEvent). */
    private static final String[] LIST_KEYS = {"id", "name", "venue", "locality", "timeZoneName",
            "aboutContent", "logoURL", "brandingColor", "searchKeywords", "authentication", "authInstructions",
            "externalAuthLoginURL", "externalAuthSuccessURL", "isActive", "eventCode", "hasSocial",
            "socialDefaults", "twitterTimelineConfig"};
    /** Further fields of the event details (ApplicationManager.applyEventDetails). */
    private static final String[] DETAIL_KEYS = {"secondaryImageURL", "hashtag", "twitterContentURL",
            "conciergeEmail", "conciergeSms", "memberCentricLabel", "memberCentricApp", "venueRegionRadius",
            "venueCoordinates", "directoryCustom1Label", "directoryCustom2Label", "sessionCustom1Label",
            "sessionCustom2Label", "speakerCustom1Label", "speakerCustom2Label", "exhibitorCustom1Label",
            "exhibitorCustom2Label"};
    /** The data file's item lists, in update stream order, with their itemType and timeline type. */
    private static final String[][] KINDS = {{"sessions", "session", "Session"}, {"speakers", "speaker", "Speaker"},
            {"exhibitors", "exhibitor", "Exhibitor"}, {"handouts", "handout", "Handout"},
            {"floorplans", "floorplan", "Floorplan"}, {"information", "information", "Information"}};

    static final class Event {
        long id;
        long orgId;
        JSONObject raw;
        String startDate;
        String endDate;
        LocalDate end;
        String previewCode;
        boolean previewOnly;
        final List<JSONObject> stream = new ArrayList<>();
        final JSONArray announcements = new JSONArray();
        int adTurn;
    }

    static final class Blob {
        final String type;
        final byte[] bytes;

        Blob(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final Map<Long, JSONObject> orgs = new LinkedHashMap<>();
    final Map<Long, Event> events = new LinkedHashMap<>();
    /** Every event item by id: {id, name, type, eventID}, for timeline items and counts. */
    final Map<Long, JSONObject> items = new HashMap<>();
    private final JSONObject texts;
    private final JSONObject images;
    private final Map<String, Blob> uploads = new HashMap<>();
    private final Map<String, String> pendingUploads = new HashMap<>();
    private final String origin;
    private final int pageSize;

    Content(JSONObject data, String origin) throws JSONException {
        this.origin = origin;
        JSONObject settings = data.optJSONObject("settings");
        pageSize = settings == null ? 10 : settings.optInt("updatesPageSize", 10);
        texts = data.optJSONObject("files") == null ? new JSONObject() : data.optJSONObject("files");
        images = data.optJSONObject("images") == null ? new JSONObject() : data.optJSONObject("images");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        long now = System.currentTimeMillis();
        JSONArray orgArray = data.getJSONArray("organizations");
        for (int i = 0; i < orgArray.length(); i++) {
            JSONObject org = orgArray.getJSONObject(i);
            orgs.put(org.getLong("id"), org);
            JSONArray evs = org.getJSONArray("events");
            for (int j = 0; j < evs.length(); j++) {
                Event e = new Event();
                e.raw = evs.getJSONObject(j);
                e.id = e.raw.getLong("id");
                e.orgId = org.getLong("id");
                LocalDate start = today.plusDays(e.raw.optInt("startDay"));
                e.end = start.plusDays(Math.max(1, e.raw.optInt("days", 1)) - 1);
                e.startDate = start.toString();
                e.endDate = e.end.toString();
                e.previewCode = str(e.raw, "previewCode");
                e.previewOnly = e.raw.optBoolean("previewOnly");
                buildStream(e, start);
                JSONArray ann = e.raw.optJSONArray("announcements");
                for (int k = 0; ann != null && k < ann.length(); k++) {
                    JSONObject a = new JSONObject(ann.getJSONObject(k).toString());
                    a.put("postedOn", iso(now - a.optLong("postedHoursAgo") * 3600_000L));
                    a.remove("postedHoursAgo");
                    e.announcements.put(a);
                }
                events.put(e.id, e);
            }
        }
    }

    /** Turns the event's item lists into the update stream; an item's version is its place in it. */
    private void buildStream(Event e, LocalDate start) throws JSONException {
        ZoneId zone = ZoneId.of(e.raw.optString("timeZoneName", "UTC"));
        Map<Long, JSONObject> tags = new HashMap<>();
        JSONArray tagArray = e.raw.optJSONArray("tags");
        for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
            tags.put(tagArray.getJSONObject(i).getLong("id"), tagArray.getJSONObject(i));
        }
        JSONArray sessions = e.raw.optJSONArray("sessions");
        for (String[] kind : KINDS) {
            JSONArray list = e.raw.optJSONArray(kind[0]);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject it = new JSONObject(list.getJSONObject(i).toString());
                long id = it.getLong("id");
                it.put("itemType", kind[1]).put("eventID", e.id).put("version", String.valueOf(e.stream.size() + 1));
                if (!it.has("isActive")) it.put("isActive", true);
                if (kind[1].equals("session")) {
                    LocalTime from = LocalTime.parse(it.getString("start"));
                    long startMs = start.plusDays(it.optInt("day")).atTime(from).atZone(zone).toInstant().toEpochMilli();
                    it.put("startTime", iso(startMs)).put("endTime", iso(startMs + it.optLong("minutes", 60) * 60_000L));
                    it.remove("day");
                    it.remove("start");
                    it.remove("minutes");
                } else if (kind[1].equals("speaker")) {
                    it.put("name", (it.optString("firstName") + " " + it.optString("lastName")).trim());
                    JSONArray sessionIds = new JSONArray();
                    for (int s = 0; sessions != null && s < sessions.length(); s++) {
                        JSONArray speakerIds = sessions.getJSONObject(s).optJSONArray("speakerIDs");
                        for (int k = 0; speakerIds != null && k < speakerIds.length(); k++) {
                            if (speakerIds.getLong(k) == id) sessionIds.put(sessions.getJSONObject(s).getLong("id"));
                        }
                    }
                    it.put("sessionIDs", sessionIds);
                }
                JSONArray tagIds = (JSONArray) it.remove("tagIDs");
                if (tagIds != null) {
                    JSONArray expanded = new JSONArray();
                    for (int k = 0; k < tagIds.length(); k++) {
                        JSONObject tag = tags.get(tagIds.getLong(k));
                        if (tag == null) throw new IllegalArgumentException("Unknown tag " + tagIds.get(k) + " on item " + id);
                        expanded.put(tag);
                    }
                    it.put("tags", expanded);
                }
                e.stream.add(it);
                items.put(id, new JSONObject().put("id", id).put("name", it.optString("name")).put("type", kind[2]).put("eventID", e.id));
            }
        }
    }

    String apiBase() {
        return origin + "/api";
    }

    // ---- lookups and access ----

    /** An event by id; events reachable only through a preview code are unknown here unless asked for. */
    Event event(long id, boolean includePreviewOnly) throws JSONException {
        Event e = events.get(id);
        if (e == null || (e.previewOnly && !includePreviewOnly)) throw fail(404, "Unknown event " + id);
        return e;
    }

    /** An event that has a preview code, by that code or by its id. */
    Event preview(String codeOrId) throws JSONException {
        for (Event e : events.values()) {
            if (e.previewCode != null && (e.previewCode.equalsIgnoreCase(codeOrId) || String.valueOf(e.id).equals(codeOrId))) {
                return e;
            }
        }
        throw fail(404, "Unknown preview " + codeOrId);
    }

    /**
     * An event whose "authentication" is set is open only to signed-in users with a verified
     * address in its "allowedEmails": 401 for an anonymous caller, 403 for anyone else. An address
     * added later is verified when the confirmation link the server prints for it is opened.
     * An "External" event is open to those whom its login page has admitted.
     */
    int access(Event e, Accounts.User u) throws JSONException {
        String auth = str(e.raw, "authentication");
        if (auth == null || auth.equalsIgnoreCase("None")) return 0;
        if (u == null) return 401;
        if (auth.equalsIgnoreCase("External")) return u.admitted.contains(e.id) ? 0 : 403;
        JSONArray allowed = e.raw.optJSONArray("allowedEmails");
        for (int i = 0; allowed != null && i < allowed.length(); i++) {
            if (u.hasVerifiedAddress(allowed.optString(i))) return 0;
        }
        return 403;
    }

    void checkAccess(Event e, Accounts.User u) throws JSONException {
        int status = access(e, u);
        if (status == 401) throw fail(401, "Sign-in required for event " + e.id);
        if (status == 403) throw fail(403, "Not allowed into event " + e.id);
    }

    // ---- organisations and events ----

    JSONObject upcoming(Accounts.User u) throws JSONException {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        JSONArray out = new JSONArray();
        for (JSONObject org : orgs.values()) {
            JSONArray evs = new JSONArray();
            int listable = 0;
            for (Event e : events.values()) {
                if (e.orgId != org.getLong("id") || e.previewOnly) continue;
                listable++;
                if (!e.end.isBefore(today)) evs.put(listing(e, u, false));
            }
            if (evs.length() > 0) out.put(org(org, evs, evs.length() == listable));
        }
        return new JSONObject().put("organizations", out);
    }

    JSONObject organization(long id, Accounts.User u) throws JSONException {
        JSONObject org = orgs.get(id);
        if (org == null) throw fail(404, "Unknown organization " + id);
        JSONArray evs = new JSONArray();
        for (Event e : events.values()) {
            if (e.orgId == id && !e.previewOnly) evs.put(listing(e, u, false));
        }
        return org(org, evs, true);
    }

    private JSONObject org(JSONObject raw, JSONArray evs, boolean complete) throws JSONException {
        JSONObject o = copy(raw, new JSONObject(), "id", "name", "iconURL", "logoURL", "brandingColor", "searchKeywords", "isActive");
        return o.put("complete", complete).put("isPreview", raw.optBoolean("isPreview")).put("events", evs);
    }

    private JSONObject listing(Event e, Accounts.User u, boolean preview) throws JSONException {
        JSONObject o = copy(e.raw, new JSONObject(), LIST_KEYS);
        o.put("startDate", e.startDate).put("endDate", e.endDate).put("isPreview", preview || e.previewOnly);
        o.put("selectedByUser", u != null && u.selected.contains(e.id));
        if (preview && e.previewCode != null) o.put("eventCode", e.previewCode);
        return o;
    }

    JSONObject verify(String code) throws JSONException {
        Event e = preview(code);
        if (!e.previewCode.equalsIgnoreCase(code)) throw fail(404, "Unknown preview code " + code);
        JSONObject o = listing(e, null, true).put("organizationID", e.orgId);
        JSONObject org = orgs.get(e.orgId);
        o.put("organization", copy(org, new JSONObject(), "id", "name", "iconURL", "logoURL", "brandingColor", "searchKeywords", "isActive")
                .put("complete", false).put("isPreview", true));
        return o;
    }

    /** The event details; `selected` is null for an anonymous caller, whose reply leaves the app's selection alone. */
    JSONObject detail(Event e, Boolean selected, JSONObject participation, BackendServer.Req r, boolean preview) throws JSONException {
        JSONObject d = copy(e.raw, listing(e, null, preview), DETAIL_KEYS);
        JSONArray beacons = new JSONArray();
        JSONArray raw = e.raw.optJSONArray("beacons");
        for (int i = 0; raw != null && i < raw.length(); i++) {
            beacons.put(copy(raw.getJSONObject(i), new JSONObject(), "id", "name", "uniqueIdent", "majorIdent", "minorIdent"));
        }
        JSONArray ads = e.raw.optJSONArray("ads");
        d.remove("selectedByUser");
        if (selected != null) d.put("selectedByUser", selected.booleanValue());
        d.put("hasSessions", has(e, "sessions")).put("hasExhibitors", has(e, "exhibitors"))
                .put("hasSpeakerArea", has(e, "speakers")).put("hasTwitter", e.raw.has("twitterTimelineConfig"))
                .put("hasConcierge", e.raw.has("conciergeEmail") || e.raw.has("conciergeSms"))
                .put("hasAdvertising", ads != null && ads.length() > 0)
                .put("hasMemberCentric", e.raw.has("memberCentricApp"))
                .put("hasBeacons", beacons.length() > 0).put("beacons", beacons);
        if (ads != null && ads.length() > 0) d.put("adSpaceURL", origin + "/ads/" + e.id);
        JSONObject updates = updates(e, r, preview);
        d.put("lastVersion", updates.get("lastVersion"));
        JSONArray modules = e.raw.optJSONArray("dashboard");
        JSONObject out = new JSONObject().put("details", d)
                .put("menu", e.raw.optJSONArray("menu") == null ? new JSONArray() : e.raw.optJSONArray("menu"))
                .put("announcements", e.announcements)
                .put("dashboard", new JSONObject().put("modules", modules == null ? new JSONArray() : modules))
                .put("updates", updates);
        if (participation != null) out.put("socialParticipation", participation);
        return out;
    }

    private static boolean has(Event e, String list) throws JSONException {
        JSONArray a = e.raw.optJSONArray(list);
        return a != null && a.length() > 0;
    }

    /**
     * One page of the update stream: the items after the later of the lastVersion and
     * caughtUpThrough the app sends. A cursor past the end of the stream starts it over.
     */
    JSONObject updates(Event e, BackendServer.Req r, boolean preview) throws JSONException {
        r.num("catchUpFrom");
        long from = Math.max(r.num("lastVersion"), r.num("caughtUpThrough"));
        if (from < 0 || from > e.stream.size()) from = 0;
        int end = (int) Math.min(e.stream.size(), from + pageSize);
        JSONObject out = new JSONObject()
                .put("tagGroups", e.raw.optJSONArray("tagGroups") == null ? new JSONArray() : e.raw.optJSONArray("tagGroups"))
                .put("items", new JSONArray(e.stream.subList((int) from, end)))
                .put("lastVersion", String.valueOf(end));
        int remaining = (e.stream.size() - end + pageSize - 1) / pageSize;
        out.put("remainingPages", remaining);
        if (remaining > 0) {
            String next = origin + "/api/" + (preview ? "Preview/Updates/" + e.previewCode : "Events/Updates/" + e.id);
            out.put("caughtUpThrough", String.valueOf(end)).put("nextPageURL", next + "?lastVersion=" + end + "&caughtUpThrough=" + end);
        }
        return out;
    }

    JSONObject beaconMessage(Event e, String uuid, String major, String minor) throws JSONException {
        JSONArray beacons = e.raw.optJSONArray("beacons");
        for (int i = 0; beacons != null && i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            if (b.optString("uniqueIdent").equalsIgnoreCase(uuid) && String.valueOf(b.optInt("majorIdent")).equals(major)
                    && String.valueOf(b.optInt("minorIdent")).equals(minor) && b.optJSONObject("message") != null) {
                JSONObject m = b.getJSONObject("message");
                return copy(m, new JSONObject(), "id", "title", "content").put("eventID", e.id);
            }
        }
        throw fail(404, "No message for beacon " + uuid + "/" + major + "/" + minor);
    }

    /** The event's ads take turns, one per request (ads/FetchAdTask). */
    JSONObject ad(Event e) throws JSONException {
        JSONArray ads = e.raw.optJSONArray("ads");
        if (ads == null || ads.length() == 0) throw fail(404, "No ads for event " + e.id);
        JSONObject ad = ads.getJSONObject(e.adTurn++ % ads.length());
        return new JSONObject().put("impressionURL", ad.getString("impressionURL"))
                .put("followURL", ad.getString("followURL")).put("caption", ad.optString("caption"));
    }

    // ---- files: texts and images from the data file, and uploads ----

    /** A URL the app may PUT one file to (its query carries the upload key); without the query it serves the file. */
    String newUpload(String extension, String contentType) {
        String name = "uploads/" + UUID.randomUUID() + "." + extension.replaceAll("[^A-Za-z0-9]", "");
        String key = UUID.randomUUID().toString().replace("-", "");
        pendingUploads.put(name, key + " " + (contentType == null ? "application/octet-stream" : contentType));
        return origin + "/files/" + name + "?upload=" + key;
    }

    String fileUrl(String uploadUrl) {
        return uploadUrl.split("\\?")[0];
    }

    boolean uploaded(String uploadUrl) {
        return uploads.containsKey(fileUrl(uploadUrl).substring((origin + "/files/").length()));
    }

    Blob file(BackendServer.Req r) throws JSONException {
        String name = String.join("/", r.seg);
        if (r.method.equals("PUT")) {
            String pending = pendingUploads.get(name);
            if (pending == null) throw fail(uploads.containsKey(name) ? 403 : 404, "No upload expected at " + name);
            String[] keyAndType = pending.split(" ", 2);
            if (!keyAndType[0].equals(r.q("upload"))) throw fail(403, "Wrong upload key");
            String type = r.header("Content-Type") != null ? r.header("Content-Type") : keyAndType[1];
            uploads.put(name, new Blob(type, r.raw));
            pendingUploads.remove(name);
            return new Blob("application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
        }
        if (!r.method.equals("GET")) return null;
        if (uploads.containsKey(name)) return uploads.get(name);
        if (texts.has(name)) {
            String type = name.endsWith(".txt") ? "text/plain; charset=utf-8" : "text/html; charset=utf-8";
            return new Blob(type, texts.getString(name).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject img = images.optJSONObject(name);
        if (img == null) throw fail(404, "No file " + name);
        int rgb = Integer.parseInt(img.getString("color").replace("#", ""), 16);
        return new Blob("image/png", png(img.optInt("width", 96), img.optInt("height", 96), rgb));
    }

    /** A plain PNG of one colour. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) {
            if (from.has(k)) to.put(k, from.get(k));
        }
        return to;
    }
}
