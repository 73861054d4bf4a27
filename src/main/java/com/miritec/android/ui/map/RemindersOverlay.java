/*
 * Draws the active circle's location reminders on a Google map, each as a filled geofence circle
 * plus a pin marker, and opens the reminder editor when a marker's info window is tapped. On
 * resume or when the circle changes, refresh first gets an account id by running
 * PartnerPremiumFragment with mResultReceiver, which then starts the cursor loader; once an id is
 * known, later refreshes go straight to the loader. Each finished load removes every drawn shape
 * and rebuilds them from the cursor rows. mAccountId and mCircleId are the shared state read when
 * the loader query is built.
 */
package com.miritec.android.ui.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.ReminderLocation;
import com.miritec.android.reminders.EditReminderActivity;
import com.miritec.android.reminders.PartnerPremiumFragment;
import com.miritec.android.reminders.RemindersContract;
import com.miritec.android.ui.map.base.BaseMapOverlay;
import com.miritec.android.utils.DensityUtils;
import com.miritec.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class RemindersOverlay extends BaseMapOverlay implements LoaderManager.LoaderCallbacks<Cursor> {

    private final static String TAG = "RemindersOverlay";
    /**
     * The only loader id used here; onCreateLoader, onLoadFinished and onLoaderReset act only on
     * this id.
     */
    private static final int LOADER_ID_REMINDERS = 0;
    private final LayoutInflater mInflater;
    /**
     * -1 means the account id is not yet known. refresh fetches it while the value is negative,
     * and mResultReceiver sets it.
     */
    long mAccountId = -1;
    /**
     * Keyed by Marker.getId(), the value the marker callbacks receive. It is filled in
     * onLoadFinished and emptied by clear.
     */
    private HashMap<String, LocationReminderData> mMarkerDataMap;
    private String mCircleId;
    private String mUserId;

    /**
     * Reads the active circle and user once. An empty id is only logged, so later steps can run
     * with an empty circle or user id.
     */
    public RemindersOverlay(FragmentActivity activity, GoogleMap map) {
        super(activity, map);

        mCircleId = mCirclesManager.getActiveCircleId();
        if (TextUtils.isEmpty(mCircleId)) {
            Logger.error(TAG, "init error, Active CircleId not available!");
        }

        mUserId = mUserManager.getActiveUserId();
        if (TextUtils.isEmpty(mUserId)) {
            Logger.error(TAG, "init error, Active UserId not available!");
        }

        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMarkerDataMap = new HashMap<String, LocationReminderData>();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onInfoWindowClick(Marker marker) {
        boolean handled = false;

        LocationReminderData data = mMarkerDataMap.get(marker.getId());
        if (data != null) {
            EditReminderActivity.startForResult(mActivity, 0, data.reminderId);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View window = null;
        LocationReminderData data = mMarkerDataMap.get(marker.getId());
        if (data != null) {

            window = mInflater.inflate(R.layout.mini_reminder_location_alert, null);

            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(data.title);

            TextView infoLine = (TextView) window.findViewById(R.id.info_line);
            String placeName = data.rLocation.getName();
            // With no place name, a formatted latitude/longitude string from
            // R.string.reminder_lat_long is shown instead.
            if (TextUtils.isEmpty(placeName)) {
                placeName = mActivity.getResources().getString(
                        R.string.reminder_lat_long,
                        data.rLocation.getLatitude(),
                        data.rLocation.getLongitude());
            } else {
                // Keeps only the text before the first comma, so "Home, 12 Main St" becomes
                // "Home". A comma at index 0 leaves the name unchanged.
                int commaIndex = placeName.indexOf(',');
                if (commaIndex > 0 && commaIndex < placeName.length()) {
                    placeName = placeName.substring(0, commaIndex);
                }
            }
            // transition alert 2 means the reminder fires on leaving
            String infoLineString = data.rLocation.getTransitionAlert() == 2 ?
                    mActivity.getResources().getString(R.string.reminder_leaving_text, placeName) :
                    mActivity.getResources().getString(R.string.reminder_arriving_text, placeName);
            infoLine.setText(infoLineString);

            TextView notifyUsersLine = (TextView) window.findViewById(R.id.notify_users_line);
            // data.selectedUsers can be null when its JSON could not be read during loading.
            ArrayList<FamilyMember> members = DensityUtils.getCircleMembers(mActivity, mCircleId, mUserId);
            String notifyUsersLineString = DensityUtils.getNotifyUsersText(mActivity, mCircleId, members, data.selectedUsers);
            notifyUsersLine.setText(notifyUsersLineString);
        }

        return window;
    }

    @Override
    protected String[] getActionListenerList() {
        // The single action this overlay reacts to. invalidateData below reloads the reminders for
        // the new circle.
        return new String[] {
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH"
        };
    }

    /**
     * The null handler makes onReceiveResult run on whichever thread sends the result. The loader
     * starts only when the bundle holds an account_id of 0 or more; a missing key reads as -1.
     */
    private ResultReceiver mResultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (resultData != null) {
                mAccountId = resultData.getLong("account_id", -1);
                if (mAccountId >= 0) {
                    Logger.debug(TAG, "Received accountId from CheckAccountTask: " + mAccountId);
                    initLoader();
                } else {
                    Logger.debug(TAG, "A valid accountId was hot received from CheckAccountTask");
                }
            }
        }
    };

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    protected synchronized void invalidateData(Intent intent) {
        Logger.debug(TAG, "invalidateData: " + mCircleId);
        final String newCircleId = mCirclesManager.getActiveCircleId();

        if (TextUtils.isEmpty(newCircleId)) {
            Logger.error(TAG, "init error, Active CircleId not available!");

        } else {
            mCircleId = newCircleId;
            Logger.debug(TAG, "  new circleId: " + mCircleId);
            refresh();
        }
    }

    /**
     * The first call fetches the account id and waits for it asynchronously. Once mAccountId is 0
     * or more, the loader is started or restarted directly. With no active user id, nothing
     * happens beyond a log line.
     */
    private void refresh() {
        if (mAccountId < 0) {
            String userId = UserManager.getInstance(mActivity).getActiveUserId();
            if (!TextUtils.isEmpty(userId)) {
                new PartnerPremiumFragment(mActivity, userId, mResultReceiver).execute();
            } else {
                Logger.error(TAG, "A valid userId is not available from UserManager. from refresh()");
            }
        } else {
            initLoader();
        }
    }

    /**
     * Removes each circle and marker from the map before emptying the map of data. Without this,
     * each reload would leave the old shapes drawn beneath the new ones.
     */
    private void clear() {
        if (mMarkerDataMap != null) {
            for (LocationReminderData data : mMarkerDataMap.values()) {
                Logger.debug(TAG, "Removing: " + data.reminderId);
                if (data.circle != null) {
                    data.circle.remove();
                }
                if (data.marker != null) {
                    data.marker.remove();
                }
            }
            mMarkerDataMap.clear();
        }
    }

    private void updateMarkerOnMap(LocationReminderData data) {
        ReminderLocation location = data.rLocation;
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        if (data.circle != null) {
            data.circle.setCenter(position);
        }
        if (data.marker != null) {
            data.marker.setPosition(position);
        }
    }

    /**
     * The circle's radius comes straight from the reminder location and is drawn with no outline.
     * The marker is anchored at its icon's centre, so the pin sits on the geofence centre. Both
     * map objects are stored on data, and the caller uses data.marker's id as the lookup key.
     */
    private void createMarkerAndAddToMaps(GoogleMap map, LocationReminderData data) {
        ReminderLocation location = data.rLocation;
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

        CircleOptions options = new CircleOptions();
        options.center(position);
        options.fillColor(mActivity.getResources().getColor(R.color.grape_reminder_place_geofence));
        options.radius(location.getRadius());
        options.strokeWidth(0);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(position);
        markerOptions.visible(true);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_reminder_pin));

        // add to maps
        data.circle = map.addCircle(options);
        data.marker = map.addMarker(markerOptions);
    }

    /**
     * The first call creates the loader. Later calls restart it, because initLoader would keep the
     * existing loader and its query built from the old circle and account ids.
     */
    final void initLoader() {
        if (mActivity.getSupportLoaderManager().getLoader(LOADER_ID_REMINDERS) == null) {
            mActivity.getSupportLoaderManager().initLoader(LOADER_ID_REMINDERS, null, this);
        } else {
            mActivity.getSupportLoaderManager().restartLoader(LOADER_ID_REMINDERS, null,
                    this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader cursor = null;

        switch (loaderId) {
            case LOADER_ID_REMINDERS:
                if (TextUtils.isEmpty(mCircleId)) {
                    Logger.error(TAG, "onCreateLoader error, Active CircleId not available!");
                }
                final String selection =
                        "accountId=? AND circleId=? AND locationData IS NOT NULL AND deleted=0 AND (repeatOption>0 OR lastCompletedDateTime IS NULL)";

                final String[] selectionArgs = new String[] {
                        Long.toString(mAccountId),
                        mCircleId
                };

                // onLoadFinished reads these columns by position 0 to 3, so their order must
                // match.
                final String[] projection = new String[] {
                        "_id",
                        "title",
                        "locationData",
                        "usersToRemind",
                        "repeatOption",
                        "lastCompletedDateTime"
                };

                cursor = new CursorLoader(mActivity, RemindersContract.RemindersTable.CONTENT_URI_REMINDERS,
                        projection, selection, selectionArgs, null);
                break;
        }

        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID_REMINDERS:

                clear();
                if (cursor != null) {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(0);
                        String title = cursor.getString(1);
                        String locationString = cursor.getString(2);
                        String selectedUsersJson = cursor.getString(3);
                        ReminderLocation location = HttpRequests.getJsonConverter().fromJson(locationString,
                                ReminderLocation.class);
                        // A row whose location JSON cannot be parsed is skipped and not drawn.
                        if (location == null) {
                            Logger.error(TAG, "Unable to convert json representation to ReminderLocation object");
                            continue;
                        }

                        String[] selectedUsers = null;
                        try {
                            // If reading the users JSON fails, selectedUsers stays null and the
                            // reminder is still drawn.
                            selectedUsers = DensityUtils.toStringArray(selectedUsersJson);
                        }
                        catch (JSONException e) {
                            Logger.error(TAG, "Error! unable to read users to remind!");
                        }

                        LocationReminderData data = new LocationReminderData();
                        data.reminderId = id;
                        data.title = title;
                        data.rLocation = location;
                        data.selectedUsers = selectedUsers;
                        createMarkerAndAddToMaps(mMap, data);
                        Logger.debug(TAG, "adding: " + id);
                        // Keyed by the new marker's id so that getInfoWindow and onInfoWindowClick
                        // can find this reminder.
                        mMarkerDataMap.put(data.marker.getId(), data);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_ID_REMINDERS:
                break;
        }
    }

    /**
     * Per-reminder state: the parsed location, the users to notify, and the circle and marker
     * drawn for it, with the marker and circle needed later by clear.
     */
    private static class LocationReminderData {
        Marker marker;
        Circle circle;
        ReminderLocation rLocation;
        String[] selectedUsers;
        int reminderId;
        String title;
    }
}
