/*
 * Stand-in for the app's backend (which can't be had): a small HTTP server on 127.0.0.1 built on the
 * JDK's com.sun.net.httpserver. Every reply is {"status":"ok","data":...} or {"status":"fail","message":"..."}.
 * Routes are grouped in classes with static register(StubServer); each is called from the constructor.
 * Started in-process by tests and by the start, or alone with main (port 8765 by default).
 */
package com.lf.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 8765;

    /** One URL's answer: returns the "data" object, or throws Fail. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A page a route answers with as it is (text/html), without the JSON envelope. */
    public static class Html {
        final String mText;

        public Html(String text) {
            mText = text;
        }
    }

    /** An answer that sends the client on to another URL (302 with Location). */
    public static class Redirect {
        final String mUrl;

        public Redirect(String url) {
            mUrl = url;
        }
    }

    /** A failed answer: {"status":"fail","message":...}. */
    public static class Fail extends Exception {
        public Fail(String message) {
            super(message);
        }
    }

    /** No such URL: a failed answer with 404. */
    public static class NotFound extends Fail {
        public NotFound(String message) {
            super(message);
        }
    }

    /** The request a route sees: path and params (query and form merged; form wins). */
    public static class Request {
        private final String mPath;
        private final String mMethod;
        private final Map<String, String> mParams;

        public Request(String method, String path, Map<String, String> params) {
            mMethod = method;
            mPath = path;
            mParams = Collections.unmodifiableMap(params);
        }

        public String getPath() {
            return mPath;
        }

        public String getMethod() {
            return mMethod;
        }

        public String param(String name) {
            return mParams.get(name);
        }

        /** The param, or def when it is missing, empty or "null". */
        public String param(String name, String def) {
            String v = mParams.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? def : v;
        }

        /** A text param (def when absent) decoded once more if the app had already percent-encoded it. */
        public String text(String name, String def) {
            String v = param(name, def);
            if (v != null && v.matches(".*%[0-9A-Fa-f]{2}.*")) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception e) {
                    // keep as sent
                }
            }
            return v;
        }

        /** True when the param is "true" or "1". */
        public boolean flag(String name) {
            String v = mParams.get(name);
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        public int intParam(String name, int def) {
            String v = param(name, null);
            if (v == null || v.trim().isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(v.trim());
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }

        public double doubleParam(String name, double def) {
            String v = param(name, null);
            if (v == null || v.trim().isEmpty()) {
                return def;
            }
            try {
                return Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The param, or Fail("缺少参数 name") when it is missing, empty or "null". */
        public String require(String name) throws Fail {
            String v = param(name, null);
            if (v == null) {
                throw new Fail("缺少参数 " + name);
            }
            return v;
        }

        public Map<String, String> params() {
            return mParams;
        }
    }

    /** System property set while a server runs on a port (seen by every class loader of the JVM). */
    private static final String RUNNING_PROPERTY = "com.lf.stubserver.running.";

    private static StubServer sRunning;

    /** null for a handle on a server another class loader started (Robolectric sandboxes) */
    private final HttpServer mServer;
    private final int mPort;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();
    private final Map<String, Integer> mMaxAges = new ConcurrentHashMap<>();

    /** Starts the server on 127.0.0.1:port, once per JVM; later calls return the running one. */
    public static synchronized StubServer start(int port) throws IOException {
        if (sRunning == null) {
            if (System.getProperty(RUNNING_PROPERTY + port) != null) {
                // started from another class loader of this JVM: that one answers
                sRunning = new StubServer(port, null);
            } else {
                StubServer server = new StubServer(port);
                server.mServer.start();
                System.setProperty(RUNNING_PROPERTY + server.getPort(), "true");
                sRunning = server;
            }
        }
        return sRunning;
    }

    private StubServer(int port, HttpServer running) {
        mServer = running;
        mPort = port;
    }

    private StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mPort = mServer.getAddress().getPort();
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // one line per route class
        GoodsRoutes.register(this);
        LoginRoutes.register(this);
        PageRoutes.register(this);
        AppRoutes.register(this);
        AccountRoutes.register(this);
        MoneyRoutes.register(this);
        RebateRoutes.register(this);
        EntryRoutes.register(this);
        ToolRoutes.register(this);
        ScreenRoutes.register(this);
    }

    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    /** Lets clients reuse the answers of this path for some seconds (Cache-Control: max-age). */
    public void maxAge(String path, int seconds) {
        mMaxAges.put(path, seconds);
    }

    public int getPort() {
        return mPort;
    }

    /** This server's base URL, e.g. http://127.0.0.1:8765 (for links and image urls in replies). */
    public String host() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (mServer != null) {
                mServer.stop(0);
                System.clearProperty(RUNNING_PROPERTY + mPort);
            }
            if (sRunning == this) {
                sRunning = null;
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject reply = new JSONObject(true);
        Html html = null;
        Redirect redirect = null;
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                if (contentType != null && contentType.toLowerCase().contains("json")) {
                    JSONObject json = JSON.parseObject(body);
                    if (json != null) {
                        for (Map.Entry<String, Object> e : json.entrySet()) {
                            params.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                        }
                    }
                } else {
                    parseForm(body, params);
                }
            }
            Route route = mRoutes.get(path);
            if (route == null) {
                // a route on "/x/" answers each path below it
                route = mRoutes.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            if (route == null) {
                throw new NotFound("no such url: " + path);
            } else {
                Object data = route.handle(new Request(exchange.getRequestMethod(), path, params));
                if (data instanceof Redirect) {
                    redirect = (Redirect) data;
                } else if (data instanceof Html) {
                    html = (Html) data;
                } else {
                    reply.put("status", "ok");
                    reply.put("data", data);
                }
            }
        } catch (Fail f) {
            code = f instanceof NotFound ? 404 : code;
            reply.put("status", "fail");
            reply.put("message", f.getMessage());
        } catch (Exception e) {
            code = 500;
            reply.put("status", "fail");
            reply.put("message", String.valueOf(e));
        }
        byte[] out;
        if (redirect != null) {
            code = 302;
            out = new byte[0];
            exchange.getResponseHeaders().set("Location", redirect.mUrl);
        } else if (html != null) {
            out = html.mText.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            out = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        Integer maxAge = mMaxAges.get(path);
        if (maxAge != null && code == 200 && "ok".equals(reply.get("status"))) {
            exchange.getResponseHeaders().set("Cache-Control", "max-age=" + maxAge);
        }
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    /** Reads stubs/data/stubserver/<name> from the class path as UTF-8 text. */
    public static String readData(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) {
            throw new IllegalStateException("missing data file stubserver/" + name);
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        System.out.println("stub server on http://127.0.0.1:" + server.getPort());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }
}
