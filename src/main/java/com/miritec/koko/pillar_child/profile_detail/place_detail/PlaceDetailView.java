/*
 * Shows one place from a profile's history on an embedded Google map. setProfileRecord fills the
 * card and renders the place icon into a marker bitmap. setPresenter binds the views and sets up
 * Rx streams that draw the marker, report map readiness and emit camera positions when the camera
 * goes idle. The view forwards activity lifecycle events to the MapView, pushes or pops Conductor
 * controllers for rendered view states, and sends a PlaceViewModel through a subject when the
 * add-name button is tapped. setProfileRecord needs to run before the map is ready, because
 * drawPlace reads the record and the bitmap.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.map_options.MapOptionsContract;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.ViewGroupUtils;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.utils360.PlaceUtils;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

public class PlaceDetailView extends FrameLayout implements PlaceDetailContract {

    private static final String TAG = "PlaceDetailView";

    @BindView(R2.id.map)
    MapView mapView;

    @BindView(R2.id.icon_bg)
    View iconBackground;

    @BindView(R2.id.icon_iv)
    ImageView iconView;

    @BindView(R2.id.at_place_tv)
    TextView address;

    @BindView(R2.id.event_time_tv)
    TextView duration;

    @BindView(R2.id.card)
    ConstraintLayout card;

    @BindView(R2.id.icon_layout)
    FrameLayout iconLayout;

    @BindView(R2.id.map_options_button)
    ImageView mapOptionsButton;

    @BindView(R2.id.add_place_name_btn)
    Button addPlaceNameButton;

    private PlaceDetailPresenter presenter;
    private ProfileRecord profileRecord;

    /**
     * Set in drawPlace once the map arrives; the methods that use the map check it for null before
     * that.
     */
    private GoogleMap googleMap = null;

    /**
     * Drawn from iconLayout in setProfileRecord and used as the marker icon in drawPlace.
     */
    private Bitmap markerBitmap;
    private Single<Boolean> mapReadyObservable;
    private Observable<CameraState> cameraChangeObservable;
    /**
     * Starts at 0, so the first idle camera at zoom 15 or more counts as a crossing.
     */
    private float lastZoom;

    /**
     * Receives a PlaceViewModel each time the add-name button is clicked; it is set through
     * setNamePlacePublishSubject.
     */
    private PublishSubject<PlaceViewModel> namePlaceSubject;

    public PlaceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Single<Boolean> getMapReadyObservable() {
        return mapReadyObservable;
    }

    @Override
    public Observable<CameraState> getCameraChangeObservable() {
        return cameraChangeObservable;
    }

    private void setUpMap() {
        // MapView needs its lifecycle calls before it can render. This drives it straight to the
        // resumed state, and later changes arrive through onActivityEvent.
        mapView.onCreate(presenter.getBundle());
        mapView.onStart();
        mapView.onResume();

        // share() lets the readiness and camera streams use one map request, so drawPlace runs
        // once per shared subscription rather than once per subscriber.
        Observable<GoogleMap> onMapReadyObservable = Observable.<GoogleMap>create(emitter -> requestMap(emitter))
                .doOnNext(map -> drawPlace(map)).share();

        // Zip pairs the map with the first pre-draw of mapView, so readiness also waits for a
        // layout pass. Both combining callbacks return true, so the Single emits true once.
        mapReadyObservable = Observable.zip(onMapReadyObservable,
                com.jakewharton.rxbinding2.view.RxView.preDraws(mapView, () -> alwaysReady()), (map, o) -> isMapReady(map, o))
                .distinct().firstOrError();

        // switchMap attaches a camera-idle listener to each map the stream emits.
        cameraChangeObservable = onMapReadyObservable.switchMap(map -> cameraChanges(map))
                .share();
    }

    private void requestMap(ObservableEmitter emitter) throws Exception {
        // The emitter is never completed, so downstream sees the map and the stream then stays
        // open.
        mapView.getMapAsync(googleMap -> emitter.onNext(googleMap));
    }

    private void drawPlace(GoogleMap googleMap) throws Exception {
        this.googleMap = googleMap;
        googleMap.setIndoorEnabled(false);
        // Bottom padding equal to the card's height plus its bottom margin keeps the camera target
        // above the card. For example, a 200 px card with a 16 px margin gives 216 px of padding.
        int mapPaddingBottom = ((ConstraintLayout.LayoutParams) card.getLayoutParams()).bottomMargin
                + card.getHeight();
        googleMap.setPadding(0, 0, 0, mapPaddingBottom);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        HistoryRecord history = profileRecord.getLastRecord();
        LatLng mLocationLatLng = new LatLng(history.getLatitude(), history.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        // Anchoring at 0.5, 0.5 centres the icon bitmap on the location instead of placing its
        // bottom edge there.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        markerOptions.position(mLocationLatLng);
        googleMap.addMarker(markerOptions);
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(mLocationLatLng);
        circleOptions.fillColor(getResources().getColor(R.color.grape_500_alpha40));
        // The radius is in metres; the circle is drawn as a translucent fill with no outline.
        circleOptions.radius(100d);
        circleOptions.strokeWidth(0f);
        googleMap.addCircle(circleOptions);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mLocationLatLng, 17);
        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Always true; only its role as the pre-draw proceed signal matters for the zip.
     */
    private static Boolean alwaysReady() throws Exception {
        return true;
    }

    private static Boolean isMapReady(GoogleMap googleMap, Object o) throws Exception {
        return true;
    }

    private ObservableSource<CameraState> cameraChanges(GoogleMap googleMap) throws Exception {
        return Observable.create(emitter -> listenCameraIdle(googleMap, emitter));
    }

    private void listenCameraIdle(GoogleMap googleMap, ObservableEmitter emitter) throws Exception {
        // Setting the listener replaces any earlier camera-idle listener on the same map.
        googleMap.setOnCameraIdleListener(() -> onCameraIdle(emitter));
    }

    private void onCameraIdle(ObservableEmitter emitter) {
        // Reads the googleMap field set in drawPlace, not the map passed to cameraChanges.
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        float newZoom = cameraPosition.zoom;
        // Remember the zoom only when it crosses the 15.0 threshold
        if (lastZoom >= 15.0F
                && newZoom < 15.0F
                || lastZoom < 15.0F
                && newZoom >= 15.0F) {
            // Starting from lastZoom 0, a new zoom of 17 sets it to 17. A later 16 leaves it at
            // 17, and then 14 sets it to 14.
            lastZoom = newZoom;
        }
        // A CameraState is emitted on every idle, whether or not the zoom crossed the threshold.
        emitter.onNext(new CameraState(cameraPosition));
    }

    /**
     * The presenter must be stored first because setUpMap reads its bundle, and binding must come
     * before setUpMap, which calls into mapView.
     */
    public void setPresenter(PlaceDetailPresenter presenter) {
        this.presenter = presenter;
        ButterKnife.bind(this);
        setUpMap();
    }

    @Override
    public void addChild(MvpView childView) {
        // Only map-options children are added; any other child view is ignored.
        if (childView instanceof MapOptionsContract) {
            ViewGroupUtils.addMapOptionsView(this, (MapOptionsContract) childView);
        }
    }

    @Override
    public void removeChild(MvpView mvpView) {

    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void refresh() {

    }

    @Override
    public void render(ViewState vs) {
        // Pushes the ViewState's controller with horizontal slide transitions. The state must be a
        // ControllerScreen or the cast throws, and nothing happens when the activity has no
        // router.
        Router router = ((BaseActivity) getContext()).getRouter();
        if (router != null) {
            router.pushController(RouterTransaction.with(((ControllerScreen) vs).
                    getController()).pushChangeHandler(new com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler()).popChangeHandler(new com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler()));
        }
    }

    @Override
    public void renderOverlay(ViewState vs) {
        // Pops the controller held by the given ControllerScreen rather than showing an overlay;
        // it is skipped when there is no router.
        Router router = ((BaseActivity) getContext()).getRouter();
        if (router != null) {
            router.popController(((ControllerScreen) vs).getController());
        }
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onActivityEvent(ActivityEvent activityEvent) {
        // Skips forwarding until ButterKnife has bound mapView. MapView needs these calls to
        // follow the activity lifecycle, including saving its state into the event's bundle.
        if (mapView != null) {
            switch (activityEvent.getActivityState()) {
                case ON_START:
                    mapView.onStart();
                    break;
                case ON_RESUME:
                    mapView.onResume();
                    break;
                case ON_PAUSE:
                    mapView.onPause();
                    break;
                case ON_STOP:
                    mapView.onStop();
                    break;
                case ON_SAVED_INSTANCE_STATE:
                    mapView.onSaveInstanceState(activityEvent.getBundle());
                    break;
                case ON_DESTROY:
                    mapView.onDestroy();
                    break;
            }
        }
    }

    @Override
    public void setNamePlacePublishSubject(PublishSubject<PlaceViewModel> namePlaceSubject) {
        this.namePlaceSubject = namePlaceSubject;
    }

    @Override
    public void setProfileRecord(ProfileRecord profileRecord) {
        this.profileRecord = profileRecord;
        int type = this.profileRecord.getType();
        // Accepts type 3, type 2, or type 1 with exactly one record; anything else fails the state
        // check.
        Preconditions.checkState(type == 3 || type == 2
                || (type == 1 && this.profileRecord.getRecordCount() == 1));

        Context context = getContext();

        boolean isTypeThree = type == 3;
        // Type 1 counts as unnamed when the last record's name is empty. Type 3 always counts as
        // unnamed, and type 2 never does.
        boolean isUnnamedPlace = type == 1
                ? TextUtils.isEmpty(this.profileRecord.getLastRecord().name) : isTypeThree;

        if (isUnnamedPlace) {
            iconBackground.setBackgroundResource(R.drawable.ic_grey_oval_48_x_48);
            iconView.setImageResource(R.drawable.ic_pin);
            // The add-name button is hidden when the feature flag is on for any circle.
            int addNameBtnEnabled = Features.isEnabledForAnyCircle(getContext(), "isAddPlaceFromHistoryScreenDisabled")
                    ? View.GONE : View.VISIBLE;
            addPlaceNameButton.setVisibility(addNameBtnEnabled);

            HistoryRecord history = this.profileRecord.getLastRecord();
            PlaceViewModel placeViewModel = new PlaceViewModel(new LatLng(history.getLatitude(), history.getLongitude()));
            placeViewModel.setPosition(this.profileRecord.getIndex());
            // With a known address, the card and the model both use it. Otherwise an async lookup
            // updates the card later and the model is marked unknown.
            if (history.isAddressSpecified()) {
                address.setText(context.getString(R.string.near, history.getAddress().trim()));
                placeViewModel.setName(history.getAddress());
            } else {
                history.startAddressUpdate(context, (addressString, latLng) -> updateAddress(context, history, addressString, latLng));
                placeViewModel.setUnknown(true);
            }
            // The listener captures this placeViewModel, so a click sends the values set above,
            // without any address the async lookup finds later.
            addPlaceNameButton.setOnClickListener(view -> emitPlaceName(placeViewModel, view));
        } else {
            iconBackground.setBackgroundResource(R.drawable.ic_white_oval_48_x_48);
            addPlaceNameButton.setVisibility(View.GONE);
            iconView.setImageResource(getIconResIdForPlace());
            address.setText(context.getString(R.string.at_place_name, this.profileRecord.getLastName()));
        }

        // iconLayout is laid out at its measured size and drawn into an ARGB bitmap, so the marker
        // matches the on-screen icon. This must finish before drawPlace builds the marker.
        iconLayout.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        iconLayout.layout(0, 0, iconLayout.getMeasuredWidth(), iconLayout.getMeasuredHeight());
        markerBitmap = Bitmap.createBitmap(iconLayout.getMeasuredWidth(),
                iconLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBitmap);
        iconLayout.draw(canvas);

        duration.setText(TimeFormatter.formatTimeRangeWithDuration(context,
                this.profileRecord.getEndTime(), this.profileRecord.getTimestamp()));
    }

    private void updateAddress(Context context, HistoryRecord history, String address, LatLng latlng) {
        // Ignores the callback's address and latLng and reads the text back from history instead.
        this.address.setText(context.getString(R.string.near, history.getAddress().trim()));
    }

    private void emitPlaceName(PlaceViewModel placeViewModel, View v) {
        // setNamePlacePublishSubject must have run first, or the click throws
        // NullPointerException.
        namePlaceSubject.onNext(placeViewModel);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching here and detaching in onDetachedFromWindow ties the presenter's hold on this
        // view to the view's time in a window.
        presenter.attachView(this);
        ViewUtils.showKeyboard(this);

        // Toolbar setup
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        // setupToolbar may return null, in which case the title setup is skipped.
        if (toolbar != null) {
            toolbar.setTitle(R.string.location_detail);
            toolbar.getMenu().clear();
            toolbar.setSubtitle(null);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView(this);
    }


    @OnClick(R2.id.map_options_button)
    void onMapOptionsClicked() {
        presenter.requestMapOptions();
    }

    @Override
    public void setMapMode(int mapType) {
        // Before the map is ready, the mode change is dropped rather than queued.
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    @Override
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback snapshotReady) {
        // Without a map the callback still fires, with a null bitmap, so callers always get an
        // answer.
        if (googleMap != null) {
            googleMap.snapshot(snapshotReady);
        } else {
            snapshotReady.onSnapshotReady(null);
        }
    }

    private int getIconResIdForPlace() {
        // The place type comes from the last record's name, and an unrecognised type falls back to
        // the generic location icon.
        PlaceUtils.Type type = PlaceUtils.getPlaceType(getResources(), profileRecord.getLastName());
        switch (type) {
            case HOME:
                return R.drawable.ic_home_koko;
            case WORK:
                return R.drawable.ic_work_koko;
            case SCHOOL:
                return R.drawable.ic_school_koko;
            case SHOP:
                return R.drawable.ic_grocery_koko;
            case PLAY:
                return R.drawable.ic_gym_koko;
            case PARK:
                return R.drawable.ic_park_koko;
            default:
                return R.drawable.ic_location;
        }
    }
}
