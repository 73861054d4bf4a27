/*
 * Posts check-ins for a circle on the IntentService worker thread. There are two ways in.
 * startPlaceCheckIn copies each field of a Places Place into its own extra. The deprecated
 * createCheckInIntent carries only a circle id and an optional ResultReceiver. onHandleIntent
 * routes by action suffix: it hands a plain check-in to AppStateManager.performCheckIn, and turns
 * the place extras into form parameters for an HTTP POST. When requested, a toast on the main
 * thread reports whether the POST succeeded.
 */
package com.miritec.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.managers.AppStateManager;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class CheckInService extends IntentService {

    /**
     * The Place is not put into the intent whole. Each field is copied into a separate extra, and
     * onHandleIntent reads them back. place must be non-null.
     */
    public static void startPlaceCheckIn(Context context, String circleId, String eventSource,
            Place place, boolean showToast) {
        Intent serviceIntent = new Intent(context, CheckInService.class);
        // The package name is joined directly to the action name. onHandleIntent checks only the
        // "ACTION_PLACE_CHECK_IN" suffix.
        serviceIntent.setAction(context.getPackageName() + "ACTION_PLACE_CHECK_IN");
        serviceIntent.putExtra(CheckInService.EXTRA_PLACE_CIRCLE_ID, circleId);
        serviceIntent.putExtra(CheckInService.EXTRA_PLACE_SOURCE, eventSource);
        serviceIntent.putExtra(CheckInService.EXTRA_PLACE_ADDRESS, place.getAddress());
        serviceIntent.putExtra(CheckInService.EXTRA_PLACE_ID, place.getId());
        serviceIntent.putExtra(CheckInService.EXTRA_PLACE_LATLNG, place.getLatLng());
        serviceIntent.putExtra(CheckInService.EXTRA_PLACE_NAME, place.getName());
        // The place types are copied into an ArrayList because putIntegerArrayListExtra accepts
        // only that type.
        serviceIntent.putIntegerArrayListExtra(CheckInService.EXTRA_PLACE_TYPES,
                new ArrayList<>(place.getPlaceTypes()));
        // The price level is stored as an int. onHandleIntent reads it with a default of -1, and
        // only non-negative levels are posted.
        serviceIntent.putExtra(CheckInService.EXTRA_PLACE_PRICE_LEVEL, place.getPriceLevel());
        serviceIntent.putExtra(CheckInService.EXTRA_PLACE_WEBSITE, place.getWebsiteUri());
        serviceIntent.putExtra(CheckInService.EXTRA_WITH_TOAST, showToast);
        context.startService(serviceIntent);
    }

    @Deprecated
    public static void startCheckIn(Context context, String circleId, ResultReceiver receiver) {
        context.startService(createCheckInIntent(context, circleId, receiver));
    }

    @Deprecated
    public static Intent createCheckInIntent(Context context, String circleId, ResultReceiver receiver) {
        Intent serviceIntent = new Intent(context, CheckInService.class);
        serviceIntent.setAction(context.getPackageName() + ".CustomIntent.ACTION_CHECK_IN");
        serviceIntent.putExtra(CheckInService.EXTRA_CIRCLE_ID, circleId);
        // A null receiver leaves the extra unset, so onHandleIntent reads back null and passes it
        // to performCheckIn.
        if (receiver != null) {
            serviceIntent.putExtra(CheckInService.EXTRA_RESULT_RECEIVER, receiver);
        }
        return serviceIntent;
    }

    private static final String EXTRA_CIRCLE_ID = ".CustomIntent.EXTRA_CIRCLE_ID";
    /**
     * The place flow uses bare key names, while the plain check-in uses the ".CustomIntent" keys,
     * so the two circle-id extras never share a key.
     */
    private static final String EXTRA_PLACE_CIRCLE_ID = "EXTRA_CIRCLE_ID";
    private static final String EXTRA_RESULT_RECEIVER = ".CustomIntent.EXTRA_RESULT_RECEIVER";
    private static final String EXTRA_WITH_TOAST = "EXTRA_WITH_TOAST";
    private static final String EXTRA_PLACE_SOURCE = "EXTRA_PLACE_SOURCE";
    private static final String EXTRA_PLACE_ADDRESS = "EXTRA_PLACE_ADDRESS";
    private static final String EXTRA_PLACE_ID = "EXTRA_PLACE_ID";
    private static final String EXTRA_PLACE_LATLNG = "EXTRA_PLACE_LATLNG";
    private static final String EXTRA_PLACE_NAME = "EXTRA_PLACE_NAME";
    private static final String EXTRA_PLACE_PRICE_LEVEL = "EXTRA_PLACE_PRICE_LEVEL";
    private static final String EXTRA_PLACE_TYPES = "EXTRA_PLACE_TYPES";
    private static final String EXTRA_PLACE_WEBSITE = "EXTRA_PLACE_WEBSITE";

    public CheckInService() {
        super("CheckInService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent or an empty action ends handling without doing anything.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.endsWith(".CustomIntent.ACTION_CHECK_IN")) {
            String circleId = intent.getStringExtra(EXTRA_CIRCLE_ID);
            ResultReceiver receiver =
                    (ResultReceiver) intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
            // A plain check-in is handed entirely to AppStateManager together with the receiver,
            // which may be null.
            AppStateManager.performCheckIn(this, circleId, receiver);
        } else if (action.endsWith("ACTION_PLACE_CHECK_IN")) {
            String circleId = intent.getStringExtra(EXTRA_PLACE_CIRCLE_ID);
            String eventSource = intent.getStringExtra(EXTRA_PLACE_SOURCE);
            String placeAddress = intent.getStringExtra(EXTRA_PLACE_ADDRESS);
            String placeId = intent.getStringExtra(EXTRA_PLACE_ID);
            LatLng placeLatLng = intent.getParcelableExtra(EXTRA_PLACE_LATLNG);
            String placeName = intent.getStringExtra(EXTRA_PLACE_NAME);
            ArrayList<Integer> placeTypes = intent.getIntegerArrayListExtra(EXTRA_PLACE_TYPES);
            // -1 marks a missing price level, and postPlaceCheckIn then leaves price_level out.
            int placePriceLevel = intent.getIntExtra(EXTRA_PLACE_PRICE_LEVEL, -1);
            Uri placeWebsite = intent.getParcelableExtra(EXTRA_PLACE_WEBSITE);
            boolean showToast = intent.getBooleanExtra(EXTRA_WITH_TOAST, false);

            // Without a circle id there is no URL to post to, and without coordinates the required
            // latitude and longitude are missing. Both cases end with nothing posted and no toast.
            if (TextUtils.isEmpty(circleId)) {
                return;
            }
            if (placeLatLng == null) {
                return;
            }

            postPlaceCheckIn(circleId, eventSource, placeId, placeName, placeAddress, placeLatLng,
                    placeTypes, placePriceLevel, placeWebsite, showToast);
        }
    }

    private void postPlaceCheckIn(final String circleId, final String eventSource,
            final String placeId, final String placeName, final String placeAddress,
            final LatLng placeLatLng, ArrayList<Integer> placeTypes, int placePriceLevel,
            Uri placeWebsite, boolean showToast) {
        // Latitude and longitude are always sent. Every other field is added only when it is
        // present and non-empty.
        HashMap<String, String> checkInParams = new HashMap<>();
        checkInParams.put("latitude", String.valueOf(placeLatLng.latitude));
        checkInParams.put("longitude", String.valueOf(placeLatLng.longitude));
        if (!TextUtils.isEmpty(eventSource)) {
            checkInParams.put("source", eventSource);
        }
        if (!TextUtils.isEmpty(placeId)) {
            checkInParams.put("source_id", placeId);
        }
        if (!TextUtils.isEmpty(placeName)) {
            checkInParams.put("name", placeName);
        }

        if (!TextUtils.isEmpty(placeAddress)) {
            checkInParams.put("address", placeAddress);
        }

        // Each type gets an indexed key. For example, types [1, 34] become "types[0]"="1" and
        // "types[1]"="34". Locale.US keeps the index in ASCII digits whatever the device locale
        // is.
        for (int i = 0; i < placeTypes.size(); i++) {
            checkInParams.put(String.format(Locale.US, "types[%d]", i), String.valueOf(placeTypes.get(i)));
        }

        // 0 is a valid level and is posted, while the -1 default is skipped.
        if (placePriceLevel >= 0) {
            checkInParams.put("price_level", String.valueOf(placePriceLevel));
        }

        if (placeWebsite != null) {
            checkInParams.put("website", placeWebsite.toString());
        }

        // An IOException or JSONException leaves isSuccess false, so network and parsing errors
        // are reported the same way as a non-success status code.
        boolean isSuccess = false;
        final String checkInUrl = String.format("https://api.example/v3/circles/%s/checkin", circleId);
        try {
            isSuccess = HttpStatus.isSuccess(HttpRequests.post(this, checkInUrl, checkInParams).statusCode);
        } catch (IOException | JSONException ignored) {}
        // onHandleIntent runs off the main thread, so the toast is posted through a Handler on the
        // main looper.
        if (showToast) {
            String message = isSuccess ? getString(R.string.you_checked_in) : getString(R.string.checkin_failed);
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new CheckInToast(this, message));
        }
    }

}
