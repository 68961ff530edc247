// Stands in for the app's backend (its social and agenda half): messages between attendees, the
// event timeline with comments, likes, reports and photos, and each user's agenda selections and
// appointments. A local replacement for tests and runs; everything is kept in memory.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.iso;
import static backend.BackendServer.need;
import static backend.BackendServer.needLong;
import static backend.BackendServer.parseDate;
import static backend.BackendServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Social {

    private static final class Message {
        String id;
        long eventId;
        Accounts.User from;
        Accounts.User to;
        String content;
        long ts;
    }

    private static final class Post {
        String id;
        long eventId;
        Accounts.User poster;
        String content;
        String photoUrl;
        JSONObject item;
        long postedOn;
        long ts;
        final List<Comment> comments = new ArrayList<>();
        final Set<String> likers = new LinkedHashSet<>();
        final Set<String> reporters = new LinkedHashSet<>();
        boolean removed;
    }

    private static final class Comment {
        String id;
        Post post;
        Accounts.User poster;
        String content;
        long postedOn;
        final Set<String> reporters = new LinkedHashSet<>();
        boolean removed;
    }

    private final Content content;
    private final Accounts accounts;
    private final int pageSize;
    private final int removeAfterReports;
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new HashMap<>();
    /** Photo assets: id → {user, event, upload URL}. */
    private final Map<Long, Object[]> assets = new HashMap<>();
    private long lastTick;
    private long lastId = 1000;

    Social(JSONObject data, Content content, Accounts accounts) throws JSONException {
        this.content = content;
        this.accounts = accounts;
        JSONObject settings = data.optJSONObject("settings");
        pageSize = settings == null ? 10 : settings.optInt("timelinePageSize", 10);
        removeAfterReports = settings == null ? 3 : settings.optInt("removeAfterReports", 3);
    }

    /** A rising time in milliseconds, so that every change has its own cursor value. */
    private long tick() {
        lastTick = Math.max(lastTick + 1, System.currentTimeMillis());
        return lastTick;
    }

    // ---- messages ----

    JSONObject send(Accounts.User u, JSONObject b) throws JSONException {
        String id = need(b, "id");
        Content.Event e = content.event(needLong(b, "eventID"), true);
        Accounts.User to = accounts.user(need(b, "receiverUserID"));
        String text = need(b, "content");
        content.checkAccess(e, u);
        for (Message m : messages) {
            if (m.id.equals(id) && m.from == u) return sent(m);
        }
        JSONObject p = to.participation.get(e.id);
        if (to == u || p == null || !p.optBoolean("messagingOption") || content.access(e, to) != 0) {
            throw fail(400, "The receiver doesn't take messages in this event");
        }
        Message m = new Message();
        m.id = id;
        m.eventId = e.id;
        m.from = u;
        m.to = to;
        m.content = text;
        m.ts = tick();
        messages.add(m);
        return sent(m);
    }

    private static JSONObject sent(Message m) throws JSONException {
        return new JSONObject().put("id", m.id).put("eventID", m.eventId).put("receiverUserID", m.to.id)
                .put("content", m.content).put("sentOn", iso(m.ts)).put("timestamp", m.ts);
    }

    /** The user's messages after `since`, by conversation; event and other party narrow them down. */
    JSONObject messages(Accounts.User u, Content.Event e, Accounts.User other, long since) throws JSONException {
        Map<String, JSONObject> conversations = new LinkedHashMap<>();
        long through = since;
        for (Message m : messages) {
            if ((m.from != u && m.to != u) || m.ts <= since || (e != null && m.eventId != e.id)) continue;
            Accounts.User party = m.from == u ? m.to : m.from;
            if (other != null && party != other) continue;
            JSONObject c = conversations.get(m.eventId + "/" + party.id);
            if (c == null) {
                c = new JSONObject().put("eventID", m.eventId).put("otherPartyID", party.id)
                        .put("otherParty", accounts.card(party, m.eventId)).put("messages", new JSONArray());
                conversations.put(m.eventId + "/" + party.id, c);
            }
            c.put("currentThrough", m.ts);
            c.getJSONArray("messages").put(new JSONObject().put("id", m.id).put("otherPartyID", party.id)
                    .put("isOutgoing", m.from == u).put("eventID", m.eventId).put("content", m.content)
                    .put("sentOn", iso(m.ts)).put("timestamp", m.ts));
            through = Math.max(through, m.ts);
        }
        return new JSONObject().put("currentThrough", through).put("conversations", new JSONArray(conversations.values()));
    }

    // ---- timeline ----

    /**
     * Updates: the newest page, or with a cursor the posts changed since it (a gap larger than a
     * page is reported as a discontinuity). Older: the page of posts before the cursor. Either
     * answer's cursor is the point the app polls from next: the latest change.
     */
    JSONObject timeline(Accounts.User u, Content.Event e, boolean older, BackendServer.Req r) throws JSONException {
        content.checkAccess(e, u);
        long cursor = r.num("cursor");
        long itemId = r.num("itemId");
        List<Post> all = new ArrayList<>();
        long latest = 0;
        for (Post p : posts.values()) {
            if (p.eventId != e.id || (itemId > 0 && (p.item == null || p.item.getLong("id") != itemId))) continue;
            all.add(p);
            latest = Math.max(latest, p.ts);
        }
        all.sort(Comparator.comparingLong((Post p) -> p.ts).reversed());
        List<Post> page = new ArrayList<>();
        JSONArray removed = new JSONArray();
        boolean gap = false;
        for (Post p : all) {
            if (cursor > 0 && (older ? p.ts >= cursor : p.ts <= cursor)) continue;
            if (p.removed) {
                if (!older && cursor > 0) removed.put(p.id);
            } else if (page.size() < pageSize) {
                page.add(p);
            } else if (!older && cursor > 0) {
                gap = true;
            }
        }
        long oldest = page.isEmpty() ? 0 : page.get(page.size() - 1).ts;
        JSONObject meta = new JSONObject().put("eventID", e.id).put("pageSize", pageSize)
                .put("cursor", Math.max(latest, cursor));
        if (gap) meta.put("discontinuity", oldest);
        boolean more = false;
        for (Post p : all) more |= oldest > 0 && p.ts < oldest && !p.removed;
        if (more && (older || cursor <= 0 || gap)) {
            meta.put("nextPageURL", content.apiBase() + "/Timeline/Older/" + e.id + "?cursor=" + oldest + (itemId > 0 ? "&itemId=" + itemId : ""));
        }
        JSONArray postArray = new JSONArray();
        Map<String, JSONObject> posters = new LinkedHashMap<>();
        for (Post p : page) {
            postArray.put(postJson(p, u));
            posters.put(p.poster.id, accounts.card(p.poster, e.id));
            for (Comment c : p.comments) posters.put(c.poster.id, accounts.card(c.poster, e.id));
        }
        return new JSONObject().put("posters", new JSONArray(posters.values())).put("posts", postArray)
                .put("metadata", meta).put("removedPostIDs", removed);
    }

    private JSONObject postJson(Post p, Accounts.User u) throws JSONException {
        JSONArray cs = new JSONArray();
        for (Comment c : p.comments) {
            if (!c.removed) cs.put(commentJson(c).put("posterID", c.poster.id).put("eventID", p.eventId));
        }
        JSONObject o = new JSONObject().put("id", p.id).put("eventID", p.eventId).put("posterID", p.poster.id)
                .put("content", p.content).put("photoURL", p.photoUrl).put("timestamp", p.ts)
                .put("postedOn", iso(p.postedOn)).put("latestContentOn", iso(p.ts))
                .put("commentsCount", cs.length()).put("comments", cs)
                .put("likesCount", p.likers.size()).put("likerIDs", new JSONArray(p.likers))
                .put("likedByUser", u != null && p.likers.contains(u.id)).put("isRemoved", p.removed);
        if (p.item != null) o.put("eventItem", Content.copy(p.item, new JSONObject(), "id", "name", "type"));
        return o;
    }

    private static JSONObject commentJson(Comment c) throws JSONException {
        return new JSONObject().put("id", c.id).put("postID", c.post.id).put("content", c.content)
                .put("postedOn", iso(c.postedOn)).put("isRemoved", c.removed);
    }

    JSONObject counts(Accounts.User u, long itemId) throws JSONException {
        JSONObject item = content.items.get(itemId);
        if (item == null) throw fail(404, "Unknown event item " + itemId);
        content.checkAccess(content.event(item.getLong("eventID"), true), u);
        int count = 0;
        int likes = 0;
        for (Post p : posts.values()) {
            if (!p.removed && p.item != null && p.item.getLong("id") == itemId) {
                count++;
                likes += p.likers.size();
            }
        }
        return new JSONObject().put("posts", count).put("likes", likes);
    }

    JSONObject photoUploadUrl(Accounts.User u, JSONObject b) throws JSONException {
        Content.Event e = content.event(needLong(b, "eventID"), true);
        content.checkAccess(e, u);
        String url = content.newUpload(need(b, "extension"), need(b, "contentType"));
        long id = ++lastId;
        assets.put(id, new Object[]{u, e.id, url});
        return new JSONObject().put("assetID", id).put("imageURL", url);
    }

    JSONObject post(Accounts.User u, JSONObject b) throws JSONException {
        String id = need(b, "id");
        Content.Event e = content.event(needLong(b, "eventID"), true);
        content.checkAccess(e, u);
        if (!e.raw.optBoolean("hasSocial")) throw fail(403, "Event " + e.id + " has no timeline");
        Post p = posts.get(id);
        if (p != null) {
            if (p.poster != u) throw fail(409, "Post id in use: " + id);
            return postJson(p, u);
        }
        p = new Post();
        if (b.has("photoAssetID") && !b.isNull("photoAssetID")) {
            Object[] asset = assets.get(needLong(b, "photoAssetID"));
            if (asset == null || asset[0] != u || (long) asset[1] != e.id || !content.uploaded((String) asset[2])) {
                throw fail(400, "Unknown or unfinished photo upload");
            }
            p.photoUrl = content.fileUrl((String) asset[2]);
        }
        if (b.has("eventItemID") && !b.isNull("eventItemID")) {
            p.item = content.items.get(needLong(b, "eventItemID"));
            if (p.item == null || p.item.getLong("eventID") != e.id) throw fail(400, "Unknown event item");
        }
        p.content = str(b, "content");
        if (p.content == null && p.photoUrl == null) throw fail(400, "A post needs content or a photo");
        p.id = id;
        p.eventId = e.id;
        p.poster = u;
        p.ts = tick();
        p.postedOn = p.ts;
        posts.put(id, p);
        return postJson(p, u);
    }

    JSONObject comment(Accounts.User u, JSONObject b) throws JSONException {
        String id = need(b, "id");
        Post p = post(need(b, "postID"));
        content.checkAccess(content.event(p.eventId, true), u);
        Comment c = comments.get(id);
        if (c == null) {
            c = new Comment();
            c.id = id;
            c.post = p;
            c.poster = u;
            c.content = need(b, "content");
            c.postedOn = tick();
            p.comments.add(c);
            p.ts = c.postedOn;
            comments.put(id, c);
        } else if (c.poster != u) {
            throw fail(409, "Comment id in use: " + id);
        }
        return commentJson(c).put("poster", accounts.card(c.poster, p.eventId));
    }

    JSONObject like(Accounts.User u, String postId, boolean like) throws JSONException {
        Post p = post(postId);
        content.checkAccess(content.event(p.eventId, true), u);
        if (like ? p.likers.add(u.id) : p.likers.remove(u.id)) p.ts = tick();
        return new JSONObject();
    }

    /** A post or comment reported by enough different users is taken down. */
    JSONObject report(Accounts.User u, JSONObject b, boolean isPost) throws JSONException {
        need(b, "reason");
        Set<String> reporters;
        Post p;
        Comment c = null;
        if (isPost) {
            p = post(need(b, "postID"));
            reporters = p.reporters;
        } else {
            c = comments.get(need(b, "commentID"));
            if (c == null) throw fail(404, "Unknown comment " + b.optString("commentID"));
            p = c.post;
            reporters = c.reporters;
        }
        content.checkAccess(content.event(p.eventId, true), u);
        if (reporters.add(u.id) && reporters.size() >= removeAfterReports) {
            if (isPost) p.removed = true;
            else c.removed = true;
            p.ts = tick();
        }
        return new JSONObject();
    }

    private Post post(String id) throws JSONException {
        Post p = posts.get(id);
        if (p == null) throw fail(404, "Unknown post " + id);
        return p;
    }

    // ---- agenda ----

    JSONObject selection(Accounts.User u, JSONObject b) throws JSONException {
        Content.Event e = content.event(needLong(b, "eventID"), true);
        content.checkAccess(e, u);
        return applySelection(u, e, b);
    }

    /** Keeps the later of the stored and the sent selection, by updatedOn. */
    private JSONObject applySelection(Accounts.User u, Content.Event e, JSONObject b) throws JSONException {
        long itemId = needLong(b, "agendaItemID");
        JSONObject item = content.items.get(itemId);
        if (item == null || item.getLong("eventID") != e.id || !item.getString("type").matches("Session|Exhibitor")) {
            throw fail(404, "No session or exhibitor " + itemId + " in event " + e.id);
        }
        String key = e.id + "/" + itemId;
        JSONObject old = u.selections.get(key);
        Long when = parseDate(str(b, "updatedOn"));
        long at = when == null ? System.currentTimeMillis() : when;
        if (old != null && parseDate(old.getString("updatedOn")) > at) return old;
        JSONObject s = new JSONObject().put("agendaItemID", itemId).put("interestLevel", b.optInt("interestLevel"))
                .put("eventID", e.id).put("version", String.valueOf(tick())).put("updatedOn", iso(at));
        u.selections.put(key, s);
        return s;
    }

    JSONObject appointment(Accounts.User u, JSONObject b) throws JSONException {
        Content.Event e = content.event(needLong(b, "eventID"), true);
        content.checkAccess(e, u);
        return applyAppointment(u, e, b);
    }

    /** Stores the appointment under its client identifier, keeping the later version by updatedOn. */
    private JSONObject applyAppointment(Accounts.User u, Content.Event e, JSONObject b) throws JSONException {
        String ci = need(b, "clientIdentifier");
        Long start = parseDate(need(b, "startTime"));
        Long end = parseDate(need(b, "endTime"));
        if (end < start) throw fail(400, "An appointment can't end before it starts");
        JSONObject old = u.appointments.get(ci);
        if (old != null && old.getLong("eventID") != e.id) throw fail(409, "Appointment " + ci + " belongs to another event");
        Long when = parseDate(str(b, "updatedOn"));
        long at = when == null ? System.currentTimeMillis() : when;
        if (old != null && parseDate(old.getString("updatedOn")) > at) return old;
        JSONObject a = new JSONObject().put("appointmentID", old != null ? old.getLong("appointmentID") : ++lastId)
                .put("clientIdentifier", ci).put("startTime", iso(start)).put("endTime", iso(end))
                .put("location", str(b, "location")).put("name", str(b, "name"))
                .put("isActive", b.optBoolean("isActive", true)).put("eventID", e.id)
                .put("updatedOn", iso(at)).put("version", String.valueOf(tick()));
        u.appointments.put(ci, a);
        return a;
    }

    JSONObject deleteAppointment(Accounts.User u, String clientIdentifier) throws JSONException {
        if (u.appointments.remove(clientIdentifier) == null) throw fail(404, "Unknown appointment " + clientIdentifier);
        return new JSONObject();
    }

    /** Applies what the app sends and answers with all of the user's selections and appointments in the event. */
    JSONObject reconcile(Accounts.User u, Content.Event e, JSONObject b) throws JSONException {
        content.checkAccess(e, u);
        JSONObject errors = new JSONObject();
        String[][] lists = {{"selections", "agendaItemID"}, {"appointments", "clientIdentifier"}};
        for (String[] list : lists) {
            JSONArray sent = b.optJSONArray(list[0]);
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject o = sent.optJSONObject(i);
                try {
                    if (o == null) throw fail(400, "Not an object");
                    if (list[0].equals("selections")) applySelection(u, e, o);
                    else applyAppointment(u, e, o);
                } catch (BackendServer.Fail f) {
                    errors.put(o == null ? list[0] + "[" + i + "]" : o.optString(list[1], list[0] + "[" + i + "]"), f.getMessage());
                }
            }
        }
        JSONArray selections = new JSONArray();
        for (JSONObject s : u.selections.values()) {
            if (s.getLong("eventID") == e.id) selections.put(s);
        }
        JSONArray appointments = new JSONArray();
        for (JSONObject a : u.appointments.values()) {
            if (a.getLong("eventID") == e.id) appointments.put(a);
        }
        return new JSONObject().put("agenda", new JSONObject().put("selections", selections).put("appointments", appointments))
                .put("errors", errors);
    }
}
