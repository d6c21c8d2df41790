/*
 * Holds the URL and two ordered parameter maps for one HTTP request and runs it synchronously with
 * HttpURLConnection. getFullUrl appends the query parameters. A non-empty form map turns download
 * into a POST with a UTF-8 url-encoded body. download returns the body of successful and error
 * replies alike, and records an expiry time from the reply headers for getExpiration. Parameters
 * stay in the object after a call, so calling download again repeats the same request.
 */
package com.lf.controler.tools.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个网络请求：地址、查询参数和表单参数。有表单参数（addPostParams）时以 POST 发送，否则 GET。
 * 参数值按原样拼进请求（调用者已编码的值保持不变），只把 URL 里不能出现的字符
 * （空格、中文等非 ASCII 字符、&、#、引号、尖括号等）转成 %XX。
 */
public class DownloadCheckTask {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 请求地址（不带参数） */
    public String mUrl;
    /** 简单请求：回复按文本整体读取（各加载器的请求都是这种） */
    public boolean mIsSimple;

    /**
     * LinkedHashMap keeps parameters in insertion order in the request; adding a key again
     * replaces its value but keeps its first position.
     */
    private LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
    private LinkedHashMap<String, String> mPostParams = new LinkedHashMap<>();
    /** 回复给出的过期时刻（毫秒），0 表示没给 */
    private long mExpiration;

    public DownloadCheckTask() {
    }

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addPostParams(String key, String value) {
        mPostParams.put(key, value);
    }

    /** 查询参数（按加入顺序） */
    public Map<String, String> getParams() {
        // The live map is returned, so changes made by the caller show up in the next request.
        return mParams;
    }

    /** 带查询参数的完整地址 */
    public String getFullUrl() {
        if (mParams.isEmpty()) {
            return mUrl;
        }
        // Example: if mUrl already ends in "?x=1", a parameter p=2 yields "?x=1&p=2"; otherwise
        // "?p=2" is appended.
        return mUrl + (mUrl.contains("?") ? "&" : "?") + join(mParams);
    }

    /** 上次 download 的回复给出的过期时刻（毫秒），0 表示没给 */
    public long getExpiration() {
        return mExpiration;
    }

    /**
     * 执行请求（在后台线程调用），返回回复文本（HTTP 状态不是 2xx 时是出错回复的内容）；
     * 连接失败或出错回复没有内容时抛 IOException。
     */
    public String download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getFullUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            // The body must be written before getResponseCode, which is what sends the request;
            // fixed-length mode streams it unbuffered and needs the exact byte count.
            if (!mPostParams.isEmpty()) {
                byte[] body = join(mPostParams).getBytes(UTF8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // 出错的回复也可能带着 {"status":"fail","message":...}，有内容就交给调用者解析
                InputStream error = connection.getErrorStream();
                // With no error body there is nothing for the caller to parse, so the status
                // becomes an exception instead.
                if (error == null) {
                    throw new IOException("HTTP " + code + " " + mUrl);
                }
                return readText(error);
            }
            // Expires is the fallback, and a parsable Cache-Control max-age overrides it, counted
            // from now; max-age=60 gives now plus 60000 ms. Error replies return before this
            // point, leaving the previous expiry in place.
            mExpiration = connection.getExpiration();
            String maxAge = cacheMaxAge(connection.getHeaderField("Cache-Control"));
            if (maxAge != null) {
                try {
                    mExpiration = System.currentTimeMillis() + Long.parseLong(maxAge) * 1000;
                } catch (NumberFormatException e) {
                    // 忽略格式不对的 max-age
                }
            }
            return readText(connection.getInputStream());
        } finally {
            // Disconnecting in finally releases the connection on every path, thrown exceptions
            // included.
            connection.disconnect();
        }
    }

    /**
     * Reads until end of stream and decodes all bytes at once as UTF-8, so characters split across
     * 4096-byte reads still decode correctly; the stream is closed on every path.
     */
    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }

    /**
     * Returns the trimmed text after the first max-age= directive, or null; "private, max-age=300"
     * gives "300". Non-numeric values are rejected later by parseLong.
     */
    private static String cacheMaxAge(String cacheControl) {
        if (cacheControl == null) {
            return null;
        }
        for (String part : cacheControl.split(",")) {
            part = part.trim();
            if (part.startsWith("max-age=")) {
                return part.substring("max-age=".length()).trim();
            }
        }
        return null;
    }

    /**
     * Joins entries as key=value pairs separated by '&' in map order, escaping both sides; a null
     * value gives "k=".
     */
    private static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(escape(entry.getKey())).append('=').append(escape(entry.getValue()));
        }
        return sb.toString();
    }

    /** 只转义 URL 里不能原样出现的字符，已编码的 %XX 和 + 保持不变 */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Works on UTF-8 bytes, so one non-ASCII character becomes several %XX groups. A space
        // becomes %20 and & becomes %26, while %, + and = pass through unchanged.
        for (byte b : value.getBytes(UTF8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || c == '&' || c == '#' || c == '"' || c == '<' || c == '>'
                    || c == '\\' || c == '^' || c == '`' || c == '{' || c == '|' || c == '}') {
                // forDigit gives lowercase hex digits, which are upper-cased to the usual %XX
                // form.
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
