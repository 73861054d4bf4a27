/*
 * Lets an admin choose which members of the active circle have their driving watched, loading the
 * list from the server and posting it back when the screen pauses. Creating the view shows a
 * loading dialog and starts a background fetch, which caches the server's list in default
 * SharedPreferences under a key built from the circle id. The fetched ids are merged into the
 * in-memory selection, and per-member status goes to the list adapter. Adapter toggles edit that
 * selection. On pause it is written to the same key, then a second task reads it back, posts it as
 * JSON and, on failure, copies a backup key over the cached list.
 */
package com.miritec.android.driver_behavior.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.DriverBehaviorResponse;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.LocationLogExporter;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class DriverBehaviorSettingsFragment extends Life360Fragment implements DriverBehaviorSettingsAdapter.WatchToggleListener {

    private String tag = "DriverBehaviorSettingsFragment";
    /**
     * Captured once in onCreate; its id builds the preference keys used in onPause, in the post
     * body and in the failure restore.
     */
    private Circle circle;
    /**
     * Ids marked as watched. The server's list is merged in after loading, adapter toggles edit
     * the set, and onPause persists it.
     */
    private Set<String> selectedMembers;
    private DriverBehaviorSettingsAdapter adapter;
    private View view;
    private ProgressFragment progressFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedMembers = new HashSet<>();
        circle = mCirclesManager.getActiveCircle();
        // Without an active circle the activity is closed, and onPause then saves and posts
        // nothing.
        if (circle == null) {
            mActivity.finish();
            Preconditions.fail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.drivers_behavior_admin_settings_layout, null);
        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().setTitle(getString(com.miritec.inapppurchase.R.string.drawer_item_driving));
        }
        // onCreate finishes the activity when there is no circle, so this check keeps the adapter,
        // which dereferences circle, from being built in that case.
        if (!mActivity.isFinishing()) {
            adapter = new DriverBehaviorSettingsAdapter(mActivity, circle.getFamilyMembers(), circle.getId(), this);
            ListView listView = (ListView) view.findViewById(R.id.driversBehaviorListView);
            listView.setAdapter(adapter);
        }
        // The dialog stays up until LoadWatchListTask ends; showWatchList dismisses it after
        // success and failure alike.
        progressFragment = ProgressFragment.newInstance(true);
        progressFragment.show(mActivity.getSupportFragmentManager(), null);

        new LoadWatchListTask().execute();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity.isFinishing()) {
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (circle == null) {
            return;
        }

        // Must run before the save task starts, because buildWatchListJson reads the selection
        // back from preferences, not from selectedMembers.
        saveWatchListPreference();

        new SaveWatchListTask().execute();
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    @Override
    public void onWatchChanged(String userId, boolean watching) {
        if (watching) {
            selectedMembers.add(userId);
        } else {
            selectedMembers.remove(userId);
        }
    }

    /**
     * Runs fetchWatchList on a worker thread and hands its result to showWatchList on the main
     * thread.
     */
    private class LoadWatchListTask extends AsyncTask <Void, Void, Response<DriverBehaviorResponse.WatchList>> {
        @Override
        protected Response<DriverBehaviorResponse.WatchList>  doInBackground(Void... params) {
            return fetchWatchList();
        }

        @Override
        protected void onPostExecute(Response<DriverBehaviorResponse.WatchList>  watchListResponse) {
            showWatchList(watchListResponse);
        }

        protected void showWatchList(Response<DriverBehaviorResponse.WatchList> watchListResponse) {
            // Null stands for every fetch failure: no active circle, a non-2xx reply or an
            // IOException.
            if (watchListResponse == null) {
                Toast.makeText(mActivity, R.string.driver_behavior_toast_on_network_failure, Toast.LENGTH_LONG).show();
            } else {
                Map<String, String> sdkStatusList = watchListResponse.body().getSdkStatusList();
                // Merges rather than replaces, so toggles made while the list was loading are kept
                // alongside the server's ids.
                selectedMembers.addAll(watchListResponse.body().getWatchList());
                if (DriverBehaviorSettingsFragment.this.adapter != null) {
                    DriverBehaviorSettingsFragment.this.adapter.setAnalysisStates(sdkStatusList);
                    DriverBehaviorSettingsFragment.this.adapter.notifyDataSetChanged();
                }
            }

            if (progressFragment != null && progressFragment.isResumed()) {
                progressFragment.dismiss();
            }
        }
    }

    private class SaveWatchListTask extends AsyncTask <Void, Void, Boolean> {

        /**
         * Kept on the task so reportPostFailure can append the server's error body. It stays null
         * when the call threw before returning.
         */
        Response<DriverBehaviorResponse.WatchList> response;
        @Override
        protected Boolean doInBackground(Void... params) {
            return postWatchList();
        }

        @Override
        protected void onPostExecute(Boolean success) {

            reportPostFailure(success);

        }

        /**
         * Returns true only for a 2xx reply, and false for a non-2xx reply or an IOException. The
         * URL uses mCirclesManager's current active circle id, while the body comes from the key
         * of the circle captured in onCreate.
         */
        protected Boolean postWatchList() {

            JSONObject watchListJson = buildWatchListJson();
            RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json"), watchListJson.toString());

            try {
                response = Life360Platform.getInterface(DriverBehaviorSettingsFragment.this.mActivity)
                        .postDriverBehaviorWatchList(mCirclesManager.getActiveCircleId(), jsonRequestBody).execute();
                if (response.isSuccessful()) {
                    return true;
                }
            } catch (IOException e) {
                Life360SilentException.report(e);
            }

            return false;
        }

        protected void reportPostFailure(Boolean success) {
            if (!success) {
                String toastText = "ERROR while POSTING Driver Behavior admin settings.";
                // When the post threw, only the fixed text is logged. A failure reading the error
                // body also leaves the text unchanged.
                if (response != null) {
                    try {
                        toastText += response.errorBody().string();
                    } catch (IOException e) {
                        // ignore me
                    }
                }

                L360Log.logError(tag, toastText);
                LocationLogExporter.logInfo(DriverBehaviorSettingsFragment.this.mActivity, tag,
                        toastText);

                Toast
                        .makeText(DriverBehaviorSettingsFragment.this.mActivity, R.string.driver_behavior_toast_on_network_failure, Toast.LENGTH_LONG)
                        .show();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DriverBehaviorSettingsFragment.this.mActivity);

                // restore the backed-up watch list
                Set<String> watchListBackup = prefs
                        .getStringSet("PREF_DRIVER_BEHAVIOR_ADMIN_WATCH_LIST_BACKUP" + DriverBehaviorSettingsFragment.this.circle.getId(), null);

                // Overwrites the cached list that buildWatchListJson reads with the backup set. A
                // missing backup writes null under that key.
                prefs.edit().
                        putStringSet("PREF_DRIVER_BEHAVIOR_ADMIN_WATCH_LIST" + DriverBehaviorSettingsFragment.this.circle.getId(), watchListBackup).apply();
            }
        }
    }

    private void saveWatchListPreference() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        prefs.edit().
                putStringSet("PREF_DRIVER_BEHAVIOR_ADMIN_WATCH_LIST" + circle.getId(), selectedMembers).apply();
    }

    /**
     * Blocking GET for the active circle, which is looked up again rather than taken from the
     * field. On a 2xx reply the ids are copied into a fresh set and cached for that circle before
     * the response is returned.
     */
    private Response<DriverBehaviorResponse.WatchList> fetchWatchList() {

        Circle circle = CirclesManager.getInstance(mActivity).getActiveCircle();
        if (circle == null) {
            return null;
        }

        String circleId = circle.getId();

        Response<DriverBehaviorResponse.WatchList> response = null;
        try {
            response = Life360Platform
                    .getInterface(this.mActivity)
                    .getDriverBehaviorWatchList(circleId)
                    .execute();

            if (response.isSuccessful()) {
                // save watch list
                Set<String> watchList = new HashSet<>();
                watchList.addAll(response.body().getWatchList());

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mActivity);
                prefs.edit().
                        putStringSet("PREF_DRIVER_BEHAVIOR_ADMIN_WATCH_LIST" + circleId, watchList).apply();
            } else {
                // Non-2xx replies become null so the caller treats them like a network failure.
                response = null;
            }
        } catch (IOException e) {
            Life360SilentException.report(e);
        }

        return response;
    }

    /**
     * Builds the body from the cached preference set, not from selectedMembers. For example,
     * cached {"u1","u2"} gives {"usersToWatch":["u1","u2"]} and logs
     * driver_behavior_follow_member, while a missing or empty set gives an empty array and logs
     * driver_behavior_unfollow_all.
     */
    private JSONObject buildWatchListJson() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DriverBehaviorSettingsFragment.this.mActivity);
        Set<String> watchList = prefs
                .getStringSet("PREF_DRIVER_BEHAVIOR_ADMIN_WATCH_LIST" + DriverBehaviorSettingsFragment.this.circle.getId(), null);

        JSONArray watchListJsonArray = new JSONArray();
        if (watchList != null) {
            for (String watchedUserId : watchList) {
                watchListJsonArray.put(watchedUserId);
            }
        }

        if (watchListJsonArray.length() > 0) {
            Metrics.logEvent("driver_behavior_follow_member");
        } else {
            Metrics.logEvent("driver_behavior_unfollow_all");
        }

        JSONObject result = new JSONObject();
        try {
            result.put("usersToWatch", watchListJsonArray);
        } catch (JSONException e) {
            Life360SilentException.report(e);
        }

        return result;
    }

}
