/*
 * Shows one in-transit or pre-drive record on a Google map, with a grey route line through the
 * record's history points, end markers, and a card holding start and end places, clock times and
 * the member's name. The view must get its presenter before it is attached, because
 * onAttachedToWindow attaches itself to the presenter and then binds the child views.
 * setProfileRecord and setSelectedMember use those bound views, so they must come after
 * attachment. setProfileRecord creates the MapView and builds a lazy Single that, once subscribed,
 * requests the map, configures it, draws the route and starts reporting camera moves through
 * cameraChangeSubject. Activity lifecycle events reach the MapView through dispatchLifecycleEvent.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.loading_spinner.LoadingSpinnerView;
import com.miritec.koko.map.map_with_options.MapView2;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.map_options.MapOptionsContract;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.ViewGroupUtils;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * View to show InTransitRecords.
 */
public class InTransitDetailView extends FrameLayout implements MapView2 {

    private static final String TAG = "InTransitDetailView";
    /**
     * Padding in pixels between the route's bounding box and the map edge when the camera is
     * fitted to the route.
     */
    public final int boundsPadding = 200;
    /**
     * Zoom level that onCameraIdle uses as the threshold for updating lastZoom.
     */
    public final float defaultZoom = 15;

    @BindView(R2.id.trip_info_card)
    RelativeLayout card;

    @BindView(R2.id.users_trip_tv)
    public TextView usersTripDetails;

    @BindView(R2.id.start_address_tv)
    public TextView startPlace;

    @BindView(R2.id.start_time_tv)
    public TextView startTime;

    @BindView(R2.id.end_address_tv)
    public TextView endPlace;

    @BindView(R2.id.end_time_tv)
    public TextView endTime;

    @BindView(R2.id.map_options_button)
    ImageView mapOptionsButton;

    @BindView(R2.id.in_transit_map)
    public MapView mapView;

    @BindView(R2.id.map_loading_spinner)
    public LoadingSpinnerView mapLoadingSpinner;

    private GoogleMap googleMap;

    /**
     * Emits a CameraState each time the camera comes to rest, for any subscriber of
     * getCameraChangeObservable.
     */
    private final PublishSubject<CameraState> cameraChangeSubject = PublishSubject.create();

    /**
     * Starts at 0 and changes only when an idle camera crosses defaultZoom; see onCameraIdle.
     */
    private float lastZoom;

    private TripDetailPresenter2 presenter;
    private MemberEntity selectedMember;
    /**
     * Null until setProfileRecord has run setupMap, so getMapReadyObservable returns null before
     * then.
     */
    private Single<Boolean> mapReadySubject;
    private ProfileRecord profileRecord;

    public InTransitDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(TripDetailPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public Single<Boolean> getMapReadyObservable() {
        return mapReadySubject;
    }

    @Override
    public PublishSubject<CameraState> getCameraChangeObservable() {
        return cameraChangeSubject;
    }

    public void setProfileRecord(ProfileRecord record) {
        // Only in-transit and pre-drive records are meant for this view, and the check enforces
        // this before the map is set up.
        Preconditions.checkState(
                record.getType() == ProfileRecord.RecordType.TYPE_INTRANSIT ||
                        record.getType() == ProfileRecord.RecordType.TYPE_PRE_DRIVE_FEATURE);
        this.profileRecord = record;
        // Map setup runs before the text is bound, and both need the views bound in
        // onAttachedToWindow.
        setupMap();
        bindProfileRecord(record);
    }

    public void setSelectedMember(MemberEntity selectedMember) {
        String logMessage = "setSelectedMember=" + selectedMember;
        Preconditions.checkNotNull(selectedMember);
        this.selectedMember = selectedMember;
        // This overwrites the placeholder text that bindAndInitViews put into usersTripDetails.
        bindMemberName(selectedMember);
    }

    /**
     * Sets the toolbar title to the formatted distance. Nothing is set when setupToolbar returns
     * null.
     */
    public void setDistanceCovered(int distanceMeters) {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        if (toolbar != null) {
            toolbar.setTitle(
                    UnitConverter.formatTripDistance(getContext(), distanceMeters, false, false));
        }
    }

    @Override
    public void render(ViewState viewState) {
    }

    @OnClick(R2.id.map_options_button)
    void onMapOptionsClicked() {
        // The presenter must already be set: a click before setPresenter fails with a
        // NullPointerException.
        presenter.requestMapOptions();
    }

    //region UI lifecycle:

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attachView runs before the views are bound, so any presenter code that touches this view
        // during attachView must not rely on the bound fields.
        presenter.attachView(this);
        bindAndInitViews();
        // Hides any soft keyboard open for this window as the view appears.
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The MapView is destroyed before the presenter lets go of this view.
        mapView.onDestroy();
        presenter.detachView(this);
    }

    //endregion

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void removeChild(MvpView childView) {
    }

