// Stand-in replacement for the app's backend, written from the client's calls.
// This file: content - splash/banners/topics, picture albums and themes, likes, paintings, daily
// posts, comments, notices, events and quizzes, news, the guess game (server.md 3.2-3.10).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubserver.Store.arr;
import static stubserver.Store.fail;
import static stubserver.Store.find;
import static stubserver.Store.i;
import static stubserver.Store.l;
import static stubserver.Store.ok;
import static stubserver.Store.page;
import static stubserver.Store.s;

final class ContentApi {
    static final int PAGE = 20;

    private ContentApi() {
    }

    static void register(Map<String, StubServer.Handler> routes, Store s) {
        // ---------------------------------------------------------------- splash, banners, topics
        routes.put("startup/openscreen", r -> ok("data", s.seed.get("openscreen")));
        routes.put("startup/slider", r -> ok("data", s.seed.get("sliders")));
        routes.put("startup/banner", r -> ok("data", s.seed.get("banners")));
        routes.put("topic/gethottopic", r -> {
            Map<String, Integer> use = new LinkedHashMap<>();
            for (JsonElement t : s.seed.getAsJsonArray("topics")) use.put(t.getAsString(), 0);
            for (List<JsonObject> l : List.of(s.paintings, s.dailies)) {
                for (JsonObject o : l) for (String t : tags(s(o, "content"))) use.merge(t, 1, Integer::sum);
            }
            JsonArray a = new JsonArray();
            use.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> a.add(e.getKey()));
            return ok("data", a);
        });
        routes.put("h5", r -> "<html><body>" + r.path + "</body></html>");

        // ---------------------------------------------------------------- albums and themes
        routes.put("picture/special", r -> {
            String g = r.p("gender");
            int me = s.meId(r);
            List<JsonObject> l = Store.newest(s.albums, "id", a -> g.isEmpty() || "2".equals(g) || g.equals(s(a, "gender")));
            return ok("data", arr(page(l, "id", r.p("lastId"), PAGE).stream().map(a -> albumItem(s, a, me)).collect(Collectors.toList())));
        });
        routes.put("api/leaderboard", r -> {
            int me = s.meId(r);
            List<JsonObject> l = new ArrayList<>(s.albums);
            l.sort(Comparator.comparingInt((JsonObject a) -> s.likeCount(Store.ALBUM, l(a, "id"))).reversed());
            return ok("data", arr(l.stream().limit(PAGE).map(a -> albumItem(s, a, me)).collect(Collectors.toList())));
        });
        routes.put("picture/theme", r -> {
            int me = s.meId(r);
            JsonArray a = new JsonArray();
            for (JsonObject t : s.themes) {
                JsonObject o = new JsonObject();
                o.addProperty("id", i(t, "id"));
                o.addProperty("name", s(t, "name"));
                o.addProperty("coverImage", s(t, "coverImage"));
                o.addProperty("isBuy", s.themeOpen(l(t, "id"), me));
                o.addProperty("type", i(t, "type"));
                a.add(o);
            }
            return ok("data", a);
        });
        routes.put("picture/themepicture", r -> photos(s, r, r.pl("themeId", 0), true, ""));
        routes.put("api/search", r -> photos(s, r, r.pl("type", 0), !r.p("type").isEmpty(), r.p("keyword").replace("%20", " ").trim()));
        routes.put("picture/imagelist", r -> {
            JsonObject a = find(s.albums, "id", r.pl("id", 0));
            if (a == null) return fail("图集不存在");
            if (!s.themeOpen(l(a, "themeId"), s.meId(r))) return Store.code(2003, "购买主题后可查看");
            return albumDetail(s, a, s.meId(r));
        });

