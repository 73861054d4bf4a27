/*
 * Holds a circle's email and push alert settings and caches them per id in a static map shared
 * across the process. get returns the cached value or fetches one with getFromApi, falling back to
 * a default instance with both alerts on when the request fails. saveToApi sends one changed
 * setting and drops the cached entry for that id, so the next get fetches again. Instances are
 * Parcelable, writing and reading the id, the email flag and the push flag in that order.
 */
package com.miritec.android.core.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.core.models.gson.PreferencesResponse;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class CirclesAlertPreferencesManager implements Parcelable {
    private static final String LOG_TAG = "CirclesAlertPreferencesManager";
    /**
     * Keyed by the id passed to get or saveToApi; every access happens inside synchronized on this
     * map.
     */
    private static final HashMap<String, CirclesAlertPreferencesManager> mCirclesAlertPreferences = new HashMap<>();

    public static final String EMAIL_PARAM = "email";
    public static final String PUSH_PARAM = "push";

    public String id;
    /**
     * Both flags default to true, which is what get returns when nothing could be fetched.
     */
    public boolean sendEmail = true;
    public boolean sendPush = true;

    public static final Parcelable.Creator<CirclesAlertPreferencesManager> CREATOR = new Parcelable.Creator<CirclesAlertPreferencesManager>() {
        @Override
        public CirclesAlertPreferencesManager createFromParcel(Parcel parcel) {
            return new CirclesAlertPreferencesManager(parcel);
        }

        @Override
        public CirclesAlertPreferencesManager[] newArray(int size) {
            return new CirclesAlertPreferencesManager[size];
        }
    };

    public CirclesAlertPreferencesManager() {
    }

    public CirclesAlertPreferencesManager(PreferencesResponse preferencesResponse, String circleId) {
        this.id = circleId;
        // The server value counts as enabled only when it is exactly 1.
        this.sendEmail =  preferencesResponse.getEmail() == 1;
        this.sendPush = preferencesResponse.getPush() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeInt(sendEmail ? 1 : 0);
        parcel.writeInt(sendPush ? 1 : 0);
    }

    public CirclesAlertPreferencesManager(Parcel source) {
        id = source.readString();
        // Fields are read in the order writeToParcel wrote them; any positive int reads as true.
        sendEmail = source.readInt() > 0;
        sendPush = source.readInt() > 0;
    }

    public static CirclesAlertPreferencesManager get(Context context, String circleId) {
        Preconditions.checkMainThread(AppUtils.isMainThread());
        CirclesAlertPreferencesManager contains;
        // The fetch runs while holding the lock, so other callers of get or saveToApi wait for the
        // network request to finish.
        synchronized (mCirclesAlertPreferences) {
            if (!mCirclesAlertPreferences.containsKey(circleId)) {
                try {
                    contains = getFromApi(context, circleId);
                    mCirclesAlertPreferences.put(circleId, contains);
                } catch (ApiException e) {
                    contains = null;
                }
            } else {
                contains = mCirclesAlertPreferences.get(circleId);
            }
        }

        if (contains == null) {
            // The fallback has a null id and both alerts enabled.
            contains = new CirclesAlertPreferencesManager();
        }

        return contains;
    }

    public static CirclesAlertPreferencesManager getFromApi(Context context,
            String circleId) throws ApiException {
        Response<PreferencesResponse> response;
        try {
            response = Life360Platform.getInterface(context).getMemberPreferences(circleId).execute();
            if (response.isSuccessful()) {
                return new CirclesAlertPreferencesManager(response.body(), circleId);
            } else {
                // A non-successful response becomes an ApiException carrying the mapped status
                // code and the error body; an IOException from the call or from reading the body
                // is wrapped too.
                throw new ApiException(ApiStatusCode.fromHttpCode(response.code()),
                                       response.errorBody().string());
            }
        } catch (IOException e) {
            throw new ApiException(e.getLocalizedMessage());
        }
    }

    public static CirclesAlertPreferencesManager saveToApi(Context context, String memberId, String param, boolean value)
            throws ApiException {
        synchronized (mCirclesAlertPreferences) {
            // The cached entry is dropped before the request and again in finally, so a value
            // stored by get while this request runs is discarded as well.
            mCirclesAlertPreferences.remove(memberId);
        }
        Response<PreferencesResponse> response;
        Map<String, String> params = new HashMap<>();
        // Only the single named setting is sent, encoded as "1" or "0".
        params.put(param, value ? "1" : "0");
        try {
            response = Life360Platform.getInterface(context).putMemberPreferences(memberId, params).execute();
            if (response.isSuccessful()) {
                // The returned instance is built from the server reply and is not stored in the
                // cache.
                return new CirclesAlertPreferencesManager(response.body(), memberId);
            } else {
                throw new ApiException(response.code(), response.errorBody().string());
            }
        } catch (IOException e) {
            throw new ApiException(context, e);
        } finally {
            synchronized (mCirclesAlertPreferences) {
                mCirclesAlertPreferences.remove(memberId);
            }
        }
    }
}
