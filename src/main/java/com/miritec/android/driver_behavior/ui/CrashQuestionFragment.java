/*
 * A follow-up screen that asks whether a cancelled crash alert was a real crash, then opens a
 * survey web page. Crash details arrive as arguments, either from CrashCancellationFragment
 * through start or from an answered notification through createIntent. onCreate fills missing
 * values from saved preferences and finally from the current location. If an answer came with the
 * intent, onResume logs it, opens the survey and closes at once. Otherwise the map and the yes and
 * no buttons are shown, and each tap logs a metric, opens the survey and closes. The body text
 * first shows only the crash time and is replaced with an address version if reverse geocoding
 * succeeds.
 */
package com.miritec.android.driver_behavior.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.network.GoogleApiHelper;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.driver_behavior.arity.ArityDriveUtils;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.map.base.MapFragment2;
import com.miritec.android.map.base.MapLayer;
import com.miritec.android.map.base.MapManager;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.WebviewActivity;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.TimeFormatter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Show Crash Canceled question to determine if a false positive
 */
public class CrashQuestionFragment extends MapFragment2 {
    private static final String BUNDLE_ARG_ANSWER_YES_NO = "BUNDLE_ARG_ANSWER_YES_NO";
    private static final String BUNDLE_ARG_CRASH_LATITUDE = "BUNDLE_ARG_CRASH_LATITUDE";
    private static final String BUNDLE_ARG_CRASH_LONGITUDE = "BUNDLE_ARG_CRASH_LONGITUDE";
    private static final String BUNDLE_ARG_CRASH_TIMESTAMP = "BUNDLE_ARG_CRASH_TIMESTAMP";
    private static final String BUNDLE_ARG_CRASH_CONFIDENCE = "BUNDLE_ARG_CRASH_CONFIDENCE";
    private static final String BUNDLE_ARG_CRASH_TEST = "BUNDLE_ARG_CRASH_TEST";
    private static final String BUNDLE_ARG_CRASH_ID = "BUNDLE_ARG_CRASH_ID";
    private static final String BUNDLE_ARG_TRIP_ID = "BUNDLE_ARG_TRIP_ID";
    private static final String BUNDLE_ARG_CRASH_CONFIDENCE_DETAILED = "BUNDLE_ARG_CRASH_CONFIDENCE_DETAILED";

    private MapManager mapManager;
    private LatLng location;
    private long crashTimestamp;
    private Boolean answerYesNo = null; // Set when the question was answered from the notification
    private Boolean test;
    private String crashId;
    private String tripId;

    /**
     * Passes no answer, so the screen asks the question instead of acting on a preset answer.
     */
    public static void start(Context context, String crashId, String tripId, double latitude, double longitude,
                              long timestamp, int confidence, boolean test, float confidenceDetailed) {
        context.startActivity(createIntent(context, crashId, tripId, null, latitude, longitude, timestamp, confidence, test, confidenceDetailed));
    }

