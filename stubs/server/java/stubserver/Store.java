// Stand-in replacement for the app's backend, written from the client's calls.
// This file: the state - seed loading, users, sessions, one-time atk tokens, likes, comments,
// uploads, cursor paging and the JSON pieces the handlers share. Every reply is built from here.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    /** Like/comment target types as the client sends them. */
    static final int PAINT = 1, DAILY = 3, ALBUM = 4, EVENT = 5;

    final String base;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** Served files by lower-case path ("img/p1_s309.jpg", "files/u1001_s812.jpg"). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> imageUrls = new HashMap<>();
    final JsonObject seed;
    final long started = now();

    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    private final Set<String> atks = new HashSet<>();
    final List<JsonObject> themes, albums, products, paintings, dailies, news, events;
    final List<JsonObject> likes = new ArrayList<>(), comments = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>(), feedback = new ArrayList<>(), applications = new ArrayList<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** "day|who" -> {chances left, passed 0/1}. */
    final Map<String, int[]> guess = new HashMap<>();
    /** "eventId|uid" -> submitted quiz answers. */
    final Map<String, JsonObject> quizAnswers = new LinkedHashMap<>();
    final Set<String> eventLikes = new HashSet<>();
    private int seq = 1000;
    private final SecureRandom rnd = new SecureRandom();

    Store(Path dir, String base) throws IOException {
        this.base = base;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("img"))) {
            for (Path p : ds) {
                byte[] b = Files.readAllBytes(p);
                String n = p.getFileName().toString();
                int dot = n.lastIndexOf('.');
                String rel = ("img/" + n.substring(0, dot) + "_s" + b.length + n.substring(dot)).toLowerCase(Locale.ROOT);
                files.put(rel, b);
                imageUrls.put(n, base + rel);
            }
        }
        String text = new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8);
        seed = resolve(JsonParser.parseString(text)).getAsJsonObject();
        themes = list("themes");
        albums = list("albums");
        products = list("products");
        paintings = list("paintings");
        dailies = list("dailies");
        news = list("news");
        events = list("events");
        for (List<JsonObject> l : List.of(albums, paintings, dailies, news, events)) {
            for (JsonObject o : l) o.addProperty("time", started - l(o, "ago"));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            setPassword(u, s(u, "password"));
            u.remove("password");
            users.put(i(u, "uid"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("likes")) {
            JsonObject o = e.getAsJsonObject();
            addLike(i(o, "type"), l(o, "id"), i(o, "uid")).addProperty("time", started - l(o, "ago"));
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            addComment(i(o, "type"), l(o, "id"), i(o, "uid"), s(o, "content"), "", null)
                    .addProperty("time", started - l(o, "ago"));
        }
    }

    /** Seed strings naming a file in img/ become its URL; "@/x" becomes base + "x". */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolve(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), resolve(en.getValue()));
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString();
            if (imageUrls.containsKey(v)) return new JsonPrimitive(imageUrls.get(v));
            if (v.startsWith("@/")) return new JsonPrimitive(base + v.substring(2));
        }
        return e;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    // ------------------------------------------------------------------ small helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    int nextId() {
        return ++seq;
    }

    String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", "");
        o.addProperty("ret", 0);
        return o;
    }

    static JsonObject fail(String msg) {
        return code(0, msg);
    }

    static JsonObject code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("ret", code == 1 ? 0 : 1);
        return o;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static JsonObject find(List<JsonObject> l, String key, long id) {
        for (JsonObject o : l) if (l(o, key) == id) return o;
        return null;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Cursor paging: items after the one whose {@code key} equals the cursor (empty or 0 = first
     * page). A cursor no longer in the list falls back to "ids below the cursor".
     */
    static List<JsonObject> page(List<JsonObject> ordered, String key, String cursor, int size) {
        int from = 0;
        long c = num(cursor);
        if (c != 0) {
            from = -1;
            for (int k = 0; k < ordered.size() && from < 0; k++) if (l(ordered.get(k), key) == c) from = k + 1;
            for (int k = 0; k < ordered.size() && from < 0; k++) if (l(ordered.get(k), key) < c) from = k;
            if (from < 0) from = ordered.size();
        }
        return new ArrayList<>(ordered.subList(from, Math.min(ordered.size(), from + size)));
    }

    /** Newest first by time, then id. */
    static List<JsonObject> newest(List<JsonObject> l, String idKey, Predicate<JsonObject> keep) {
        return l.stream().filter(keep)
                .sorted(Comparator.comparingLong((JsonObject o) -> l(o, "time")).thenComparingLong(o -> l(o, idKey)).reversed())
                .collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ users, sessions, tokens

    static String hash(String salt, String clientDigest) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((salt + ":" + clientDigest.trim().toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void setPassword(JsonObject u, String clientDigest) {
        String salt = token();
        u.addProperty("salt", salt);
        u.addProperty("pw", hash(salt, clientDigest));
    }

    boolean checkPassword(JsonObject u, String clientDigest) {
        return !clientDigest.isEmpty() && hash(s(u, "salt"), clientDigest).equals(s(u, "pw"));
    }

    JsonObject byIdentity(String identity) {
        for (JsonObject u : users.values()) if (s(u, "identity").equalsIgnoreCase(identity)) return u;
        return null;
    }

    String openSession(int uid) {
        String ak = token();
        sessions.put(ak, uid);
        return ak;
    }

    /** The logged-in user of this request, or null. */
    JsonObject me(StubServer.Req r) {
        Integer uid = r.ak.isEmpty() ? null : sessions.get(r.ak);
        return uid == null ? null : users.get(uid);
    }

    int meId(StubServer.Req r) {
        JsonObject u = me(r);
        return u == null ? 0 : i(u, "uid");
    }

    String issueAtk() {
        String t = token();
        atks.add(t);
        return t;
    }

    /** Consumes the one-time write token sent as {@code t} (old connectors: {@code atk}). */
    boolean takeAtk(StubServer.Req r) {
        String t = r.p("t").isEmpty() ? r.p("atk") : r.p("t");
        return atks.remove(t);
    }

    String avatar(JsonObject u) {
        String a = u == null ? "" : s(u, "avatar");
        return a.isEmpty() ? s(seed, "defaultAvatar") : a;
    }

    int likesReceived(int uid, int type) {
        List<JsonObject> works = type == PAINT ? paintings : dailies;
        String key = type == PAINT ? "oid" : "id";
        int n = 0;
        for (JsonObject w : works) if (i(w, "uid") == uid) n += likeCount(type, l(w, key));
        return n;
    }

    int count(List<JsonObject> l, int uid) {
        int n = 0;
        for (JsonObject o : l) if (i(o, "uid") == uid) n++;
        return n;
    }

    /** entity.UserInfo: every field a string. */
    JsonObject userInfo(JsonObject u, String ak) {
        int uid = i(u, "uid");
        JsonObject o = new JsonObject();
        o.addProperty("uid", "" + uid);
        o.addProperty("avatar", avatar(u));
        o.addProperty("gender", s(u, "gender"));
        o.addProperty("picture", s(u, "picture"));
        o.addProperty("liked", "" + likes.stream().filter(x -> i(x, "uid") == uid && i(x, "type") == ALBUM).count());
        o.addProperty("ak", ak);
        o.addProperty("dk", s(u, "dk"));
        o.addProperty("nickname", s(u, "nickname"));
        o.addProperty("email", s(u, "identity").contains("@") ? s(u, "identity") : "");
        o.addProperty("role", s(u, "role"));
        o.addProperty("signature", s(u, "signature"));
        o.addProperty("likedNum", "" + (likesReceived(uid, PAINT) + likesReceived(uid, DAILY)));
        o.addProperty("originalNum", "" + count(paintings, uid));
        o.addProperty("ticketNum", "" + i(u, "ticketNum"));
        // store rows 0/1/2 map to the client's fu/shen/sao flags
        String[] flags = {"fu", "shen", "sao"};
        for (int k = 0; k < flags.length; k++) {
            boolean bought = k < products.size() && hasBought(uid, s(products.get(k), "id"));
            o.addProperty(flags[k], bought ? "success" : "");
        }
        o.addProperty("guess_pass", "" + i(u, "guess_pass"));
        o.addProperty("dailyCount", "" + count(dailies, uid));
        o.addProperty("dailyLikes", "" + likesReceived(uid, DAILY));
        return o;
    }

    /** {id, avatar, role} as in likedUsers / notices. */
    JsonObject userBrief(int uid) {
        JsonObject u = users.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", uid);
        o.addProperty("nickname", u == null ? "" : s(u, "nickname"));
        o.addProperty("avatar", avatar(u));
        o.addProperty("role", u == null ? "" : s(u, "role"));
        return o;
    }

    // ------------------------------------------------------------------ likes, comments, files

    JsonObject findLike(int type, long id, int uid) {
        for (JsonObject o : likes) if (i(o, "type") == type && l(o, "target") == id && i(o, "uid") == uid) return o;
        return null;
    }

    JsonObject addLike(int type, long id, int uid) {
        JsonObject o = new JsonObject();
        o.addProperty("lid", nextId());
        o.addProperty("type", type);
        o.addProperty("target", id);
        o.addProperty("uid", uid);
        o.addProperty("time", now());
        likes.add(o);
        return o;
    }

    /** Likes on one target, newest first. */
    List<JsonObject> likesOf(int type, long id) {
        return newest(likes, "lid", o -> i(o, "type") == type && l(o, "target") == id);
    }

    int likeCount(int type, long id) {
        int base = 0;
        if (type == ALBUM) {
            JsonObject a = find(albums, "id", id);
            base = a == null ? 0 : i(a, "like");
        }
        return base + likesOf(type, id).size();
    }

    int liked(int type, long id, int uid) {
        return uid != 0 && findLike(type, id, uid) != null ? 1 : 0;
    }

    JsonObject addComment(int type, long target, int uid, String content, String image, JsonObject reply) {
        int floor = 1;
        for (JsonObject c : comments) if (i(c, "type") == type && l(c, "target") == target) floor = Math.max(floor, i(c, "floor") + 1);
        JsonObject c = new JsonObject();
        c.addProperty("cid", nextId());
        c.addProperty("type", type);
        c.addProperty("target", target);
        c.addProperty("uid", uid);
        c.addProperty("content", content);
        c.addProperty("image", image);
        c.addProperty("time", now());
        c.addProperty("floor", floor);
        c.addProperty("reply", reply == null ? 0 : l(reply, "cid"));
        comments.add(c);
        return c;
    }

    int commentCount(int type, long target) {
        return (int) comments.stream().filter(c -> i(c, "type") == type && l(c, "target") == target).count();
    }

    /** Drops a deleted work's likes and comments too. */
    void forget(int type, long target) {
        likes.removeIf(o -> i(o, "type") == type && l(o, "target") == target);
        comments.removeIf(o -> i(o, "type") == type && l(o, "target") == target);
    }

    /** Keeps an upload and returns its URL, named "..._s<bytes>.jpg" as the client expects. */
    String saveUpload(StubServer.Part p) {
        String ext = p.filename.toLowerCase(Locale.ROOT).endsWith(".png") || "image/png".equals(p.type) ? ".png" : ".jpg";
        String rel = "files/u" + nextId() + "_s" + p.data.length + ext;
        files.put(rel, p.data);
        return base + rel;
    }

    // ------------------------------------------------------------------ purchases

    boolean hasBought(int uid, String productId) {
        for (JsonObject o : orders.values()) {
            if (i(o, "uid") == uid && s(o, "productId").equals(productId) && o.get("confirmed").getAsBoolean()) return true;
        }
        return false;
    }

    /** A theme of type 3 opens only with a confirmed order of a product carrying its theme_id. */
    boolean themeOpen(long themeId, int uid) {
        JsonObject t = find(themes, "id", themeId);
        if (t == null || i(t, "type") != 3) return true;
        for (JsonObject p : products) {
            if (l(p, "theme_id") == themeId && hasBought(uid, s(p, "id"))) return true;
        }
        return false;
    }

    boolean markPaid(String orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null) return false;
        o.addProperty("paid", true);
        return true;
    }
}