        // ---------------------------------------------------------------- likes and notices
        routes.put("like", r -> {
            int me = s.meId(r);
            if (me == 0) return fail("请先登录");
            int type = (int) r.pl("type", 0);
            long id = r.pl("id", 0);
            if (target(s, type, id) == null) return fail("内容不存在");
            JsonObject had = s.findLike(type, id, me);
            if ("1".equals(r.p("liked")) && had == null) s.addLike(type, id, me);
            if ("0".equals(r.p("liked")) && had != null) s.likes.remove(had);
            JsonObject o = ok();
            o.addProperty("likedNum", s.likeCount(type, id));
            return o;
        });
        routes.put("like/my", r -> {
            int me = s.meId(r);
            if (me == 0) return fail("请先登录");
            int type = (int) r.pl("type", Store.ALBUM);
            List<JsonObject> mine = Store.newest(s.likes, "lid", o -> i(o, "uid") == me && i(o, "type") == type);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject lk : page(mine, "lid", r.p("lastId"), PAGE)) {
                JsonObject a = find(s.albums, "id", l(lk, "target"));
                if (a == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("pid", i(a, "id"));
                o.addProperty("id", "" + l(lk, "lid"));
                o.addProperty("title", s(a, "title"));
                o.addProperty("coverImage", s(a, "coverImage"));
                o.addProperty("like", s.likeCount(Store.ALBUM, l(a, "id")));
                out.add(o);
            }
            return ok("data", arr(out));
        });
        routes.put("like/history", r -> notices(s, r, s.likes, "lid"));
        routes.put("comment/history", r -> notices(s, r, s.comments, "cid"));
        routes.put("like/paintinglist", r -> {
            List<JsonObject> out = new ArrayList<>();
            // The likers dialog reads pages of 50 and takes a shorter one as the last.
            for (JsonObject lk : page(s.likesOf(Store.PAINT, r.pl("id", 0)), "lid", r.p("lastId"), 50)) {
                JsonObject o = s.userBrief(i(lk, "uid"));
                o.addProperty("id", "" + l(lk, "lid"));
                o.addProperty("timestamp", l(lk, "time"));
                out.add(o);
            }
            return ok("data", arr(out));
        });

