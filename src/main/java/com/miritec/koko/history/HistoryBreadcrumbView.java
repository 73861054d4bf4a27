/*
 * Shows one member's location history for a day on a Google map, with a slider to step through the
 * points. setPresenter binds the child views and builds mapReadySubject, a Single that succeeds
 * once the map has been configured and the map view has passed its first pre-draw. showRecords
 * stores the records and draws them right away if the map is ready; otherwise onMapAndDataReady
 * draws them once the map becomes ready. drawHistory rebuilds the markers, route line and slider
 * range. The slider, marker taps and setProgress keep the selected point, the slider position and
 * the camera in step.
 */
package com.miritec.koko.history;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.map_options.MapOptionsContract;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.MapBoundsUtils;
import com.miritec.koko.utilities.ViewGroupUtils;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.kokocore.utils.BitmapUtils;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the map's marker click listener, so taps on record markers drive the slider and the
 * address lookup.
 */
public class HistoryBreadcrumbView extends FrameLayout implements GoogleMap.OnMarkerClickListener, HistoryView {
    private final static String TAG = "HistoryBreadcrumbView";

    @BindView(R2.id.day_forward_button)
    ImageView dayForwardButton;

    @BindView(R2.id.day_back_button)
    ImageView dayBackButton;

    @BindView(R2.id.txt_top_bar)
    TextView dateHeader;

    @BindView(R2.id.mapview)
    MapView mapView;

    @BindView(R2.id.empty_state)
    View emptyStateView;

    @BindView(R2.id.empty_state_message)
    TextView emptyStateMessage;

    @BindView(R2.id.period_selector)
    SeekBar periodSelector;

    @BindView(R2.id.map_options_button)
    ImageView mapOptionsButton;

    /**
     * Changes only when the camera crosses zoom level 15, so it records which side of that
     * threshold the map was last on.
     */
    private float currentZoom;
    /**
     * One marker per record except the last, in record order, so index i here is record i and
     * slider progress i.
     */
    private List<Marker> recordMarkers = new ArrayList<>();
    /**
     * Emits the camera position each time the camera comes to rest.
     */
    private PublishSubject<CameraState> cameraChangeSubject = PublishSubject.create();
    /**
     * The record marker last chosen by tap or slider; updateAddress writes only to this marker.
     */
    private Marker selectedMarker;

    /**
     * Decoded once in configureMap and composited under each loaded avatar.
     */
    private Bitmap avatarPin;

    HistoryPresenter presenter;
    private GoogleMap googleMap = null;
    private Marker memberMarker;
    /**
     * Set in configureMap once the GoogleMap instance is stored and set up.
     */
    private boolean mapReady = false;
    /**
     * Set at the map view's first pre-draw; drawing waits for this as well as mapReady.
     */
    private boolean mapLoaded = false;
    /**
     * When true, showRecords and onMapAndDataReady leave the map undrawn.
     */
    private boolean emptyStateShown = false;
    private BitmapDescriptor tripStartIcon;
    private BitmapDescriptor historyPointIcon;
    /**
     * The points of every record in order, including the last; drives the polyline and the camera
     * bounds.
     */
    private List<LatLng> routePoints = new ArrayList<>();
    /**
     * Created on the first non-empty draw, then reused with setPoints, and removed when a draw has
     * no points.
     */
    private Polyline routePolyline;
    /**
     * A color resource ID, resolved with getColor when the polyline is created.
     */
    private static final int greyColor = R.color.grey_dark;
    /**
     * Replaced on each avatar load and disposed when the view detaches.
     */
    private io.reactivex.disposables.Disposable avatarSubscription;
    /**
     * Holds the camera subscriptions; cleared on detach, which keeps the container usable if the
     * view is attached again.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Null until setPresenter has called bindMap.
     */
    private Single<Boolean> mapReadySubject;
    private List<HistoryRecord> historyRecords;
    private MemberEntity member;
    /**
     * Set once the records have been drawn, so onMapAndDataReady does not draw the same data
     * again.
     */
    private boolean pendingRedraw;

    public HistoryBreadcrumbView(Context context) {
        this(context, null);
    }

