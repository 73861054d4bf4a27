/*
 * Supplies Retrofit calls for history request URIs to the HttpResponseProvider base class.
 * buildContentUri forms the content URI from the app package name plus ".HistoryRequests".
 * getEntry passes each URI to buildHistoryCall, which maps a path containing "hist_by_time" to a
 * member history call.
 */
package com.miritec.android.history.requests;

import android.content.Context;
import android.net.Uri;

import com.miritec.android.history.HistoryApiClient;
import com.miritec.android.shared.httpcache.HttpResponseProvider;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class HistoryRequestProvider extends HttpResponseProvider {

    public static Uri buildContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".HistoryRequests");
    }

    @Override
    public Call<ResponseBody> getEntry(Uri uri) {
        return buildHistoryCall(getContext(), uri);
    }

    public static Call<ResponseBody> buildHistoryCall(Context context, Uri uri) {
        // Any other path throws IllegalArgumentException. A missing or non-numeric "time"
        // parameter makes Long.valueOf throw, while circleId and userId are passed on as they are,
        // null included.
        if (uri.getPath().contains("hist_by_time")) {
            String message = "getRequest: uri: " + uri.toString();
            return new HistoryApiClient(context).getApi()
                    .getMemberHistory(uri.getQueryParameter("circleId"), uri.getQueryParameter("userId"),
                                      Long.valueOf(uri.getQueryParameter("time")));
        } else {
            throw new IllegalArgumentException("Unrecognized URI");
        }
    }

}
