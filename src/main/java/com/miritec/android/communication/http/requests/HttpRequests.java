/*
 * Gives the older callers static GET, POST, PUT and DELETE calls by absolute URL, each forwarding
 * directly to HttpClient with the method name filled in. An instance exists only to read the
 * stored authorization through its context when building header maps. The Gson accessors are
 * aliases that return one shared Gson.
 */
package com.miritec.android.communication.http.requests;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.settings.data.SettingsProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform calls of the older screens and models, by absolute URL: form posts take a map of
 * fields, JSON posts a JSONObject. Also hands out the shared Gson these callers parse with, and
 * the headers that requests made elsewhere carry.
 */
public class HttpRequests {

    /**
     * One instance behind all five Gson getters. Gson instances are thread-safe, so sharing it is
     * fine.
     */
    private static final Gson GSON = new Gson();

    private final Context context;

    private HttpRequests(Context context) {
        // The application context is kept so that an instance holds no Activity. The given context
        // is used only when the application context is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Builds a new HttpRequests on every call; nothing is cached.
     */
    public static HttpRequests getInstance(Context context) {
        return new HttpRequests(context);
    }

    /**
     * Accept and Accept-Language, plus Authorization when a user is signed in.
     */
    public Map<String, String> getHeaders() {
        // Builds the same headers that HttpClient.newRequest sets, as a new map each time, so
        // callers may change it freely.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Accept-Language", Locale.getDefault().toString());
        String authorization = SettingsProvider.getAuthorizationHeader(context);
        if (!TextUtils.isEmpty(authorization)) {
            headers.put("Authorization", authorization);
        }
        return headers;
    }

    /**
     * Returns exactly what getHeaders returns.
     */
    public Map<String, String> getAuthHeaders() {
        return getHeaders();
    }

    /**
     * Without a Context, getInstance returns the shared Gson rather than an HttpRequests; only the
     * parameter list tells the two overloads apart.
     */
    public static Gson getInstance() {
        return GSON;
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getJsonParser() {
        return GSON;
    }

    public static Gson getJsonConverter() {
        return GSON;
    }

    public static Gson getDefaultOptions() {
        return GSON;
    }

    /**
     * A null params map, as passed here, adds no query string.
     */
    public static HttpClient.HttpResponse get(Context context, String url) throws IOException, JSONException {
        return HttpClient.get(context, url, null);
    }

    public static HttpClient.HttpResponse get(Context context, String url, Map<String, String> params)
            throws IOException, JSONException {
        return HttpClient.get(context, url, params);
    }

    /**
     * Sent as a form body; fields with a null value are left out.
     */
    public static HttpClient.HttpResponse post(Context context, String url, Map<String, String> params)
            throws IOException, JSONException {
        return HttpClient.send(context, "POST", url, params);
    }

    public static HttpClient.HttpResponse post(Context context, String url, JSONObject json)
            throws IOException, JSONException {
        return HttpClient.send(context, "POST", url, json);
    }

    public static HttpClient.HttpResponse put(Context context, String url, Map<String, String> params)
            throws IOException, JSONException {
        return HttpClient.send(context, "PUT", url, params);
    }

    public static HttpClient.HttpResponse put(Context context, String url, JSONObject json)
            throws IOException, JSONException {
        return HttpClient.send(context, "PUT", url, json);
    }

    /**
     * Behaves the same as post with a map, and postJson the same as post with a JSONObject.
     */
    public static HttpClient.HttpResponse postForm(Context context, String url, Map<String, String> params)
            throws IOException, JSONException {
        return HttpClient.send(context, "POST", url, params);
    }

    public static HttpClient.HttpResponse postJson(Context context, String url, JSONObject json)
            throws IOException, JSONException {
        return HttpClient.send(context, "POST", url, json);
    }

    /**
     * Sends a DELETE with no body.
     */
    public static HttpClient.HttpResponse delete(Context context, String url) throws IOException, JSONException {
        return HttpClient.delete(context, url);
    }
}
