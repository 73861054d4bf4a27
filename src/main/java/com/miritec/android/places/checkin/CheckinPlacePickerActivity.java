/*
 * Shows a list of nearby places around one location so the user can check in there or give it a
 * name, passing each result to CheckinPlacePickerAdapter. The location comes from an intent extra,
 * from the device's last fused fix, or from a circle member's stored location. Each time a
 * location can be resolved, a PlaceLookupTask reads places from the places API when a network is
 * up, or from a content provider when it is not, and hands them to the adapter on the main thread.
 * Without a location extra, a GoogleApiClient is connected from onStart to onStop. Two
 * subscriptions to the active circle, held from onResume to onPause, fill in the circle id and the
 * member. Client callbacks and circle events all call updateLocation, and places show only once a
 * member, a location and a circle id are all present.
 */
package com.miritec.android.places.checkin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.places.PlacesProvider;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.NetworkUtils;
import com.miritec.inapppurchase.R;
import com.miritec.utils360.cache.ReactiveCache;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckinPlacePickerActivity extends NewBaseFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Projection for the offline provider query; doInBackground looks up every one of these names
     * by column index, so a column read below must also be listed here.
     */
    private static final String[] columns = {"source", "source_id", "selection_type", "name", "address", "latitude",
     "longitude", "types", "priceLevel", "website"};
    /**
     * Chosen by getDisplayMode: NAME_HISTORY_LOCATION whenever the intent carries a location,
     * otherwise CHECKIN when the member is the current user and NAME_LOCATION for any other
     * member.
     */
    public enum DisplayMode {
        CHECKIN,
        NAME_LOCATION,
        NAME_HISTORY_LOCATION
    }

    /**
     * The receiver ids go under a plain key that onCreate reads back with getStringArrayListExtra
     * and that showPlaces passes to the adapter in the non-history modes.
     */
    public static void start(Context context, String circleId, ArrayList<String> memberIds) {
        Intent intent = createIntent(context, circleId);
        intent.putExtra("EXTRA_RECEIVER_ID", memberIds);
        context.startActivity(intent);
    }

    /**
     * The circle extra is added only for a non-empty id; onCreate takes circleId from
     * CirclesManager's active circle.
     */
    public static Intent createIntent(Context context, String circleId) {
        Intent intent = new Intent(context, CheckinPlacePickerActivity.class);
        if (!TextUtils.isEmpty(circleId)) {
            ActivityUtils.putActiveCircleExtra(intent, circleId);
        }
        return intent;
    }

    /**
     * Adding LOCATION_EXTRA makes onCreate skip building the API client and fixes the mode to
     * NAME_HISTORY_LOCATION. The member id is stored even when null. With a null location, the
     * intent acts like createIntent with no circle, plus memberId as the member to look for.
     */
    public static Intent createIntentForLocation(Context context, MapLocation location, String memberId) {
        Intent intent = new Intent(context, CheckinPlacePickerActivity.class);
        if (location != null) {
            intent.putExtra(LOCATION_EXTRA, location);
        }
        intent.putExtra(EXTRA_OTHER_FAMILY_MEMBER_ID, memberId);
        return intent;
    }

    /**
     * For an empty member id the precondition fails, an error toast is shown and an intent for the
     * main map is returned instead, so the caller still has something to start.
     */
    public static Intent createIntentForMember(Context context, String circleId, String memberId) {
        if (TextUtils.isEmpty(memberId)) {
            Preconditions.fail();
            Toast.makeText(context, R.string.generic_processing_error, Toast.LENGTH_SHORT).show();
            return MainMapActivity.createIntent(context);
        }
        Intent intent = createIntent(context, circleId);
        intent.putExtra(EXTRA_OTHER_FAMILY_MEMBER_ID, memberId);
        return intent;
    }

    /**
     * One row of the list, built only when source, sourceId, selectionType and name are all
     * non-empty; address and website may be null, and types is null only when it comes from the
     * online path.
     */
    public static class PlaceResult {
        public String source;
        public String sourceId;
        public String selectionType;
        public String name;
        public String address;
        public double latitude;
        public double longitude;
        public ArrayList<Integer> types;
        public int priceLevel;
        public String website;
    }

    private static final String EXTRA_OTHER_FAMILY_MEMBER_ID = "CheckinPlacePickerActivity.EXTRA_OTHER_FAMILY_MEMBER_ID";
    private static final String LOCATION_EXTRA = "LocationExtra";

    /**
     * Latest device fix, set only in onConnected when getLastLocation returns one; in CHECKIN mode
     * resolveLocation prefers it to the member's stored location.
     */
    private MapLocation currentLocation;
    private MapLocation.AddressListener addressListener;
    /**
     * Set by onConnected once the permission check passes, and by the suspended and failed
     * callbacks. In CHECKIN mode resolveLocation yields nothing until it is true.
     */
    private boolean apiConnected;
    /**
     * List given to each new adapter; setPlaces swaps in the latest results, so a later showPlaces
     * starts from the last lookup's places.
     */
    private ArrayList<PlaceResult> places = new ArrayList<>();
    private CheckinPlacePickerAdapter adapter;
    private GoogleApiClient googleApiClient;
    private RecyclerView recyclerView;
    private TextView loadingText;
    private DisplayMode displayMode;
    private FamilyMember familyMember;
    private String circleId;
    private String otherFamilyMemberId;
    private MapLocation locationExtra;
    private ArrayList<String> receiverIds;
    private Disposable familyMemberSubscription;
    private Disposable circleIdSubscription;

    /**
     * Captures the circle id and location when it is created, so later changes to the activity's
     * fields don't alter a lookup already running; showPlaces starts a new one on each call.
     */
    private class PlaceLookupTask extends AsyncTask<Void, Void, ArrayList<PlaceResult>> {
        private final String circleId;
        private final MapLocation location;

        public PlaceLookupTask(String circleId, MapLocation location) {
            this.circleId = circleId;
            this.location = location;
        }

        @Override
        protected ArrayList<PlaceResult> doInBackground(Void... voids) {
            ArrayList<PlaceResult> results = new ArrayList<PlaceResult>();
            // Online: ask the API; offline: read the places stored by the content provider
            if (NetworkUtils.isNetworkAvailable(CheckinPlacePickerActivity.this)) {
                List<PlaceInfo> places = null;
                try {
                    // An ApiException is logged and swallowed, leaving places null, so the task
                    // returns an empty list rather than failing.
                    places = PlacesProvider.fetchLife360Places(CheckinPlacePickerActivity.this, circleId,
                            location.getLatitude(), location.getLongitude());
                } catch (ApiException e) {
                    L360Log.logError("CheckinPlacePickerActivity", "Exception getting Life360 places: " + e.toString()
                            + " Status: " + e.getStatus());
                }
                if (places != null) {
                    for (PlaceInfo place : places) {
                        // Entries lacking any of the four key strings are dropped, the same rule
                        // the offline branch applies.
                        if (!TextUtils.isEmpty(place.getSource()) && !TextUtils.isEmpty(place.getSourceId()) &&
                                !TextUtils.isEmpty(place.getSelectionType()) && !TextUtils.isEmpty(place.getName())) {
                            PlaceResult result = new PlaceResult();
                            result.source = place.getSource();
                            result.sourceId = place.getSourceId();
                            result.selectionType = place.getSelectionType();
                            result.name = place.getName();
                            result.address = place.getAddress();
                            result.latitude = place.getLatitude();
                            result.longitude = place.getLongitude();
                            // Copied into a new list so the result doesn't share the PlaceInfo's
                            // list; a null types list stays null.
                            result.types = place.getTypes() != null ? new ArrayList<Integer>(place.getTypes()) : null;
                            result.priceLevel = place.getPriceLevel();
                            result.website = place.getWebsite();
                            results.add(result);
                        }
                    }
                }
            } else {
                Uri places = PlacesProvider.buildNearbyPlacesUri(circleId, location);
                Cursor cursor = getContentResolver().query(places, columns, null, null, null);

                // A null cursor makes the task return null instead of an empty list, and
                // onPostExecute passes that on to setPlaces unchanged.
                if (cursor == null) {
                    return null;
                }

                while (cursor.moveToNext()) {
                    String source = cursor.getString(cursor.getColumnIndex("source"));
                    String sourceId = cursor.getString(cursor.getColumnIndex("source_id"));
                    String selectionType = cursor.getString(cursor.getColumnIndex("selection_type"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    String typesString = cursor.getString(cursor.getColumnIndex("types"));
                    ArrayList<Integer> types = new ArrayList<Integer>();
                    // An empty or null string leaves types empty. A string that fails to parse
                    // also leaves it empty, while a non-integer entry stops the loop there and
                    // keeps the ints read before it.
                    if (!TextUtils.isEmpty(typesString)) {
                        try {
                            JSONArray typesArray = new JSONArray(typesString);
                            for (int i = 0; i < typesArray.length(); i++) {
                                types.add(typesArray.getInt(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int priceLevel = cursor.getInt(cursor.getColumnIndex("priceLevel"));
                    String website = cursor.getString(cursor.getColumnIndex("website"));
                    if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(sourceId) &&
                            !TextUtils.isEmpty(selectionType) && !TextUtils.isEmpty(name)) {
                        PlaceResult result = new PlaceResult();
                        result.source = source;
                        result.sourceId = sourceId;
                        result.selectionType = selectionType;
                        result.name = name;
                        result.address = address;
                        result.latitude = latitude;
                        result.longitude = longitude;
                        result.types = types;
                        result.priceLevel = priceLevel;
                        result.website = website;
                        results.add(result);
                    }
                }

                cursor.close();
            }
            return results;
        }

        @Override
        public void onPostExecute(ArrayList<PlaceResult> result) {
            // Runs on the main thread, where the adapter may be touched.
            deliverPlaces(result);
        }

        public void deliverPlaces(ArrayList<PlaceResult> places) {
            setPlaces(places);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Metrics.logEvent("checkin-placepicker");

        // The extra decides the whole flow: with it there is no API client and no circle
        // subscription, and the lifecycle methods skip both because the mode is
        // NAME_HISTORY_LOCATION.
        locationExtra = getIntent().getParcelableExtra(LOCATION_EXTRA);
        if (locationExtra == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        recyclerView = (RecyclerView) findViewById(com.belroria.android.friendlocator.R.id.recycler_view);
        loadingText = (TextView) findViewById(com.belroria.android.friendlocator.R.id.txt_loading);

        otherFamilyMemberId = getIntent().getStringExtra(EXTRA_OTHER_FAMILY_MEMBER_ID);
        receiverIds = getIntent().getStringArrayListExtra("EXTRA_RECEIVER_ID");

        // With both a location extra and a member id, the member is looked up directly, without
        // the validity checks in findFamilyMember. Otherwise findFamilyMember applies them and may
        // toast and finish the activity.
        Circle circle = CirclesManager.getInstance(this).getActiveCircle();
        if (circle != null) {
            if (locationExtra != null && !TextUtils.isEmpty(otherFamilyMemberId)) {
                familyMember = circle.getFamilyMember(otherFamilyMemberId);
            }
            else {
                familyMember = findFamilyMember(circle);
            }

            circleId = circle.getId();
        }

        // With a location extra the places appear at once; otherwise the loading text stays until
        // a client callback or circle event resolves a location.
        if (locationExtra != null) {
            updateActionBarTitle();
            updateLocation();
        }
        else {
            showLoading();
        }
    }

    /**
     * The title changes for any mode other than CHECKIN, including the still-undecided null mode.
     */
    private void updateActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if ((actionBar != null) && (getDisplayMode() != DisplayMode.CHECKIN)) {
            actionBar.setTitle(com.belroria.android.friendlocator.R.string.name_this_location);
        }
    }

    // Computed once the mode can be decided; stays null until the family member is known
    private DisplayMode getDisplayMode() {
        // Once non-null, the cached mode is never recomputed. A null result is tried again on the
        // next call: onStart may get null before the member arrives, and a later call then gives
        // CHECKIN or NAME_LOCATION.
        if (displayMode == null) {
            if (locationExtra != null) {
                displayMode = DisplayMode.NAME_HISTORY_LOCATION;
            }
            else if (familyMember == null) {
                displayMode = null;
            }
            else if (familyMember.isCurrentUser(this)) {
                displayMode = DisplayMode.CHECKIN;
            }
            else {
                displayMode = DisplayMode.NAME_LOCATION;
            }
        }
        return displayMode;
    }

    @Override
    protected void onStart() {
        // The client is built exactly when there is no location extra, and NAME_HISTORY_LOCATION
        // is chosen exactly when there is one, so googleApiClient is non-null in this branch.
        if (getDisplayMode() != DisplayMode.NAME_HISTORY_LOCATION) {
            googleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (getDisplayMode() != DisplayMode.NAME_HISTORY_LOCATION) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resubscribed on every resume; each subscribe method does nothing once its field is
        // filled, so resuming after both values are known starts nothing.
        if (getDisplayMode() != DisplayMode.NAME_HISTORY_LOCATION) {
            subscribeCircleId();
            subscribeCircle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getDisplayMode() != DisplayMode.NAME_HISTORY_LOCATION) {
            unsubscribeCircleId();
            unsubscribeCircle();
        }
        // The soft keyboard is hidden on every pause, whatever the mode.
        AndroidUtils.hideSoftInput(this,
                recyclerView.getWindowToken());
    }

    /**
     * Called from onCreate, circle events and client callbacks, so it can run several times; each
     * run that resolves a location starts a new lookup and builds a new adapter.
     */
    private void updateLocation() {
        MapLocation location = resolveLocation();
        updateActionBarTitle();
        if (location != null) {
            showPlaces(location);
        }
    }

    /**
     * Checked in order: the intent location, then no member, then the member's stored location in
     * NAME_LOCATION, then the device fix, then the member's location. In CHECKIN with the client
     * reporting, no fix, and a member with a valid location, the member's location is used; before
     * any client callback it is null.
     */
    private MapLocation resolveLocation() {
        if (getDisplayMode() == DisplayMode.NAME_HISTORY_LOCATION) {
            return locationExtra;
        }
        else if (familyMember == null) {
            return null;
        }
        else if (getDisplayMode() == DisplayMode.NAME_LOCATION) {
            return familyMember.getLocation();
        }
        else if (apiConnected && (currentLocation != null)) {
            return currentLocation;
        }
        else if (apiConnected && familyMember.hasValidLocation()) {
            return familyMember.getLocation();
        }

        return null;
    }

    private void subscribeCircleId() {
        if (TextUtils.isEmpty(circleId)) {
            // Waits for the first active circle with a non-empty id, stores it, refreshes the
            // location and then disposes itself; it does nothing if onCreate already found a
            // circle.
            circleIdSubscription = CirclesManager.getInstance(this).observeActiveCircle()
                    .filter(new Predicate<ReactiveCache.Change<Circle>>() {
                        @Override
                        public boolean test(ReactiveCache.Change<Circle> circleChange) throws Exception {
                            return !TextUtils.isEmpty(circleChange.getNewValue().getId());
                        }
                    })
                    .subscribe(new Consumer<ReactiveCache.Change<Circle>>() {
                        @Override
                        public void accept(ReactiveCache.Change<Circle> circleChange) throws Exception {
                            circleId = circleChange.getNewValue().getId();
                            updateLocation();
                            unsubscribeCircleId();
                        }
                    });
        }
    }

    private void unsubscribeCircleId() {
        if (circleIdSubscription != null && !circleIdSubscription.isDisposed()) {
            circleIdSubscription.dispose();
        }
    }

    private void subscribeCircle() {
        // Listens only while no member is available. It stops after the first circle that yields a
        // usable member.
        if (familyMember == null) {
            familyMemberSubscription = CirclesManager.getInstance(this).observeActiveCircle()
                    .filter(new Predicate<ReactiveCache.Change<Circle>>() {
                        @Override
                        public boolean test(ReactiveCache.Change<Circle> circleChange) throws Exception {
                            // findFamilyMember runs twice for a matching change, once here and
                            // once in accept, and either call can toast and finish the activity.
                            return findFamilyMember(circleChange.getNewValue()) != null;
                        }
                    })
                    .subscribe(new Consumer<ReactiveCache.Change<Circle>>() {
                        @Override
                        public void accept(ReactiveCache.Change<Circle> circleChange) throws Exception {
                            familyMember = findFamilyMember(circleChange.getNewValue());
                            updateLocation();
                            unsubscribeCircle();
                        }
                    });
        }
    }

    private void unsubscribeCircle() {
        if (familyMemberSubscription != null && !familyMemberSubscription.isDisposed()) {
            familyMemberSubscription.dispose();
        }
    }

    /**
     * Returns the member only when it is the current user or has a valid stored location, and also
     * sets circleId as a side effect. An empty circle returns null without finishing the activity.
     */
    private FamilyMember findFamilyMember(Circle circle) {
        if (circle == null) {
            return null;
        }

        if (TextUtils.isEmpty(otherFamilyMemberId)) {
            // An empty id is replaced by the current user's id from UserManager and kept in the
            // field, so later calls look up the same member.
            otherFamilyMemberId = UserManager.getInstance(this).initialize();
        }

        FamilyMember familyMember = circle.getFamilyMember(otherFamilyMemberId);
        // circle has members but the requested family member can't be found
        if ((circle.getFamilyMembers().size() != 0) && (familyMember == null)) {
            Toast.makeText(this, R.string.generic_processing_error, Toast.LENGTH_SHORT).show();
            finish();
            return null;
        }
        // For example, another member whose location is null returns null without finishing the
        // activity, so subscribeCircle keeps waiting for a later circle change.
        if ((familyMember != null) &&
                (familyMember.isCurrentUser(this) ||
                (familyMember.getLocation() != null) && familyMember.getLocation().hasValidLocation())) {
            circleId = circle.getId();
            return familyMember;
        }

        return null;
    }

    private void showPlaces(MapLocation location) {
        Preconditions.checkNotNull(familyMember);
        Preconditions.checkNotNull(location);
        // The same three conditions are checked again below, and any one failing returns without
        // starting a lookup.
        Preconditions.checkFalse(TextUtils.isEmpty(circleId));

        DisplayMode displayMode = getDisplayMode();
        if ((familyMember == null) || (location == null) || TextUtils.isEmpty(circleId)) {
            return;
        }

        if (displayMode != DisplayMode.CHECKIN) {
            Metrics.logEvent("namelocation-picker");
        }

        // The task starts before the adapter is built; the adapter begins with the previous places
        // list and gets the new results through setPlaces.
        new PlaceLookupTask(circleId, location).execute();

        loadingText.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        // History mode passes the display mode to the adapter, and the other modes pass the
        // receiver ids instead.
        if (displayMode == DisplayMode.NAME_HISTORY_LOCATION) {
            adapter = new CheckinPlacePickerAdapter(this, places, location, circleId, familyMember, displayMode);
        } else {
            adapter = new CheckinPlacePickerAdapter(this, places, location, circleId, familyMember, receiverIds);
        }

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The address is fetched only when address1 is empty, and the listener is kept in a field.
        if (TextUtils.isEmpty(location.address1)) {
            addressListener = createAddressListener(location);
            location.startAddressUpdate(this, addressListener);
        }
    }

    private void showLoading() {
        loadingText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void setPlaces(ArrayList<PlaceResult> places) {
        // The adapter is given the new list first, and the field then points at the same list for
        // the next adapter.
        adapter.setResults(places);
        this.places = places;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without either location permission the method returns before setting apiConnected or
        // calling updateLocation, so CHECKIN can then proceed only through the suspended or failed
        // callbacks.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // May be null when the device has no last known fix; resolveLocation then falls back to
        // the member's stored location.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        apiConnected = true;

        // A device fix is kept, but the wait for a family member with a usable location goes on
        // until a member is known.
        if (location != null) {
            if (familyMember != null) {
                unsubscribeCircle();
            }
            currentLocation = new MapLocation(location);
        }

        updateLocation();
    }

    /**
     * Each update copies the source and sets its address, so the adapter gets a fresh location
     * while the object passed to showPlaces keeps its empty address.
     */
    private MapLocation.AddressListener createAddressListener(final MapLocation source) {
        return new MapLocation.AddressListener() {
            @Override
            public void onAddressUpdate(String address) {
                MapLocation newLocation = new MapLocation(source);
                newLocation.address1 = address;
                adapter.setLocation(newLocation);
            }
        };
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Sets the flag without calling updateLocation, so the list changes only on a later event.
        apiConnected = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The flag means the attempt is over, not that a fix exists: the places are looked up
        // around the member's stored location.
        apiConnected = true;
        updateLocation();
    }

    @Override
    public int getLayout() {
        // The layout must contain the recycler_view and txt_loading views that onCreate looks up.
        return com.belroria.android.friendlocator.R.layout.activity_checkin_place_picker;
    }
}
