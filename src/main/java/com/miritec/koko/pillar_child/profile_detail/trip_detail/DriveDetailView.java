/*
 * A map screen for one recorded drive. It fills the start and end places and times, top speed and
 * counts of driver-behavior events, and draws the route, start and end markers and event markers
 * on a Google map. setInteractor and setPresenter must be called before the view is attached,
 * because onAttachedToWindow binds the views, builds the toolbar mode spinner from the interactor
 * and hands the view to the presenter, which then calls the public setters. The map arrives
 * asynchronously through the mapReady chain. A drive set before the map exists is stored and
 * replayed by onGoogleMapReady. Taps that should lead to an upgrade offer are emitted on
 * upsellClicks for the presenter to answer with showUpsellDialog.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.koko.R;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.loading_spinner.LoadingSpinnerView;
import com.miritec.koko.map.map_with_options.MapView2;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.map_options.MapOptionsContract;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.adapter.DriveTypeAdapter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.ViewExtensionsKt;
import com.miritec.koko.utilities.ViewGroupUtils;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public class DriveDetailView extends FrameLayout implements MapView2 {
    private static final String TAG = "DriveDetailView";

    /**
     * A color resource id, not a color value. It is resolved through the resources each time a
     * polyline is drawn.
     */
    private static final int POLYLINE_COLOR = R.color.grey_dark;

    @BindView(R2.id.start_place) public TextView startPlace;
    @BindView(R2.id.start_time) public TextView startTime;
    @BindView(R2.id.end_place) public TextView endPlace;
    @BindView(R2.id.end_time) public TextView endTime;
    @BindView(R2.id.top_speed) public TextView topSpeed;
    @BindView(R2.id.top_speed_uom) public TextView topSpeedUnitOfMeasure;
    @BindView(R2.id.driving_trip) public TextView usersTripDetails;
    @BindView(R2.id.phone_usage) public TextView phoneUsage;
    @BindView(R2.id.phone_usage_icon) public ImageView phoneUsageIcon;
    @BindView(R2.id.high_speed) public TextView highSpeed;
    @BindView(R2.id.high_speed_icon) public ImageView highSpeedIcon;
    @BindView(R2.id.hard_braking) public TextView hardBraking;
    @BindView(R2.id.hard_braking_icon) public ImageView hardBrakingIcon;
    @BindView(R2.id.rapid_acceleration) public TextView rapidAcceleration;
    @BindView(R2.id.rapid_acceleration_icon) public ImageView rapidAccelerationIcon;

    @BindView(R2.id.loadingSpinner) public LoadingSpinnerView mapLoadingSpinner;

    @BindView(R2.id.mapView) public MapView mapView;
    @BindView(R2.id.map_options_button) ImageView mapOptionsButton;

    @BindView(R2.id.crash_banner) public LinearLayout crashBanner;
    @BindView(R2.id.crash_banner_text) public TextView crashBannerText;

    @BindView(R2.id.card) RelativeLayout card;

    /**
     * The spinner and its adapter exist only when setupModeSpinner finds the spinner in the
     * toolbar. updateModeSelection does nothing while either is null.
     */
    private Spinner modeSpinner;
    private DriveTypeAdapter driveTypeAdapter;
    /**
     * The first onItemSelected callback only sets this flag and saves nothing, so the spinner's
     * initial selection is not written back through the interactor as if the user had picked it.
     */
    private boolean spinnerInitialized = false;

    /**
     * The interactor answers whether events are shown and loads and stores the driver/passenger
     * mode. The presenter handles attach/detach, map options and the saved map state.
     */
    private TripDetailPresenter interactor;
    private TripDetailPresenter2 presenter;

    private GoogleMap googleMap;

    private ProfileRecord profileRecord;

    private DrivesFromHistory.Drive drive;
    /**
     * The zoom threshold checked in onCameraIdle. The zoom field is only updated when the camera
     * crosses this level.
     */
    public final float maxZoom = 15.0f;
    private float zoom;
    private int selectedModeIndex = 0;
    public final int defaultMapPadding = 200;
    /**
     * Bounds of the last route drawn. The card layout listener re-fits the camera to them when the
     * card moves.
     */
    private LatLngBounds routeBounds;
    private boolean driverBehaviorEnabled = false;
    private boolean crashDetectionEnabled = false;
    /**
     * Emits which upgrade offer the user tapped: the crash banner, a locked event icon or a locked
     * event marker.
     */
    private PublishSubject<UpsellType> upsellClicks = PublishSubject.create();
    private PublishSubject<CameraState> cameraChangeSubject = PublishSubject.create();

    /**
     * Tallies refreshed by countEvents and shown by updateEventViews. They stay 0 until a drive
     * with events is counted while driver behavior is enabled.
     */
    private int phoneUsageCount;
    private int highSpeedCount;
    private int hardBrakingCount;
    private int rapidAccelerationCount;
    /**
     * The position returned by InfoWindowCycler, handed back on the next icon tap. One value is
     * shared by all four event types.
     */
    private int cycleIndex;

    public enum UpsellType {
        CRASH_REPORT,
        SAFE_DRIVE,
        SAFE_DRIVE_MARKER
    }

    /**
     * Passed together with cycleIndex to InfoWindowCycler on every icon tap.
     */
    private ArrayList<Map.Entry<Marker, DrivesFromHistory.Drive.Event>> cycleEntries = new ArrayList<>();

    /**
     * Event markers currently on the map, keyed by marker. clearMarkers removes exactly these
     * before plotEventMarkers adds new ones, so route markers are left alone.
     */
    private Map<Marker, DrivesFromHistory.Drive.Event> markerEvents = new HashMap<>();

    /**
     * Kept in fields so the same listener instances are reattached each time the views are
     * updated.
     */
    private View.OnClickListener safeDriveClickListener = this::onSafeDriveClick;

    private void onSafeDriveClick(View view) {
        upsellClicks.onNext(UpsellType.SAFE_DRIVE);
    }

    private View.OnClickListener crashReportClickListener = this::onCrashReportClick;

    private void onCrashReportClick(View view) {
        upsellClicks.onNext(UpsellType.CRASH_REPORT);
    }

    private final InfoWindowCycler infoWindowCycler = new InfoWindowCycler();
    /**
     * Built in initMap during attach, so it is null before the view is attached. Nothing is
     * requested from the map until something subscribes to it.
     */
    private Single<Boolean> mapReady;

    public DriveDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before attachment, since initToolbar calls setupModeSpinner, which reads
     * interactor.events().
     */
    public void setInteractor(TripDetailPresenter tripDetailInteractor) {
        interactor = tripDetailInteractor;
    }

    public void setPresenter(TripDetailPresenter2 tripDetailPresenter) {
        presenter = tripDetailPresenter;
    }

    @Override
    public Single<Boolean> getMapReadyObservable() {
        return mapReady;
    }

    @Override
    public PublishSubject<CameraState> getCameraChangeObservable() {
        return cameraChangeSubject;
    }

    public Observable<UpsellType> getEventClickedObservable() {
        return upsellClicks;
    }

    @SuppressWarnings("unused")
    @OnClick(R2.id.map_options_button) void onMapOptionsClicked() {
        presenter.requestMapOptions();
    }

    /**
     * The record is kept as the fallback route source for setDrive and is shown at once. This
     * needs the views bound by initView, so it must be called after attachment.
     */
    public void setProfileRecord(ProfileRecord profileRecord) {
        this.profileRecord = profileRecord;
        showProfileRecord(profileRecord);
    }

    /**
     * Only the member's first name is used. showMember falls back to a generic label when it is
     * empty.
     */
    public void setSelectedMember(MemberEntity member) {
        String message = "setSelectedMember=" + member;
        Preconditions.checkNotNull(member);
        showMember(member);
    }

    /**
     * Replaces the "drive details" title set by initToolbar with the distance formatted from
     * meters by UnitConverter. It does nothing when no toolbar is found.
     */
    public void setDistanceCovered(int distanceMeters) {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        if (toolbar != null) {
            String label = UnitConverter.formatTripDistance(getContext(), distanceMeters, true, false);
            toolbar.setTitle(label);
        }
    }

    /**
     * Runs only when interactor.events() is true. The adapter lists every UserMode. The listener
     * maps position 0 to DRIVER and position 1 to PASSENGER and ignores other positions. The
     * stored mode is applied at the end so the spinner opens on the saved choice.
     */
    public void setupModeSpinner() {
        if (!interactor.events()) {
            return;
        }
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        if (toolbar != null) {
            modeSpinner = (Spinner) toolbar.findViewById(R2.id.driver_type_spinner);
            if (modeSpinner != null) {
                ViewExtensionsKt.expandTouchArea(modeSpinner, 16.0f);
                modeSpinner.setVisibility(VISIBLE);
                driveTypeAdapter = new DriveTypeAdapter(getUserTagModeList());
                modeSpinner.setAdapter(driveTypeAdapter);
                modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Example: the spinner's first callback for position 0 only sets
                        // spinnerInitialized. A later user pick of position 1 sets
                        // selectedModeIndex to 1 and stores PASSENGER. A position above 1 falls
                        // into the else branch and is not saved.
                        if (spinnerInitialized && position >= 0 && position <= 1) {
                            selectedModeIndex = position;
                            interactor.setUserMode(position == 0 ? DriverBehavior.UserMode.DRIVER : DriverBehavior.UserMode.PASSENGER);
                        } else {
                            spinnerInitialized = true;
                        }

                        // Runs on every callback, so after the swallowed first callback the
                        // spinner and the adapter highlight are moved back to the stored index.
                        updateModeSelection();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // DRIVER maps to 0 and any other loaded mode maps to 1.
                selectedModeIndex = interactor.loadMode() == DriverBehavior.UserMode.DRIVER ? 0 : 1;
                updateModeSelection();
            }
        }
    }

    private void updateModeSelection() {
        if (driveTypeAdapter == null || modeSpinner == null) {
            return;
        }
        modeSpinner.setSelection(selectedModeIndex);
        driveTypeAdapter.selectItem(selectedModeIndex);
    }

    /**
     * The listener treats position 0 as DRIVER and 1 as PASSENGER, so this list's order, taken
     * from UserMode.values(), must keep those two at the front.
     */
    private List<DriverBehavior.UserMode> getUserTagModeList() {
        return Arrays.asList(DriverBehavior.UserMode.values());
    }

    /**
     * The banner appears only when the "premiumDpLite" feature is off for every circle and drive
     * analysis is available. When crash detection is on, the banner is blue and inert. When it is
     * off, the banner is pink and a tap emits CRASH_REPORT. Otherwise it is removed from the
     * layout.
     */
    private void updateCrashBanner() {
        if (!Features.isEnabledForAnyCircle(getContext(), "premiumDpLite") && DriveAnalysisManager.isAvailable(getContext())) {
            if (crashDetectionEnabled) {
                crashBanner.setBackgroundResource(R2.drawable.jade_blue_gradient);
                crashBannerText.setText(R2.string.crash_enabled);
                // Clearing the listener stops a banner that has switched to enabled from still
                // emitting the upsell set while it was disabled.
                crashBanner.setOnClickListener(null);
            } else {
                crashBanner.setBackgroundResource(R2.drawable.pink_orange_gradient);
                crashBannerText.setText(R2.string.crash_not_enabled);
                crashBanner.setOnClickListener(crashReportClickListener);
            }
            crashBanner.setVisibility(VISIBLE);
        } else {
            crashBanner.setVisibility(GONE);
        }
    }

    /**
     * Switches the event row between real counts and locked icons. It also replots markers, locked
     * or typed, when a drive is already known.
     */
    public void setDriverBehaviorCircle(boolean driverBehaviorEnabled) {
        String message = "setDriverBehaviorCircle = " + driverBehaviorEnabled;
        this.driverBehaviorEnabled = driverBehaviorEnabled;

        updateEventViews();

        if (drive != null) {
            plotEventMarkers(drive);
        }
    }

    public void setCrashDetectionCircle(boolean enabled) {
        crashDetectionEnabled = enabled;
        updateCrashBanner();
    }

    /**
     * The drive is stored before the map check so onGoogleMapReady can call this again once the
     * map exists. Without waypoints the route is drawn from profileRecord's history, which then
     * must be set. Otherwise waypoints are merged with history records, and event markers are
     * plotted after the route because drawing the route clears the whole map.
     */
    public void setDrive(DrivesFromHistory.Drive drive) {
        this.drive = drive;
        if (mapLoadingSpinner.isShowing()) {
            mapLoadingSpinner.hide();
        }

        if (googleMap == null) {
            L360Log.logError(TAG, "GoogleMap is null, unable to show drive route");
            return;
        }

        if (this.drive == null || this.drive.waypoints == null || this.drive.waypoints.isEmpty()) {
            drawProfileRoute(googleMap, mapView, profileRecord);
        } else {
            List<HistoryRecord> records = null;
            if (profileRecord != null) {
                records = profileRecord.getRecords();
            }

            DriveMapDetails driveMapDetails = buildDriveMapDetails(records, this.drive);
            drawDriveMapDetails(driveMapDetails);
            updateEventViews();
            plotEventMarkers(this.drive);
        }
    }

    public void setStartPlace(String address) {
        startPlace.setText(address);
    }

    public void setEndPlace(String address) {
        endPlace.setText(address);
    }

    @Override
    public void onAttachedToWindow() {
        // initView binds views and creates mapReady before attachView, so the presenter can call
        // the setters and subscribe to map readiness as soon as it is attached.
        super.onAttachedToWindow();
        initView();
        presenter.attachView(this);

        // Hides any soft keyboard left open by the previous screen.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the MapView lifecycle started with onCreate in initMap, then detaches the
        // presenter.
        mapView.onDestroy();
        presenter.detachView(this);
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    /**
     * Only map-options children are added. Any other child type is ignored.
     */
    @Override
    public void addChild(MvpView child) {
        if (child instanceof MapOptionsContract) {
            ViewGroupUtils.addMapOptionsView(this, (MapOptionsContract) child);
        }
    }

    /**
     * The view state must be a ControllerScreen, or the cast throws ClassCastException. Its
     * controller is pushed with fade transitions both ways. It does nothing when no router is
     * found for this view.
     */
    @Override
    public void render(ViewState viewState) {
        com.bluelinelabs.conductor.Router router = ConductorUtils.findRouter(this);
        if (router != null) {
            router.pushController(com.bluelinelabs.conductor.RouterTransaction.with(((ControllerScreen) viewState).getController())
                    .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler())
                    .popChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler()));
        }
    }

    @Override
    public void renderOverlay(ViewState viewState) {
        // The context must be a BaseActivity. Its router pops the controller named by the view
        // state.
        com.bluelinelabs.conductor.Router router = ((BaseActivity) getContext()).getRouter();
        if (router == null) {
            return;
        }

        router.popController(((ControllerScreen) viewState).getController());
    }

    @Override
    public void setMapMode(int mapType) {
        // Before the map is ready there is no map to set the type on.
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    /**
     * Without a map the callback still gets an answer, a null bitmap, so callers never wait
     * forever.
     */
    @Override
    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        if (googleMap != null) {
            googleMap.snapshot(callback);
        } else {
            callback.onSnapshotReady(null);
        }
    }

    /**
     * Forwards host activity lifecycle events to the MapView, which needs these calls to draw and
     * to save its state. Other states are ignored.
     */
    public void handleActivityEvent(ActivityEvent event) {
        if (mapView != null) {
            switch (event.getActivityState()) {
                case ON_START: {
                    mapView.onStart();
                    break;
                }
                case ON_RESUME: {
                    mapView.onResume();
                    break;
                }
                case ON_PAUSE: {
                    mapView.onPause();
                    break;
                }
                case ON_STOP: {
                    mapView.onStop();
                    break;
                }
                case ON_SAVED_INSTANCE_STATE: {
                    mapView.onSaveInstanceState(event.getBundle());
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Binding must come first, since the toolbar and map steps and the placeholder texts use bound
     * views. The loading spinner stays up until setDrive hides it.
     */
    private void initView() {
        ButterKnife.bind(this);
        initToolbar();
        initMap();

        startPlace.setText(R2.string.dot_dot_dot);
        startTime.setText(null);

        endPlace.setText(R2.string.dot_dot_dot);
        endTime.setText(null);

        topSpeed.setText(R2.string.dash_dash);
        topSpeedUnitOfMeasure.setText(UnitConverter.speedUnitLabel(getContext()));

        usersTripDetails.setText(R2.string.drive_details);

        // driverBehaviorEnabled is still false unless it was set earlier, so the icons usually
        // start locked and emit SAFE_DRIVE when tapped.
        updateEventViews();

        mapLoadingSpinner.show();
    }

    /**
     * Clears any menu and subtitle left by an earlier screen before showing this view's title and
     * the mode spinner.
     */
    private void initToolbar() {
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbar.setSubtitle(null);
            toolbar.setVisibility(VISIBLE);
            toolbar.setTitle(R2.string.drive_details);
        }
        setupModeSpinner();
    }

    private void initMap() {
        // Restores the map from the state the presenter saved.
        mapView.onCreate(presenter.getSavedState());
        // Ready once the map has been loaded and configured and the map view has emitted
        mapReady = Observable.zip(
                Observable.create(this::requestGoogleMap)
                        .doOnNext(DriveDetailView::ignoreMap)
                        .doOnNext(this::onGoogleMapReady)
                        .doOnNext(this::setCameraIdleListener)
                        .share(),
                com.jakewharton.rxbinding2.view.RxView.preDraws(mapView, DriveDetailView::alwaysTrue),
                DriveDetailView::combineMapReady)
                .distinct()
                .firstOrError();
    }

    /**
     * Emits the map once getMapAsync calls back and never completes.
     */
    private void requestGoogleMap(ObservableEmitter<GoogleMap> emitter) throws Exception {
        mapView.getMapAsync(emitter::onNext);
    }

    /**
     * Turns off indoor maps and the map toolbar, sets the normal map type and pads the map for the
     * card before starting and resuming the MapView. A drive that arrived before the map is then
     * drawn.
     */
    private void onGoogleMapReady(GoogleMap googleMap) throws Exception {
        this.googleMap = googleMap;
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        observeCardLayout();
        mapView.onStart();
        mapView.onResume();
        if (drive != null) {
            setDrive(drive);
        }
    }

    /**
     * The parameter is ignored and the field set by onGoogleMapReady is used.
     */
    private void setCameraIdleListener(GoogleMap googleMap) throws Exception {
        this.googleMap.setOnCameraIdleListener(this::onCameraIdle);
    }

    /**
     * zoom changes only when the camera crosses the 15 threshold. Example: from 0, idling at 16
     * sets zoom to 16. Idling next at 17 keeps 16, and idling at 10 sets it to 10. Every idle
     * emits a CameraState.
     */
    private void onCameraIdle() {
        CameraPosition position = googleMap.getCameraPosition();
        boolean goingFromBehindMaxZoomToInOrAfterMaxZoom = zoom >= maxZoom && position.zoom < maxZoom;
        boolean goingFromInOrAfterMaxZoomToBehindMaxZoom = zoom < maxZoom && position.zoom >= maxZoom;
        if (goingFromBehindMaxZoomToInOrAfterMaxZoom || goingFromInOrAfterMaxZoomToBehindMaxZoom) {
            zoom = position.zoom;
        }
        cameraChangeSubject.onNext(new CameraState(position));
    }

    private void observeCardLayout() {
        // The margin is read once and reused by every later layout change.
        final int bottomMargin = ((RelativeLayout.LayoutParams) card.getLayoutParams()).bottomMargin;
        card.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                        -> onCardLayoutChanged(bottomMargin, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        // Bottom padding equals card height plus margin, so the route is fitted above the card.
        // Example: a 300 px card with a 24 px margin gives 324 px.
        googleMap.setPadding(0, 0, 0, card.getHeight() + bottomMargin);
    }

    /**
     * Only a change in the card's top edge triggers a new padding and a re-fit of the last route
     * bounds. A layout pass that leaves the top unchanged is ignored.
     */
    private void onCardLayoutChanged(int bottomMargin, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (top != oldTop) {
            int height = card.getHeight();
            String message = "Card layout changed: height: " + height
                    + " bottomMargin: " + bottomMargin;
            googleMap.setPadding(0, 0, 0, height + bottomMargin);
            if (routeBounds != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, getMapPadding()));
            }
        }
    }

    private void showProfileRecord(ProfileRecord profileRecord) {
        Calendar cal = new GregorianCalendar();

        startPlace.setText(profileRecord.getLastTitle());
        // The start time is taken from the record's end time, and from the drive's start time when
        // that is 0. The end time below likewise uses the timestamp, or the drive's end time when
        // it is 0.
        cal.setTimeInMillis(profileRecord.getEndTime() == 0 ? profileRecord.getDrive().getStartTime() : profileRecord.getEndTime());
        startTime.setText(TimeFormatter.formatClockTime(getContext(), cal).toString());

        endPlace.setText(profileRecord.getFirstTitle());
        cal.setTimeInMillis(profileRecord.getTimestamp() == 0 ? profileRecord.getDrive().getEndTime() : profileRecord.getTimestamp());
        endTime.setText(TimeFormatter.formatClockTime(getContext(), cal).toString());

        DrivesFromHistory.Drive drive = profileRecord.getDrive();
        // The speed is shown only when it is positive. A missing drive or a zero speed shows
        // dashes.
        if (drive != null && drive.topSpeed > 0) {
            topSpeed.setText(UnitConverter.formatSpeedValue(getContext(), drive.topSpeed));
        } else {
            topSpeed.setText(R2.string.dash_dash);
        }
        topSpeedUnitOfMeasure.setText(UnitConverter.speedUnitLabel(getContext()));
    }

    private void showMember(MemberEntity member) {
        // An empty or null first name falls back to the generic member label. The name is
        // upper-cased before being put into the string.
        String firstName = TextUtils.isEmpty(member.getFirstName()) ? getContext().getString(R2.string.member) : member.getFirstName();

        usersTripDetails.setText(getContext().getString(R2.string.users_drive_details, firstName.toUpperCase()));
    }

    /**
     * Clears the map and draws a 15 px polyline through every history point, with markers only at
     * the two ends. It then fits the camera and remembers the bounds. It requires more than one
     * record.
     */
    protected void drawProfileRoute(GoogleMap googleMap, MapView mapView, ProfileRecord profileRecord) {
        String message = "GoogleMap= " + googleMap + " MapView= " + mapView + " historyRecords= " + profileRecord.getRecords().size() + " drive= " + drive;

        googleMap.clear();

        List<HistoryRecord> historyRecords = profileRecord.getRecords();
        int markerCount = historyRecords.size();
        Preconditions.checkArgument("Profile records with only 1 history record should be handled as a place record", markerCount > 1);

        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        PolylineOptions pathOptions = new PolylineOptions();

        // polyline and marker and bounds creation
        for (int routeMarkerIndex = 0; routeMarkerIndex < historyRecords.size(); routeMarkerIndex++) {
            // finalMarker is size minus 1. With 3 records, index 0 gets the small pin, index 2
            // gets the trip-start icon and index 1 is only a path point.
            addRoutePoint(getContext(), googleMap, latLngBoundsBuilder, pathOptions, historyRecords.size() - 1, routeMarkerIndex, historyRecords.get(routeMarkerIndex).getPoint());
        }

        pathOptions.width(15.0f);
        pathOptions.color(getContext().getResources().getColor(POLYLINE_COLOR));
        pathOptions.visible(true);

        googleMap.addPolyline(pathOptions);

        // zoom to fit bounds
        LatLngBounds bounds = latLngBoundsBuilder.build();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getMapPadding()));
        routeBounds = bounds;
    }

    /**
     * Every point extends the path and the bounds. The last index is drawn with the trip-start
     * icon, so the list is treated as running from the end of the trip back to its start.
     */
    protected void addRoutePoint(Context context, GoogleMap googleMap, LatLngBounds.Builder latLngBoundsBuilder, PolylineOptions pathOptions, int finalMarker, int index, LatLng point) {
        pathOptions.add(point);
        latLngBoundsBuilder.include(point);

        // Only add the start and end markers
        if (index == 0 || index == finalMarker) {
            MarkerOptions marker = new MarkerOptions();
            marker.position(point);
            marker.anchor(0.5f, 0.5f);

            if (index == finalMarker) {
                marker.icon(BitmapDescriptorFactory.fromBitmap(MiscUtils.drawableToBitmap(context, R.drawable.trip_start)));
            } else {
                marker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_map_pin)));
            }
            googleMap.addMarker(marker);
        }
    }

    /**
     * When disabled, counts are hidden with INVISIBLE, which keeps their space, and icon taps emit
     * SAFE_DRIVE. When enabled, counts are refreshed and each icon tap cycles info windows of its
     * event type's markers.
     */
    private void updateEventViews() {
        if (!driverBehaviorEnabled) {
            phoneUsage.setVisibility(INVISIBLE);
            phoneUsageIcon.setOnClickListener(safeDriveClickListener);

            highSpeed.setVisibility(INVISIBLE);
            highSpeedIcon.setOnClickListener(safeDriveClickListener);

            hardBraking.setVisibility(INVISIBLE);
            hardBrakingIcon.setOnClickListener(safeDriveClickListener);

            rapidAcceleration.setVisibility(INVISIBLE);
            rapidAccelerationIcon.setOnClickListener(safeDriveClickListener);
        } else {
            countEvents(drive);

            phoneUsage.setText(String.valueOf(phoneUsageCount));
            phoneUsageIcon.setImageDrawable(getContext().getResources().getDrawable(R2.drawable.event_phone_usage));
            phoneUsage.setVisibility(VISIBLE);
            phoneUsageIcon.setOnClickListener(this::onDistractedClick);

            highSpeed.setText(String.valueOf(highSpeedCount));
            highSpeedIcon.setImageDrawable(getContext().getResources().getDrawable(R2.drawable.event_high_speed));
            highSpeed.setVisibility(VISIBLE);
            highSpeedIcon.setOnClickListener(this::onSpeedingClick);

            hardBraking.setText(String.valueOf(hardBrakingCount));
            hardBrakingIcon.setImageDrawable(getContext().getResources().getDrawable(R2.drawable.event_hard_braking));
            hardBraking.setVisibility(VISIBLE);
            hardBrakingIcon.setOnClickListener(this::onHardBrakingClick);

            rapidAcceleration.setText(String.valueOf(rapidAccelerationCount));
            rapidAccelerationIcon.setImageDrawable(getContext().getResources().getDrawable(R2.drawable.event_rapid_acceleration));
            rapidAcceleration.setVisibility(VISIBLE);
            rapidAccelerationIcon.setOnClickListener(this::onRapidAccelerationClick);
        }
    }

    private void onDistractedClick(@SuppressWarnings("unused") View v) {
        cycleEventInfoWindow(DriverBehavior.EventType.DISTRACTED);
    }

    private void onSpeedingClick(@SuppressWarnings("unused") View v) {
        cycleEventInfoWindow(DriverBehavior.EventType.SPEEDING);
    }

    private void onHardBrakingClick(@SuppressWarnings("unused") View v) {
        cycleEventInfoWindow(DriverBehavior.EventType.HARD_BRAKING);
    }

    private void onRapidAccelerationClick(@SuppressWarnings("unused") View v) {
        cycleEventInfoWindow(DriverBehavior.EventType.RAPID_ACCELERATION);
    }

    /**
     * Nothing is reset when disabled or when there are no events, so earlier counts remain. Other
     * event types are ignored. Example: DISTRACTED, SPEEDING, DISTRACTED gives phone 2, high speed
     * 1, others 0.
     */
    private void countEvents(DrivesFromHistory.Drive drive) {
        if (!driverBehaviorEnabled || drive == null || drive.events == null) {
            return;
        }

        phoneUsageCount = 0;
        highSpeedCount = 0;
        hardBrakingCount = 0;
        rapidAccelerationCount = 0;

        for (DrivesFromHistory.Drive.Event event : drive.events) {
            if (event.eventType == DriverBehavior.EventType.DISTRACTED) {
                phoneUsageCount++;
            } else if (event.eventType == DriverBehavior.EventType.SPEEDING) {
                highSpeedCount++;
            } else if (event.eventType == DriverBehavior.EventType.HARD_BRAKING) {
                hardBrakingCount++;
            } else if (event.eventType == DriverBehavior.EventType.RAPID_ACCELERATION) {
                rapidAccelerationCount++;
            }
        }
    }

    private void plotEventMarkers(DrivesFromHistory.Drive drive) {
        // With a null event list, markers from an earlier call stay on the map. Without a map,
        // onGoogleMapReady replays setDrive, which plots the markers later.
        if (drive.events == null || googleMap == null) {
            return;
        }

        // Removes only the event markers from the previous call.
        clearMarkers(markerEvents);

        for (DrivesFromHistory.Drive.Event event : drive.events) {
            if (event.location == null) {
                continue;
            }

            // A value left at 0 means no marker. This happens for enabled event types outside the
            // four known ones.
            int drawableResId = 0;
            int labelResId = 0;

            if (driverBehaviorEnabled) {
                switch (event.eventType) {
                    case DISTRACTED: {
                        drawableResId = R2.drawable.marker_phone_usage;
                        labelResId = R2.string.phone_usage;
                        break;
                    }
                    case SPEEDING: {
                        drawableResId = R2.drawable.marker_high_speed;
                        labelResId = R2.string.high_speed;
                        break;
                    }
                    case HARD_BRAKING: {
                        drawableResId = R2.drawable.marker_hard_braking;
                        labelResId = R2.string.hard_braking;
                        break;
                    }
                    case RAPID_ACCELERATION: {
                        drawableResId = R2.drawable.marker_rapid_acceleration;
                        labelResId = R2.string.rapid_accel;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else {
                // When disabled, every located event gets the same locked icon and no title.
                drawableResId = R2.drawable.marker_event_locked;
            }

            if (drawableResId > 0) {
                MarkerOptions options = new MarkerOptions();
                options.position(event.location.toLatLng());
                options.anchor(0.5f, 0.5f);
                options.icon(BitmapDescriptorFactory.fromBitmap(MiscUtils.drawableToBitmap(getContext(), drawableResId)));
                if (labelResId > 0) {
                    options.title(getContext().getString(labelResId));
                }
                Marker marker = googleMap.addMarker(options);
                markerEvents.put(marker, event);
            }

            // This is set for each located event, so a drive with none leaves the previous click
            // listener in place. When enabled, the map's default click handling shows the marker's
            // title.
            if (driverBehaviorEnabled) {
                googleMap.setOnMarkerClickListener(null);
            } else {
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning true consumes the tap, so the map shows no info window and
                        // does not move the camera. It only emits SAFE_DRIVE_MARKER.
                        upsellClicks.onNext(UpsellType.SAFE_DRIVE_MARKER);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Removes each tracked marker from the map, then forgets them all. It does nothing without a
     * map.
     */
    private void clearMarkers(Map<Marker, DrivesFromHistory.Drive.Event> markerEvents) {
        if (googleMap == null) {
            return;
        }

        for (Marker marker : markerEvents.keySet()) {
            marker.remove();
        }

        markerEvents.clear();
    }

    /**
     * Returns null for a null drive. Otherwise the waypoints must be non-empty, which setDrive
     * ensures. Index 0 becomes endPoint and the last waypoint is the default start point.
     */
    private DriveMapDetails buildDriveMapDetails(List<HistoryRecord> historyRecords, DrivesFromHistory.Drive drive) {
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        PolylineOptions pathOptions = new PolylineOptions();
        DriveMapDetails driveMapDetails = new DriveMapDetails();
        HistoryRecord historyRecord = null;

        if (drive == null) {
            return null;
        }

        List<DriverBehavior.Location> waypoints = drive.waypoints;

        for (int index = 0; index < waypoints.size(); index++) {
            DriverBehavior.Location location = waypoints.get(index);
            LatLng point = new LatLng(location.latitude, location.longitude);
            pathOptions.add(point);
            latLngBoundsBuilder.include(point);

            if (index == 0) {
                driveMapDetails.endPoint = point;
            }
        }

        DriverBehavior.Location location = waypoints.get(waypoints.size() - 1);
        LatLng pickUpPoint = new LatLng(location.latitude, location.longitude);

        // History is used only when its last record started before the drive. Every record that
        // ended before the drive started is appended to the path. The start point becomes the last
        // record in the list whatever its end time. Example: with waypoints W0 to W4 and records
        // R0 to R2, where R1 and R2 ended early, the path is W0 to W4, R1, R2 and the start point
        // is R2.
        if (historyRecords != null && !historyRecords.isEmpty()) {
            if (historyRecords.get(historyRecords.size() - 1).getStartTime() < drive.getStartTime()) {
                for (int i = 0; i < historyRecords.size(); i++) {
                    historyRecord = historyRecords.get(i);
                    if (historyRecord.getEndTime() < drive.getStartTime()) {
                        pathOptions.add(historyRecord.getPoint());
                        latLngBoundsBuilder.include(historyRecord.getPoint());
                    }
                }

                if (historyRecord != null && historyRecord.getPoint() != null) {
                    pickUpPoint = historyRecord.getPoint();
                }
            }
        }

        driveMapDetails.bounds = latLngBoundsBuilder.build();
        driveMapDetails.polyline = pathOptions;
        driveMapDetails.startPoint = pickUpPoint;

        return driveMapDetails;
    }

    private void drawDriveMapDetails(DriveMapDetails driveMapDetails) {
        // Clears the whole map, event markers included, which is why setDrive replots them
        // afterwards. A null argument leaves the map empty.
        googleMap.clear();
        if (driveMapDetails == null) {
            return;
        }

        // This line is 10 px wide, against 15 px for the profile route.
        driveMapDetails.getPolyline().width(10);
        driveMapDetails.getPolyline().color(getResources().getColor(POLYLINE_COLOR));
        driveMapDetails.getPolyline().visible(true);
        googleMap.addPolyline(driveMapDetails.getPolyline());

        if (driveMapDetails.getStartPoint() != null) {
            MarkerOptions startMarker = new MarkerOptions();
            startMarker.anchor(0.5f, 0.5f);
            startMarker.position(driveMapDetails.getStartPoint());
            startMarker.icon(BitmapDescriptorFactory.fromBitmap(MiscUtils.drawableToBitmap(getContext(), R.drawable.trip_start)));
            googleMap.addMarker(startMarker);
        }

        if (driveMapDetails.getEndPoint() != null) {
            MarkerOptions endMarker = new MarkerOptions();
            endMarker.anchor(0.5f, 0.5f);
            endMarker.position(driveMapDetails.getEndPoint());
            endMarker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.small_map_pin)));
            googleMap.addMarker(endMarker);
        }

        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(driveMapDetails.getBounds(), getMapPadding()));
        routeBounds = driveMapDetails.getBounds();
    }

    /**
     * 15% of the map height left above the card. Example: a 1600 px map and a 400 px card give
     * 180. Before layout both heights are 0, giving 0. 200 is used only when either view is
     * missing.
     */
    private int getMapPadding() {
        if (mapView != null && card != null) {
            return (int) Math.round((mapView.getHeight() - card.getHeight()) * 0.15);
        }
        return defaultMapPadding;
    }

    /**
     * Both upgrade types share the title. The layout and body depend on whether the type is a
     * safe-drive one. The click handlers and the trial length in days come from the caller. The
     * dialog is built on the activity from getViewContext.
     */
    public void showUpsellDialog(Consumer<KokoDialog> primaryClickHandler,
                                 Consumer<KokoDialog> linkClickHandler,
                                 UpsellType type,
                                 int trialPeriod) {
        boolean isSafeDriveType = type == UpsellType.SAFE_DRIVE || type == UpsellType.SAFE_DRIVE_MARKER;

        KokoDialog.Builder builder = new KokoDialog.Builder();
        Context context = getContext();

        String driverProtect = context.getString(R2.string.life360_driver_protect);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutResource = isSafeDriveType ? R2.layout.upsell_safe_drive : R2.layout.upsell_crash_detection;
        View view = layoutInflater.inflate(layoutResource, null);

        String titleString = context.getString(R2.string.upgrade_for_safe_drive_reviews, driverProtect);

        Spanned title;
        // The flagged fromHtml exists from Android N. Older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title = Html.fromHtml(titleString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            title = Html.fromHtml(titleString);
        }

        String bodyString;
        if (isSafeDriveType) {
            bodyString = context.getString(R2.string.safe_drive_upsell_message, driverProtect);
        } else {
            bodyString = context.getString(R2.string.crash_detection_upsell_message, driverProtect);
        }

        Spanned body;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body = Html.fromHtml(bodyString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            body = Html.fromHtml(bodyString);
        }

        builder.setContentView(view)
                .setTitle(title)
                .setBody(body)
                .setPrimaryButton(context.getString(R2.string.premium_checkout_trial_for_x_days, trialPeriod))
                .setSecondaryButton(context.getString(R2.string.learn_more))
                .setClickable(true)
                .setCancelable(true)
                .setOnPrimaryClick(primaryClickHandler)
                .setOnSecondaryClick(linkClickHandler)
                .build(getViewContext())
                .showDialog();
    }

    /**
     * The cycler works on the tracked event markers. Its returned position is stored for the next
     * tap.
     */
    private void cycleEventInfoWindow(DriverBehavior.EventType eventType) {
        cycleIndex = infoWindowCycler.cycleInfoWindow(eventType, markerEvents, cycleEntries, cycleIndex);
    }

    /**
     * Placeholder step in the map chain. The real work is in the steps after it.
     */
    private static void ignoreMap(GoogleMap map) throws Exception {
    }

    /**
     * Lets every pre-draw go ahead, so only the first one is needed to complete readiness.
     */
    private static Boolean alwaysTrue() throws Exception {
        return true;
    }

    /**
     * Both inputs are discarded. Readiness only needs both sides to have emitted once.
     */
    private static Boolean combineMapReady(GoogleMap map, Object k) throws Exception {
        return true;
    }

    @Override
    public void removeChild(MvpView child) {
    }

    @Override
    public void refresh() {
    }

    /**
     * Returns null rather than this view.
     */
    @Override
    public View getView() {
        return null;
    }

    /**
     * Result of buildDriveMapDetails, consumed by drawDriveMapDetails. Lombok generates the
     * getters, equals, hashCode and toString. The enclosing class writes the private fields
     * directly.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    public static class DriveMapDetails {
        private LatLng startPoint;
        private LatLng endPoint;
        private LatLngBounds bounds;
        private com.google.android.gms.maps.model.PolylineOptions polyline;
    }
}
