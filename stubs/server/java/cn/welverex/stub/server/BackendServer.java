/*
 * Stand-in for the park's backend (the real server can't be had here). A small HTTP server on
 * 127.0.0.1 started by the tests and by the start command. It answers in the envelope NetResp
 * parses: {"code":0,"message":"...","data":...}.
 *
 * Data: a GET of /a/b answers the JSON in stubs/server/data/a/b.json (copied to server/ on the
 * test class path) as "data". A data object holding a "list" is paged by pageNum/pageSize taken
 * from the query or the JSON body. Writes that change what later reads return are registered
 * with on(method, path, handler); put() replaces what a path answers; fail() makes a path answer
 * an error until it is put again.
 */
package cn.welverex.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    /** A write, or a read that is worked out rather than stored. Returns the envelope's data. */
    public interface Handler {
        JsonElement handle(Request request) throws Failure;
    }

    /** One request as a handler sees it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JsonElement body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, Map<String, String> query, JsonElement body,
                Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** A parameter from the query, else from a JSON object body. */
        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has(name)
                    && !body.getAsJsonObject().get(name).isJsonNull()) {
                return body.getAsJsonObject().get(name).getAsString();
            }
            return null;
        }
    }

    /** Thrown by a handler to answer a business error. */
    public static class Failure extends Exception {
        final int code;
        /** The HTTP status it is answered with (200 unless given, e.g. 401 for a stale token). */
        final int status;

        public Failure(int code, String message) {
            this(200, code, message);
        }

        public Failure(int status, int code, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    private static final Gson GSON = new Gson();

    private final Map<String, JsonElement> state = new ConcurrentHashMap<>();
    private final Map<String, Failure> failures = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** Every request path served, in order ("GET /a/b"). */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The address the app is pointed at, ending in '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets what was put, failed, registered and logged: back to the data files. */
    public BackendServer reset() {
        state.clear();
        failures.clear();
        handlers.clear();
        log.clear();
        return this;
    }

    public BackendServer on(String method, String path, Handler handler) {
        handlers.put(method + " " + path, handler);
        return this;
    }

    public BackendServer put(String path, String json) {
        failures.remove(path);
        state.put(path, JsonParser.parseString(json));
        return this;
    }

    public BackendServer fail(String path, int code, String message) {
        failures.put(path, new Failure(code, message));
        return this;
    }

    /** What a path answers now: what was put, else its data file, else null. */
    public JsonElement data(String path) {
        JsonElement stored = state.get(path);
        if (stored != null) return stored;
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("server" + path + ".json");
        if (in == null) return null;
        try (InputStream s = in) {
            JsonElement read = JsonParser.parseString(new String(readAll(s), StandardCharsets.UTF_8));
            state.put(path, read);
            return read;
        } catch (IOException e) {
            return null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] raw = readAll(exchange.getRequestBody());
        JsonElement body = null;
        if (raw.length > 0) {
            try {
                body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            } catch (RuntimeException notJson) {
                body = null;
            }
        }
        Request request = new Request(method, path, query, body, exchange.getRequestHeaders());
        int status = 200;
        JsonObject envelope = new JsonObject();
        try {
            Failure failure = failures.get(path);
            if (failure != null) throw failure;
            Handler handler = handler(method, path);
            JsonElement data;
            if (handler != null) {
                data = handler.handle(request);
            } else {
                data = data(path);
                if (data == null) {
                    status = 404;
                    throw new Failure(404, "接口不存在");
                }
                data = page(data, request);
            }
            envelope.addProperty("code", 0);
            envelope.addProperty("message", "success");
            envelope.add("data", data);
        } catch (Failure f) {
            if (f.status != 200) status = f.status;
            envelope.addProperty("code", f.code);
            envelope.addProperty("message", f.getMessage());
        } finally {
            // logged once handled, so a test that sees the request also sees what it changed
            log.add(method + " " + path);
        }
        byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The handler registered for the path, where a segment "{name}" in a registered path matches any one segment. */
    private Handler handler(String method, String path) {
        Handler exact = handlers.get(method + " " + path);
        if (exact != null) return exact;
        String[] segments = (method + " " + path).split("/");
        for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
            String[] pattern = entry.getKey().split("/");
            if (!entry.getKey().contains("{") || pattern.length != segments.length) continue;
            boolean same = true;
            for (int i = 0; i < pattern.length && same; i++) {
                same = pattern[i].startsWith("{") || pattern[i].equals(segments[i]);
            }
            if (same) return entry.getValue();
        }
        return null;
    }

    /** Pages a data object that holds a "list", by pageNum (from 1) and pageSize. */
    private static JsonElement page(JsonElement data, Request request) {
        String num = request.param("pageNum");
        String size = request.param("pageSize");
        if (num == null || size == null || !data.isJsonObject() || !data.getAsJsonObject().has("list")) {
            return data;
        }
        int pageNum = Integer.parseInt(num);
        int pageSize = Integer.parseInt(size);
        com.google.gson.JsonArray all = data.getAsJsonObject().getAsJsonArray("list");
        JsonObject paged = data.getAsJsonObject().deepCopy();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (int i = (pageNum - 1) * pageSize; i >= 0 && i < all.size() && i < pageNum * pageSize; i++) {
            list.add(all.get(i));
        }
        paged.add("list", list);
        paged.addProperty("pageNum", pageNum);
        paged.addProperty("pageSize", pageSize);
        paged.addProperty("total", all.size());
        paged.addProperty("pages", (all.size() + pageSize - 1) / pageSize);
        return paged;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
