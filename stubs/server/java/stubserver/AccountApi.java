// Stand-in replacement for the app's backend, written from the client's calls.
// This file: accounts - atk tokens, register/login, sessions, profile, avatar, address, feedback,
// push token, public user pages (server.md 3.1, parts of 3.5/3.6).
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

final class AccountApi {

    private AccountApi() {
    }

    static void register(Map<String, StubServer.Handler> routes, Store s) {
        routes.put("user/atk", r -> {
            JsonObject o = Store.ok();
            o.addProperty("atk", s.issueAtk());
            return o;
        });
        routes.put("user/register", r -> {
            if (!s.takeAtk(r)) return Store.fail("请求已失效，请重试");
            String id = r.p("identity"), pw = r.p("password");
            if (!id.matches("1\\d{10}") && !id.matches("[^@\\s]+@[^@\\s]+")) return Store.fail("请输入手机号或邮箱");
            if (!pw.matches("[0-9a-fA-F]{32}")) return Store.fail("密码格式错误");
            if (s.byIdentity(id) != null) return Store.fail("该账号已注册");
            JsonObject u = new JsonObject();
            int uid = s.nextId();
            u.addProperty("uid", uid);
            u.addProperty("identity", id);
            u.addProperty("nickname", "萌友" + uid);
            u.addProperty("gender", "1");
            u.addProperty("role", "reader"); // the client knows "painter" and "reader"
            u.addProperty("dk", r.dk);
            s.setPassword(u, pw);
            s.users.put(uid, u);
            return loggedIn(s, u);
        });
        routes.put("user/login", r -> {
            if (!s.takeAtk(r)) return Store.fail("请求已失效，请重试");
            JsonObject u = s.byIdentity(r.p("identity"));
            if (u == null || !s.checkPassword(u, r.p("password"))) return Store.fail("账号或密码错误");
            u.addProperty("dk", r.dk);
            return loggedIn(s, u);
        });
        routes.put("user/channellogin", r -> {
            if (!s.takeAtk(r)) return Store.fail("请求已失效，请重试");
            if (r.p("platform").isEmpty() || r.p("openID").isEmpty()) return Store.fail("授权失败");
            String id = r.p("platform") + ":" + r.p("openID");
            JsonObject u = s.byIdentity(id);
            if (u == null) {
                u = new JsonObject();
                int uid = s.nextId();
                u.addProperty("uid", uid);
                u.addProperty("identity", id);
                u.addProperty("nickname", r.p("nickname").isEmpty() ? "萌友" + uid : r.p("nickname"));
                u.addProperty("avatar", r.p("avatar"));
                u.addProperty("gender", "2".equals(r.p("gender")) ? "2" : "1");
                u.addProperty("role", "reader"); // the client knows "painter" and "reader"
                s.setPassword(u, s.token()); // no password login for social accounts
                s.users.put(uid, u);
            }
            u.addProperty("dk", r.dk);
            return loggedIn(s, u);
        });
        routes.put("user/getuserinfo", r -> {
            JsonObject u = s.me(r);
            if (u == null) return Store.fail("请先登录");
            JsonObject o = Store.ok("info", s.userInfo(u, r.ak));
            o.addProperty("ak", r.ak);
            return o;
        });
        // sign = MD5(token + ts), lower-case hex; an empty token (no push registration yet) is kept as none
        routes.put("user/registertoken", r -> {
            if (!r.p("t").isEmpty() && !s.takeAtk(r)) return Store.fail("请求已失效，请重试");
            if (r.pl("ts", 0) <= 0) return Store.fail("参数错误");
            if (!Store.md5(r.p("token") + r.p("ts")).equalsIgnoreCase(r.p("sign"))) return Store.fail("签名错误");
            JsonObject u = s.me(r);
            if (u != null) u.addProperty("pushToken", r.p("token"));
            return Store.ok();
        });
        routes.put("api/logout", r -> {
            if (!s.takeAtk(r)) return Store.fail("请求已失效，请重试");
            String ak = r.p("ak").isEmpty() ? r.ak : r.p("ak");
            if (s.sessions.remove(ak) == null) return Store.fail("未登录");
            return Store.ok();
        });
        routes.put("api/updateuserinfo", r -> {
            JsonObject u = writer(s, r);
            if (u == null) return Store.fail(r.q.get("_why"));
            String nick = r.p("nickname"), gender = r.p("gender");
            if (nick.isEmpty() || nick.length() > 20) return Store.fail("昵称长度为1-20个字");
            if (!gender.isEmpty() && !gender.equals("1") && !gender.equals("2")) return Store.fail("性别错误");
            u.addProperty("nickname", nick);
            u.addProperty("signature", r.p("signature"));
            if (!gender.isEmpty()) u.addProperty("gender", gender);
            return Store.ok("info", s.userInfo(u, r.ak));
        });
        routes.put("api/changepassword", r -> {
            JsonObject u = writer(s, r);
            if (u == null) return Store.fail(r.q.get("_why"));
            if (!s.checkPassword(u, r.p("oldPassword"))) { // the client reads msg only when code==1 and ret!=0
                JsonObject o = Store.ok();
                o.addProperty("ret", 1);
                o.addProperty("msg", "原密码错误");
                return o;
            }
            if (!r.p("newPassword").matches("[0-9a-fA-F]{32}")) return Store.fail("新密码格式错误");
            s.setPassword(u, r.p("newPassword"));
            return Store.ok();
        });
        routes.put("api/updateavatar", r -> {
            JsonObject u = writer(s, r);
            if (u == null) return Store.fail(r.q.get("_why"));
            StubServer.Part f = r.files.get("upfile");
            if (f == null || f.data.length == 0) return Store.fail("请选择图片");
            u.addProperty("avatar", s.saveUpload(f));
            JsonObject o = Store.ok();
            o.addProperty("avatar", Store.s(u, "avatar"));
            return o;
        });
        routes.put("user/uploadthumb", r -> {
            JsonObject u = writer(s, r);
            if (u == null) return Store.fail(r.q.get("_why"));
            StubServer.Part f = r.files.get("upfile");
            if (f == null || f.data.length == 0) return Store.fail("请选择图片");
            u.addProperty("picture", s.saveUpload(f));
            JsonObject o = Store.ok();
            o.addProperty("data", Store.s(u, "picture"));
            return o;
        });
        routes.put("user/shippingaddress", r -> {
            JsonObject u = s.me(r);
            if (u == null) return Store.fail("请先登录");
            JsonObject a = u.has("address") ? u.getAsJsonObject("address") : new JsonObject();
            JsonObject d = new JsonObject();
            for (String k : new String[]{"addressee", "phone", "address"}) d.addProperty(k, Store.s(a, k));
            return Store.ok("data", d);
        });
        routes.put("user/updateshippingaddress", r -> {
            JsonObject u = writer(s, r);
            if (u == null) return Store.fail(r.q.get("_why"));
            if (r.p("addressee").isEmpty() || r.p("address").isEmpty() || r.p("phone").isEmpty()) return Store.fail("请填写完整的收货信息");
            JsonObject a = new JsonObject();
            for (String k : new String[]{"addressee", "phone", "address"}) a.addProperty(k, r.p(k));
            u.add("address", a);
            return Store.ok();
        });
        // sign = MD5(mail + ts + key), the key being the one the app holds (AppConfig.APP_MD5_KEY)
        routes.put("api/feedback", r -> {
            if (!s.takeAtk(r)) return Store.fail("请求已失效，请重试");
            if (!Store.md5(r.p("mail") + r.p("ts") + "YOUR_MD5_KEY").equalsIgnoreCase(r.p("sign"))) return Store.fail("签名错误");
            if (r.p("content").isEmpty()) return Store.fail("请填写反馈内容");
            if (r.p("mail").isEmpty()) return Store.fail("请填写联系方式");
            JsonObject f = new JsonObject();
            for (String k : new String[]{"mail", "content", "v", "osv"}) f.addProperty(k, r.p(k));
            f.addProperty("uid", s.meId(r));
            f.addProperty("time", Store.now());
            s.feedback.add(f);
            return Store.ok();
        });
        routes.put("user/userinfo", r -> {
            JsonObject u = s.users.get((int) r.pl("id", 0));
            if (u == null) return Store.fail("用户不存在");
            int uid = Store.i(u, "uid");
            JsonObject d = new JsonObject();
            d.addProperty("id", uid);
            d.addProperty("coverImage", Store.s(u, "picture"));
            d.addProperty("signature", Store.s(u, "signature"));
            d.addProperty("likedNum", s.likesReceived(uid, Store.PAINT) + s.likesReceived(uid, Store.DAILY));
            d.addProperty("ticketNum", Store.i(u, "ticketNum"));
            d.addProperty("guessPass", Store.i(u, "guess_pass"));
            d.addProperty("gender", (int) Store.num(Store.s(u, "gender")));
            d.addProperty("nickname", Store.s(u, "nickname"));
            d.addProperty("avatar", s.avatar(u));
            d.addProperty("originalNum", s.count(s.paintings, uid));
            d.addProperty("dailyCount", s.count(s.dailies, uid));
            d.addProperty("dailyLikes", s.likesReceived(uid, Store.DAILY));
            return Store.ok("data", d);
        });
        routes.put("user/painterinfo", r -> {
            JsonObject u = s.users.get((int) r.pl("id", 0));
            if (u == null) return Store.fail("用户不存在");
            int uid = Store.i(u, "uid");
            JsonObject d = new JsonObject();
            d.addProperty("id", uid);
            d.addProperty("avatar", s.avatar(u));
            d.addProperty("nickname", Store.s(u, "nickname"));
            d.addProperty("gender", (int) Store.num(Store.s(u, "gender")));
            d.addProperty("guessPass", Store.i(u, "guess_pass"));
            d.addProperty("likedNum", s.likesReceived(uid, Store.PAINT));
            d.addProperty("originalNum", s.count(s.paintings, uid));
            return Store.ok("data", d);
        });
    }

    private static JsonObject loggedIn(Store s, JsonObject u) {
        String ak = s.openSession(Store.i(u, "uid"));
        JsonObject o = Store.ok("info", s.userInfo(u, ak));
        o.addProperty("ak", ak);
        return o;
    }

    /**
     * A write needs a fresh atk and a session. Returns the user, or null with the reason left in
     * the request's "_why" field.
     */
    static JsonObject writer(Store s, StubServer.Req r) {
        if (!s.takeAtk(r)) {
            r.q.put("_why", "请求已失效，请重试");
            return null;
        }
        JsonObject u = s.me(r);
        if (u == null) r.q.put("_why", "请先登录");
        return u;
    }
}
