// Stand-in replacement for the app's backend, written from the client's calls
// (shared/analysis/server.md and the app's response classes). Test-only; binds 127.0.0.1 only.
// This file: HTTP plumbing - routing, query/form/multipart parsing, identity, files with Range.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    interface Handler {
        /** Returns a JsonObject (sent as JSON) or a String (sent as HTML). */
        Object handle(Req r) throws Exception;
    }

    static final class Part {
        String filename, type;
        byte[] data;
    }

    /** One parsed request: query, form and multipart text fields all land in {@code q}. */
    static final class Req {
        String method, path;
        final Map<String, String> q = new HashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String ak = "", dk = "";

        String p(String k) {
            String v = q.get(k);
            return v == null ? "" : v.trim();
        }

        long pl(String k, long def) {
            try {
                return Long.parseLong(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    private StubServer(Path dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store = new Store(dataDir, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        AccountApi.register(routes, store);
        ContentApi.register(routes, store);
        ShopApi.register(routes, store);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on a free loopback port with the seed in stubs/server/data (relative to the working directory). */
    public static StubServer start() {
        return start(Paths.get("stubs/server/data"));
    }

    public static StubServer start(Path dataDir) {
        try {
            return new StubServer(dataDir);
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Java-only: marks the payment record of an order paid (no HTTP route can do this). */
    public boolean markOrderPaid(String orderId) {
        synchronized (store) {
            return store.markPaid(orderId);
        }
    }

    // ------------------------------------------------------------------ request handling

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.path.startsWith("img/") || r.path.startsWith("files/")) {
                sendFile(ex, r.path);
                return;
            }
            Handler h = routes.get(r.path.startsWith("h5/") ? "h5" : r.path);
            if (h == null) {
                send(ex, 404, "application/json; charset=utf-8", Store.fail("not found: " + r.path).toString());
                return;
            }
            Object out;
            synchronized (store) {
                out = h.handle(r);
            }
            if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) out);
            } else {
                send(ex, 200, "application/json; charset=utf-8", store.gson.toJson((JsonObject) out));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Store.fail(String.valueOf(e)).toString());
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        // the URI's own parse would read "//user/x" as an authority, so split the raw text here
        String full = ex.getRequestURI().toString();
        int qm = full.indexOf('?');
        String raw = latin1ToUtf8((qm < 0 ? full : full.substring(0, qm)).replaceFirst("^[A-Za-z]+://[^/]*", ""));
        String path = decode(raw).replaceAll("/+", "/");
        path = path.replaceAll("^/|/$", "");
        r.path = path.toLowerCase(Locale.ROOT);
        form(r.q, qm < 0 ? null : full.substring(qm + 1).replaceFirst("#.*$", ""));
        r.body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            form(r.q, new String(r.body, StandardCharsets.UTF_8));
        } else if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (m.find()) multipart(r, m.group(1));
        }
        identity(r, ex.getRequestHeaders());
        return r;
    }

    /** ak/dk come from the Moeju header (retrofit) or from the query/form (hand-written connectors). */
    private static void identity(Req r, Headers h) {
        Map<String, String> m = new HashMap<>();
        form(m, h.getFirst("Moeju"));
        String ak = m.getOrDefault("ak", "");
        if (ak.isEmpty() || "null".equals(ak)) ak = r.p("ak");
        r.ak = "null".equals(ak) ? "" : ak;
        String dk = m.getOrDefault("dk", "");
        r.dk = dk.isEmpty() || "null".equals(dk) ? r.p("dk") : dk;
    }

    /** Raw (unescaped) non-ASCII bytes arrive as Latin-1 chars; turn them back into UTF-8 text. */
    private static String latin1ToUtf8(String s) {
        if (s == null) return "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7f && s.charAt(i) <= 0xff) {
                return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return s;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void form(Map<String, String> into, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : latin1ToUtf8(raw).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(k, v); // a literal '%' that is no escape: keep the raw text
            }
        }
    }

    private static void multipart(Req r, String boundary) {
        byte[] b = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the next boundary
            byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, end));
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
            String t = type.find() ? type.group(1).trim() : "text/plain";
            boolean hasFile = file.find();
            if (name.find()) {
                if (hasFile || t.startsWith("image/")) {
                    Part p = new Part();
                    p.filename = hasFile ? file.group(1) : "";
                    p.type = t;
                    p.data = data;
                    r.files.put(name.group(1), p);
                } else {
                    r.q.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** Images and uploads; honours "Range: bytes=a-b" (b clamped to the length) with 206. */
    private void sendFile(HttpExchange ex, String path) throws IOException {
        byte[] data = store.files.get(path);
        Headers out = ex.getResponseHeaders();
        if (data == null) {
            send(ex, 404, "text/plain", "no such file");
            return;
        }
        out.set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
        out.set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        int from = 0, to = data.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) { // suffix range: last N bytes
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = (int) Math.min(Long.parseLong(m.group(2)), data.length - 1L);
            }
            if (from >= data.length || from > to) {
                out.set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            out.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int len = to - from + 1;
        if (head) {
            out.set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, len);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, from, len);
        }
    }
}