        // ---------------------------------------------------------------- paintings
        routes.put("painting/originallist", r ->
                ok("data", arr(paintPage(s, r, Store.newest(s.paintings, "oid", p -> true)))));
        routes.put("painting/huatilist", r -> {
            String tag = r.p("huati").replace("%20", " ").trim();
            return ok("data", arr(paintPage(s, r, Store.newest(s.paintings, "oid", p -> tags(s(p, "content")).contains(tag)))));
        });
        routes.put("painting/originaldetail", r -> {
            JsonObject p = find(s.paintings, "oid", r.pl("id", 0));
            if (p == null) return fail("作品不存在");
            return ok("data", detail(s, p, Store.PAINT, "oid", s.meId(r)));
        });
        routes.put("painting/useroriginal", r -> {
            int uid = r.p("id").isEmpty() ? s.meId(r) : (int) r.pl("id", 0);
            if (uid == 0) return fail("请先登录");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : page(Store.newest(s.paintings, "oid", p -> i(p, "uid") == uid), "oid", r.p("lastId"), PAGE)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", "" + l(p, "oid"));
                o.addProperty("picture", s(p, "picture"));
                o.addProperty("createTime", l(p, "time"));
                o.addProperty("like", s.likeCount(Store.PAINT, l(p, "oid")));
                out.add(o);
            }
            return ok("data", arr(out));
        });
        routes.put("user/leaderboard", r -> {
            boolean byLikes = !"2".equals(r.p("type"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : s.users.values()) {
                int uid = i(u, "uid");
                if (s.count(s.paintings, uid) == 0) continue;
                JsonObject o = s.userBrief(uid);
                o.remove("role");
                o.addProperty("num", byLikes ? s.likesReceived(uid, Store.PAINT) : s.count(s.paintings, uid));
                out.add(o);
            }
            out.sort(Comparator.comparingInt((JsonObject o) -> i(o, "num")).reversed());
            for (int k = 0; k < out.size(); k++) out.get(k).addProperty("ranking", k + 1);
            return ok("data", arr(out));
        });
        routes.put("user/uploadpicture", r -> {
            JsonObject u = AccountApi.writer(s, r);
            if (u == null) return fail(r.q.get("_why"));
            if (!"painter".equals(s(u, "role"))) return fail("成为画师后才能发布原创");
            StubServer.Part f = r.files.get("upfile");
            if (f == null || f.data.length == 0) return fail("请选择图片");
            JsonObject p = new JsonObject();
            p.addProperty("oid", s.nextId());
            p.addProperty("uid", i(u, "uid"));
            p.addProperty("picture", s.saveUpload(f));
            p.addProperty("content", r.p("content"));
            p.addProperty("time", Store.now());
            s.paintings.add(p);
            return ok();
        });
        routes.put("user/applypainting", r -> {
            JsonObject u = AccountApi.writer(s, r);
            if (u == null) return fail(r.q.get("_why"));
            if ("painter".equals(s(u, "role"))) return fail("你已经是画师了");
            for (JsonObject a : s.applications) if (i(a, "uid") == i(u, "uid")) return fail("申请审核中，请耐心等待");
            if (r.p("phone").isEmpty()) return fail("请填写联系电话");
            List<StubServer.Part> parts = r.files.entrySet().stream().filter(e -> e.getKey().startsWith("upfile")
                    && e.getValue().data.length > 0).map(Map.Entry::getValue).collect(Collectors.toList());
            if (parts.size() < 4 || parts.size() > 9) return fail("请上传4-9张作品");
            JsonArray pics = new JsonArray();
            parts.forEach(p -> pics.add(s.saveUpload(p)));
            JsonObject a = new JsonObject();
            a.addProperty("uid", i(u, "uid"));
            a.addProperty("phone", r.p("phone"));
            a.addProperty("content", r.p("content"));
            a.add("pictures", pics);
            s.applications.add(a);
            return Store.code(1, "申请已提交");
        });
        routes.put("user/originaldelete", r -> deleteWork(s, r, s.paintings, "oid", Store.PAINT));

        // ---------------------------------------------------------------- daily posts
        routes.put("daily/wall", r -> dailyList(s, r, Store.newest(s.dailies, "id",
                d -> d.get("wall").getAsBoolean() || s.likeCount(Store.DAILY, l(d, "id")) >= 3), PAGE));
        routes.put("daily/all", r -> {
            String topic = r.p("topic").replace("%20", " ").trim();
            long type = r.pl("type", 0);
            return dailyList(s, r, Store.newest(s.dailies, "id", d -> r.q.containsKey("topic")
                    ? tags(s(d, "content")).contains(topic) : type == 0 || l(d, "type") == type), PAGE);
        });
        routes.put("daily/leaderboard", r -> {
            long days = new long[]{1, 1, 7, 30}[(int) Math.max(0, Math.min(3, r.pl("leaderboard", 1)))];
            long since = Store.now() - days * 86400;
            List<JsonObject> l = Store.newest(s.dailies, "id", d -> l(d, "time") >= since);
            l.sort(Comparator.comparingInt((JsonObject d) -> s.likeCount(Store.DAILY, l(d, "id"))).reversed());
            return dailyList(s, r, l, 60);
        });
        routes.put("daily/detail", r -> {
            JsonObject d = find(s.dailies, "id", r.pl("id", 0));
            if (d == null) return fail("内容不存在");
            return ok("data", detail(s, d, Store.DAILY, "id", s.meId(r)));
        });
        routes.put("daily/user", r -> {
            int uid = (int) r.pl("id", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : page(Store.newest(s.dailies, "id", d -> i(d, "uid") == uid), "id", r.p("lastId"), PAGE)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", "" + l(d, "id"));
                o.addProperty("content", s(d, "content"));
                o.addProperty("createTime", l(d, "time"));
                o.addProperty("picture", s(d, "picture"));
                o.addProperty("type", i(d, "type"));
                out.add(o);
            }
            return ok("data", arr(out));
        });
        routes.put("daily/post", r -> {
            JsonObject u = AccountApi.writer(s, r);
            if (u == null) return fail(r.q.get("_why"));
            long type = r.pl("type", 0);
            if (type < 1 || type > 6) return fail("请选择分类");
            StubServer.Part f = r.files.get("upfile");
            boolean pic = f != null && f.data.length > 0;
            if (!pic && r.p("content").isEmpty()) return fail("请填写内容或选择图片");
            JsonObject d = new JsonObject();
            d.addProperty("id", s.nextId());
            d.addProperty("uid", i(u, "uid"));
            d.addProperty("type", type);
            d.addProperty("content", r.p("content"));
            d.addProperty("picture", pic ? s.saveUpload(f) : "");
            d.addProperty("time", Store.now());
            d.addProperty("wall", false);
            s.dailies.add(d);
            return ok();
        });
        routes.put("daily/delete", r -> deleteWork(s, r, s.dailies, "id", Store.DAILY));
        routes.put("daily/tipoff", r -> report(s, r, "daily", find(s.dailies, "id", r.pl("id", 0)) != null));

        // ---------------------------------------------------------------- comments
        routes.put("comment", r -> {
            int type = (int) r.pl("type", 0);
            long id = r.pl("id", 0);
            List<JsonObject> all = Store.newest(s.comments, "cid", c -> i(c, "type") == type && l(c, "target") == id);
            JsonObject o = ok("data", arr(page(all, "cid", r.p("lastId"), PAGE).stream().map(c -> comment(s, c)).collect(Collectors.toList())));
            o.addProperty("count", all.size());
            o.addProperty("pages", (all.size() + PAGE - 1) / PAGE);
            return o;
        });
        routes.put("comment/add", r -> {
            JsonObject u = AccountApi.writer(s, r);
            if (u == null) return fail(r.q.get("_why"));
            int type = (int) r.pl("type", 0);
            long id = r.pl("id", 0);
            if (target(s, type, id) == null) return fail("内容不存在");
            StubServer.Part f = r.files.get("upfile");
            boolean pic = f != null && f.data.length > 0;
            if (r.p("content").isEmpty() && !pic) return fail("评论内容不能为空");
            JsonObject reply = null;
            if (!r.p("reply").isEmpty()) {
                reply = find(s.comments, "cid", r.pl("reply", 0));
                if (reply == null || i(reply, "type") != type || l(reply, "target") != id) return fail("回复的评论不存在");
            }
            JsonObject c = s.addComment(type, id, i(u, "uid"), r.p("content"), pic ? s.saveUpload(f) : "", reply);
            return ok("data", comment(s, c));
        });
        routes.put("comment/report", r -> report(s, r, "comment", find(s.comments, "cid", r.pl("id", 0)) != null));

        // ---------------------------------------------------------------- events and quizzes
        routes.put("activity/all", r -> {
            List<JsonObject> l = Store.newest(s.events, "id", e -> true);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : page(l, "id", r.p("lastId"), PAGE)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "title", "image", "status", "type"}) o.add(k, e.get(k));
                out.add(o);
            }
            JsonObject o = ok("data", arr(out));
            o.addProperty("count", l.size());
            return o;
        });
        routes.put("activity/detail", r -> {
            JsonObject e = find(s.events, "id", r.pl("id", 0));
            if (e == null) return fail("活动不存在");
            int me = s.meId(r);
            long id = l(e, "id");
            JsonObject d = new JsonObject();
            for (String k : new String[]{"id", "title", "image", "rule", "prize", "attr", "status", "type"}) d.add(k, e.get(k));
            d.addProperty("createTime", l(e, "time"));
            d.addProperty("url", s.base + "h5/event/" + id);
            d.addProperty("shareUrl", s.base + "h5/event/" + id);
            d.addProperty("sharedURL", s.base + "h5/event/" + id);
            d.addProperty("like", s.eventLikes.stream().filter(k -> k.startsWith(id + "|")).count());
            d.addProperty("liked", me != 0 && s.eventLikes.contains(id + "|" + me) ? 1 : 0);
            return ok("data", d);
        });
        routes.put("api/updateactivitylike", r -> {
            JsonObject u = AccountApi.writer(s, r);
            if (u == null) return fail(r.q.get("_why"));
            JsonObject e = find(s.events, "id", r.pl("aid", 0));
            if (e == null) return fail("活动不存在");
            s.eventLikes.add(l(e, "id") + "|" + i(u, "uid"));
            return ok();
        });
        routes.put("activity/leaderboard", r -> {
            JsonObject e = find(s.events, "id", r.pl("id", 0));
            if (e == null) return fail("活动不存在");
            List<Integer> uids = new ArrayList<>();
            for (JsonElement w : e.getAsJsonArray("winners")) uids.add(w.getAsInt());
            String pre = l(e, "id") + "|";
            s.quizAnswers.entrySet().stream().filter(x -> x.getKey().startsWith(pre))
                    .sorted(Comparator.comparingInt((Map.Entry<String, JsonObject> x) -> i(x.getValue(), "score")).reversed())
                    .forEach(x -> uids.add(i(x.getValue(), "uid")));
            List<JsonObject> out = new ArrayList<>();
            for (int uid : uids) {
                JsonObject o = s.userBrief(uid);
                o.remove("role");
                out.add(o);
            }
            return ok("data", arr(out));
        });
        routes.put("activity/guessquestion", r -> {
            JsonArray qs = s.seed.getAsJsonObject("quizzes").getAsJsonArray(r.p("id"));
            if (qs == null) return fail("题目不存在");
            JsonArray data = new JsonArray();
            for (JsonElement q : qs) data.add(s(q.getAsJsonObject(), "q"));
            JsonObject o = ok("data", data);
            JsonObject mine = null;
            for (JsonObject a : s.quizAnswers.values()) if (s(a, "guessId").equals(r.p("id")) && i(a, "uid") == s.meId(r)) mine = a;
            o.add("answer", mine == null ? new JsonArray() : mine.get("answers"));
            return o;
        });
        routes.put("activity/guessanswer", r -> {
            JsonObject u = AccountApi.writer(s, r);
            if (u == null) return fail(r.q.get("_why"));
            JsonObject e = find(s.events, "id", r.pl("aid", 0));
            if (e == null || i(e, "type") != 2 || !s(e, "attr").equals(r.p("id"))) return fail("活动不存在");
            if (i(e, "status") != 1) return fail(i(e, "status") == 0 ? "活动已结束" : "活动尚未开始");
            String key = l(e, "id") + "|" + i(u, "uid");
            if (s.quizAnswers.containsKey(key)) return fail("你已经提交过答案了");
            JsonArray qs = s.seed.getAsJsonObject("quizzes").getAsJsonArray(r.p("id"));
            JsonArray given;
            try {
                given = JsonParser.parseString(r.p("answer")).getAsJsonArray();
            } catch (RuntimeException ex) {
                return fail("答案格式错误");
            }
            if (qs == null || given.size() != qs.size()) return fail("请回答全部题目");
            int score = 0;
            for (int k = 0; k < qs.size(); k++) {
                if (given.get(k).getAsString().trim().equalsIgnoreCase(s(qs.get(k).getAsJsonObject(), "a"))) score++;
            }
            JsonObject a = new JsonObject();
            a.addProperty("uid", i(u, "uid"));
            a.addProperty("guessId", r.p("id"));
            a.add("answers", given);
            a.addProperty("score", score);
            s.quizAnswers.put(key, a);
            return Store.code(1, "提交成功，答对" + score + "题");
        });

        // ---------------------------------------------------------------- news
        routes.put("api/news", r -> {
            long before = r.pl("lastTime", 0);
            Map<String, List<JsonObject>> days = new LinkedHashMap<>();
            for (JsonObject n : Store.newest(s.news, "id", n -> true)) {
                days.computeIfAbsent(Instant.ofEpochSecond(l(n, "time")).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
                        k -> new ArrayList<>()).add(n);
            }
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> d : days.entrySet()) {
                JsonObject first = d.getValue().get(0);
                if (before > 0 && l(first, "time") >= before) continue;
                if (groups.size() == 10) break;
                JsonObject g = new JsonObject();
                g.addProperty("id", d.getKey());
                g.addProperty("url", "");
                g.addProperty("type", "post");
                g.addProperty("title", s(first, "title"));
                g.addProperty("category", s(first, "category"));
                g.addProperty("coverImage", s(first, "coverImage"));
                g.addProperty("create_time", d.getKey());
                g.addProperty("postTime", d.getKey());
                g.addProperty("time", l(first, "time"));
                JsonArray list = new JsonArray();
                for (JsonObject n : d.getValue()) list.add(newsItem(n, "time"));
                g.add("list", list);
                groups.add(g);
            }
            JsonObject post = new JsonObject();
            post.add("data", groups);
            JsonObject o = ok("carousel", ok("data", s.seed.get("sliders")));
            o.add("post", post);
            return o;
        });
        routes.put("api/newsdetail", r -> {
            JsonObject n = find(s.news, "id", r.pl("id", 0));
            if (n == null) return fail("资讯不存在");
            JsonObject d = newsItem(n, "time");
            d.addProperty("content", s(n, "content"));
            d.addProperty("share_url", s.base + "h5/news/" + l(n, "id"));
            return ok("data", d);
        });
        routes.put("news/more", r -> {
            String cat = r.p("cat");
            List<JsonObject> l = Store.newest(s.news, "id", n -> cat.isEmpty() || cat.equals(s(n, "category")));
            return ok("data", arr(page(l, "id", r.p("lastId"), PAGE).stream().map(n -> newsItem(n, "postTime")).collect(Collectors.toList())));
        });

        // ---------------------------------------------------------------- guess game (per user or device, per day)
        routes.put("api/guess", r -> {
            JsonObject g = s.seed.getAsJsonObject("guess");
            int me = s.meId(r);
            String who = me != 0 ? "u" + me : "d" + r.dk;
            int[] st = s.guess.computeIfAbsent(Store.today() + "|" + who, k -> new int[]{i(g, "chances"), 0});
            JsonObject reward = find(s.albums, "id", l(g, "rewardAlbum"));
            String result = r.p("result");
            if ("0".equals(result)) {
                if (st[1] == 0 && st[0] > 0) st[0]--;
                JsonObject o = ok();
                o.addProperty("chance", st[0]);
                return o;
            }
            if ("1".equals(result) && st[1] == 0) {
                if (st[0] == 0) return fail("今天的机会用完了，明天再来吧");
                st[1] = 1;
                JsonObject u = s.users.get(me);
                if (u != null) u.addProperty("guess_pass", i(u, "guess_pass") + 1);
            }
            if (st[1] == 1) { // passed today: the reply is the reward album
                JsonObject o = albumDetail(s, reward, me);
                o.addProperty("result", 1);
                o.addProperty("chance", st[0]);
                o.addProperty("message", "");
                return o;
            }
            JsonObject o = ok();
            o.addProperty("chance", st[0]);
            o.addProperty("result", 0);
            if (st[0] == 0) {
                o.addProperty("message", "今天的机会用完了，明天再来吧");
                return o;
            }
            o.addProperty("message", "");
            List<JsonObject> qs = new ArrayList<>();
            for (JsonElement q : g.getAsJsonArray("questions")) qs.add(q.getAsJsonObject());
            java.util.Collections.shuffle(qs);
            o.add("data", arr(qs.subList(0, Math.min(5, qs.size()))));
            return o;
        });
        routes.put("api/guessleaderboard", r -> {
            List<JsonObject> rank = new ArrayList<>();
            List<JsonObject> us = new ArrayList<>(s.users.values());
            us.sort(Comparator.comparingInt((JsonObject u) -> i(u, "guess_pass")).reversed());
            JsonObject mine = null;
            for (JsonObject u : us) {
                if (i(u, "guess_pass") <= 0) continue;
                JsonObject o = guessRow(s, u, rank.size() + 1);
                rank.add(o);
                if (i(u, "uid") == s.meId(r)) mine = o;
            }
            if (mine == null) mine = guessRow(s, s.me(r), 0);
            JsonObject o = ok("rank", arr(rank));
            o.add("user", mine);
            return o;
        });
    }

    // ------------------------------------------------------------------ shapes

    /** #tag# markers in a post or painting. */
    static List<String> tags(String content) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("#([^#]+)#").matcher(content);
        while (m.find()) out.add(m.group(1).trim());
        return out;
    }

    static JsonObject target(Store s, int type, long id) {
        switch (type) {
            case Store.PAINT: return find(s.paintings, "oid", id);
            case Store.DAILY: return find(s.dailies, "id", id);
            case Store.ALBUM: return find(s.albums, "id", id);
            case Store.EVENT: return find(s.events, "id", id);
            default: return null;
        }
    }

    private static JsonObject albumItem(Store s, JsonObject a, int me) {
        long id = l(a, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", s(a, "title"));
        o.addProperty("coverImage", s(a, "coverImage"));
        o.addProperty("count", a.getAsJsonArray("images").size());
        o.addProperty("like", s.likeCount(Store.ALBUM, id));
        o.addProperty("liked", s.liked(Store.ALBUM, id, me));
        o.addProperty("postTime", l(a, "time"));
        return o;
    }

    /** GuessImageInfo shape. */
    static JsonObject albumDetail(Store s, JsonObject a, int me) {
        JsonObject o = ok();
        long id = l(a, "id");
        o.addProperty("id", id);
        o.addProperty("title", s(a, "title"));
        o.addProperty("coverImage", s(a, "coverImage"));
        o.add("images", a.get("images"));
        o.addProperty("fileName", s(a, "fileName"));
        o.addProperty("like", s.likeCount(Store.ALBUM, id));
        o.addProperty("liked", s.liked(Store.ALBUM, id, me));
        o.addProperty("chance", 0);
        for (String k : new String[]{"pan", "panPw", "cp"}) o.addProperty(k, s(a, k));
        return o;
    }

    /** PhotosInfo for a theme (themed) or a keyword search. */
    private static JsonObject photos(Store s, StubServer.Req r, long themeId, boolean themed, String keyword) {
        int me = s.meId(r);
        if (themed) {
            JsonObject t = find(s.themes, "id", themeId);
            if (t == null) return fail("主题不存在");
            if (i(t, "type") != 1 && me == 0) return fail("请先登录");
            if (!s.themeOpen(themeId, me)) return Store.code(2003, "购买主题后可查看");
        }
        List<JsonObject> l = Store.newest(s.albums, "id", a -> (!themed || l(a, "themeId") == themeId)
                && (keyword.isEmpty() || s(a, "title").contains(keyword) || a.get("tags").toString().contains("\"" + keyword + "\"")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : page(l, "id", r.p("lastId"), PAGE)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "title", "coverImage", "images"}) o.add(k, a.get(k));
            o.addProperty("postTime", l(a, "time"));
            for (String k : new String[]{"pan", "panPw", "cp"}) o.addProperty(k, s(a, k));
            out.add(o);
        }
        JsonObject o = ok("data", arr(out));
        o.addProperty("count", l.size());
        o.addProperty("pages", (l.size() + PAGE - 1) / PAGE);
        return o;
    }

    private static List<JsonObject> paintPage(Store s, StubServer.Req r, List<JsonObject> ordered) {
        int me = s.meId(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : page(ordered, "oid", r.p("lastId"), PAGE)) {
            JsonObject o = detail(s, p, Store.PAINT, "oid", me);
            o.remove("author");
            out.add(o);
        }
        return out;
    }

    /** PaintList / PaintDetailResponse.ContentDeatl for a painting or a daily post. */
    private static JsonObject detail(Store s, JsonObject w, int type, String key, int me) {
        long id = l(w, key);
        int uid = i(w, "uid");
        JsonObject u = s.users.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("oid", "" + id);
        o.addProperty("uid", "" + uid);
        o.addProperty("nickname", u == null ? "" : s(u, "nickname"));
        o.addProperty("avatar", s.avatar(u));
        o.addProperty("content", s(w, "content"));
        o.addProperty("author", me != 0 && me == uid ? 1 : 0);
        o.addProperty("picture", s(w, "picture"));
        o.addProperty("createTime", l(w, "time"));
        List<JsonObject> ls = s.likesOf(type, id);
        o.addProperty("likedNum", ls.size());
        o.addProperty("liked", s.liked(type, id, me));
        JsonArray lu = new JsonArray();
        for (JsonObject lk : ls.subList(0, Math.min(8, ls.size()))) {
            JsonObject b = s.userBrief(i(lk, "uid"));
            b.remove("nickname");
            lu.add(b);
        }
        o.add("likedUsers", lu);
        return o;
    }

    private static JsonObject dailyList(Store s, StubServer.Req r, List<JsonObject> ordered, int size) {
        int me = s.meId(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : page(ordered, "id", r.p("lastId"), size)) {
            long id = l(d, "id");
            JsonObject u = s.users.get(i(d, "uid"));
            JsonObject o = new JsonObject();
            o.addProperty("id", "" + id);
            o.addProperty("content", s(d, "content"));
            o.addProperty("uid", i(d, "uid"));
            o.addProperty("nickname", u == null ? "" : s(u, "nickname"));
            o.addProperty("avatar", s.avatar(u));
            o.addProperty("createTime", l(d, "time"));
            o.addProperty("picture", s(d, "picture"));
            o.addProperty("comments", s.commentCount(Store.DAILY, id));
            o.addProperty("type", i(d, "type"));
            o.addProperty("liked", s.liked(Store.DAILY, id, me));
            o.addProperty("likedNum", s.likeCount(Store.DAILY, id));
            out.add(o);
        }
        return ok("data", arr(out));
    }

    private static JsonObject deleteWork(Store s, StubServer.Req r, List<JsonObject> l, String key, int type) {
        JsonObject u = AccountApi.writer(s, r);
        if (u == null) return fail(r.q.get("_why"));
        JsonObject w = find(l, key, r.pl("id", 0));
        if (w == null) return fail("内容不存在");
        if (i(w, "uid") != i(u, "uid")) return fail("只能删除自己发布的内容");
        l.remove(w);
        s.forget(type, l(w, key));
        return ok();
    }

    private static JsonObject report(Store s, StubServer.Req r, String what, boolean exists) {
        JsonObject u = AccountApi.writer(s, r);
        if (u == null) return fail(r.q.get("_why"));
        if (!exists) return fail("内容不存在");
        for (JsonObject x : s.reports) {
            if (s(x, "what").equals(what) && s(x, "id").equals(r.p("id")) && i(x, "uid") == i(u, "uid")) return fail("你已经举报过了");
        }
        JsonObject x = new JsonObject();
        x.addProperty("what", what);
        x.addProperty("id", r.p("id"));
        x.addProperty("uid", i(u, "uid"));
        x.addProperty("time", Store.now());
        s.reports.add(x);
        return ok();
    }

    /** MyCommentFix plus the add-comment reply shape. */
    private static JsonObject comment(Store s, JsonObject c) {
        JsonObject u = s.users.get(i(c, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", i(c, "uid"));
        o.addProperty("cid", "" + l(c, "cid"));
        o.addProperty("avatar", s.avatar(u));
        o.addProperty("nickname", u == null ? "" : s(u, "nickname"));
        o.addProperty("content", s(c, "content"));
        o.addProperty("image", s(c, "image"));
        o.addProperty("createTime", l(c, "time"));
        o.addProperty("floor", i(c, "floor"));
        o.addProperty("status", 1);
        JsonObject rep = l(c, "reply") == 0 ? null : find(s.comments, "cid", l(c, "reply"));
        if (rep != null) {
            JsonObject ru = s.users.get(i(rep, "uid"));
            JsonObject x = new JsonObject();
            x.addProperty("nickname", ru == null ? "" : s(ru, "nickname"));
            x.addProperty("content", s(rep, "content"));
            x.addProperty("image", s(rep, "image"));
            o.add("reply", x);
        } else {
            o.add("reply", null);
        }
        return o;
    }

    /** Likes or comments others left on the caller's paintings and daily posts, newest first. */
    private static JsonObject notices(Store s, StubServer.Req r, List<JsonObject> src, String key) {
        int me = s.meId(r);
        if (me == 0) return fail("请先登录");
        List<JsonObject> mine = Store.newest(src, key, x -> {
            JsonObject w = target(s, i(x, "type"), l(x, "target"));
            return (i(x, "type") == Store.PAINT || i(x, "type") == Store.DAILY) && w != null && i(w, "uid") == me && i(x, "uid") != me;
        });
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : page(mine, key, r.p("lastId"), PAGE)) {
            JsonObject w = target(s, i(x, "type"), l(x, "target"));
            JsonObject o = s.userBrief(i(x, "uid"));
            o.addProperty("id", String.format("%010d", l(x, key)));
            o.addProperty("pid", "" + l(x, "target"));
            o.addProperty("uid", i(x, "uid"));
            if (x.has("content")) o.addProperty("content", s(x, "content")); // a like has no content
            o.addProperty("picture", s(w, "picture"));
            o.addProperty("type", i(x, "type") == Store.PAINT ? "paint" : "daily");
            o.addProperty("timestamp", l(x, "time"));
            out.add(o);
        }
        return ok("data", arr(out));
    }

    private static JsonObject newsItem(JsonObject n, String timeKey) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "category", "coverImage"}) o.add(k, n.get(k));
        o.addProperty(timeKey, l(n, "time"));
        return o;
    }

    private static JsonObject guessRow(Store s, JsonObject u, int ranking) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u == null ? 0 : i(u, "uid"));
        o.addProperty("nickname", u == null ? "" : s(u, "nickname"));
        o.addProperty("avatar", s.avatar(u));
        o.addProperty("guess_pass", u == null ? 0 : i(u, "guess_pass"));
        o.addProperty("ranking", ranking);
        return o;
    }
}