    public static Intent createIntent(Context context, String crashId, String tripId, Boolean answerYesNo, double lat, double lng, long timestamp, int confidence, boolean test, float confidenceDetailed) {
        Bundle args = new Bundle();
        // Stored only when given, so onCreate finds no key and leaves answerYesNo null.
        if (answerYesNo != null) args.putSerializable(BUNDLE_ARG_ANSWER_YES_NO, answerYesNo);
        args.putDouble(BUNDLE_ARG_CRASH_LATITUDE, lat);
        args.putDouble(BUNDLE_ARG_CRASH_LONGITUDE, lng);
        args.putLong(BUNDLE_ARG_CRASH_TIMESTAMP, timestamp);
        args.putInt(BUNDLE_ARG_CRASH_CONFIDENCE, confidence);
        args.putBoolean(BUNDLE_ARG_CRASH_TEST, test);
        args.putString(BUNDLE_ARG_CRASH_ID, crashId);
        args.putString(BUNDLE_ARG_TRIP_ID, tripId);
        args.putFloat(BUNDLE_ARG_CRASH_CONFIDENCE_DETAILED, confidenceDetailed);

        // Unlike CrashCancellationFragment, no extra flag is passed to the factory.
        // FLAG_ACTIVITY_NEW_TASK still allows launching from a non-activity context.
        Intent intent = MainFragmentActivity.createIntent(context, CrashQuestionFragment.class, args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void launch(Context context) {
        // Launches with no arguments, so every crash detail comes from preferences or the current
        // location in onCreate.
        MainMapActivity.startFragmentActivity(context, CrashQuestionFragment.class, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These locals start at values that mean "missing". The fields are assigned only at the
        // end, after the fallbacks have run.
        double lat = 0;
        double lng = 0;
        long crashTimestamp = 0;
        int confidence = 0;
        Boolean test = null;
        String crashId = null;
        String tripId = null;
        float confidenceDetailed = 0f;

        if (getArguments() != null) {
            Serializable answer = getArguments().getSerializable(BUNDLE_ARG_ANSWER_YES_NO);
            // Any value under the key that is not a Boolean is ignored, which leaves the question
            // to be asked on screen.
            if (answer != null && answer instanceof Boolean) {
                answerYesNo = (Boolean) answer;
            }

            lat = getArguments().getDouble(BUNDLE_ARG_CRASH_LATITUDE);
            lng = getArguments().getDouble(BUNDLE_ARG_CRASH_LONGITUDE);
            crashTimestamp = getArguments().getLong(BUNDLE_ARG_CRASH_TIMESTAMP);
            confidence = getArguments().getInt(BUNDLE_ARG_CRASH_CONFIDENCE);
            test = getArguments().getBoolean(BUNDLE_ARG_CRASH_TEST);
            crashId = getArguments().getString(BUNDLE_ARG_CRASH_ID);
            tripId = getArguments().getString(BUNDLE_ARG_TRIP_ID);
            // Reads -1 when absent. Like crashId and tripId, it has no preference fallback.
            confidenceDetailed = getArguments().getFloat(BUNDLE_ARG_CRASH_CONFIDENCE_DETAILED, -1f);
        }

        // Lookups if the information about the crash was not is the arguments
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Coordinates are stored in preferences as floats, so they come back with float precision
        // before being widened to double.
        if (lat == 0 && lng == 0) {
            lat = preferences.getFloat(CrashCancellationFragment.PREF_CRASH_LATITUDE, 0);
            lng = preferences.getFloat(CrashCancellationFragment.PREF_CRASH_LONGITUDE, 0);
        }

        // Use the users current location if no lat lng
        if (lat == 0 && lng == 0) {
            MapLocation mapLocation = new MapLocation(LocationInfoCollector.getCurrentMapLocation(mActivity));
            location = mapLocation.getPoint();
        }
        else {
            location =  new LatLng(lat, lng);
        }

        // Zero means missing, so a stored zero timestamp or zero confidence also falls through to
        // preferences.
        if (crashTimestamp == 0) {
            crashTimestamp = preferences.getLong(CrashCancellationFragment.PREF_CRASH_TIMESTAMP, 0);
        }

        if (confidence == 0) {
            confidence = preferences.getInt(CrashCancellationFragment.PREF_CRASH_CONFIDENCE, 0);
        }

        // Reached only when there are no arguments, because getBoolean returns false, not null,
        // for a missing key.
        if (test == null) {
            test = preferences.getBoolean(CrashCancellationFragment.PREF_CRASH_TEST, false);
        }

        // From here on, the fields hold the resolved values that the click handlers, openSurvey
        // and loadAddress read.
        this.crashTimestamp = crashTimestamp;
        this.test = test;
        this.crashId = crashId;
        this.tripId = tripId;
        this.confidenceDetailed = confidenceDetailed;
        this.confidence = confidence;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.crash_question, null);

        MapView mapView = (MapView) view.findViewById(R.id.map);
        // Built before super.onCreateView, so getMapManager already returns it during that call.
        mapManager = new CrashQuestionMapManager(mActivity, mapView);
        super.onCreateView(inflater, container, savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                UiSettings uiSettings = gMap.getUiSettings();
                uiSettings.setMapToolbarEnabled(false);
            }
        });

        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        final Circle circle = CirclesManager.getInstance(mActivity).getActiveCircle();
        // Circles on TIER_2 get the alternative title. Any other tier, or no active circle, keeps
        // the layout's default title.
        if (circle != null && PremiumInAppBillingManager.tierFromString(circle.getTier()) == PremiumInAppBillingManager.PremiumTier.TIER_2) {
            TextView title = (TextView) view.findViewById(R.id.crash_question_title);
            title.setText(R.string.crash_question_title_driver_protect);
        }

        final String skuId = circle != null ? circle.getSkuId() : null;
        // Kept in a field because onResume also logs it. onCreateView runs before onResume, so the
        // field is set by then.
        this.skuId = skuId;

        final String confidenceString = Metrics.priorityLabel(confidence);

        // Falls back to the trip id saved under drive_trip_id when the argument is null or empty.
        final String effectiveTripId = !TextUtils.isEmpty(tripId) ? tripId : SettingsProvider.getString(mActivity, "drive_trip_id", null);
        final Button noButton = (Button) view.findViewById(R.id.no_button);
        AndroidUtils.setViewBackgroundColor(getResources(), noButton, R.color.primary_main_grape_500);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Test alerts always log skuID, even when it is null, and add type=test. Real
                // alerts include skuID only when it is present.
                if (test) {
                    Metrics.logEvent("false-positive-no", "trip-id", effectiveTripId, "confidence", confidenceString, "skuID", skuId, "type", "test");
                }
                else if(skuId != null) {
                    Metrics.logEvent("false-positive-no", "trip-id", effectiveTripId, "confidence", confidenceString, "skuID", skuId);
                }
                else {
                    Metrics.logEvent("false-positive-no", "trip-id", effectiveTripId, "confidence", confidenceString);
                }

                // The no button passes false and the yes button passes true. This choice selects
                // the survey link and the flag sent with the cancellation.
                openSurvey(false);
                mActivity.finish();
            }
        });

        final Button yesButton = (Button) view.findViewById(R.id.yes_button);
        AndroidUtils.setViewBackgroundColor(getResources(), yesButton, R.color.primary_main_grape_500);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (test) {
                    Metrics.logEvent("false-positive-yes", "trip-id", effectiveTripId, "confidence", confidenceString, "skuID", skuId, "type", "test");
                }
                else if(skuId != null){
                    Metrics.logEvent("false-positive-yes", "trip-id", effectiveTripId, "confidence", confidenceString, "skuID", skuId);
                }
                else {
                    Metrics.logEvent("false-positive-yes", "trip-id", effectiveTripId, "confidence", confidenceString);
                }
                openSurvey(true);
                mActivity.finish();
            }
        });

        AndroidUtils.setViewBackgroundColor(getResources(), view.findViewById(R.id.crash_circle), R.color.neutral_000);

        TextView crashQuestionBody = (TextView) view.findViewById(R.id.crash_question_body);
        // Shown at once with the time only. loadAddress may replace it later with the version that
        // includes the address.
        crashQuestionBody.setText(getString(R.string.crash_question_body_no_address, formatTime(crashTimestamp)));
        loadAddress(crashQuestionBody);

        return view;
    }

    private void openSurvey(boolean surveyRunOnThisDevice) {
        // Test crashes are not reported to DriverBehaviorService, but the survey still opens.
        if (!test) {
            DriverBehaviorService.sendCrashCanceled(getContext(), crashId, surveyRunOnThisDevice, null);
        }

        // Fills the crash_survey_link format in this order: base link, user id, crash id, trip id,
        // timestamp, a fixed string, the Arity version and the detailed confidence. The argument
        // order must match the placeholders in the resource.
        String surveyUrl =  getString(
                R.string.crash_survey_link,
                getString(surveyRunOnThisDevice ?
                        R.string.true_positive_crash_survey_base_link :
                        R.string.false_positive_crash_survey_base_link),
                SettingsProvider.getActiveUserId(mActivity),
                crashId,
                tripId,
                crashTimestamp,
                "18.5.0",
                ArityDriveUtils.getArityVersion(),
                confidenceDetailed);

        Intent webIntent = new Intent(mActivity, WebviewActivity.class);
        webIntent.setData(Uri.parse(surveyUrl));
        webIntent.putExtra("com.miritec.android.shared.ui.WebviewActivity.EXTRA_USE_URL_BASE", false);
        mActivity.startActivity(webIntent);
    }

    /**
     * Assigned at the end of onCreate, and skuId in onCreateView. The click handlers, openSurvey
     * and onResume read them.
     */
    private String skuId;
    private int confidence;
    private float confidenceDetailed;

    @Override
    public void onResume() {
        super.onResume();

        // An answer from the notification skips the question entirely. The notification is
        // removed, the answer is logged and the survey opens before the activity finishes.
        if (answerYesNo != null) {
            // Remove the crash question notification
            NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by id alone with no tag, so only a notification posted without a tag under
            // this id is removed.
            notificationManager.cancel(3007);

            final String confidenceString = Metrics.priorityLabel(confidence);

            // Event names differ from the on-screen button events, so answers from the
            // notification and from the screen are counted apart.
            String eventName = answerYesNo ? "false-positive-interactivepush-yes" : "false-positive-interactivepush-no";
            if(test) {
                Metrics.logEvent(eventName, "confidence", confidenceString, "skuID", skuId, "type", "test");
            }
            else{
                Metrics.logEvent(eventName, "confidence", confidenceString, "skuID", skuId);
            }
            openSurvey(answerYesNo);
            mActivity.finish();
        } else {
            // With no preset answer, each resume logs a show event, including returns to the
            // screen.
            if (test) {
                Metrics.logEvent("false-positive-show", "type", "test");
            }
            else{
                Metrics.logEvent("false-positive-show");
            }
        }
    }

    @Override
    public MapManager getMapManager() {
        return mapManager;
    }

    private class CrashQuestionMapManager extends MapManager {

        public CrashQuestionMapManager(FragmentActivity activity, MapView mapView) {
            super(activity, mapView);
        }

        @Override
        public void onInitialize() {
            // Center on the crash
            MapLayer mapLayer = new CrashCameraManager(activity, map, location, 16f);
            // Same setup as the cancellation screen: the camera centres on location at zoom 16 and
            // scrolling and zooming are disabled.
            queueLayer(mapLayer);

            if (map != null) {
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setZoomGesturesEnabled(false);
            }
        }
    }

    @Override
    protected void invalidateData(Intent intent) {

    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    private void loadAddress(final TextView addressView) {
        // Geocodes the location resolved in onCreate. The callback arrives later and can only
        // replace the time-only text, never clear it.
        GoogleApiHelper.reverseGeocode(this.mActivity, location.latitude, location.longitude, new GoogleApiHelper.GeocodeCallback() {
            @Override
            public void onResponse(Address address) {
                // Needs a non-empty first address line. Otherwise the time-only text set in
                // onCreateView stays.
                if (address != null && !TextUtils.isEmpty(address.getAddressLine(0))) {
                    StringBuffer addressString = new StringBuffer(address.getAddressLine(0));
                    // A non-empty second line is appended after a comma, giving "line one, line
                    // two".
                    if (!TextUtils.isEmpty(address.getAddressLine(1))) {
                        addressString.append(", ").append(address.getAddressLine(1));
                    }

                    String body = mActivity.getString(R.string.crash_question_body, addressString, formatTime(crashTimestamp));
                    addressView.setText(body);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Failures are only logged, so the user keeps the time-only text.
                L360Log.logError(CrashQuestionFragment.class.getSimpleName(), "Reverse geocode failed for lat/lon: " + location.latitude + "/" + location.longitude);
            }
        });
    }

    /**
     * Builds the phrase from the clock time and a day word: today, yesterday, or the on_date
     * string with a "MMM d" month and day. general_month_at_time then joins the day and the time.
     */
    private String formatTime(long timestamp) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timestamp);

        String time = TimeFormatter.formatClockTime(mActivity, cal).toString();

        String date;
        // isToday takes the raw millis while isYesterday takes the Calendar built from them. Both
        // refer to the same instant.
        if (TimeFormatter.isToday(timestamp)) {
            date = mActivity.getString(com.miritec.inapppurchase.R.string.today);
        } else if (TimeFormatter.isYesterday(cal)) {
            date = mActivity.getString(com.miritec.inapppurchase.R.string.yesterday);
        } else {
            date = mActivity.getString(R.string.on_date, DateFormat.format("MMM d", cal).toString());
        }

        return mActivity.getString(com.miritec.inapppurchase.R.string.general_month_at_time, date, time);
    }
}