    public HistoryBreadcrumbView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The disposables container is created here because onDetachedFromWindow clears it and
     * updateCamera adds to it.
     */
    public HistoryBreadcrumbView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDisposables();
    }

    private void initDisposables() {
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public Single<Boolean> getMapReadyObservable() {
        // Returns null if setPresenter has not been called yet.
        return mapReadySubject;
    }

    @Override
    public PublishSubject<CameraState> getCameraChangeObservable() {
        return cameraChangeSubject;
    }

    /**
     * Must run before the view is attached, because onAttachedToWindow uses the presenter and the
     * bound views.
     */
    public void setPresenter(HistoryPresenter presenter) {
        this.presenter = presenter;
        // Binding comes first because bindMap uses the bound mapView.
        ButterKnife.bind(this);
        bindMap();
    }

    @OnClick(R2.id.day_back_button)
    void onHistoryBackTimeClick() {
        // Both day buttons are greyed and disabled before the presenter changes the day, and they
        // stay that way until setFutureDay or setLoading is called with true.
        setFutureDay(false);
        setLoading(false);
        presenter.previousDay();
    }

    @OnClick(R2.id.day_forward_button)
    void onHistoryForwardTimeClick() {
        setFutureDay(false);
        setLoading(false);
        presenter.nextDay();
    }

    @OnClick(R2.id.map_options_button)
    void onMapOptionsClicked() {
        presenter.requestMapOptions();
    }

    @Override
    public void setLoading(boolean loading) {
        // A true argument turns the forward button on with the normal icon; false greys it and
        // disables it.
        if (loading) {
            dayForwardButton.setImageResource(R.drawable.ic_history_forward_time);
        } else {
            dayForwardButton.setImageResource(R.drawable.ic_history_forward_time_grey);
        }

        dayForwardButton.setEnabled(loading);
    }

    @Override
    public void setFutureDay(boolean isFutureDay) {
        if (isFutureDay) {
            dayBackButton.setImageResource(R.drawable.ic_history_back_time);
        } else {
            dayBackButton.setImageResource(R.drawable.ic_history_back_time_grey);
        }

        dayBackButton.setEnabled(isFutureDay);
    }

    @Override
    public void setDateHeader(String dateString) {
        dateHeader.setText(dateString);
    }

    @Override
    public void showEmptyState() {
        emptyStateView.setVisibility(View.VISIBLE);
        emptyStateShown = true;
    }

    @Override
    public void showRecordsList() {
        emptyStateView.setVisibility(View.GONE);
        emptyStateShown = false;
    }

    @Override
    public void setMapMode(int mode) {
        // Needs the map to be configured; googleMap is null before that.
        googleMap.setMapType(mode);
    }

    @Override
    public void addChild(MvpView child) {
        // Only map options children are added; any other child is ignored.
        if (child instanceof MapOptionsContract) {
            ViewGroupUtils.addMapOptionsView(this, (MapOptionsContract) child);
        }
    }

    @Override
    public void renderOverlay(ViewState state) {

    }

    @Override
    public void removeChild(MvpView child) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the presenter and stops the pending avatar and camera work, so none of it
        // touches the map after detach.
        presenter.detachView(this);
        DisposableUtils.disposeQuietly(avatarSubscription);
        disposables.clear();
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter must already be set through setPresenter, or this call fails.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);
        // The marker icons are built here from drawables and are used by addRecordMarker.
        tripStartIcon = BitmapDescriptorFactory.fromBitmap(MiscUtils.drawableToBitmap(getContext(), R.drawable.trip_start));
        historyPointIcon = BitmapDescriptorFactory.fromBitmap(MiscUtils.drawableToBitmap(getContext(), R.drawable.history_point));

        setupToolbar();
        periodSelector.setOnSeekBarChangeListener(seekBarListener);
        ViewUtils.showKeyboard(this);
    }

    @Override
    public void render(ViewState viewState) {
        ConductorUtils.pushScreenToView(viewState, this);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void showRecords(List<HistoryRecord> records, MemberEntity member) {
        this.historyRecords = records;
        this.member = member;
        // All three conditions must hold; if the map is not ready yet, the stored records are
        // drawn later by onMapAndDataReady.
        if (mapReady && mapLoaded && !emptyStateShown) {
            pendingRedraw = true;
            drawHistory();
        }
    }

    @Override
    public View getView() { return this; }

    @Override
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        // Before the map is available, the callback receives a null bitmap instead.
        if (googleMap != null) {
            googleMap.snapshot(callback);
        } else {
            callback.onSnapshotReady(null);
        }
    }

    @Override
    public void onActivityEvent(ActivityEvent event) {
        // The map view needs the activity's lifecycle calls forwarded; nothing is forwarded while
        // the binding is cleared.
        if (mapView != null) {
            switch (event.getActivityState()) {
                case ON_PAUSE:
                    mapView.onPause();
                    break;
                case ON_RESUME:
                    mapView.onResume();
                    break;
                case ON_START:
                    mapView.onStart();
                    break;
                case ON_STOP:
                    mapView.onStop();
                    break;
                case ON_SAVED_INSTANCE_STATE:
                    mapView.onSaveInstanceState(event.getBundle());
                    break;
                default:
                    break;
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(R.string.daily_history);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws everything from historyRecords and member, both of which must be non-null. With
     * records A, B, C, D: A gets the trip start marker, B and C get point markers, D gets the
     * member avatar, and the slider runs from 0 to 3 starting at 3.
     */
    private void drawHistory() {
        for (Marker marker : recordMarkers) {
            marker.remove();
        }

        recordMarkers.clear();
        routePoints.clear();

        HistoryRecord end = null;

        // With zero or one record, the slider is hidden because there is nothing to step through.
        int recordCount = historyRecords.size();
        if (recordCount > 1) {
            periodSelector.setMax(recordCount - 1);
            periodSelector.setProgress(recordCount - 1);
            periodSelector.setVisibility(VISIBLE);
        } else {
            periodSelector.setVisibility(GONE);
        }

        for (int i = 0; i < recordCount; i++) {
            HistoryRecord record = historyRecords.get(i);
            routePoints.add(record.getPoint());
            // The last record gets no record marker; the member marker is placed there instead,
            // which keeps recordMarkers one shorter than the record list.
            if (recordCount == 1 || i == recordCount - 1) {
                end = record;
            } else if (i == 0) {
                addRecordMarker(record, true);
            } else {
                addRecordMarker(record, false);
            }
        }

        // The empty state text is refreshed on every draw, so it names the current member if that
        // state is shown later.
        emptyStateMessage.setText(getResources().getString(R.string.empty_state_breadcrumb_message, (member).getFirstName()));
        // With no records, end is null and the member marker is left unchanged here; the empty
        // branch below removes it.
        updateMemberMarker(end, member);

        if (!routePoints.isEmpty()) {
            // The polyline is added to the map only once; later draws replace its points.
            if (routePolyline == null) {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.color(getResources().getColor(greyColor));
                polylineOptions.width(10);
                polylineOptions.visible(true);
                polylineOptions.addAll(routePoints);
                routePolyline = googleMap.addPolyline(polylineOptions);
            } else {
                routePolyline.setPoints(routePoints);
            }

            updateCamera(routePoints);
        } else {
            if (routePolyline != null) {
                routePolyline.remove();
                routePolyline = null;
            }
            if (memberMarker != null) {
                memberMarker.remove();
                memberMarker = null;
            }
        }
    }

    /**
     * Moves the camera only after mapReadySubject succeeds; the subscription is kept in
     * disposables so detaching cancels it.
     */
    private void updateCamera(List<LatLng> latLngs) {
        disposables.add(
                this.mapReadySubject
                        .map(b1 -> HistoryBreadcrumbView.passThrough(latLngs, b1))
                        .subscribe(list -> {
                            this.moveCameraToBounds(latLngs, list);
                        }));
    }

    /**
     * The second argument is not used. An empty list leaves the camera where it is.
     */
    private void moveCameraToBounds(List<LatLng> latLngs, List list) throws Exception {
        if (!latLngs.isEmpty()) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (LatLng latLng : latLngs) {
                boundsBuilder.include(latLng);
            }

            // The bounds cover every point, are widened by MapBoundsUtils, and then get 75 dp of
            // padding converted to pixels. The camera animates over 1000 ms.
            LatLngBounds bounds = MapBoundsUtils.expandBounds(boundsBuilder).build();
            Context context = getContext();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, MapBoundsUtils.dpToPx(context, 75));
            googleMap.animateCamera(cameraUpdate, 1000, null);
        }

    }

    private void addRecordMarker(HistoryRecord record, boolean start) {
        MarkerOptions options = new MarkerOptions();
        // A centred anchor puts the point icon directly on the recorded location.
        options.anchor(0.5f, 0.5f);
        options.position(record.getPoint());
        if (start) {
            options.icon(tripStartIcon);
        } else {
            options.icon(historyPointIcon);
        }

        // The snippet holds the address if it is known, or a placeholder string until
        // onMarkerClick fetches it.
        options.title(record.getRecordId());
        if (record.isAddressSpecified()) {
            options.snippet(record.getAddress());
        } else {
            options.snippet(getViewContext().getString(com.miritec.android.core360.R.string.getting_address));
        }

        Marker marker = googleMap.addMarker(options);
        // The tag links the marker back to its record; onMarkerClick and updateAddress rely on it.
        marker.setTag(record);
        recordMarkers.add(marker);
    }

    /**
     * A null record, as with an empty list, leaves the member marker unchanged.
     */
    private void updateMemberMarker(HistoryRecord record, MemberEntity member) {
        if (record != null) {
            // The marker is created once with the plain pin and moved on later draws; the avatar
            // replaces the icon when it loads.
            if (memberMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_avatar_pin);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                markerOptions.title("");
                // Anchored near the bottom of the pin image, so the pin's tip sits on the
                // position.
                markerOptions.anchor(0.5f, 0.9f);
                markerOptions.position(record.getPoint());
                memberMarker = googleMap.addMarker(markerOptions);
            } else {
                memberMarker.setPosition(record.getPoint());
            }

            // A null member keeps the plain pin with an empty title.
            if (member != null) {
                memberMarker.setTitle(member.getFirstName());
                loadAvatar(memberMarker, member);
            }
        }
    }

    private void loadAvatar(Marker marker, final MemberEntity member) {
        String url = member.getAvatar();
        String firstName = member.getFirstName();

        AvatarBitmapBuilder builder = new AvatarBitmapBuilder(new BitmapRenderer());
        // The avatar is built off the main thread and the icon is set on the main thread; an error
        // is only logged, and the plain pin stays.
        avatarSubscription = builder.loadAvatar(getContext(), new AvatarBitmapBuilder.AvatarBitmapInfo(
                url,
                firstName != null ? firstName : "",
                AvatarColors.getColor(1),
                AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    setMarkerIcon(marker, bitmap);
                }, e -> logError(e));
    }

    private void setMarkerIcon(Marker marker, Bitmap avatarBitmap) throws Exception {
        if (marker != null) {
            // The avatar is drawn together with avatarPin into one bitmap; the marker may be null,
            // in which case nothing changes.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.composite(avatarBitmap, avatarPin)));
        }
    }

    /**
     * Only the throwable's message is logged.
     */
    private static void logError(Throwable t) throws Exception {
        L360Log.logError(TAG, t.getMessage());
    }

    private void bindMap() {
        // The map view is started and resumed here as well as through onActivityEvent, so the map
        // loads as soon as the presenter is set.
        mapView.onCreate(presenter.getSavedState());
        mapView.onStart();
        mapView.onResume();

        // Each map delivery is paired with the map view's first pre-draw. The combined value is
        // always true, so distinct and firstOrError yield a single success. After that success,
        // onMapAndDataReady draws any records that arrived earlier.
        mapReadySubject = Observable.zip(Observable
                .create((ObservableOnSubscribe<GoogleMap>) emitter -> loadMapAsync(emitter))
                .doOnNext((Consumer<GoogleMap>) map -> onMapReadyNoop(map))
                .doOnNext((Consumer<GoogleMap>) map -> configureMap(map))
                .doOnNext((Consumer<GoogleMap>) map -> attachCameraListener(map))
                .share(),
                com.jakewharton.rxbinding2.view.RxView.preDraws(mapView, () -> HistoryBreadcrumbView.this.onMapViewReady()),
                (map, has) -> combineMapReady(map, has))
                .distinct()
                .firstOrError()
                .doAfterSuccess((Consumer<Boolean>) this::onMapAndDataReady);
    }

    private void loadMapAsync(ObservableEmitter emitter) throws Exception {
        // Each map delivered by getMapAsync is passed on to the chain.
        mapView.getMapAsync(emitter::onNext);
    }

    /**
     * Runs before attachCameraListener in the chain, because that listener reads the googleMap
     * field set here.
     */
    private void configureMap(GoogleMap googleMap) throws Exception {
        this.googleMap = googleMap;
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The pin bitmap is decoded only once, even if the map is delivered again.
        if (avatarPin == null) {
            final Resources resources = getResources();
            avatarPin = BitmapFactory.decodeResource(resources, R.drawable.map_avatar_pin);
        }
        mapReady = true;
    }

    /**
     * Uses the stored googleMap field instead of the map argument; the two refer to the same map.
     */
    private void attachCameraListener(GoogleMap map) throws Exception {
        this.googleMap.setOnCameraIdleListener(HistoryBreadcrumbView.this::onCameraIdle);
    }

    private void onCameraIdle() {
        CameraPosition position = googleMap.getCameraPosition();
        // Updated only on a crossing: from 14 to an idle zoom of 16 sets it to 16, but a later
        // idle at 17 leaves it at 16.
        if (currentZoom >= 15.0f && position.zoom < 15.0f || currentZoom < 15.0f && position.zoom >= 15.0f) {
            currentZoom = position.zoom;
        }
        cameraChangeSubject.onNext(new CameraState(position));
    }

    /**
     * Marks the map view as laid out. Returning true lets that draw go ahead.
     */
    private Boolean onMapViewReady() throws Exception {
        mapLoaded = true;
        return true;
    }

    /**
     * Both inputs are ignored; the result only signals that both sides have arrived.
     */
    private static Boolean combineMapReady(GoogleMap map, Object mapViewReady) throws Exception {
        return true;
    }

    private void onMapAndDataReady(Boolean mapAndDataReady) throws Exception {
        // Draws only when records and member arrived before the map was ready and nothing has been
        // drawn yet.
        if (!emptyStateShown && !pendingRedraw && historyRecords != null && member != null) {
            pendingRedraw = true;
            drawHistory();
        }
    }

    private static void onMapReadyNoop(GoogleMap map) throws Exception {
    }

    /**
     * Drops the ready flag so the camera step receives the point list.
     */
    private static List passThrough(List items, Boolean map) throws Exception {
        return items;
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made with setProgress have fromUser false, so the slider update from
            // onMarkerClick does not trigger this again.
            if (fromUser) {
                // The last position has no record marker, because it belongs to the member avatar.
                // The camera fits the whole route and the open info window is closed.
                if (progress == seekBar.getMax()) {
                    drawRouteUpTo(progress);
                    if (selectedMarker != null) {
                        selectedMarker.hideInfoWindow();
                    }
                } else {
                    // Progress p selects record p. With four records, progress 1 shows record 1
                    // and the camera fits points 0 and 1.
                    Marker marker = recordMarkers.get(progress);
                    onMarkerClick(marker);
                    marker.showInfoWindow();
                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * A record that is not in the list, or lies past the slider's range, changes nothing.
     */
    private void setProgress(HistoryRecord record) {
        int record_index = historyRecords.indexOf(record);
        if (record_index >= 0 && record_index <= periodSelector.getMax()) {
            periodSelector.setProgress(record_index);
            drawRouteUpTo(record_index);
        }
    }

    private void drawRouteUpTo(int index) {

        // Indexes outside routePoints are ignored.
        if (index >= 0 && index < routePoints.size()) {
            // The index is inclusive, so index 2 shows the first three points. The sublist is a
            // copy of routePoints.
            List<LatLng> currentPoints = new ArrayList<>(routePoints.subList(0, index + 1));
            updateCamera(currentPoints);
        }
    }

    /**
     * Only markers tagged with a HistoryRecord react; the member marker has no tag and is skipped.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker.getTag() != null && (marker.getTag() instanceof HistoryRecord)) {
            selectedMarker = marker;

            HistoryRecord record = (HistoryRecord) selectedMarker.getTag();

            // Moves the slider and camera to the tapped record.
            setProgress(record);
            if (record.isAddressSpecified()) {
                selectedMarker.setSnippet(record.getAddress());
                if (selectedMarker.isInfoWindowShown()) {
                    selectedMarker.showInfoWindow();
                }
            } else {
                // The address is looked up asynchronously; updateAddress applies it only if this
                // marker is still selected.
                record.startAddressUpdate(getViewContext(), (string, latlng) -> {
                    updateAddress(string, latlng);
                });
            }
        }

        // Returning false keeps the map's default behaviour of centring on the marker and opening
        // its info window.
        return false;
    }

    private void updateAddress(String address, LatLng latlng) {
        if (selectedMarker != null) {
            HistoryRecord selectedRecord = (HistoryRecord) selectedMarker.getTag();
            if (selectedRecord == null) {
                return;
            }

            LatLng recordPosition = selectedRecord.getPoint();
            // A result for a point other than the selected one is dropped, so a slow lookup for an
            // earlier marker cannot overwrite the current snippet.
            if (recordPosition.equals(latlng)) {
                // Saving the address on the record lets the next tap use it directly instead of
                // fetching it again.
                selectedRecord.setAddress(address, null);
                selectedMarker.setSnippet(address);

                if (selectedMarker.isInfoWindowShown()) {
                    selectedMarker.showInfoWindow();
                }
            }
        }
    }
}
