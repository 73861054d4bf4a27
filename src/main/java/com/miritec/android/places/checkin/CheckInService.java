/*
 * Packs check-in details into Intent extras through two static entry points and starts this
 * IntentService, which reads them back on its worker thread and sends them to the server.
 * onHandleIntent dispatches on the action suffix to handleCheckIn, which posts a CheckinRequest,
 * or handleMemberCheckIn, which posts a flat string map for a given member. Each handler makes a
 * blocking Retrofit call, logs a success or failure metric, asks UpdateService to refresh the
 * active circle after success, and can post a toast on the main thread. The builders and handlers
 * share the EXTRA_ key constants, so a key renamed on one side must be renamed on the other.
 */
package com.miritec.android.places.checkin;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.CheckinRequest;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CheckInService extends IntentService {

    /**
     * These keys are written by the static start methods and read by the handlers in this class;
     * each extra's type must match between putExtra and the matching getter.
     */
    private static final String EXTRA_CIRCLE_ID = "EXTRA_CIRCLE_ID";
    private static final String EXTRA_RECEIVER_IDS = "EXTRA_RECEIVER_IDS";
    private static final String EXTRA_MEMBER_ID = "EXTRA_MEMBER_ID";
    private static final String EXTRA_USER_LATITUDE = "EXTRA_USER_LATITUDE";
    private static final String EXTRA_USER_LONGITUDE = "EXTRA_USER_LONGITUDE";
    private static final String EXTRA_WITH_TOAST = "EXTRA_WITH_TOAST";
    private static final String EXTRA_SELECTION_TYPE = "EXTRA_SELECTION_TYPE";
    private static final String EXTRA_PLACE_NAME = "EXTRA_PLACE_NAME";
    private static final String EXTRA_PLACE_SOURCE = "EXTRA_PLACE_SOURCE";
    private static final String EXTRA_PLACE_ID = "EXTRA_PLACE_ID";
    private static final String EXTRA_PLACE_LATLNG = "EXTRA_PLACE_LATLNG";
    private static final String EXTRA_PLACE_ADDRESS = "EXTRA_PLACE_ADDRESS";
    private static final String EXTRA_PLACE_TYPES = "EXTRA_PLACE_TYPES";
    private static final String EXTRA_PLACE_PRICE_LEVEL = "EXTRA_PLACE_PRICE_LEVEL";
    private static final String EXTRA_PLACE_WEBSITE = "EXTRA_PLACE_WEBSITE";

    /**
     * Starts the check in service to check in with the given circleId (of the map location).
     * @param circleId The circle on which the check in performed.
     * @param memberIds The members to which the listener should receive updates on check in.
     * @param mapLocation The user's current location.
     */
    public static void startCheckIn(Context context, String circleId, ArrayList<String> memberIds,
                                    MapLocation mapLocation) {
        // Delegates with null place details, so the request goes out as selection type "c" with
        // the location's own name.
        startCheckIn(context, circleId, memberIds, mapLocation, null);
    }

    /**
     * Starts the check in service to check in with the given circleId (of the map location).
     * @param circleId The circle on which the check in performed.
     * @param receiverIds The members to which the listener should receive updates on check in.
     * @param userLocation The user's current location.
     * @param placeDetails The details of the selected place.
     */
    public static void startCheckIn(Context context, String circleId, ArrayList<String> receiverIds,
                                    MapLocation userLocation,
                                    CheckinPlacePickerActivity.PlaceResult placeDetails) {
        Intent intent = new Intent(context, CheckInService.class);
        // The action is prefixed with the package name, and onHandleIntent matches it only by its
        // suffix.
        intent.setAction(context.getPackageName() + ".ACTION_PLACE_CHECK_IN");

        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putStringArrayListExtra(EXTRA_RECEIVER_IDS, receiverIds);
        // userLocation is dereferenced without a check, so a null location throws here in the
        // caller's thread.
        intent.putExtra(EXTRA_USER_LATITUDE, userLocation.getLatitude());
        intent.putExtra(EXTRA_USER_LONGITUDE, userLocation.getLongitude());
        // Both entry points set the toast flag to true; the handlers' false default applies only
        // to intents that lack the extra.
        intent.putExtra(EXTRA_WITH_TOAST, true);

        if (placeDetails != null) {
            intent.putExtra(EXTRA_SELECTION_TYPE, placeDetails.selectionType);
            intent.putExtra(EXTRA_PLACE_NAME, placeDetails.name);
            intent.putExtra(EXTRA_PLACE_SOURCE, placeDetails.source);
            intent.putExtra(EXTRA_PLACE_ID, placeDetails.sourceId);
            // LatLng is Parcelable, so both coordinates travel as one extra and are read back with
            // getParcelableExtra.
            intent.putExtra(EXTRA_PLACE_LATLNG, new LatLng(placeDetails.latitude, placeDetails.longitude));
            intent.putExtra(EXTRA_PLACE_ADDRESS, placeDetails.address);
            intent.putIntegerArrayListExtra(EXTRA_PLACE_TYPES, placeDetails.types);
            intent.putExtra(EXTRA_PLACE_PRICE_LEVEL, placeDetails.priceLevel);
            intent.putExtra(EXTRA_PLACE_WEBSITE, placeDetails.website);
        } else {
            // Without place details, only selection type and name are set, so the handler reads
            // null source, id, address, types and website, -1 for price level and zero place
            // coordinates.
            intent.putExtra(EXTRA_SELECTION_TYPE, "c");
            if (!TextUtils.isEmpty(userLocation.name)) {
                intent.putExtra(EXTRA_PLACE_NAME, userLocation.name);
            } else {
                // An empty name makes handleCheckIn's toast fall back to the address and then to
                // the generic checked-in text.
                intent.putExtra(EXTRA_PLACE_NAME, "");
            }
        }

        context.startService(intent);
    }

    public static void startMemberCheckIn(Context context, String circleId, String memberId,
                                          MapLocation userLocation,
                                          CheckinPlacePickerActivity.PlaceResult placeDetails) {
        // Any missing required input is reported through Preconditions.fail and the service is not
        // started.
        if (TextUtils.isEmpty(circleId) || TextUtils.isEmpty(memberId)
                || userLocation == null || placeDetails == null) {
            Preconditions.fail("Invalid parameters");
            return;
        }

        Intent intent = new Intent(context, CheckInService.class);
        intent.setAction(context.getPackageName() + ".ACTION_PLACE_MEMBER_CHECK_IN");

        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_MEMBER_ID, memberId);
        intent.putExtra(EXTRA_USER_LATITUDE, userLocation.getLatitude());
        intent.putExtra(EXTRA_USER_LONGITUDE, userLocation.getLongitude());
        intent.putExtra(EXTRA_WITH_TOAST, true);
        intent.putExtra(EXTRA_PLACE_NAME, placeDetails.name);
        intent.putExtra(EXTRA_PLACE_SOURCE, placeDetails.source);
        // The address is added only when non-empty, matching handleMemberCheckIn, which also skips
        // an empty address.
        if (!TextUtils.isEmpty(placeDetails.address)) {
            intent.putExtra(EXTRA_PLACE_ADDRESS, placeDetails.address);
        }
        // For source "u" only name, source and optional address are sent; the handler then leaves
        // source_id, latitude, longitude, types, price_level and website out of the form.
        if (!"u".equals(placeDetails.source)) {
            intent.putExtra(EXTRA_PLACE_ID, placeDetails.sourceId);
            intent.putExtra(EXTRA_PLACE_LATLNG, new LatLng(placeDetails.latitude, placeDetails.longitude));
            intent.putIntegerArrayListExtra(EXTRA_PLACE_TYPES, placeDetails.types);
            intent.putExtra(EXTRA_PLACE_PRICE_LEVEL, placeDetails.priceLevel);
            intent.putExtra(EXTRA_PLACE_WEBSITE, placeDetails.website);
        }

        context.startService(intent);
    }

    public CheckInService() {
        // IntentService uses this name for its worker thread.
        super("CheckInService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent yields a null action and is ignored by the empty check below.
        String action = intent != null ? intent.getAction() : null;

        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Matching by suffix accepts the action whatever package prefix the start methods used.
        if (action.endsWith(".ACTION_PLACE_CHECK_IN")) {
            handleCheckIn(intent);
        } else if (action.endsWith(".ACTION_PLACE_MEMBER_CHECK_IN")) {
            handleMemberCheckIn(intent);
        }

    }

    private void handleCheckIn(Intent intent) {
        String circleId = intent.getStringExtra(EXTRA_CIRCLE_ID);
        ArrayList<String> receiverIds = intent.getStringArrayListExtra(EXTRA_RECEIVER_IDS);

        String selectionType = intent.getStringExtra(EXTRA_SELECTION_TYPE);
        String placeName = intent.getStringExtra(EXTRA_PLACE_NAME);
        String placeSource = intent.getStringExtra(EXTRA_PLACE_SOURCE);
        String placeId = intent.getStringExtra(EXTRA_PLACE_ID);

        // Missing user coordinates default to 0.
        double userLatitude = intent.getDoubleExtra(EXTRA_USER_LATITUDE, 0);
        double userLongitude = intent.getDoubleExtra(EXTRA_USER_LONGITUDE, 0);
        LatLng placeLatLng = intent.getParcelableExtra(EXTRA_PLACE_LATLNG);
        String placeAddress = intent.getStringExtra(EXTRA_PLACE_ADDRESS);
        ArrayList<Integer> placeTypes = intent.getIntegerArrayListExtra(EXTRA_PLACE_TYPES);
        // -1 marks an absent price level; handleMemberCheckIn relies on it to omit price_level.
        int placePriceLevel = intent.getIntExtra(EXTRA_PLACE_PRICE_LEVEL, -1);
        Uri placeWebsite = intent.getParcelableExtra(EXTRA_PLACE_WEBSITE);
        boolean withToast = intent.getBooleanExtra(EXTRA_WITH_TOAST, false);

        // circleId is checked only after the extras are read; an empty one is reported and no
        // network call is made.
        if (TextUtils.isEmpty(circleId)) {
            Preconditions.fail();
            return;
        }

        // Without a LatLng extra the place coordinates are sent as 0, 0; the website Uri is sent
        // as its string form or null.
        CheckinRequest checkinRequest = new CheckinRequest(receiverIds, selectionType, placeName,
                placeSource, placeId, userLatitude, userLongitude,
                (placeLatLng != null) ? placeLatLng.latitude : 0,
                (placeLatLng != null) ? placeLatLng.longitude : 0,
                placeAddress, placeTypes, placePriceLevel,
                placeWebsite != null ? placeWebsite.toString() : null);

        Call<Void> call = Life360Platform.getInterface(this).checkin(circleId, checkinRequest);
        Response<Void> reply = null;

        try {
            // execute blocks until the server answers, which runs on the worker thread; an
            // IOException leaves reply null and so counts as a failure, like a non-2xx response.
            reply = call.execute();
        } catch (IOException e) {
            // Ignore
        }

        boolean success = reply != null && reply.isSuccessful();

        if (success) {
            Metrics.logEvent("checkin-success");

            // Selection type is either current location or place.
            int memberCount;
            // Recipient count comes from receiverIds when present, otherwise from the circle's
            // connected members minus one, e.g. 5 connected members give 4; an unknown circle
            // gives 0.
            if (receiverIds != null) {
                memberCount = receiverIds.size();
            } else {
                Circle circle = CirclesManager.getInstance(this).getCircle(circleId);
                Preconditions.reportNull(circle);
                if (circle != null) {
                    memberCount = circle.getConnectedMembersCount() - 1;
                } else {
                    memberCount = 0;
                }
            }

            // Only "c" is logged as a current-location check-in; any other type, null included, is
            // logged as a place check-in.
            if ("c".equals(selectionType)) {
                Metrics.logEvent("message-sent",
                        "msg_type", Metrics.MessageTypeProperty.CHECKIN_CURRENT_LOCATION.getValue(),
                        "recipient_count", memberCount);
            } else {
                Metrics.logEvent("message-sent",
                        "msg_type", Metrics.MessageTypeProperty.CHECKIN_PLACE.getValue(),
                        "recipient_count", memberCount);
            }

            // The active circle refresh is requested only after a successful check-in, with no
            // receiver for its result.
            UpdateService.requestActiveCircle(this, (ResultReceiver) null);

        } else {
            Metrics.logEvent("checkin-fail");
        }

        if (withToast) {
            final String toastText;
            if (success) {
                String message;
                // Toast text prefers the place name, then the address; e.g. an empty name with
                // address "1 Main St" formats the at-address string with "1 Main St".
                if (!TextUtils.isEmpty(placeName)) {
                    message = placeName;
                } else if (!TextUtils.isEmpty(placeAddress)) {
                    message = placeAddress;
                } else {
                    message = getString(R.string.you_checked_in);
                    toastText = message;
                    // The generic case shows its own toast and returns, because toastText is final
                    // and the assignment after this if-chain would assign it a second time.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.makeCenteredToast(getApplicationContext(), toastText,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                toastText = getString(R.string.you_checked_in_at_address, message);
            } else {
                toastText = getString(R.string.checkin_failed);
            }

            // The toast is posted to the main looper because this method runs on the IntentService
            // worker thread, which has no looper of its own.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.makeCenteredToast(getApplicationContext(), toastText,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void handleMemberCheckIn(Intent intent) {
        String circleId = intent.getStringExtra(EXTRA_CIRCLE_ID);
        String memberId = intent.getStringExtra(EXTRA_MEMBER_ID);
        String placeName = intent.getStringExtra(EXTRA_PLACE_NAME);
        String placeSource = intent.getStringExtra(EXTRA_PLACE_SOURCE);
        String placeId = intent.getStringExtra(EXTRA_PLACE_ID);

        double userLatitude = intent.getDoubleExtra(EXTRA_USER_LATITUDE, 0);
        double userLongitude = intent.getDoubleExtra(EXTRA_USER_LONGITUDE, 0);
        LatLng placeLatLng = intent.getParcelableExtra(EXTRA_PLACE_LATLNG);
        String placeAddress = intent.getStringExtra(EXTRA_PLACE_ADDRESS);
        ArrayList<Integer> placeTypes = intent.getIntegerArrayListExtra(EXTRA_PLACE_TYPES);
        int placePriceLevel = intent.getIntExtra(EXTRA_PLACE_PRICE_LEVEL, -1);
        Uri placeWebsite = intent.getParcelableExtra(EXTRA_PLACE_WEBSITE);
        boolean withToast = intent.getBooleanExtra(EXTRA_WITH_TOAST, false);

        if (TextUtils.isEmpty(circleId) || TextUtils.isEmpty(memberId)) {
            Preconditions.fail();
            return;
        }

        // Unlike handleCheckIn, the member check-in sends a map of form fields, with every value
        // converted to a string.
        Map<String, String> checkinData = new HashMap<>();
        checkinData.put("user_id", memberId);
        // The name is sent when non-null even if empty, while source, source_id and address are
        // sent only when non-empty.
        if (placeName != null) {
            checkinData.put("name", placeName);
        }
        if (!TextUtils.isEmpty(placeSource)) {
            checkinData.put("source", placeSource);
        }
        if (!TextUtils.isEmpty(placeId)) {
            checkinData.put("source_id", placeId);
        }
        // User coordinates are always sent, as "0.0" when the extras were missing.
        checkinData.put("user_latitude", String.valueOf(userLatitude));
        checkinData.put("user_longitude", String.valueOf(userLongitude));
        if (placeLatLng != null) {
            checkinData.put("latitude", String.valueOf(placeLatLng.latitude));
            checkinData.put("longitude", String.valueOf(placeLatLng.longitude));
        }
        if (!TextUtils.isEmpty(placeAddress)) {
            checkinData.put("address", placeAddress);
        }

        // Types become indexed keys, e.g. [9, 34] gives "types[0]"="9" and "types[1]"="34";
        // Locale.US keeps the index digits ASCII.
        if (placeTypes != null) {
            for (int i = 0; i < placeTypes.size(); i++) {
                checkinData.put(String.format(Locale.US, "types[%d]", i), String.valueOf(placeTypes.get(i)));
            }
        }
        // The -1 default, or any negative value, leaves price_level out of the form.
        if (placePriceLevel >= 0) {
            checkinData.put("price_level", String.valueOf(placePriceLevel));
        }
        if (placeWebsite != null) {
            checkinData.put("website", placeWebsite.toString());
        }

        Call<Void> call = Life360Platform.getInterface(this).memberCheckin(circleId, checkinData);
        Response<Void> reply = null;

        try {
            // As in handleCheckIn, an IOException leaves reply null, so the call counts as failed.
            reply = call.execute();
        } catch (IOException e) {
            // Ignore
        }

        boolean success = reply != null && reply.isSuccessful();
        if (success) {
            // Member check-ins log under their own event names, distinct from the check-in events
            // above.
            Metrics.logEvent("namelocation-success");

            UpdateService.requestActiveCircle(this, (ResultReceiver) null);
        } else {
            Metrics.logEvent("namelocation-fail");
        }

        if (withToast) {
            final String toastText;
            if (success) {
                // Unlike handleCheckIn, the toast text here is fixed and does not include the
                // place name.
                toastText = getString(R.string.location_added);
            } else {
                toastText = getString(R.string.server_fail);
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.makeCenteredToast(getApplicationContext(), toastText,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
