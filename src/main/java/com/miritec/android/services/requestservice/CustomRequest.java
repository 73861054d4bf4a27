/*
 * A generic Volley request. Volley calls parseNetworkResponse off the main thread, which decodes
 * the body with the supplied Gson into clazz. It then calls deliverResponse, which hands the
 * object to the listener. Errors go to the error listener passed to the superclass.
 */
package com.miritec.android.services.requestservice;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request whose JSON answer is parsed with Gson into the given class, sent with the
 * given headers.
 */
public class CustomRequest<T> extends Request<T> {

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Gson gson;
    private final Response.Listener<T> listener;

    public CustomRequest(Context context, int method, String url, boolean shouldCache, Class<T> clazz,
            Map<String, String> headers, Gson gson, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.gson = gson;
        this.listener = listener;
        // Each caller chooses whether this response may be cached, instead of relying on Volley's
        // default.
        setShouldCache(shouldCache);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and UTF-8 is used when the header
            // names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // An unknown charset or malformed JSON becomes a ParseError, which Volley routes to
            // the error listener instead of deliverResponse.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
