// Stand-in for the app's REST backend (the API at AppConfig.primaryKey, paths /v3/... and /v4/...), for tests and
// the start command: an in-memory HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, Gson for JSON) with real
// state. Point the app at it through its own setting: SettingsProvider "pref_key_debug_api_url" = baseUrl().
package com.miritec.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server. {@code BackendStandIn server = BackendStandIn.start();} then store {@link #baseUrl()} under the app's
 * setting "pref_key_debug_api_url"; {@link #state()} gives the data behind it; {@link #close()} stops it.
 */
public final class BackendStandIn implements AutoCloseable {

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state = new BackendState();
    private final List<Route> routes = new ArrayList<>();

    private BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        AccountRoutes.register(this, state);
        CircleRoutes.register(this, state);
        SafetyRoutes.register(this, state);
        DriveRoutes.register(this, state);
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static BackendStandIn start() throws IOException {
        BackendStandIn standIn = new BackendStandIn();
        standIn.server.start();
        return standIn;
    }

    /** The value for "pref_key_debug_api_url": the v3 base, "http://127.0.0.1:PORT/v3", as the app's default has. */
    public String baseUrl() {
        return rootUrl() + "/v3";
    }

    /** Scheme, host and port only; the v4 paths hang under it. */
    public String rootUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public BackendState state() {
        return state;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Routing

    interface Handler {
        Res handle(Req req);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean authenticated;
        final Handler handler;

        Route(String method, String pattern, boolean authenticated, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/");
            this.authenticated = authenticated;
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** A route that needs a signed-in user's bearer token. */
    void auth(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    /** A route open without a user token (the app sends its client's basic auth or nothing). */
    void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Res res;
        try {
            res = route(exchange);
        } catch (ApiError e) {
            res = Res.error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            res = Res.error(500, "Server error: " + e);
        }
        byte[] body = res.body;
        exchange.getResponseHeaders().set("Content-Type", res.contentType);
        if (res.status == 204 || body.length == 0) {
            exchange.sendResponseHeaders(res.status, -1);
        } else {
            exchange.sendResponseHeaders(res.status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Res route(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        String[] raw = rawPath.replaceAll("^/+|/+$", "").split("/");
        String[] path = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            path[i] = decode(raw[i].replace("+", "%2B"));
        }
        String method = exchange.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(path);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            Req req = new Req(exchange, params, readAll(exchange.getRequestBody()));
            synchronized (state) {
                if (route.authenticated) {
                    req.user = state.accountForAuthorization(req.header("Authorization"));
                    if (req.user == null) {
                        throw new ApiError(401, "Not signed in");
                    }
                }
                return route.handler.handle(req);
            }
        }
        throw new ApiError(pathKnown ? 405 : 404, pathKnown ? "Method not allowed" : "Not found: " + rawPath);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Requests and responses

    /** One request: path parameters, query, form or JSON fields, multipart parts, and the signed-in user. */
    static final class Req {
        final String method;
        final Map<String, String> params;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        final JsonObject json;
        final String baseUrl;
        private final Headers headers;
        BackendState.Account user;

        Req(HttpExchange exchange, Map<String, String> params, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.params = params;
            this.headers = exchange.getRequestHeaders();
            this.baseUrl = "http://" + headerOr("Host", "127.0.0.1:" + exchange.getLocalAddress().getPort());
            parsePairs(exchange.getRequestURI().getRawQuery(), query);
            String type = headerOr("Content-Type", "").toLowerCase();
            JsonObject parsedJson = null;
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parsePairs(new String(body, StandardCharsets.UTF_8), form);
            } else if (type.startsWith("multipart/form-data")) {
                Part.parse(body, headerOr("Content-Type", ""), parts);
            } else if (body.length > 0) {
                try {
                    JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                    parsedJson = element.isJsonObject() ? element.getAsJsonObject() : null;
                } catch (RuntimeException notJson) {
                    parsedJson = null;
                }
            }
            this.json = parsedJson;
        }

        private static void parsePairs(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String headerOr(String name, String fallback) {
            String value = headers.getFirst(name);
            return value != null ? value : fallback;
        }

        String path(String name) {
            return params.get(name);
        }

        /** A form field, a JSON body field or a part's text, in that order; null when absent. */
        String field(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement value = json.get(name);
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            Part part = parts.get(name);
            return part != null && part.fileName == null ? part.text() : null;
        }

        String require(String name) {
            String value = field(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(400, "Missing " + name);
            }
            return value.trim();
        }

        double number(String name, double fallback) {
            String value = field(name);
            try {
                return value == null || value.isEmpty() ? fallback : Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Not a number: " + name);
            }
        }

        long queryLong(String name, long fallback) {
            String value = query.get(name);
            try {
                return value == null || value.isEmpty() ? fallback : (long) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Not a number: " + name);
            }
        }

        double queryDouble(String name) {
            String value = query.get(name);
            try {
                return Double.parseDouble(value);
            } catch (NullPointerException | NumberFormatException e) {
                throw new ApiError(400, "Missing or bad " + name);
            }
        }
    }

    /** One multipart part. */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        static void parse(byte[] body, String contentType, Map<String, Part> into) {
            int at = contentType.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim())
                    .getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0 || headersStart >= body.length) {
                    return;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (headersEnd < 0 || headersEnd > next) {
                    return;
                }
                String partHeaders = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                String name = attribute(partHeaders, "name");
                if (name != null) {
                    String type = null;
                    for (String line : partHeaders.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            type = line.substring(13).trim();
                        }
                    }
                    into.put(name, new Part(attribute(partHeaders, "filename"), type, content));
                }
                start = next;
            }
        }

        private static String attribute(String headers, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    static final class Res {
        final int status;
        final byte[] body;
        final String contentType;

        Res(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Res json(JsonElement element) {
            return json(200, element);
        }

        static Res json(int status, JsonElement element) {
            return new Res(status, element.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        /** 200 with an empty JSON object, for calls whose answer the app does not read. */
        static Res ok() {
            return json(new JsonObject());
        }

        static Res noContent() {
            return new Res(204, new byte[0], "application/json");
        }

        static Res error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("errorMessage", message);
            return json(status, body);
        }

        static Res bytes(byte[] data, String contentType) {
            return new Res(200, data, contentType);
        }
    }

    /** Thrown by handlers; becomes a response with {"errorMessage": ...}, which the app's error parsing reads. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