    @Override
    public void addChild(MvpView childView) {
        // Only map options children are added. Any other child view is ignored, as removeChild
        // does for all children.
        if (childView instanceof MapOptionsContract) {
            ViewGroupUtils.addMapOptionsView(this, (MapOptionsContract) childView);
        }
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void renderOverlay(ViewState overlayViewState) {
        // Assumes the context is a BaseActivity. With no router, the overlay is skipped without
        // notice.
        com.bluelinelabs.conductor.Router router = ((BaseActivity) getContext()).getRouter();
        if (router == null) {
            return;
        }
        // The overlay state must be a ControllerScreen, and its controller is pushed onto the
        // activity router.
        ControllerScreen controllerScreen = (ControllerScreen) overlayViewState;
        router.pushController(com.bluelinelabs.conductor.RouterTransaction.with(
                controllerScreen.getController()));
    }

    @Override
    public void setMapMode(int mode) {
        // googleMap is null until configureMap has run, so before that nothing is set.
        if (googleMap != null) {
            googleMap.setMapType(mode);
        }
    }

    @Override
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        // Before configureMap has set googleMap, the callback is still called, synchronously and
        // with a null bitmap, so callers must handle null.
        if (googleMap != null) {
            googleMap.snapshot(snapshotReadyCallback);
        } else {
            snapshotReadyCallback.onSnapshotReady(null);
        }
    }

    @Override
    public void refresh() {

    }

    public void dispatchLifecycleEvent(ActivityEvent event) {
        // Events that arrive before the views are bound are dropped, since mapView is null until
        // then. Save-state events pass the event's bundle to the MapView.
        if (mapView != null) {
            switch (event.getActivityState()) {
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
                    mapView.onSaveInstanceState(event.getBundle());
                    break;
                default:
                    break;
            }
        }
    }

    //region 	help methods.
    private void bindAndInitViews() {
        ButterKnife.bind(this);
        setupToolbar();
        // Placeholder text and a spinner are shown until bindProfileRecord and drawTripRoute fill
        // in the real data.
        startPlace.setText(R.string.dot_dot_dot);
        startTime.setText(null);
        endPlace.setText(R.string.dot_dot_dot);
        endTime.setText(null);
        usersTripDetails.setText(R.string.trip_details);
        mapLoadingSpinner.show();
    }

