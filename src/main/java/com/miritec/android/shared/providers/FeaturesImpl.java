/*
 * Fetches feature flags from the server in the background and merges them into the inherited
 * store, at most once every six hours unless forced. The constructor lets the base class load the
 * given JSON. It then enables the debug feature map in debug builds or when enableDebugOptions is
 * positive. update checks the in-progress flag and the last-fetch time from the feature
 * preferences before starting UpdateFeaturesTask. That task makes the network call off the main
 * thread, then applies the JSON through fromJson, clears the flag and notifies the listener.
 */
package com.miritec.android.shared.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.ApiErrorCounter;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.MetricsApi;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FeaturesImpl extends FeaturesImplBase {
    private static final String LOG_TAG = "FeaturesImpl";
    /**
     * Set in update before the task starts and cleared only in onPostExecute, so any update call
     * made between those points returns without fetching.
     */
    private boolean mUpdateInProgress;

    public FeaturesImpl(Context context, JSONObject jsonObject) {
        super(context, jsonObject);

        // Runs after the base constructor, so getFlag sees the state it built; outside debug
        // builds a value of 0 or less leaves debug options off.
        if (AppVariantUtils.isDebugVariant(context) || getFlag("enableDebugOptions") > 0) {
            setupDebugFeatureMap(context);
            // Restores the saved debug-experiments switch, which defaults to off when it was never
            // stored.
            this.debugExperimentsEnabled = getDebugFeatureSharedPrefs(context).getBoolean("DEBUG_FEATURE_ENABLED_PREF", false);
        }
    }

    @Override
    protected void update(boolean forceUpdate, FeaturesContract.FeaturesUpdatedListener featuresUpdatedListener) {
        if (mUpdateInProgress) return;

        SharedPreferences sharedPreferences = getFeatureSharedPrefs();
        long now = System.currentTimeMillis();

        // A missing timestamp reads as 0, so the first call fetches because now minus 0 exceeds
        // the period.
        long lastFetch = sharedPreferences.getLong("pref_last_updated", 0);
        // 1000 * 60 * 60 * 6 = 21,600,000 ms, or six hours; the int product fits before widening
        // to long.
        long UPDATE_PERIOD = 1000 * 60 * 60 * 6;

        // Example: after a fetch at 10:00, a call at 15:00 is five hours later and is skipped
        // unless forceUpdate is true, while a call at 16:01 fetches.
        if (forceUpdate || (now - lastFetch > UPDATE_PERIOD)) {
            // Set before execute so any later update call sees it even before the background work
            // begins.
            mUpdateInProgress = true;
            new UpdateFeaturesTask(featuresUpdatedListener).execute();
        }
    }


    private class UpdateFeaturesTask extends AsyncTask<Void, Void, JSONObject> {
        private FeaturesContract.FeaturesUpdatedListener featuresUpdatedListener;

        protected UpdateFeaturesTask(FeaturesContract.FeaturesUpdatedListener featuresUpdatedListener) {
            this.featuresUpdatedListener = featuresUpdatedListener;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Returning null skips fromJson in onPostExecute but still clears the in-progress flag
            // and notifies the listener.
            if (!SettingsProvider.isApiAccessAllowed(mContext)) {
                return null;
            }

            // Check if 401 error counter has reached threshold. If so, ignore this update.
            if (ApiErrorCounter.isUnauthorizedLimitReached(mContext)) {
                String msg = "Ignoring Update Features api error 401 Count=" + ApiErrorCounter.getUnauthorizedCount(mContext);
                return null;
            }

            Response<ResponseBody> response = null;
            try {
                Call<ResponseBody> apiCall = Life360Platform.getInterface(mContext).getExperiments();
                response = apiCall.execute();

                // Parse response.
                if (response != null && response.isSuccessful()) {
                    // The whole body is read as one string; malformed JSON throws JSONException
                    // and is handled by the catch below.
                    String serverResponse = response.body().string();
                    String responseMessage = "Response: " + serverResponse;
                    return new JSONObject(serverResponse);

                } else if (response != null) {
                    // A non-successful response records its HTTP message and code as an analytics
                    // event and falls through to return null.
                    MetricsApi.trackAnswersEvent(mContext, "experiments-request-error",
                            new String[]{"error", response.message(), "response-code", String.valueOf(response.code())});
                }
            } catch (IOException | JSONException e) {
                // Network and parse failures are recorded only by their message, and the task
                // still returns null.
                MetricsApi.trackAnswersEvent(mContext, "experiments-request-error",
                        new String[]{"error", e.getMessage()});
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                // A null result leaves the current flags untouched.
                fromJson(json);
            }

            mUpdateInProgress = false;
            // Called after every attempt, successful or not, with the outer Context.
            if (featuresUpdatedListener != null) {
                featuresUpdatedListener.featuresUpdated(mContext);
            }
        }
    }
}
