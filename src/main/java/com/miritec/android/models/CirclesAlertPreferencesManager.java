/*
 * Holds one user's email, SMS and push alert settings for a circle, fetched from and saved to a
 * remote API, and can be passed between Android components as a Parcelable. get serves a
 * per-circle copy from a static cache shared by all callers and fills it from getFromApi on a
 * miss. saveToApi posts one changed setting and evicts that circle's cache entry both before and
 * after the post, so the next get fetches fresh values. Every access to the cache goes through its
 * own lock.
 */
package com.miritec.android.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CirclesAlertPreferencesManager implements Parcelable
{
    /**
     * Keys read from the preferences JSON returned by the API.
     */
    public static final String PUSH_PARAM = "push";
    public static final String SMS_PARAM = "sms";
    public static final String EMAIL_PARAM = "email";
    private static final String LOG_TAG = "CirclesAlertPreferencesManager";
    /**
     * Preferences cached by circle id; being static, the cache lasts as long as the process and is
     * shared by every caller.
     */
    private static final HashMap<String, CirclesAlertPreferencesManager> mCirclesAlertPreferences;

    static
    {
        mCirclesAlertPreferences = new HashMap<String, CirclesAlertPreferencesManager>();
    }

    public String id;
    /**
     * All three default to on; the no-argument constructor keeps these defaults, and get returns
     * such an object when the fetch fails.
     */
    public boolean sendEmail = true;
    public boolean sendSMS = true;
    public boolean sendPush = true;

    public CirclesAlertPreferencesManager()
    {
    }

    public CirclesAlertPreferencesManager(String id, boolean email, boolean sms, boolean push)
    {
        this.id = id;
        this.sendEmail = email;
        this.sendSMS = sms;
        this.sendPush = push;
    }

    public CirclesAlertPreferencesManager(JSONObject json, String id) throws JSONException
    {
        this.id = id;
        // email is required, and getInt throws JSONException when it is missing or not a number. A
        // missing sms or push key reads as 0 and turns that alert off, unlike the field defaults.
        this.sendEmail = json.getInt(EMAIL_PARAM) == 1;
        this.sendSMS = json.optInt(SMS_PARAM) == 1;
        this.sendPush = json.optInt(PUSH_PARAM) == 1;
    }

    /* PARCELABLE METHODS */

    public CirclesAlertPreferencesManager(Parcel in) {
        // Fields are read in the same order writeToParcel writes them; changing one order without
        // the other would mix up the values.
        id = in.readString();
        sendEmail = in.readInt() > 0 ? true : false;
        sendSMS = in.readInt() > 0 ? true : false;
        sendPush = in.readInt() > 0 ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(id);
        out.writeInt(sendEmail ? 1 : 0);
        out.writeInt(sendSMS ? 1 : 0);
        out.writeInt(sendPush ? 1 : 0);
    }

    public static final Parcelable.Creator<CirclesAlertPreferencesManager> CREATOR = new Parcelable.Creator<CirclesAlertPreferencesManager>() {
        @Override
        public CirclesAlertPreferencesManager createFromParcel(Parcel in)
        {
            return new CirclesAlertPreferencesManager(in);
        }

        @Override
        public CirclesAlertPreferencesManager[] newArray(int size)
        {
            return new CirclesAlertPreferencesManager[size];
        }
    };

    /* API METHODS */

    public static CirclesAlertPreferencesManager get(Context context, String circleId)
    {
        DensityUtils.init();
        CirclesAlertPreferencesManager alertPreferencesManager = null;
        synchronized (mCirclesAlertPreferences)
        {
            // Only a successful fetch is cached, so a failed one is retried on the next call. The
            // network call runs under the lock, so callers for every circle wait on it.
            if(!mCirclesAlertPreferences.containsKey(circleId))
            {
                try
                {
                    alertPreferencesManager = getFromApi(context, circleId);
                    mCirclesAlertPreferences.put(circleId, alertPreferencesManager);
                }
                catch(ApiException e)
                {
                }
            }
            else
            {
                alertPreferencesManager = mCirclesAlertPreferences.get(circleId);
            }
        }
        // if we were not able to get it from the API, no big deal. We will have to make do with the defaults.
        if(alertPreferencesManager == null)
        {
            // This default object is not cached and its id stays null.
            alertPreferencesManager = new CirclesAlertPreferencesManager();
        }
        return alertPreferencesManager;
    }

    public static CirclesAlertPreferencesManager getFromApi(Context context, String circleId) throws ApiException
    {
        // The circle id is appended to the path exactly as given, without URL encoding.
        String url = "https://api.example/v3/circles/" + circleId + "/member/preferences";
        try
        {
            HttpClient.HttpResponse r = HttpRequests.get(context, url);
            // Any status other than OK becomes an ApiException carrying that status and message.
            if(r.status != HttpStatus.OK)
            {
                throw new ApiException(r.status, r.message);
            }
            return new CirclesAlertPreferencesManager(r.body, circleId);
        }
        catch (IOException e)
        {
            // I/O and JSON failures are both rethrown as ApiException, so callers handle only one
            // exception type.
            throw new ApiException(e.getLocalizedMessage());
        }
        catch (JSONException e)
        {
            throw new ApiException(e.getLocalizedMessage());
        }
    }

    public static CirclesAlertPreferencesManager saveToApi(Context context, String circleId, String paramName, boolean value) throws ApiException
    {
        HttpClient.HttpResponse r;
        synchronized (mCirclesAlertPreferences)
        {
            // Evicted first so that a get during the post fetches from the server instead of
            // returning the old value.
            mCirclesAlertPreferences.remove(circleId);
        }
        Map<String, String> params = new HashMap<String, String>();
        // Only one setting is sent per call, as 1 for on and 0 for off.
        params.put(paramName, value ? "1" : "0");
        try
        {
            r = HttpRequests.post(context, "https://api.example/v3/circles/" + circleId + "/member/preferences", params);
            if(!HttpStatus.isSuccess(r.status))
            {
                throw new ApiException(r.status, r.message);
            }
        }
        catch (IOException e)
        {
            throw new ApiException(context, e);
        }
        catch (JSONException e)
        {
            throw new ApiException(context, e);
        }
        finally
        {
            // Evicted again once the post is done, so values fetched while it was in flight are dropped.
            synchronized (mCirclesAlertPreferences)
            {
                mCirclesAlertPreferences.remove(circleId);
            }
        }

        try
        {
            // The post's response body is parsed as the updated preferences but is not put in the
            // cache, so the next get fetches again.
            return new CirclesAlertPreferencesManager(r.body, circleId);
        }
        catch (JSONException ex)
        {
            throw new ApiException(r.status, ex.getMessage());
        }
    }
}
