// Stand-in replacement for the app's backend, written from the client's calls.
// This file: the store - product list, order bill and order review (server.md 3.11, 4).
//
// Format shared with the client's util.AESCoder:
//   encrypt(bytes, key) = Base64( AES/ECB/PKCS5Padding(bytes) ), standard alphabet, no line breaks
//   (breaks are ignored here), AES-128 key = MD5 of the key string's UTF-8 bytes. The client
//   passes the key constants "<AES_KEY>" (adapter/StoreAdapter: bill and first review) and
//   "YOUR_AES_KEY" (fragment/StoreFragment: review after payment); both are accepted here. The PUT body is the Gson-serialised JSON string of that Base64 text.
//   Plain texts: "id=<productId>&nums=<n>" (bill), "orderId=<order>[&transId=<transid>]" (review).
// Payment: bill creates an order plus an unpaid payment record (transid). Review answers
//   "success" only once the record is paid (StubServer.markOrderPaid, Java only - no HTTP route),
//   the transid while no transId was sent (client then starts the pay SDK), "fail" otherwise.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class ShopApi {
    static final String[] AES_KEYS = {"<AES_KEY>", "YOUR_AES_KEY"};

    private ShopApi() {
    }

    static void register(Map<String, StubServer.Handler> routes, Store s) {
        routes.put("product/lists", r -> {
            int me = s.meId(r);
            List<JsonObject> out = new ArrayList<>();
            boolean started = r.p("lastId").isEmpty();
            for (JsonObject p : s.products) { // fixed order: the client maps rows 0-2 to flags
                if (started) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "title", "desc", "pic", "price", "type"}) o.addProperty(k, Store.s(p, k));
                    boolean bought = me != 0 && s.hasBought(me, Store.s(p, "id"));
                    o.addProperty("isBuy", bought ? 1 : 2);
                    o.addProperty("has_buy", bought);
                    JsonObject attr = new JsonObject();
                    attr.addProperty("theme_id", Store.i(p, "theme_id"));
                    o.add("attr", attr);
                    out.add(o);
                }
                started |= Store.s(p, "id").equals(r.p("lastId"));
            }
            return Store.ok("data", Store.arr(out));
        });
        routes.put("order/bill", r -> {
            JsonObject u = s.me(r);
            if (u == null) return Store.fail("请先登录");
            Map<String, String> q = decrypt(r.body);
            if (q == null) return Store.fail("订单数据错误");
            JsonObject p = null;
            for (JsonObject x : s.products) if (Store.s(x, "id").equals(q.get("id"))) p = x;
            if (p == null) return Store.fail("商品不存在");
            int uid = Store.i(u, "uid");
            if (s.hasBought(uid, Store.s(p, "id"))) return Store.fail("你已经购买过了");
            long nums = Math.max(1, Store.num(q.getOrDefault("nums", "1")));
            JsonObject o = new JsonObject();
            String id = String.format("M%08d", s.nextId());
            o.addProperty("orderId", id);
            o.addProperty("uid", uid);
            o.addProperty("productId", Store.s(p, "id"));
            o.addProperty("fee", Float.parseFloat(Store.s(p, "price")) * nums);
            o.addProperty("transId", "T" + s.token().substring(0, 16));
            o.addProperty("paid", false);
            o.addProperty("confirmed", false);
            s.orders.put(id, o);
            JsonObject d = new JsonObject();
            d.addProperty("fee", o.get("fee").getAsFloat());
            d.addProperty("order", id);
            return Store.ok("data", d);
        });
        routes.put("order/review", r -> {
            JsonObject u = s.me(r);
            if (u == null) return Store.fail("请先登录");
            Map<String, String> q = decrypt(r.body);
            if (q == null) return Store.fail("订单数据错误");
            JsonObject o = s.orders.get(q.getOrDefault("orderId", ""));
            if (o == null || Store.i(o, "uid") != Store.i(u, "uid")) return Store.fail("订单不存在");
            String result;
            if (o.get("paid").getAsBoolean()) {
                o.addProperty("confirmed", true);
                result = "success";
            } else if (!q.containsKey("transId")) {
                result = Store.s(o, "transId");
            } else {
                result = "fail";
            }
            JsonObject d = new JsonObject();
            d.addProperty("result", result);
            return Store.ok("data", d);
        });
    }

    /** Body -> key/value pairs of the decrypted text, or null when no client key opens it. */
    static Map<String, String> decrypt(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            if (text.startsWith("\"")) text = JsonParser.parseString(text).getAsString();
            byte[] enc = Base64.getMimeDecoder().decode(text);
            for (String key : AES_KEYS) {
                try {
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16(key), "AES"));
                    String plain = new String(c.doFinal(enc), StandardCharsets.UTF_8);
                    if (!plain.matches("(id|orderId)=[^&]*(&\\w+=[^&]*)*")) continue;
                    Map<String, String> m = new HashMap<>();
                    for (String kv : plain.split("&")) {
                        int eq = kv.indexOf('=');
                        m.put(kv.substring(0, eq), kv.substring(eq + 1));
                    }
                    return m;
                } catch (java.security.GeneralSecurityException wrongKey) {
                    // try the next client key
                }
            }
        } catch (RuntimeException bad) {
            return null;
        }
        return null;
    }

    static byte[] key16(String key) throws java.security.NoSuchAlgorithmException {
        return java.security.MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
    }
}