    private void setupToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        if (toolbar != null) {
            // Clears any existing menu items and subtitle before showing this screen's title.
            toolbar.getMenu().clear();
            toolbar.setSubtitle(null);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(R2.string.trip_details);
        }
    }

    private void setupMap() {
        // The MapView's onCreate gets the presenter's saved state and has to run before
        // getMapAsync.
        mapView.onCreate(presenter.getSavedState());

        // Zips the single map emission with the map view's pre-draw events, which alwaysTrue lets
        // through. The pair therefore completes only after the map has been configured and the
        // view is about to draw. distinct and firstOrError turn the first true into the Single's
        // value. Nothing is requested until something subscribes, because Observable.create is
        // cold.
        mapReadySubject = Observable.zip(Observable.create((ObservableOnSubscribe<GoogleMap>) this::requestMapAsync)
                .doOnNext((io.reactivex.functions.Consumer<GoogleMap>) InTransitDetailView::ignoreMap)
                .doOnNext((io.reactivex.functions.Consumer<GoogleMap>) this::configureMap)
                .doOnNext((io.reactivex.functions.Consumer<GoogleMap>) this::setCameraIdleListener)
                .share(), com.jakewharton.rxbinding2.view.RxView.preDraws(mapView, InTransitDetailView::alwaysTrue),
                InTransitDetailView::isMapReady)
                .distinct()
                .firstOrError();
    }

    private void requestMapAsync(ObservableEmitter emitter) throws Exception {
        // getMapAsync calls back with the GoogleMap, which is pushed into the chain. The emitter
        // never completes, so firstOrError is what ends the stream.
        mapView.getMapAsync(emitter::onNext);
    }

    private static void ignoreMap(GoogleMap map) throws Exception {
        // No-op step in the map setup chain.
    }

    private void configureMap(GoogleMap map) throws Exception {
        // Storing the map here lets setMapMode, takeSnapshot and onCameraIdle use it from now on.
        googleMap = map;
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Pad the bottom of the map by the trip info card's height and bottom margin.
        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams)
                card.getLayoutParams();
        // For example, a card 300 pixels tall with a 40 pixel bottom margin gives 340 pixels of
        // bottom padding, so the route is fitted into the part of the map above the card.
        int offsetPlusMargin = card.getHeight() + cardLayoutParams.bottomMargin;
        googleMap.setPadding(0, 0, 0, offsetPlusMargin);
        drawTripRoute(googleMap, mapView, profileRecord);
    }

    private void setCameraIdleListener(GoogleMap googleMap) throws Exception {
        // Registers on the stored field, which configureMap has just set from the same map.
        this.googleMap.setOnCameraIdleListener(this::onCameraIdle);
    }

    private void onCameraIdle() {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        // lastZoom moves only when the zoom crosses 15. From 0, an idle zoom of 16 sets it to 16,
        // a later 17 leaves it at 16, and 14 then sets it to 14. A CameraState is emitted on every
        // idle either way.
        if (lastZoom >= defaultZoom && cameraPosition.zoom < defaultZoom
                || lastZoom < defaultZoom && cameraPosition.zoom >= defaultZoom) {
            lastZoom = cameraPosition.zoom;
        }
        cameraChangeSubject.onNext(new CameraState(cameraPosition));
    }

    private static Boolean alwaysTrue() throws Exception {
        return true;
    }

    /**
     * Every zipped pair counts as ready, so the first pair decides the Single's value.
     */
    private static Boolean isMapReady(GoogleMap googleMap, Object o)
            throws Exception {
        return true;
    }

    private void bindProfileRecord(ProfileRecord profileRecord) {
        Calendar calendar = new GregorianCalendar();
        // The start fields show the last title with the end time, and the end fields show the
        // first title with the record timestamp. One Calendar is reused for both times.
        startPlace.setText(profileRecord.getLastTitle());
        calendar.setTimeInMillis(profileRecord.getEndTime());
        startTime.setText(TimeFormatter.formatClockTime(getContext(), calendar).toString());
        endPlace.setText(profileRecord.getFirstTitle());
        calendar.setTimeInMillis(profileRecord.getTimestamp());
        endTime.setText(TimeFormatter.formatClockTime(getContext(), calendar).toString());
    }

    private void bindMemberName(MemberEntity selectedMember) {
        String name = selectedMember.getFirstName();
        if (TextUtils.isEmpty(name)) {
            // Falls back to the generic member string when the first name is null or empty. The
            // name is then upper-cased with the default locale.
            name = getContext().getString(R.string.member);
        }
        usersTripDetails.setText(getContext().getString(
                R.string.users_trip_details, name.toUpperCase()));
    }

    /**
     * Helper method to draw the records information onto google maps abstraction class.
     */
    protected void drawTripRoute(GoogleMap googleMap, MapView mapView,
            ProfileRecord profileRecord) {
        String logMessage = "GoogleMap= " + googleMap + " MapView= " + mapView +
                " profileRecord= " + profileRecord;
        // Hides the spinner shown by bindAndInitViews and clears anything drawn earlier, so a
        // redraw does not stack routes.
        if (mapLoadingSpinner.isShowing()) {
            mapLoadingSpinner.hide();
        }
        googleMap.clear();

        List<HistoryRecord> historyRecords = profileRecord.getRecords();
        // At least two history points are required, so a single point or an empty list fails this
        // check.
        Preconditions.checkState("InTransit records with only 1 history record should be handled as " +
                        "a place record",
                historyRecords.size() > 1);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        PolylineOptions routePolylineOptions = new PolylineOptions();
        // Every point goes into the polyline and the bounds, and addRoutePoint also adds markers
        // at the two ends.
        for (int i = 0; i < historyRecords.size(); i++) {
            HistoryRecord record = historyRecords.get(i);
            LatLng point = record.getPoint();
            addRoutePoint(getContext(), googleMap, boundsBuilder, routePolylineOptions,
                    historyRecords.size() - 1, i, point);
        }
        routePolylineOptions.width(15);
        routePolylineOptions.color(getContext().getResources()
                .getColor(R.color.grey_dark));
        routePolylineOptions.visible(true);
        googleMap.addPolyline(routePolylineOptions);

        // Fits the camera to all route points with boundsPadding pixels around them.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                boundsBuilder.build(), boundsPadding));

        // Starts and resumes the MapView once the route is drawn.
        mapView.onStart();
        mapView.onResume();
    }

    protected void addRoutePoint(Context appContext, GoogleMap googleMap,
            LatLngBounds.Builder boundsBuilder, PolylineOptions routePolylineOptions,
            int lastIndex, int currIndex, LatLng point) {
        routePolylineOptions.add(point);
        boundsBuilder.include(point);
        // Markers go only on the two ends. With 4 points, lastIndex is 3: index 0 gets the small
        // map pin, index 3 gets the trip start icon, and points 1 and 2 get none.
        if (currIndex == 0 || currIndex == lastIndex) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(point);
            // Centers the icon on the point rather than placing its bottom edge there.
            markerOptions.anchor(.5f, .5f);

            if (currIndex == lastIndex) {
                markerOptions.icon(BitmapDescriptorFactory
                        .fromBitmap(MiscUtils.drawableToBitmap(appContext, R.drawable.trip_start)));
            } else {
                Bitmap stopMarkerIcon = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.small_map_pin);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(stopMarkerIcon));
            }
            googleMap.addMarker(markerOptions);
        }
    }
    //endregion
}
