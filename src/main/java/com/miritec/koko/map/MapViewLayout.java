/*
 * Hosts a Google Maps MapView inside a FrameLayout, shows circle members and places on it as
 * markers, and exposes map events to a MapPresenter2 as RxJava streams through the MapView2
 * getters. One shared stream delivers the GoogleMap once getMapAsync answers, and configureMap
 * stores it in googleMap. Every click, camera and readiness stream is derived from that stream, so
 * listeners are bound only after the map exists. Markers are indexed by item id in markersById and
 * place radii in accuracyCirclesById. setMapItems diffs item ids to remove stale markers before
 * adding or updating the rest, and updates animate moved markers, pulse them and let the camera
 * follow the selected member. The presenter is attached and detached with the window, while
 * Activity lifecycle events are forwarded to the MapView by onActivityEvent.
 */
package com.miritec.koko.map;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.history.button.LaunchHistoryContract;
import com.miritec.koko.map.items.AvatarMapItem;
import com.miritec.koko.map.items.Coordinate;
import com.miritec.koko.map.items.MapItem;
import com.miritec.koko.map.items.PlaceItem;
import com.miritec.koko.map.marker_animation.PulseAnimator;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.ActiveCircleUtils;
import com.miritec.koko.utilities.MapBoundsUtils;
import com.miritec.koko.utilities.PlayServicesUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class MapViewLayout extends FrameLayout implements MapView2
{
    /**
     * These are color resource ids, not ARGB values; updateMarker and updateAccuracyCircle resolve
     * them through ContextCompat.getColor or getResources().getColor before use.
     */
    public static final int jadeColor = R.color.jade_500;
    public static final int grapeColor = R.color.grape_500;
    public static final int pinkColor = R.color.pink_500;
    public static final int locationAccuracyColor = R.color.location_accuracy_color;
    private static final String TAG = MapViewLayout.class.getSimpleName();

    @BindView(R2.id.map)
    MapView mapView;
    @BindView(R2.id.google_watermark_image_view)
    ImageView googleLogoView;
    @BindView(R2.id.map_style_button)
    ImageView mapOptionsButton;
    @BindView(R2.id.map_options_button_constraintlayout)
    ConstraintLayout mapOptionsButtonLayout;

    /**
     * Padding requested before the GoogleMap arrives is stashed here and applied in configureMap.
     * A zero top or bottom there is replaced by a status-bar-based default.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private Single<Boolean> mapReadyObservable;
    private Observable<MemberEntity> memberMarkerClickObservable;
    private Observable<MapItem> mapItemClicksObservable;
    private Observable<CameraState> cameraChangeObservable;
    private Observable<Boolean> userMovingMapObservable;
    private Observable<LatLngBounds> mapMovementsObservable;
    private GoogleMap googleMap = null;
    /**
     * Zoom recorded only when the camera crosses the 15.0 place threshold in emitCameraIdle. It
     * starts at 0, so the first idle at zoom 15 or more counts as a crossing.
     */
    private float lastZoom;
    /**
     * Caches per-circle results of the realTimeLocationAdmin feature check used by
     * isRealTimeEnabled.
     */
    private Map<String, Boolean> realTimeLocationCache = new HashMap<>();
    /**
     * Cleared by emitUserMovingMap on a user gesture while a member is selected, and set again
     * when the member is deselected. While false, addMapItems does not move the camera.
     */
    private boolean shouldAutoZoom = true;
    private boolean isMemberSelected = false;
    /**
     * Becomes the second CameraState argument when an app-driven camera move starts. When false,
     * place markers are removed at that moment.
     */
    private boolean canAnimateZoom = true;
    /**
     * True from the start of an addMapItems camera animation until its callback fires; while set,
     * updateMarker does not follow the selected member.
     */
    private boolean isZooming;
    /**
     * Accuracy radius drawn around the selected member, kept separate from the place circles in
     * accuracyCirclesById.
     */
    private Circle accuracyCircle;
    /**
     * Despite its name, this is set true when a move starts with REASON_DEVELOPER_ANIMATION and
     * false for any other reason. emitCameraIdle skips removing place markers while it is true.
     */
    private boolean isUserGesturing = false;
    /**
     * Both emitters are held in fields because one OnCameraMoveStartedListener,
     * dispatchCameraMoveStarted, feeds the camera-change stream and the user-moving stream.
     */
    private ObservableEmitter<CameraState> cameraMoveEmitter;
    private ObservableEmitter<Boolean> userMovingEmitter;
    /**
     * getInfoWindow returns a view for every marker, so the map never falls back to
     * getInfoContents.
     */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Nullable
        @Override
        public View getInfoWindow(Marker marker) {
            MapItem mapItem = (MapItem) marker.getTag();
            // Place markers get an inflated window with the place name. The edit indicator shows
            // only while presenter.isMapVisible() is true.
            if (mapItem instanceof PlaceItem) {
                PlaceItem placeItem = (PlaceItem) mapItem;
                View view = LayoutInflater.from(getViewContext())
                        .inflate(R.layout.place_pin_info_windo_layout, null);
                TextView titleTv = view.findViewById(R.id.place_name_text_view);
                titleTv.setText(placeItem.getPlaceName());
                View editIndicator = view.findViewById(R.id.iv_edit_place_indicator);
                editIndicator.setVisibility(presenter.isMapVisible() ? View.VISIBLE : View.GONE);
                return view;
            } else {
                // Other markers get a window whose only text is drawn in transparent color. The
                // content description carries the item id, e.g. "MapPersonAnnotationView-"
                // followed by the id.
                LinearLayout linearLayout = new LinearLayout(getContext());
                TextView textView = new TextView(getContext());
                textView.setText("a");
                textView.setTextColor(Color.TRANSPARENT);
                linearLayout.addView(textView);
                if (mapItem != null) {
                    linearLayout.setContentDescription("MapPersonAnnotationView-" + mapItem.getId());
                }
                return linearLayout;
            }
        }

        @Nullable
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    private Dialog locationDialog;
    /**
     * A 1x1 transparent icon used for every new marker until loadMarkerIcon delivers the real
     * bitmap.
     */
    private final Bitmap transparentBitmap;
    /**
     * Ids passed to the last setMapItems call; used to find which markers to remove on the next
     * call.
     */
    private Set<String> currentMapItemIds;
    private Map<String, Marker> markersById;
    /**
     * Only place items with a radius above zero get an entry here.
     */
    private Map<String, Circle> accuracyCirclesById;
    private MapPresenter2<MapView2> presenter;
    private PulseAnimator markerAnimator;
    private final io.reactivex.disposables.CompositeDisposable disposables;
    private RelativeLayout.LayoutParams optionsButtonLayoutParams;
    /**
     * Pixel offsets subtracted from the y offsets passed to removeMapItemAt and
     * setGoogleWatermarkOffset.
     */
    private int optionsButtonOffset;
    private RelativeLayout.LayoutParams googleLogoLayoutParams;
    private int googleLogoOffset;

    public MapViewLayout(Context parentContext, @NonNull MapPresenter2<MapView2> presenter,
                         @LayoutRes int layoutRes) {
        super(parentContext);
        // Must be created before initMap, because markers built in createMarkerOptions use it.
        transparentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        new Canvas(transparentBitmap).drawColor(Color.TRANSPARENT);
        currentMapItemIds = Collections.emptySet();
        markersById = new HashMap<>();
        accuracyCirclesById = new HashMap<>();
        this.presenter = presenter;
        markerAnimator = new PulseAnimator();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflating into this and binding must happen before initMap, because initMap uses the
        // bound mapView. The layout must place both buttons in a RelativeLayout, because their
        // params are cast below.
        inflater.inflate(layoutRes, this);
        ButterKnife.bind(this);
        initMap();

        // init buttons layout params
        optionsButtonLayoutParams = (RelativeLayout.LayoutParams) mapOptionsButtonLayout.getLayoutParams();
        // 52dp converted to pixels, e.g. 104px at a density of 2.
        optionsButtonOffset = (int) AndroidUtils.dpToPx(getResources(), 52.0f);

        // init Google logo layout params
        googleLogoLayoutParams = (RelativeLayout.LayoutParams) googleLogoView.getLayoutParams();
        googleLogoOffset = (int) AndroidUtils.dpToPx(getResources(), 24.0f);
    }

    @Override
    public Single<Boolean> getMapReadyObservable() {
        return mapReadyObservable;
    }

    @Override
    public Observable<MemberEntity> getMemberMarkerClickObservable() {
        return memberMarkerClickObservable;
    }

    @Override
    public Observable<MapItem> getMapItemClicks() {
        return mapItemClicksObservable;
    }

    @Override
    public Observable<CameraState> getCameraChangeObservable() {
        return cameraChangeObservable;
    }

    @Override
    public Observable<Boolean> getUserMovingMapObservable() {
        return userMovingMapObservable;
    }

    @Override
    public Observable<LatLngBounds> getMapMovements() {
        return mapMovementsObservable;
    }

    @OnClick(R2.id.map_options_button_constraintlayout)
    void onMapOptionsClicked() {
        presenter.requestMapOptions();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching re-checks Play Services and reloads every marker icon, because detaching
        // disposed any icon loads still pending.
        presenter.attachView(this);
        updateMapVisibility();
        refreshMarkers();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
        // clear() disposes pending icon loads but keeps the container usable for loads started
        // after the next attach.
        disposables.clear();
        // updateMapVisibility shows the dialog again on the next attach.
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    @Override
    public void removeMapItemAt(int yOffset) {
        optionsButtonLayoutParams.topMargin = yOffset - optionsButtonOffset;
        mapOptionsButtonLayout.setLayoutParams(optionsButtonLayoutParams);
    }

    @Override
    public void setGoogleWatermarkOffset(int yOffset) {
        // Places the copied Google logo 24dp above yOffset. For example, yOffset 800px at density
        // 2 gives a top margin of 752px.
        googleLogoLayoutParams.topMargin = yOffset - googleLogoOffset;
        googleLogoView.setLayoutParams(googleLogoLayoutParams);
    }

    @Override
    public void setMapOptionsButtonVisible(boolean isVisible) {
        mapOptionsButtonLayout.setVisibility(isVisible? VISIBLE: GONE);
    }

    @Override
    public boolean isMapReady() {
        // Readiness is taken from the options button'ObservableEmitter visibility, not from whether a GoogleMap
        // has arrived.
        return mapOptionsButtonLayout.getVisibility() == VISIBLE;
    }

    public LatLngBounds getBounds() {
        // Requires the GoogleMap to have arrived; it throws NullPointerException otherwise.
        return Objects.requireNonNull(googleMap).getProjection().getVisibleRegion().latLngBounds;
    }

    @Override
    public void setMapPadding(int leftDp, int topDp, int rightDp, int bottomDp) {
        // Once the map exists, padding is applied directly and not stored, so the stashed fields
        // keep their earlier values.
        if (googleMap != null) {
            googleMap.setPadding(leftDp, topDp, rightDp, bottomDp);
        } else {
            paddingLeft = leftDp;
            paddingTop = topDp;
            paddingRight = rightDp;
            paddingBottom = bottomDp;
        }
    }

    @Override
    public void setIsMemberSelected(boolean isMemberSelected) {
        this.isMemberSelected = isMemberSelected;
        if (!isMemberSelected) {
            shouldAutoZoom = true;
        }
        updateAccuracyCircle(isMemberSelected);
    }

    @Override
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        if (googleMap != null) {
            googleMap.snapshot(callback);
        } else {
            // Callers get a null bitmap when no map has arrived yet.
            callback.onSnapshotReady(null);
        }
    }

    @Override
    public void setMapMode(int mapType) {
        // Requires a GoogleMap. The watermark is copied again because applyGoogleWatermark takes
        // the drawable the MapView currently shows.
        googleMap.setMapType(mapType);
        applyGoogleWatermark();
    }

    @Override
    public void addChild(@NonNull MvpView child) {
        View view = child.getView();
        // Only history-button children are added, into map_container; other children are ignored.
        // removeChild removes history-button children from map_container.
        if (child instanceof LaunchHistoryContract) {
            ViewGroup viewGroup = findViewById(R.id.map_container);
            viewGroup.addView(view);
        }
    }

    @Override
    public void removeChild(@NonNull MvpView child) {
        if (child instanceof LaunchHistoryContract) {
            ViewGroup viewGroup = findViewById(R.id.map_container);
            viewGroup.removeView(child.getView());
        } else {
            // Non-history children are removed from this layout itself.
            removeView(child.getView());
        }
    }

    @Override
    public void refresh() {
        // Removes every child of this layout, including the inflated map layout.
        removeAllViews();
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void render(@NonNull ViewState viewState) {
        // Delegates to ConductorUtils; renderOverlay uses the pop counterpart.
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void renderOverlay(@NonNull ViewState viewState) {
        ConductorUtils.popScreenFromView(viewState, this);
    }

    @Override
    public void clearMap() {
        // Both indexes are emptied, but currentMapItemIds is kept. The next setMapItems will
        // therefore create fresh markers for ids it still lists, because addMapItem no longer
        // finds them in markersById.
        if (googleMap != null) {
            googleMap.clear();
        }
        markersById.clear();
        accuracyCirclesById.clear();
    }

    @Override
    public void addMapItem(MapItem mapItem) {
        // Items without a coordinate are skipped, because markers and circles are built from it.
        if (mapItem.getCoordinate() == null) {
            return;
        }

        // A known id is updated in place. A new id gets a marker only once the map exists, and
        // while the map is missing the item is not queued.
        if (markersById.containsKey(mapItem.getId())) {
            updateMarker(markersById.get(mapItem.getId()), mapItem);
        } else if (googleMap != null) {
            MarkerOptions markerOptions = createMarkerOptions(mapItem);
            Marker marker = googleMap.addMarker(markerOptions);
            // The tag holds the MapItem shown by this marker. Click handling, the info window
            // adapter, updateMarker and setMarkerIcon all read it back.
            marker.setTag(mapItem);
            loadMarkerIcon(marker, mapItem);
            markersById.put(mapItem.getId(), marker);
            if (mapItem instanceof PlaceItem) {
                PlaceItem placeItem = (PlaceItem) mapItem;
                if (placeItem.getRadius() > 0.0f) {
                    accuracyCirclesById.put(mapItem.getId(), createPlaceCircle(placeItem));
                }
            }
        }
    }

    public void refreshMarkers() {
        // Reloads the icon of every tagged marker, for example after re-attachment.
        if (markersById == null || markersById.isEmpty()) return;
        for (Map.Entry<String, Marker> stringMarkerEntry : markersById.entrySet()) {
            Marker marker = stringMarkerEntry.getValue();
            if (marker != null && marker.getTag() != null) {
                loadMarkerIcon(marker, (MapItem) marker.getTag());
            }
        }
    }

    private void removeMapItem(String id) {
        // Removes the marker and its place circle from the map and drops both index entries.
        if (markersById.containsKey(id) && markersById.get(id) != null) {
            markersById.get(id).remove();
        }
        markersById.remove(id);

        if (accuracyCirclesById.containsKey(id)) {
            accuracyCirclesById.get(id).remove();
        }
        accuracyCirclesById.remove(id);
    }

    @Override
    public void onActivityEvent(ActivityEvent event) {
        String message = "getting activity event " + event.getActivityState();
        // Forwards lifecycle events to the MapView. On resume Play Services availability is
        // checked before the view resumes, so an unavailable service hides the map.
        if (mapView != null) {
            switch (event.getActivityState()) {
                case ON_START:
                    mapView.onStart();
                    break;
                case ON_RESUME:
                    updateMapVisibility();
                    mapView.onResume();
                    break;
                case ON_PAUSE:
                    mapView.onPause();
                    break;
                case ON_STOP:
                    mapView.onStop();
                    break;
                case ON_SAVED_INSTANCE_STATE:
                    mapView.onSaveInstanceState(event.getBundle());
                    break;
                case ON_DESTROY:
                    mapView.onDestroy();
                    break;
                default:
                    // Do nothing
                    break;
            }
        }
    }

    @Override
    public void setMapItems(List<? extends MapItem> mapItems) {
        // Diff on ids. For example, previous {a,b,c} and new items {b,d} leave {a,c} after
        // removeAll, so markers a and c are removed, then b is updated and d is added.
        Set<String> mapItemIds = getMapItemIds(mapItems);
        // This mutates the previous id set in place, which is safe only because it is replaced
        // right after.
        currentMapItemIds.removeAll(mapItemIds);
        if (!currentMapItemIds.isEmpty()) {
            // There are map items to be removed
            for (String mapItemId : currentMapItemIds) {
                removeMapItem(mapItemId);
            }
        }

        currentMapItemIds = mapItemIds;

        // Now add new map items
        for (MapItem mapItem : mapItems) {
            addMapItem(mapItem);
        }
    }

    @Override
    public void removeMapItem(MapItem mapItem) {
        // Shows the info window of the item'ObservableEmitter marker; does nothing when the item has no marker.
        Marker marker = markersById.get(mapItem.getId());
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void showCircleName(String compoundCircleId) {
        // Hides the info window of the marker whose id equals the given compound circle id; does
        // nothing when no marker has that id.
        Marker marker = markersById.get(compoundCircleId);
        if (marker != null) {
            marker.hideInfoWindow();
        }
    }

    @Override
    public MapItem getActiveMemberMapItem() {
        // Looks up the marker keyed by the active compound circle id and returns its MapItem tag,
        // or null when there is no such marker.
        String activeCompoundCircleId = ActiveCircleUtils.getActiveCompoundCircleId(getViewContext()).toString();
        if (activeCompoundCircleId != null) {
            Marker marker = markersById.get(activeCompoundCircleId);
            if (marker != null) {
                return (MapItem) marker.getTag();
            }
        }
        return null;
    }

    @Override
    public List<? extends MapItem> getAllPersonMapPins() {
        // Collects the member items currently on the map; place markers are skipped.
        List<AvatarMapItem> mapItems = new ArrayList<>();
        for (Marker marker : markersById.values()) {
            if (marker.getTag() instanceof AvatarMapItem) {
                mapItems.add((AvatarMapItem) marker.getTag());
            }
        }
        return mapItems;
    }

    @Override
    public void setDisplayedBounds(LatLngBounds bounds) {
        // Jumps the camera without animation and with zero extra padding; requires the GoogleMap.
        Objects.requireNonNull(googleMap).moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    }

    @Override
    public Observable<MapItem> getPlaceMarkerClickObservable() {
        // Derived from the shared click stream, so place clicks also pass through the zoom in
        // zoomToPlaceItem.
        return mapItemClicksObservable.filter(MapViewLayout::isPlaceItem);
    }

    private static boolean isPlaceItem(MapItem it) throws Exception {
        return it instanceof PlaceItem;
    }

    @Override
    public void addMapItems(Collection<? extends MapItem> mapItems) {
        if (!shouldAutoZoom) {
            return;
        }
        GoogleMap.CancelableCallback zoomingCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                isZooming = false;
                String message = "zooming onCancel " + googleMap.getCameraPosition().zoom;
            }

            @Override
            public void onFinish() {
                isZooming = false;
                String message = "zooming onFinish " + googleMap.getCameraPosition().zoom;
            }
        };
        // While true, updateMarker does not move the camera to the selected member. Only the
        // callbacks below, or an empty collection, reset it.
        isZooming = true;
        // With several items the camera fits their expanded bounds with 114dp padding plus the
        // status bar inset, over 1000ms. canAnimateZoom is cleared, so place markers are dropped
        // when the move starts.
        if (mapItems.size() > 1) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (MapItem mapItem : mapItems) {
                boundsBuilder.include(new LatLng(mapItem.getCoordinate().getLatitude(), mapItem.getCoordinate().getLongitude()));
            }
            int statusBarInset = ViewUtils.getStatusBarInset(getViewContext(), Build.VERSION.SDK_INT);
            LatLngBounds bounds = MapBoundsUtils.expandBounds(boundsBuilder)
                    .build();

            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngBounds(bounds, MapBoundsUtils.dpToPx(getContext(), 114) + statusBarInset);
            canAnimateZoom = false;
            googleMap.animateCamera(cameraUpdate, 1000, zoomingCallback);
        } else if (mapItems.size() == 1) {
            MapItem mapItem = mapItems.iterator().next();
            LatLng itemLatLng = new LatLng(mapItem.getCoordinate().getLatitude(), mapItem.getCoordinate().getLongitude());
            // With one item the camera centers on it at zoom 15 over 600ms. Place markers stay
            // when the last recorded zoom was already 15 or more, e.g. 16.0, and are dropped when
            // it was lower, e.g. 12.0.
            canAnimateZoom = lastZoom >= 15.0f;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(itemLatLng, 15.0f), 600, zoomingCallback);
        } else {
            isZooming = false;
        }
    }

    private void moveCameraToMarker(String id) {
        // Pans to an existing marker only if it lies outside the visible region. Zoom, bearing and
        // tilt are kept, so only the target changes.
        Marker marker = markersById.get(id);
        if (marker == null) {
            String message = "Marker not found for ID: " + id;
            return;
        }

        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        if (bounds.contains(marker.getPosition())) {
            return; // no camera movement necessary
        }

        CameraPosition startCameraPosition = googleMap.getCameraPosition();

        CameraPosition newCameraPosition = new CameraPosition.Builder()
                .target(marker.getPosition())
                .zoom(startCameraPosition.zoom)
                .bearing(startCameraPosition.bearing)
                .tilt(startCameraPosition.tilt)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
    }

    private void initMap() {
        String message = "map init called " + this;
        // The MapView is created, started and resumed right away with the presenter's saved state,
        // before any Activity lifecycle event arrives.
        mapView.onCreate(presenter.getSavedState());
        mapView.onStart();
        mapView.onResume();
        // replay(1).refCount() shares one getMapAsync registration among all derived streams and
        // replays the map to late subscribers. When every subscriber disposes, a new subscription
        // registers again.
        final Observable<GoogleMap> mapStream = Observable.create(this::registerMapAsyncCallback)
                .doOnNext(this::logMapReady)
                .doOnNext(this::configureMap)
                .replay(1)
                .refCount();

        // Emits true once, after the map has arrived and a pre-draw has seen the MapView with
        // non-zero width and height. The preDraws predicate always returns true, so drawing is
        // never held back.
        mapReadyObservable = Observable.zip(mapStream,
                com.jakewharton.rxbinding2.view.RxView.preDraws(mapView, MapViewLayout::alwaysTrue)
                        .filter(this::isMapSized),
                MapViewLayout::mapReadyValue)
                .distinct()
                .firstOrError();

        // switchMap binds the idle listener to the latest GoogleMap and releases the previous
        // binding when a new map arrives.
        cameraChangeObservable = mapStream.switchMap(this::observeCameraIdle).share();

        // Each camera idle is turned into the visible bounds at that moment.
        mapMovementsObservable = cameraChangeObservable.map(this::getMapBoundsForCamera);

        // The click listener consumes every marker click, so info windows are shown by hand for
        // non-member markers. Place clicks also zoom the camera to the place.
        mapItemClicksObservable = mapStream.switchMap(MapViewLayout::observeMarkerClicks)
                .doOnNext(MapViewLayout::showInfoWindowIfNotMember)
                .map(Marker::getTag)
                .cast(MapItem.class)
                .doOnNext(this::zoomToPlaceItem)
                .share();

        memberMarkerClickObservable = mapItemClicksObservable.filter(MapViewLayout::isMemberMapItem)
                .cast(AvatarMapItem.class)
                .map(AvatarMapItem::getMember);

        userMovingMapObservable = mapStream.switchMap(this::observeCameraMoveStarted).share();
    }

    private void registerMapAsyncCallback(ObservableEmitter<GoogleMap> emitter) throws Exception {
        // The emitter is never completed; the stream ends only when its subscribers dispose.
        mapView.getMapAsync(emitter::onNext);
    }

    private void logMapReady(GoogleMap googleMap) throws Exception {
        String message = "getMapAsync callback " + this;
    }

    private void configureMap(GoogleMap googleMap) throws Exception {
        this.googleMap = googleMap;
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setInfoWindowAdapter(infoWindowAdapter);
        this.googleMap.setOnInfoWindowClickListener(this::onInfoWindowClicked);
        // Zero padding means unset. For example, with a status bar of 72px and nothing stashed,
        // top becomes 72px and bottom 288px (four times the status bar).
        this.googleMap.setPadding(paddingLeft, paddingTop == 0 ? ViewUtils.getStatusBarHeight(getViewContext()) : paddingTop, paddingRight, paddingBottom == 0 ? ViewUtils.getStatusBarHeight(getViewContext()) * 4 :paddingBottom);
        // Run on every map arrival so the copied logo replaces the MapView's own watermark.
        applyGoogleWatermark();
    }

    private void onInfoWindowClicked(Marker marker) {
        // Only place windows react to clicks. They make the place id the presenter's active id and
        // close the window.
        MapItem tag = (MapItem) marker.getTag();
        if (tag instanceof PlaceItem) {
            presenter.setActiveMemberId(tag.getId());
            marker.hideInfoWindow();
        }
    }

    private boolean isMapSized(Object o) throws Exception {
        return mapView.getWidth() > 0 && mapView.getHeight() > 0;
    }

    private static Boolean alwaysTrue() throws Exception {
        return true;
    }

    private static Boolean mapReadyValue(GoogleMap googleMap, Object o) throws Exception {
        return true;
    }

    private ObservableSource<CameraState> observeCameraIdle(GoogleMap googleMap) throws Exception {
        return Observable.create(emitter -> bindCameraIdleListener(googleMap, emitter));
    }

    private void bindCameraIdleListener(GoogleMap googleMap, ObservableEmitter<CameraState> emitter)
            throws Exception {
        // Sets the shared move-start listener too. Cancelling unbinds only the idle listener and
        // clears this emitter if it is still the current one.
        googleMap.setOnCameraIdleListener(() -> this.emitCameraIdle(emitter));
        cameraMoveEmitter = emitter;
        googleMap.setOnCameraMoveStartedListener(this::dispatchCameraMoveStarted);
        emitter.setCancellable(() -> {
            unbindCameraIdleListener(googleMap);
            if (cameraMoveEmitter == emitter) {
                cameraMoveEmitter = null;
            }
        });
    }

    private void dispatchCameraMoveStarted(int reason) {
        // Each stream whose emitter is still registered receives the event; a disposed stream's
        // emitter is null and is skipped.
        if (cameraMoveEmitter != null) {
            emitCameraMoveStarted(cameraMoveEmitter, reason);
        }
        if (userMovingEmitter != null) {
            emitUserMovingMap(userMovingEmitter, reason);
        }
    }

    private void emitCameraIdle(ObservableEmitter<CameraState> emitter) {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        // Zoom crossing 15 in either direction counts, e.g. 14.2 to 15.3 or 15.0 to 14.9. A move
        // from 16 to 17 leaves lastZoom at 16.
        if ((lastZoom >= 15.0f && cameraPosition.zoom < 15.0f) ||
                (lastZoom < 15.0f && cameraPosition.zoom >= 15.0f)) {
            // zoom crossed the place marker threshold
            if (!isUserGesturing) {
                removePlaceMarkers();
            }
            lastZoom = cameraPosition.zoom;
        }
        // The second argument is true when the recorded zoom is at or above 15.
        emitter.onNext(new CameraState(cameraPosition, lastZoom >= 15.0f));
    }

    private void emitCameraMoveStarted(ObservableEmitter<CameraState> emitter, int reason) {
        // Only app-driven animations emit a camera state on move start; gestures and other reasons
        // just clear the flag.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            isUserGesturing = true;
            CameraPosition cameraPosition = this.googleMap.getCameraPosition();
            if (!canAnimateZoom) {
                removePlaceMarkers();
            }
            emitter.onNext(new CameraState(cameraPosition, canAnimateZoom));
        } else {
            isUserGesturing = false;
        }
    }

    private static void unbindCameraIdleListener(GoogleMap googleMap) throws Exception {
        googleMap.setOnCameraIdleListener(null);
    }

    private LatLngBounds getMapBoundsForCamera(CameraState cameraState) throws Exception {
        return getBounds();
    }

    private static ObservableSource<Marker> observeMarkerClicks(GoogleMap googleMap) throws Exception {
        return Observable.create(emitter -> bindMarkerClickListener(googleMap, emitter));
    }

    private static void bindMarkerClickListener(GoogleMap googleMap, ObservableEmitter<Marker> emitter)
            throws Exception {
        googleMap.setOnMarkerClickListener(marker -> emitMarkerClick(emitter, marker));
        emitter.setCancellable(() -> unbindMarkerClickListener(googleMap));
    }

    private static boolean emitMarkerClick(ObservableEmitter<Marker> emitter, Marker marker) {
        emitter.onNext(marker);
        // Returning true consumes the click, so the map skips its default centering and info
        // window.
        return true;
    }

    private static void unbindMarkerClickListener(GoogleMap googleMap) throws Exception {
        googleMap.setOnMarkerClickListener(null);
    }

    private static void showInfoWindowIfNotMember(Marker marker) throws Exception {
        // Member markers never open an info window on click.
        if (!(marker.getTag() instanceof AvatarMapItem)) {
            marker.showInfoWindow();
        }
    }

    private void zoomToPlaceItem(MapItem mapItem) throws Exception {
        if (mapItem instanceof PlaceItem) {
            // Reuses the single-item camera zoom, which does nothing while auto-zoom is off.
            addMapItems(Collections.singletonList(mapItem));
        }
    }

    private static boolean isMemberMapItem(MapItem it) throws Exception {
        return it instanceof AvatarMapItem;
    }

    private ObservableSource<Boolean> observeCameraMoveStarted(GoogleMap googleMap) throws Exception {
        return Observable.create(emitter -> bindCameraMoveListener(googleMap, emitter));
    }

    private void bindCameraMoveListener(GoogleMap googleMap, ObservableEmitter<Boolean> emitter)
            throws Exception {
        // Shares the one move-start listener with the camera-idle stream. Cancelling unbinds it
        // only when that stream's emitter is also gone.
        userMovingEmitter = emitter;
        googleMap.setOnCameraMoveStartedListener(this::dispatchCameraMoveStarted);
        emitter.setCancellable(() -> {
            if (userMovingEmitter == emitter) {
                userMovingEmitter = null;
            }
            if (cameraMoveEmitter == null) {
                unbindCameraMoveListener(googleMap);
            }
        });
    }

    private void emitUserMovingMap(ObservableEmitter<Boolean> emitter, int reason) {
        // A user gesture while a member is selected turns auto-zoom off until the member is
        // deselected.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE && isMemberSelected) {
            shouldAutoZoom = false;
        }
        // Emits true for user gestures and false for any other move reason.
        emitter.onNext(reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
    }

    private static void unbindCameraMoveListener(GoogleMap googleMap) throws Exception {
        googleMap.setOnCameraMoveStartedListener(null);
    }

    private void applyGoogleWatermark() {
        // The MapView's own logo is found by its view tag. Its drawable is copied into
        // googleLogoView, and the original is made invisible, which keeps its layout space.
        View googleWatermark = mapView.findViewWithTag("GoogleWatermark");
        if (googleWatermark != null && googleWatermark instanceof ImageView) {
            Drawable d = ((ImageView) googleWatermark).getDrawable();
            if (d != null) {
                googleLogoView.setImageDrawable(d);
                googleWatermark.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void removePlaceMarkers() {
        // Ids are collected first and removed afterwards, because removing from markersById while
        // iterating its entry set would throw ConcurrentModificationException.
        Set<String> idsToRemove = new HashSet<>();
        for (Map.Entry<String, Marker> stringMapItemEntry : markersById.entrySet()) {
            Marker marker = stringMapItemEntry.getValue();
            MapItem mapItem = (MapItem) marker.getTag();
            if (mapItem instanceof PlaceItem) {
                marker.remove();
                idsToRemove.add(stringMapItemEntry.getKey());
            }
        }
        for (String id : idsToRemove) {
            if (accuracyCirclesById.containsKey(id)) {
                accuracyCirclesById.get(id).remove();
            }
            markersById.remove(id);
        }
        // Every entry in accuracyCirclesById belongs to a place item, so clearing it after
        // removing the place circles is consistent.
        accuracyCirclesById.clear();
    }

    private MarkerOptions createMarkerOptions(MapItem mapItem) {
        // Every marker starts with the transparent icon; loadMarkerIcon replaces it
        // asynchronously.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(mapItem.getCoordinate().getLatitude(), mapItem.getCoordinate().getLongitude()))
                .icon(BitmapDescriptorFactory.fromBitmap(transparentBitmap));

        if (mapItem instanceof AvatarMapItem) {
            markerOptions.title(((AvatarMapItem) mapItem).getName());
            // Member markers show the avatar pin bitmap until their own bitmap loads.
            Bitmap transparentPin = BitmapFactory.decodeResource(getResources(), R.drawable.map_avatar_pin);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(transparentPin));
        } else if (mapItem instanceof PlaceItem) {
            // Place icons are centered on the coordinate instead of the default bottom-center
            // anchor.
            markerOptions.title(((PlaceItem) mapItem).getPlaceName()).anchor(0.5f, 0.5f);
        }


        return markerOptions;
    }

    private void loadMarkerIcon(Marker marker, MapItem mapItem) {
        // Loads the bitmap on the io scheduler and sets it on the main thread. Failures are only
        // logged, and the disposable is cleared on detach.
        disposables.add(mapItem.loadBitmap(getViewContext())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bitmap -> setMarkerIcon(marker, bitmap), MapViewLayout::logError));
    }

    private static void setMarkerIcon(Marker marker, Bitmap bitmap) throws Exception {
        // A marker whose tag is null is left unchanged.
        if (marker.getTag() == null) {
            return;
        }
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    private static void logError(Throwable error) throws Exception {
        AppLog.logError(TAG, error.getMessage());
    }

    private void updateMarker(Marker marker, MapItem mapItem) {
        LatLng newPosition = new LatLng(mapItem.getCoordinate().getLatitude(), mapItem.getCoordinate().getLongitude());
        LatLng oldPosition = marker.getPosition();
        MapItem oldTag = (MapItem) marker.getTag();
        // Items older than the marker's current tag are ignored, so out-of-order updates cannot
        // move a marker backwards.
        if (oldTag != null && mapItem.getTimestamp() < oldTag.getTimestamp()) {
            return;  // Don't accept older data
        }
        marker.setTag(mapItem);
        int markerPulseColor = 0;
        if (mapItem instanceof AvatarMapItem) {
            // The title and icon are refreshed only when a member's status changes.
            if (oldTag instanceof AvatarMapItem && ((AvatarMapItem) mapItem).getStatus() != ((AvatarMapItem) oldTag).getStatus()) {
                marker.setTitle(((AvatarMapItem) mapItem).getName());
                loadMarkerIcon(marker, mapItem);
            }
        }

        if (mapItem instanceof AvatarMapItem) {
            // Pulse color comes from the location source when real-time location is enabled for
            // the member's circle: MQTT gives grape, SELF gives pink and other sources give jade.
            // Without it, only the member whose id equals presenter.getCircleId() pulses jade.
            // Zero means no pulse.
            if (isRealTimeEnabled(CompoundCircleId.parse(mapItem.getId()).getCircleId())) {
                if (((AvatarMapItem) mapItem).getSource() == MemberLocation.Source.MQTT) {
                    markerPulseColor = ContextCompat.getColor(getViewContext(), grapeColor);
                } else if (((AvatarMapItem) mapItem).getSource() == MemberLocation.Source.SELF) {
                    markerPulseColor = ContextCompat.getColor(getViewContext(), pinkColor);
                } else {
                    markerPulseColor = ContextCompat.getColor(getViewContext(), jadeColor);
                }
            } else if (mapItem.getId().equals(presenter.getCircleId())) {
                markerPulseColor = ContextCompat.getColor(getViewContext(), jadeColor);
            }
        } else if (mapItem instanceof PlaceItem) {
            PlaceItem placeItem = (PlaceItem) mapItem;
            String mapItemId = mapItem.getId();
            // Calling showInfoWindow again on an open window redraws it with the new tag's name.
            if (marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }

            // The place circle is recreated only when the radius is new or changed. For example, a
            // radius going from 100 to 150 removes the old circle and adds a new one.
            if (placeItem.getRadius() > 0.0f &&
                    (!accuracyCirclesById.containsKey(mapItemId) ||
                            accuracyCirclesById.get(mapItemId).getRadius() != placeItem.getRadius())) {
                if (accuracyCirclesById.containsKey(mapItemId))
                    accuracyCirclesById.get(mapItemId).remove();
                accuracyCirclesById.put(mapItemId, createPlaceCircle(placeItem));
            }
        }

        // An unchanged position returns early when there is no pulse, or when the timestamp
        // advanced by less than 1. For example, timestamps 5000 and 5000 give 0 and return.
        if (oldPosition != null && oldPosition.equals(newPosition)) {
            if (markerPulseColor == 0) {
                String message = "Not updating marker for " + mapItem.getId() + " since position has not changed";
                return;
            }
            if ((mapItem.getTimestamp() - Objects.requireNonNull(oldTag).getTimestamp()) < 1) {
                String message = "Not updating marker for " + mapItem.getId() + " since position has not changed in the last 1000ms";
                return;
            }
        }

        boolean isSelectedMapItem = isSelectedMapItem(mapItem);
        LatLngBounds bounds = this.googleMap.getProjection().getVisibleRegion().latLngBounds;
        // Markers already visible are animated over 1000ms from the old to the new position. If
        // the animator declines, the marker jumps and a pulse is added when a color is set.
        if (bounds.contains(marker.getPosition()) && oldTag != null) {
            if (!markerAnimator.animateMarker(googleMap, marker,
                    isSelectedMapItem ? accuracyCircle : null, oldPosition, oldTag.getTimestamp(),
                    newPosition, mapItem.getTimestamp(), 1000, markerPulseColor)) {
                marker.setPosition(newPosition);
                if (isSelectedMapItem && accuracyCircle != null) {
                    accuracyCircle.setCenter(newPosition);
                }
                if (markerPulseColor != 0) {
                    markerAnimator.addPulse(googleMap, newPosition, markerPulseColor);
                }
            }
        } else {
            // Off-screen markers jump directly. A pulse is added only if the new position is
            // visible.
            marker.setPosition(newPosition);
            if (isSelectedMapItem && accuracyCircle != null) {
                accuracyCircle.setCenter(newPosition);
            }
            if (markerPulseColor != 0 && bounds.contains(newPosition)) {
                markerAnimator.addPulse(googleMap, newPosition, markerPulseColor);
            }
        }

        // Camera following is skipped while an auto-zoom animation started by addMapItems is
        // running.
        if (isZooming) {
            return;
        }

        // Only move the map if the selected member is updating their location
        if (mapItem.getId().equals(presenter.getCircleId())) {
            moveCameraToMarker(mapItem.getId());
        }
    }

    private Circle createPlaceCircle(PlaceItem placeItem) {
        Coordinate coordinate = placeItem.getCoordinate();
        // The radius is in meters and the circle is filled with translucent grape and has no
        // outline.
        return googleMap.addCircle(new CircleOptions()
                .center(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()))
                .radius(placeItem.getRadius())
                .strokeWidth(0)
                .fillColor(getResources().getColor(R.color.grape_500_alpha40)));

    }

    private static Set<String> getMapItemIds(List<? extends MapItem> mapItems) {
        // Duplicate ids collapse into one entry.
        HashSet<String> mapItemIds = new HashSet<>();
        for (MapItem mapItem : mapItems) {
            mapItemIds.add(mapItem.getId());
        }
        return mapItemIds;
    }

    /**
     * Feature results are cached per circle id for this view'ObservableEmitter lifetime, so later changes to the
     * flag are not picked up.
     */
    private boolean isRealTimeEnabled(String circleId) {
        // False results are cached too, so the feature lookup runs once per circle id.
        Boolean isEnabled = realTimeLocationCache.get(circleId);
        if (isEnabled == null) {
            isEnabled = Features.isEnabled(getContext(), "realTimeLocationAdmin", circleId);
            realTimeLocationCache.put(circleId, isEnabled);
        }
        return isEnabled;
    }

    private void updateMapVisibility() {
        // A status of 0 shows the map; any other status hides it and shows the Play Services
        // dialog for that status.
        int playServicesStatus = PlayServicesUtils.getPlayServicesStatus(ViewUtils.getActivity(getViewContext()));
        if (playServicesStatus == 0) {
            showMap();
        } else {
            showLocationDialog(playServicesStatus);
        }
    }

    private void showMap() {
        mapView.setVisibility(VISIBLE);
        // Dismissing and dropping the dialog lets a later failure create a fresh one.
        if (locationDialog != null) {
            if (locationDialog.isShowing()) {
                locationDialog.dismiss();
            }
            locationDialog = null;
        }
    }

    private void showLocationDialog(int playServicesStatus) {
        mapView.setVisibility(INVISIBLE);
        // A new dialog is created only when none is showing, so repeated checks do not stack
        // dialogs.
        if (locationDialog == null || !locationDialog.isShowing()) {
            locationDialog = PlayServicesUtils.getPlayServicesDialog(ViewUtils.getActivity(getViewContext()), playServicesStatus);
            locationDialog.show();
        }
    }

    private boolean updateAccuracyCircle(boolean isMemberSelected) {
        // Deselection removes the circle and returns false.
        if (!isMemberSelected) {
            if (accuracyCircle != null) {
                accuracyCircle.remove();
                accuracyCircle = null;
            }
            return false;
        }

        MapItem selectedMember = getSelectedMemberMapItem();
        // Returns false without drawing when the selected marker is not a member or has no
        // location. A negative accuracy also returns false.
        if (!(selectedMember instanceof AvatarMapItem)
                || ((AvatarMapItem) selectedMember).getMember() == null
                || ((AvatarMapItem) selectedMember).getMember().getLocation() == null) {
            return false;
        }

        float accuracy = ((AvatarMapItem) selectedMember).getMember().getLocation().getAccuracy();
        if (accuracy < 0) {
            return false;
        }

        // This marker exists, because getSelectedMemberMapItem just found it under the same key.
        Marker selectedMarker = markersById.get(presenter.getCircleId());
        if (accuracyCircle == null) {
            // The circle radius is the location accuracy in meters, centered on the selected
            // marker.
            accuracyCircle = googleMap.addCircle(new CircleOptions()
                    .center(selectedMarker.getPosition())
                    .radius(accuracy)
                    .strokeWidth(0)
                    .fillColor(getResources().getColor(locationAccuracyColor)));
        } else {
            accuracyCircle.setCenter(selectedMarker.getPosition());
            accuracyCircle.setRadius(accuracy);
        }

        return true;
    }

    private MapItem getSelectedMemberMapItem() {
        String selectedMemberCompoundCircleId = presenter.getCircleId();
        // Null or empty ids return null; TextUtils.isEmpty treats both as empty.
        if (TextUtils.isEmpty(selectedMemberCompoundCircleId)) {
            return null;
        }

        Marker marker = markersById.get(selectedMemberCompoundCircleId);
        if (marker == null) {
            return null;
        }

        return (MapItem) marker.getTag();
    }

    private boolean isSelectedMapItem(MapItem mapItem) {
        // Items with a null id are never selected; otherwise the id is compared with the
        // presenter's circle id.
        return mapItem != null && mapItem.getId() != null ? mapItem.getId().equals(presenter.getCircleId()) : false;
    }

    @Override
    public View getView() {
        return this;
    }
}
