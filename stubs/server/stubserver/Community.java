// Stand-in for the vendor's web services (stub server): the Mongo endpoints for chats, the session Q&A,
// gaming and the social feed, over the seed data in data/chats.json, gaming.json and feed.json.
package stubserver;

import static stubserver.StubServer.RECEIVED;
import static stubserver.StubServer.decode;
import static stubserver.StubServer.json;
import static stubserver.StubServer.multipart;
import static stubserver.StubServer.newKey;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.png;
import static stubserver.StubServer.seconds;
import static stubserver.StubServer.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Community {
    private static final String FEED = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/SocialFeed/";

    private final ShowDb showDb;
    /** session_key → chat, and the messages, as the app's ChatObject / MessageObject JSON. */
    private final Map<String, JsonObject> chats = new ConcurrentHashMap<>();
    private final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    /** Gaming: possible points, points per badge before the stamps, and the stamps added. */
    private final JsonObject gaming;
    private final List<JsonObject> stamps = new CopyOnWriteArrayList<>();
    /** Social feed posts (the app's Post JSON), uploaded post images, and the API tokens handed out. */
    private final List<JsonObject> posts = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> feedMedia = new ConcurrentHashMap<>();
    private final Map<String, String> feedTokens = new ConcurrentHashMap<>();

    Community(StubServer server, ShowDb showDb) throws IOException {
        this.showDb = showDb;
        JsonObject seed = JsonParser.parseString(server.read("chats.json")).getAsJsonObject();
        for (JsonElement chat : seed.getAsJsonArray("chats")) {
            chats.put(chat.getAsJsonObject().get("session_key").getAsString(), chat.getAsJsonObject());
        }
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            messages.add(m.getAsJsonObject());
        }
        gaming = JsonParser.parseString(server.read("gaming.json")).getAsJsonObject();
        for (JsonElement post : JsonParser.parseString(server.read("feed.json")).getAsJsonArray()) {
            JsonObject p = post.getAsJsonObject();
            JsonElement media = p.getAsJsonObject("entity").get("media");
            if (media != null && media.isJsonObject()) {
                media.getAsJsonObject().addProperty("url", FEED + "media?postId=" + p.get("id").getAsString());
            }
            posts.add(p);
        }
    }

    /** The endpoint calls served here; false when the name is not one of them. */
    boolean endpoint(StubServer.Call c, String name) throws Exception {
        switch (name) {
            case "Messaging/GetChats":
                getChats(c);
                return true;
            case "Messaging/SaveChat":
                saveChat(c);
                return true;
            case "Messaging/GetMessages":
                getMessages(c);
                return true;
            case "Messaging/SaveMessage":
                saveMessage(c);
                return true;
            case "Messaging/AddAsAParticipant":
                editChat(c, "participants", true);
                return true;
            case "Messaging/EditHideAlertForChat":
                editChat(c, "hideAlerts", "1".equals(c.get("hide")));
                return true;
            case "SocialFeed/token":
                json(c, obj("token", feedToken(c.get("userKey")), "expires", seconds() + 3600));
                return true;
            case "SocialFeed/posts":
            case "SocialFeed/post":
            case "SocialFeed/createPost":
            case "SocialFeed/like":
            case "SocialFeed/flag":
            case "SocialFeed/delete":
            case "SocialFeed/comment":
                feed(c, name.substring("SocialFeed/".length()));
                return true;
            case "SocialFeed/media":
                byte[] media = feedMedia.get(c.get("postId"));
                png(c, media != null ? media : Png.forKey(c.get("postId"), 320, 240));
                return true;
            case "analytics/getLeaderboard":
                leaderboard(c);
                return true;
            case "Gaming/GetGamingUserDetails":
                gamingUser(c);
                return true;
            case "Gaming/checkStamp":
                checkStamp(c);
                return true;
            case "Gaming/addStamp":
                addStamp(c);
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- messaging


    private static boolean contains(JsonElement list, String key) {
        if (list == null || list.isJsonNull()) {
            return false;
        }
        if (list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.getAsString().equals(key)) {
                    return true;
                }
            }
            return false;
        }
        return list.getAsString().contains(key);
    }

    private static long stamp(JsonObject o) {
        JsonElement e = o.get("syncStamp");
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsLong();
    }

    /** The user's chats (participant, allowed, creator, or any session/discussion group of the show) newer than syncStamp. */
    private void getChats(StubServer.Call c) throws IOException {
        String user = c.get("userKey");
        long since = c.get("syncStamp").isEmpty() ? 0 : Long.parseLong(c.get("syncStamp"));
        JsonArray data = new JsonArray();
        for (JsonObject chat : chats.values()) {
            String type = chat.get("type").getAsString();
            boolean mine = contains(chat.get("participants"), user) || contains(chat.get("allowed_users"), user)
                    || user.equals(chat.get("created_key_id").getAsString()) || type.equals("session_group") || type.equals("discussion_group");
            if (chat.get("show_id").getAsString().equals(c.get("showId")) && mine && stamp(chat) > since) {
                data.add(chat);
            }
        }
        json(c, obj("Data", data));
    }

    /** Creates or updates a chat (POST body = ChatObject JSON); answers it with its new syncStamp. */
    private void saveChat(StubServer.Call c) throws IOException {
        JsonObject chat = c.json();
        if (!chat.has("session_key") || chat.get("session_key").getAsString().isEmpty()) {
            chat.addProperty("session_key", newKey());
        }
        if (!chat.has("key_id") || chat.get("key_id").isJsonNull() || chat.get("key_id").getAsString().isEmpty()) {
            chat.addProperty("key_id", chat.get("session_key").getAsString());
            chat.addProperty("id", chat.get("session_key").getAsString());
        }
        chat.addProperty("syncStamp", seconds());
        chats.put(chat.get("session_key").getAsString(), chat);
        RECEIVED.add("SaveChat " + chat.get("session_key").getAsString());
        JsonArray data = new JsonArray();
        data.add(chat);
        json(c, obj("Data", data));
    }

    private void getMessages(StubServer.Call c) throws IOException {
        long since = c.get("syncStamp").isEmpty() ? 0 : Long.parseLong(c.get("syncStamp"));
        JsonArray data = new JsonArray();
        for (JsonObject m : messages) {
            if (m.get("session_key").getAsString().equals(c.get("session_key")) && stamp(m) > since) {
                data.add(m);
            }
        }
        json(c, obj("Data", data));
    }

    /** Stores a new or changed message (POST body = MessageObject JSON) and bumps its chat. */
    private void saveMessage(StubServer.Call c) throws IOException {
        JsonObject m = c.json();
        JsonObject chat = chats.get(m.has("session_key") ? m.get("session_key").getAsString() : "");
        if (chat == null) {
            send(c.ex, 404, "application/json", "{\"SUCCESS\":false,\"MESSAGE\":\"No such chat\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!m.has("_id") || m.get("_id").isJsonNull() || m.get("_id").getAsString().isEmpty()) {
            m.addProperty("_id", newKey());
        }
        m.addProperty("syncStamp", seconds());
        messages.removeIf(old -> old.get("_id").getAsString().equals(m.get("_id").getAsString()));
        messages.add(m);
        chat.addProperty("timestamp", seconds());
        chat.addProperty("syncStamp", seconds());
        RECEIVED.add("SaveMessage " + m.get("session_key").getAsString() + " " + (m.has("message") ? m.get("message").getAsString() : ""));
        JsonArray data = new JsonArray();
        data.add(m);
        json(c, obj("Data", data));
    }

    /** Adds the user to (or, when add is false, removes them from) a list field of the chat. */
    private void editChat(StubServer.Call c, String field, boolean add) throws IOException {
        JsonObject chat = chats.get(c.get("session_key"));
        if (chat == null) {
            json(c, obj("SUCCESS", false, "MESSAGE", "No such chat"));
            return;
        }
        String user = c.get("user_key");
        JsonArray list = chat.has(field) && chat.get(field).isJsonArray() ? chat.getAsJsonArray(field) : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (!e.getAsString().equals(user)) {
                out.add(e);
            }
        }
        if (add) {
            out.add(user);
        }
        chat.add(field, out);
        chat.addProperty("syncStamp", seconds());
        json(c, obj("SUCCESS", true, "MESSAGE", ""));
    }

    // ---------------------------------------------------------------- Q&A

    /** The questions asked in the session's chat (session_key = sessionId): {"questions":"<JSON text of {sessionId, questions:[{question,asked_by,created}]}>"}. */
    void questions(StubServer.Call c) throws Exception {
        JsonArray qs = new JsonArray();
        for (JsonObject m : messages) {
            if (m.get("session_key").getAsString().equals(c.get("sessionId"))) {
                qs.add(obj("question", decode(m.get("message").getAsString()), "asked_by", m.getAsJsonObject("sender").get("name").getAsString(),
                        "created", m.get("timestamp").getAsLong()));
            }
        }
        json(c, obj("questions", obj("sessionId", c.get("sessionId"), "questions", qs).toString()));
    }

    // ---------------------------------------------------------------- gaming

    private String badgeOf(String showKey, String userKey) throws Exception {
        List<String[]> b = showDb.query(showKey, "select order_number from con_parent where key_id = ?", userKey);
        return b.isEmpty() ? "" : b.get(0)[0];
    }

    private long points(String showKey, String badge, String userKey) {
        JsonElement base = gaming.getAsJsonObject("points").get(badge);
        long total = base == null ? 0 : base.getAsLong();
        for (JsonObject s : stampsOf(showKey, userKey)) {
            total += s.get("points").getAsLong();
        }
        return total;
    }

    private List<JsonObject> stampsOf(String showKey, String userKey) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject s : stamps) {
            if (s.get("show_id").getAsString().equals(showKey) && s.get("user_id").getAsString().equals(userKey)) {
                mine.add(s);
            }
        }
        return mine;
    }

    /** The user's stamp for this object, type and sub-type, or null. */
    private JsonObject stamp(String showKey, String userKey, String parentKey, String type, String subType) {
        for (JsonObject s : stampsOf(showKey, userKey)) {
            if (s.get("parent_key").getAsString().equals(parentKey) && s.get("type").getAsString().equals(type)
                    && s.get("sub_type").getAsString().equals(subType)) {
                return s;
            }
        }
        return null;
    }

    /** Attendees with points, highest first: {"leaders":[{"total_points","user":[{badge_id,…}]}],"total_possible_points"}. */
    private void leaderboard(StubServer.Call c) throws Exception {
        String show = c.get("showId");
        List<String[]> people = showDb.query(show, "select key_id, order_number, first_name, last_name, company_name from con_parent"
                + " where type in (605, 657) and order_number is not null and active = 1", new String[0]);
        List<JsonObject> leaders = new ArrayList<>();
        for (String[] p : people) {
            long pts = points(show, p[1], p[0]);
            if (pts > 0) {
                JsonArray user = new JsonArray();
                user.add(obj("badge_id", p[1], "key_id", p[0], "first_name", p[2], "last_name", p[3], "company_name", p[4]));
                leaders.add(obj("total_points", pts, "user", user));
            }
        }
        leaders.sort((a, b) -> Long.compare(b.get("total_points").getAsLong(), a.get("total_points").getAsLong()));
        JsonArray out = new JsonArray();
        leaders.forEach(out::add);
        json(c, obj("leaders", out, "total_possible_points", gaming.get("total_possible_points").getAsLong()));
    }

    private void gamingUser(StubServer.Call c) throws Exception {
        String show = c.get("showId");
        String user = c.get("userKey");
        JsonArray mine = new JsonArray();
        stampsOf(show, user).forEach(mine::add);
        json(c, obj("user_id", user, "total_points", points(show, badgeOf(show, user), user),
                "total_possible_points", gaming.get("total_possible_points").getAsLong(), "stamps", mine));
    }

    private void checkStamp(StubServer.Call c) throws IOException {
        JsonObject s = stamp(c.get("show_id"), c.get("user_id"), c.get("parent_key"), c.get("type"), c.get("sub_type"));
        if (s == null) {
            json(c, obj("message", "No result found"));
            return;
        }
        JsonObject found = s.deepCopy();
        found.addProperty("message", "Stamp found");
        json(c, found);
    }

    /** POST {"query":{client_id,show_id,user_id,parent_key,type,sub_type,points,…}}: one stamp per user, object and type; a stamp sent without points gets its type's stamp_points. */
    private void addStamp(StubServer.Call c) throws IOException {
        JsonObject q = c.json().getAsJsonObject("query");
        if (stamp(q.get("show_id").getAsString(), q.get("user_id").getAsString(), q.get("parent_key").getAsString(),
                q.get("type").getAsString(), q.get("sub_type").getAsString()) != null) {
            json(c, obj("message", "Stamp already collected", "insertedId", ""));
            return;
        }
        JsonElement scored = gaming.getAsJsonObject("stamp_points").get(q.get("type").getAsString());
        if (scored != null && "0".equals(q.get("points").getAsString())) q.addProperty("points", scored.getAsLong());
        String id = newKey();
        q.addProperty("_id", id);
        stamps.add(q);
        RECEIVED.add("addStamp " + q);
        json(c, obj("message", "Stamp added", "insertedId", id));
    }

    // ---------------------------------------------------------------- social feed

    private String feedToken(String user) {
        String token = newKey();
        feedTokens.put(token, user);
        return token;
    }

    private JsonObject post(String id) {
        for (JsonObject p : posts) {
            if (p.get("id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Toggles badge in a post's list (likesBy under userPosting, problems at the top). */
    private static void mark(JsonObject post, boolean likes, String badge, boolean remove) {
        JsonObject holder = likes ? post.getAsJsonObject("userPosting") : post;
        String field = likes ? "likesBy" : "problems";
        JsonArray out = new JsonArray();
        if (holder.has(field) && holder.get(field).isJsonArray()) {
            for (JsonElement e : holder.getAsJsonArray(field)) {
                if (!e.getAsString().equals(badge)) {
                    out.add(e);
                }
            }
        }
        if (!remove) {
            out.add(badge);
        }
        holder.add(field, out);
    }

    /** The feed calls; each needs "Authorization: Bearer <token from SocialFeed/token>". */
    private void feed(StubServer.Call c, String action) throws IOException {
        String auth = c.ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !feedTokens.containsKey(auth.replaceFirst("(?i)^Bearer\\s+", ""))) {
            send(c.ex, 401, "application/json", "{\"message\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject post = post(c.get("postId"));
        switch (action) {
            case "posts": {
                int from = c.get("position").isEmpty() ? -1 : Integer.parseInt(c.get("position"));
                List<JsonObject> page = new ArrayList<>();
                for (JsonObject p : posts) {
                    if (from < 0 || p.get("position").getAsInt() <= from) {
                        page.add(p);
                    }
                }
                page.sort((a, b) -> b.get("position").getAsInt() - a.get("position").getAsInt());
                JsonArray out = new JsonArray();
                page.subList(0, Math.min(10, page.size())).forEach(out::add);
                json(c, out);
                return;
            }
            case "createPost": {
                Map<String, byte[]> parts = multipart(c);
                String message = part(parts, "message");
                if (message.trim().isEmpty() && !parts.containsKey("file")) {
                    send(c.ex, 400, "application/json", "{\"message\":\"Empty post\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int position = 0;
                for (JsonObject p : posts) {
                    position = Math.max(position, p.get("position").getAsInt());
                }
                String id = newKey();
                JsonObject media = null;
                if ("true".equals(part(parts, "file_enabled")) && parts.containsKey("file")) {
                    feedMedia.put(id, parts.get("file"));
                    media = obj("url", FEED + "media?postId=" + id, "size", "320,240");
                }
                JsonObject created = obj("id", id, "position", position + 1, "created", seconds(),
                        "entity", obj("message", message, "media", media),
                        "userPosting", obj("user", obj("firstName", part(parts, "first_name"), "lastName", part(parts, "last_name"),
                                "badgeId", part(parts, "badge_id")), "commentsBy", new JsonArray(), "likesBy", new JsonArray()),
                        "problems", new JsonArray());
                posts.add(created);
                RECEIVED.add("createPost " + message);
                json(c, created);
                return;
            }
            default:
                break;
        }
        if (post == null) {
            send(c.ex, 404, "application/json", "{\"message\":\"No such post\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String badge = c.get("badgeId");
        switch (action) {
            case "like":
                mark(post, true, badge, "true".equals(c.get("unlike")));
                break;
            case "flag":
                mark(post, false, badge, "true".equals(c.get("unflag")));
                break;
            case "delete":
                if (!post.getAsJsonObject("userPosting").getAsJsonObject("user").get("badgeId").getAsString().equals(badge)) {
                    send(c.ex, 403, "application/json", "{\"message\":\"Not your post\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                posts.remove(post);
                json(c, obj("SUCCESS", true, "message", "Post deleted"));
                return;
            case "comment": {
                JsonObject b = c.looksLikeJson() ? c.json() : StubServer.GSON.toJsonTree(c.p).getAsJsonObject();
                JsonObject comment = obj("user", obj("firstName", b.has("firstName") ? b.get("firstName").getAsString() : "",
                        "lastName", b.has("lastName") ? b.get("lastName").getAsString() : "", "badgeId", badge.isEmpty()
                                && b.has("badgeId") ? b.get("badgeId").getAsString() : badge),
                        "comment", b.has("comment") ? b.get("comment").getAsString() : "", "created", seconds());
                post.getAsJsonObject("userPosting").getAsJsonArray("commentsBy").add(comment);
                break;
            }
            default:
                break;
        }
        json(c, post);
    }

    private static String part(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }
}
