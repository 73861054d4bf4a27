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

import java.io.IOException;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        LoginLinkRoutes.register(this, state);
        CircleRoutes.register(this, state);
        InviteRoutes.register(this, state);
        SafetyRoutes.register(this, state);
        DriveRoutes.register(this, state);
        MetricsRoutes.register(this, state);
        MapRoutes.register(this, state);
        IotRoutes.register(this, state);
        PremiumRoutes.register(this, state);
        RemindRoutes.register(this, state);
        NotifRoutes.register(this, state);
        ListsRoutes.register(this, state);
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static BackendStandIn start() throws IOException {
        BackendStandIn standIn = new BackendStandIn();
        standIn.server.start();
        return standIn;
    }

    /** The value for "pref_key_debug_api_url": the v3 base, "http://127.0.0.1:PORT/v3", the form of the app's default. */
    public String baseUrl() {
        return rootUrl() + "/v3";
    }

    /** Scheme, host and port only; the v4 paths hang under it too. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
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

        /** The path's {parameters}, or null when the path does not fit. */
        Map<String, String> match(String[] path) {
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < path.length && path.length == segments.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return path.length == segments.length ? params : null;
        }
    }

    /** A route that needs a signed-in user's bearer token. */
    void auth(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    /** A route open without a user token (the app sends its client's basic auth, or nothing). */
    void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Res res;
        try {
            res = route(exchange);
        } catch (ApiError e) {
            res = Res.error(e.status, e.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalStateException | ClassCastException e) {
            res = Res.error(400, "Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            res = Res.error(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", res.contentType);
        exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.body);
            }
        }
        exchange.close();
    }

    private Res route(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        String[] path = rawPath.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = decode(path[i].replace("+", "%2B"));
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(path);
            pathKnown |= params != null;
            if (params == null || !route.method.equals(exchange.getRequestMethod())) {
                continue;
            }
            Req req = new Req(exchange, params, exchange.getRequestBody().readAllBytes());
            synchronized (state) {
                req.user = route.authenticated ? state.accountForAuthorization(req.header("Authorization")) : null;
                if (route.authenticated && req.user == null) {
                    throw new ApiError(401, "Not signed in");
                }
                return route.handler.handle(req);
            }
        }
        throw new ApiError(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "Not found: ") + rawPath);
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Requests and responses

    /** One request: path parameters, query, form or JSON fields, multipart parts, and the signed-in user. */
    static final class Req {
        final Map<String, String> params;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        final JsonObject json;
        final String baseUrl;
        private final Headers headers;
        BackendState.Account user;

        Req(HttpExchange exchange, Map<String, String> params, byte[] body) {
            this.params = params;
            this.headers = exchange.getRequestHeaders();
            this.baseUrl = "http://" + (header("Host") != null ? header("Host") : "127.0.0.1:" + exchange.getLocalAddress().getPort());
            parsePairs(exchange.getRequestURI().getRawQuery(), query);
            String type = header("Content-Type") == null ? "" : header("Content-Type");
            JsonElement parsed = null;
            if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parsePairs(new String(body, StandardCharsets.UTF_8), form);
            } else if (type.toLowerCase().startsWith("multipart/form-data")) {
                Part.parse(body, type, parts);
            } else if (body.length > 0) {
                try {
                    parsed = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException notJson) {
                    parsed = null;
                }
            }
            this.json = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        }

        private static void parsePairs(String raw, Map<String, String> into) {
            for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String path(String name) {
            return params.get(name);
        }

        /** A form field, a JSON body field or a text part, in that order; null when absent. */
        String field(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                return BackendState.string(json, name);
            }
            Part part = parts.get(name);
            return part != null && part.fileName == null ? new String(part.bytes, StandardCharsets.UTF_8) : null;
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
            return value == null || value.isEmpty() ? fallback : LocationRoutes.parse(value);
        }

        long queryLong(String name, long fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : (long) LocationRoutes.parse(value);
        }

        double queryDouble(String name) {
            return LocationRoutes.parse(query.get(name));
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
        private static final Pattern FILE_NAME = Pattern.compile("[; ]filename=\"([^\"]*)\"");
        final String fileName;
        final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }

        /** Splits the body at the boundary; ISO-8859-1 keeps every byte of a file part as it came. */
        static void parse(byte[] body, String contentType, Map<String, Part> into) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!boundary.find()) {
                return;
            }
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = chunk.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(split < 0 ? "" : chunk.substring(0, split));
                if (name.find()) {
                    Matcher fileName = FILE_NAME.matcher(chunk.substring(0, split));
                    String content = chunk.substring(split + 4, Math.max(split + 4, chunk.length() - 2));
                    into.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                            content.getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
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
            return json(status, BackendState.obj("errorMessage", message));
        }

        static Res bytes(byte[] data, String contentType) {
            return new Res(200, data, contentType);
        }
    }

    /** Thrown by handlers; becomes a response with {"errorMessage": ...}, which the app's error parsing reads. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
