/*
 * Sends blocking HTTP requests with HttpURLConnection and returns the response body as bytes. Each
 * public method builds a body (none, URL-encoded form, or multipart) and passes it to send().
 * send() encodes the URL with asciiUrl(), adds headers, writes the body, stores any Set-Cookie
 * value into the shared AppConstants.PHPSESSID, and reads the reply. Because the cookie is a
 * static field, every instance reads and overwrites the same session value.
 */
package com.jalnorix.mengju.connector;

import android.util.Log;

import com.jalnorix.mengju.util.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * 同步 HTTP 请求（在后台线程里调用）。成功（2xx）时返回响应体，否则返回 null。
 * 请求带 User-Agent 和保存的会话 Cookie；响应里的 Set-Cookie 会记到 AppConstants.PHPSESSID。
 */
public class WebRequest {

    private static final String TAG = "WebRequest";
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so a stalled
     * request can take about 15 s at each stage.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Multipart framing requires CRLF line endings, not just "\n".
     */
    private static final String CRLF = "\r\n";

    /**
     * Only SyncGet() reads this field; the POST and PUT methods use the url passed to them.
     */
    private String url;
    /**
     * If null or empty, send() falls back to AppConstants.USER_AGENT.
     */
    private String userAgent;

    public WebRequest() {
    }

    public WebRequest(String url) {
        this.url = url;
    }

    public WebRequest(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }

    public byte[] SyncGet() {
        // The null body makes send() skip setDoOutput, so no request body is written.
        return send("GET", url, null, null);
    }

    /** 表单（application/x-www-form-urlencoded）POST */
    public byte[] SyncPost(String url, Map<String, Object> params) {
        // Example: {q: "a b", p: 2} becomes the body "q=a+b&p=2", in the map's iteration order.
        return send("POST", url, "application/x-www-form-urlencoded; charset=UTF-8", formBody(params));
    }

