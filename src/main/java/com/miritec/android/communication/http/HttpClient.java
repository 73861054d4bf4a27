/*
 * Sends blocking requests to the platform and turns each reply into an HttpResponse. Each public
 * call first passes its URL through resolveUrl, then newRequest adds the Accept, Accept-Language
 * and optional Authorization headers. execute then runs the request on the one shared OkHttpClient
 * and reads the whole body. parseBody fills the JSON fields from that text. A non-2xx status does
 * not throw; only transport failures reach the caller as IOException. Each call blocks the calling
 * thread until the body has been read.
 */
package com.miritec.android.communication.http;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.settings.data.SettingsProvider;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Blocking HTTP calls to the platform with the signed-in user's authorization, for the older
 * screens and services that address the platform by absolute URL. When the debug API URL setting
 * is set, the scheme, host and "/v3" of such a URL are replaced with it.
 */
public class HttpClient {

    /**
     * Content type of the bodies that send(…, JSONObject) builds.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String DEBUG_API_URL_SETTING = "pref_key_debug_api_url";

    /**
     * Built on first use by client() and then reused by every request, so connections and threads
     * are shared.
     */
    private static OkHttpClient okHttpClient;

    /**
     * The outcome of one call. status and statusCode both hold the HTTP status (HttpStatus.ERROR
     * when none was received); a JSON object reply is in json and body, a JSON array reply in
     * data, and the reply text in text. message, error and errorMessage carry the platform's error
     * message for a failed call, or the HTTP reason when the reply has none.
     */
    public static class HttpResponse {
        /**
         * execute sets status and statusCode from the same response code, so the two always match
         * in a returned result.
         */
        public int status = -1;
        public int statusCode = -1;
        public String text;
        public JSONObject json;
        public JSONObject body;
        public JSONArray data;
        public String message;
        public String error;
        public String errorMessage;
    }

    private HttpClient() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each build their own client. Connect
     * and read timeouts are both 30 seconds.
     */
    private static synchronized OkHttpClient client() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    static String resolveUrl(Context context, String url) {
        // The setting is read on every call, so a change applies to the next request.
        String debugUrl = SettingsProvider.getString(context, DEBUG_API_URL_SETTING, null);
        if (TextUtils.isEmpty(debugUrl) || url == null) {
            return url;
        }
        int v3 = url.indexOf("/v3");
        if (url.startsWith("https://") && v3 > 0 && (url.length() == v3 + 3 || url.charAt(v3 + 3) == '/'
                || url.charAt(v3 + 3) == '?')) {
            // The trailing slash is dropped because the kept remainder starts with '/' or '?',
            // which would otherwise give "//".
            String base = debugUrl.endsWith("/") ? debugUrl.substring(0, debugUrl.length() - 1) : debugUrl;
            return base + url.substring(v3 + 3);
        }
        return url;
    }

    public static HttpResponse get(Context context, String url, Map<String, String> params) throws IOException {
        // Parsed after the rewrite, so query parameters are added to the final URL. The error
        // message shows the URL as the caller passed it.
        HttpUrl parsed = HttpUrl.parse(resolveUrl(context, url));
        if (parsed == null) {
            throw new IOException("Bad URL: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Names and values are percent-encoded by OkHttp. Unlike send, this loop does not
                // skip entries with a null value.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return execute(context, newRequest(context, builder.build().toString()).get().build());
    }

    public static HttpResponse send(Context context, String method, String url, Map<String, String> params)
            throws IOException {
        // A null or empty map gives an empty form body, and entries whose value is null are
        // dropped.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // The method string goes to OkHttp unchanged. OkHttp rejects a body on GET or HEAD, so
        // this is only for methods such as POST and PUT.
        return execute(context, newRequest(context, resolveUrl(context, url)).method(method, form.build()).build());
    }

    public static HttpResponse send(Context context, String method, String url, JSONObject json)
            throws IOException {
        // A null object is sent as the empty object "{}".
        RequestBody body = RequestBody.create(JSON, json == null ? "{}" : json.toString());
        return execute(context, newRequest(context, resolveUrl(context, url)).method(method, body).build());
    }

    public static HttpResponse delete(Context context, String url) throws IOException {
        return execute(context, newRequest(context, resolveUrl(context, url)).delete().build());
    }

    /**
     * Accept-Language comes from Locale.toString, the underscore form such as "en_US".
     * Authorization is added only when a non-empty header is stored.
     */
    private static Request.Builder newRequest(Context context, String url) {
        Request.Builder builder = new Request.Builder().url(url)
                .header("Accept", "application/json")
                .header("Accept-Language", Locale.getDefault().toString());
        String authorization = SettingsProvider.getAuthorizationHeader(context);
        if (!TextUtils.isEmpty(authorization)) {
            builder.header("Authorization", authorization);
        }
        return builder;
    }

    /**
     * The try-with-resources closes the response once the body has been read. For a failed status,
     * the error text is the reply's "errorMessage", then its "message", then the HTTP reason
     * phrase. For example, a 401 reply with {"message":"m"} gives status 401 and "m" in message,
     * error and errorMessage.
     */
    private static HttpResponse execute(Context context, Request request) throws IOException {
        HttpResponse result = new HttpResponse();
        try (Response response = client().newCall(request).execute()) {
            result.status = response.code();
            result.statusCode = response.code();
            ResponseBody body = response.body();
            // The whole body is read into memory here, before the response is closed. Replies with
            // no body leave text as "".
            result.text = body != null ? body.string() : "";
            parseBody(result);
            if (!response.isSuccessful()) {
                String message = null;
                if (result.json != null) {
                    message = result.json.optString("errorMessage", null);
                    if (TextUtils.isEmpty(message)) {
                        message = result.json.optString("message", null);
                    }
                }
                if (TextUtils.isEmpty(message)) {
                    message = response.message();
                }
                result.message = message;
                result.error = message;
                result.errorMessage = message;
            }
        }
        return result;
    }

    /**
     * Only the first JSON value of the trimmed text is parsed. An object is stored in both json
     * and body as the same instance, and an array goes into data. A bare string or number, or text
     * that is not JSON, leaves all three null.
     */
    private static void parseBody(HttpResponse result) {
        String text = result.text == null ? "" : result.text.trim();
        if (text.isEmpty()) {
            return;
        }
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject) {
                result.json = (JSONObject) value;
                result.body = result.json;
            } else if (value instanceof JSONArray) {
                result.data = (JSONArray) value;
            }
        } catch (JSONException ignored) {
            // Not JSON: only text is set.
        }
    }
}