    /** multipart POST：params 为文本字段，file 放在字段 name 中 */
    public byte[] SyncPost(String url, Map<String, Object> params, File file, String name) {
        // The boundary is "----" plus 32 hex digits from a random UUID, which makes a clash with
        // the file bytes very unlikely.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        try {
            return send("POST", url, "multipart/form-data; boundary=" + boundary,
                    multipartBody(boundary, params, file, name));
        } catch (IOException e) {
            // Only IOExceptions from building the body are caught here, for example a missing
            // file; network errors are handled inside send().
            Log.e(TAG, "read upload file", e);
            return null;
        }
    }

    /** 只上传一个文件（字段 upfile） */
    public byte[] SyncPost(String url, File file) {
        // No text fields are sent, so the body holds only the file part and the closing boundary.
        return SyncPost(url, null, file, "upfile");
    }

    /** 表单 PUT；params 可为 null */
    public byte[] SyncPut(String url, Map<String, Object> params) {
        // Null params give an empty byte array, not null, so a PUT still sends a body with
        // Content-Length 0.
        return send("PUT", url, "application/x-www-form-urlencoded; charset=UTF-8", formBody(params));
    }

    /**
     * Each key and value is URL-encoded as UTF-8, so spaces become '+'. A null value still sends
     * its key, as "key=".
     */
    private static byte[] formBody(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                    // Non-string values are converted with String.valueOf, so 3 becomes "3".
                    if (e.getValue() != null) {
                        sb.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }
                }
                return sb.toString().getBytes("UTF-8");
            } catch (IOException ignored) {
                // UTF-8 总是可用
            }
        }
        // Reached when params is null, or if encoding fails, which does not happen for UTF-8.
        return new byte[0];
    }

    /**
     * Builds the whole multipart body in memory, including the complete file. Memory use therefore
     * grows with the file size, and the exact length is known for fixed-length streaming.
     */
    private static byte[] multipartBody(String boundary, Map<String, Object> params, File file, String name)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Entries with null values are skipped completely here, whereas formBody sends
                // them as "key=".
                if (e.getValue() == null) {
                    continue;
                }
                out.write(("--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
                        + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                        + e.getValue() + CRLF).getBytes("UTF-8"));
            }
        }
        // When the file is null, only the text parts and the closing delimiter are written.
        if (file != null) {
            out.write(("--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + CRLF
                    + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
            // The stream is closed in finally even if copy() fails part way; the IOException then
            // reaches SyncPost.
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The CRLF ends the file data before the next delimiter line begins.
            out.write(CRLF.getBytes("UTF-8"));
        }
        // The closing delimiter "--boundary--" marks the end of the body and is always written,
        // even with no parts.
        out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
        return out.toByteArray();
    }

    /**
     * Returns the body for 2xx responses and null otherwise. The cookie is saved before the status
     * code is checked, so error responses can also replace the session.
     */
    private byte[] send(String method, String url, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            // A URL containing spaces or non-ASCII characters is percent-encoded before URL parses
            // it.
            conn = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // The instance user agent wins only when it is non-empty; otherwise the shared default
            // is used, and the header is left out if that is empty too.
            String ua = userAgent != null && userAgent.length() > 0 ? userAgent : AppConstants.USER_AGENT;
            if (ua != null && ua.length() > 0) {
                conn.setRequestProperty("User-Agent", ua);
            }
            if (AppConstants.PHPSESSID != null && AppConstants.PHPSESSID.length() > 0) {
                // The stored value is sent unchanged as the whole Cookie header, for example
                // "PHPSESSID=abc".
                conn.setRequestProperty("Cookie", AppConstants.PHPSESSID);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Streams exactly body.length bytes, with no chunking or extra buffering; writing
                // a different number of bytes would make the request fail.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            }
            // Calling getResponseCode() sends the request and reads the status line. The headers,
            // including Set-Cookie, are readable only after this call.
            int code = conn.getResponseCode();
            String cookie = conn.getHeaderField("Set-Cookie");
            if (cookie != null && cookie.length() > 0) {
                // Keeps only the part before the first ';', which drops attributes:
                // "PHPSESSID=abc; path=/" is stored as "PHPSESSID=abc".
                int semi = cookie.indexOf(';');
                AppConstants.PHPSESSID = semi == -1 ? cookie : cookie.substring(0, semi);
            }
            // For non-2xx responses the error stream is not read; only the method, URL and status
            // code are logged.
            if (code < 200 || code >= 300) {
                Log.e(TAG, method + " " + url + " -> " + code);
                return null;
            }
            // The whole response is held in memory before it is returned.
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, method + " " + url, e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including early returns, so the connection is released each
                // time.
                conn.disconnect();
            }
        }
    }

    /** 地址里的中文（话题、关键字）和空格按 UTF-8 百分号编码，与 Android 的 HttpURLConnection 发出的一致 */
    private static String asciiUrl(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Moves forward by code point, not by char, so a surrogate pair such as an emoji is
        // encoded as one 4-byte UTF-8 sequence.
        for (int i = 0; i < url.length(); ) {
            int cp = url.codePointAt(i);
            // Printable ASCII from '!' to '~' is kept as is, including '%', so text that is
            // already percent-encoded is not encoded again.
            if (cp > 0x20 && cp < 0x7f) {
                sb.append((char) cp);
            } else {
                // Example: a space becomes "%20", and '中' gives UTF-8 bytes E4 B8 AD, written as
                // "%E4%B8%AD".
                for (byte b : new String(Character.toChars(cp)).getBytes("UTF-8")) {
                    // The mask & 0xff stops sign extension, so byte -28 prints as "E4" and not as
                    // a negative number.
                    sb.append(String.format("%%%02X", b & 0xff));
                }
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /**
     * Copies in 8 KB chunks until end of stream. Neither stream is closed here; the callers close
     * them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
