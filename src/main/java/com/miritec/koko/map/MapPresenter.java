/*
 * Drives the map screen by turning member, circle, layer and camera streams into avatar and layer
 * items on the view-side presenter, and by relaying taps and selections over numbered event bus
 * channels. onStart wires every subscription, and most map work is held back until mapReadySignal
 * emits. Selection and following state (selectedMemberId, markerMemberId, busy, activeCircleId,
 * lastLatLng) is shared across handlers and decides whether an incoming member or circle update
 * regroups the markers. Layer sources are merged per item class before being pushed to the view.
 * onPause resets that state, and onStop drops bus callbacks and screenshot registration.
 */
package com.miritec.koko.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.core.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.map.data.MapDataSource;
import com.miritec.koko.map.items.AvatarMapItem;
import com.miritec.koko.map.items.Coordinate;
import com.miritec.koko.map.items.MapItem;
import com.miritec.koko.map.marker_animation.DistanceComparator;
import com.miritec.koko.map.places.MapItemSource;
import com.miritec.koko.map.places.PlaceItemSource;
import com.miritec.koko.map.places.camera.CameraState;
import com.miritec.koko.utilities.DefaultToggleState;
import com.miritec.koko.utilities.MemberStatusHelper;
import com.miritec.koko.utilities.ToggleState;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.mvp.BaseMapper;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.koko.history.flow.LaunchHistoryFlow;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.workflow.TripDetailWorkflow;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.utils360.Clock;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * R is the router, cast to OptionsMapPresenter for child screens such as history, place edit and
 * removal of children; P is the view-side presenter that owns map items, camera, clicks and
 * snapshots.
 */
public class MapPresenter<R extends OptionsMapPresenter, P extends MapPresenter2<? extends MapView2>> extends BaseMapPresenter<R, P> implements MapDataSource {

    /**
     * Passed with the fullscreen progress arguments built in sendMapTypeEvent.
     */
    private static final String sourceTag = "a";
    private static final String logTag = "a";

    private final P presenter;
    private final Flowable<MemberEntity> memberStream;
    private final Observable<CircleEntity> circleStream;
    private final EventBus eventBus;
    private final String activeUserId;
    private final AnalyticsTracker eventLogger;
    /**
     * Holds the latest item list from each layer, keyed by the runtime class of its first item, so
     * a later emission of the same class replaces the earlier list; the view receives the union of
     * all values.
     */
    final Map<Class<? extends MapItem>, List<? extends MapItem>> layerItemsByType;

    private MemberMarkerMapper markerMapper;
    private ShakeFeedbackManager workflowRunner;
    private final PlaceRepository placeRepository;
    private List<MapItemSource<? extends MapItem>> layers;
    /**
     * boundsSubject and circleSubject are BehaviorSubjects, so a value set before the map is ready
     * is replayed when the switchMap in onStart subscribes; layersSubject is a PublishSubject and
     * replays nothing.
     */
    private final Subject<LatLngBounds> boundsSubject;
    private final Subject<CircleEntity> circleSubject;
    private final PublishSubject<List<MapItemSource<? extends MapItem>>> layersSubject;
    private final Clock clock;
    /**
     * Ids emitted here are recorded in alertedPlaceIds, and updateAlerts skips showPlaceEdit for
     * any id already recorded.
     */
    private final BehaviorSubject<String> alertSubject;
    private Set<String> alertedPlaceIds;

    private ToggleState tabController;

    /**
     * Non-null while a member is selected; it blocks automatic marker regrouping and picks
     * "profile-map" in camera logging.
     */
    String selectedMemberId;

    /**
     * Last known location of the active user, compared by isLocationChanged to decide whether a
     * new position should regroup the markers.
     */
    LatLng lastLatLng;

    /**
     * When false, setActiveCircle values are never subscribed to and member updates never call
     * updateMarkers.
     */
    boolean followActive;

    /**
     * Compared with each incoming circle's id to tell a refresh from a switch; nulled in onPause,
     * so the next circle event is handled as a switch.
     */
    String activeCircleId;

    /**
     * Id of the last clicked map item; while set, automatic marker refreshes are skipped until a
     * place marker click clears it.
     */
    String markerMemberId;
    /**
     * Previous camera position used as the baseline in logCameraChange; it stays null until the
     * first camera change, so that change is never logged.
     */
    private CameraPosition cameraPosition;
    /**
     * Set of id + avatar + state strings from memberIdSet; when a circle's set differs from this
     * one, the map is cleared before markers are re-added.
     */
    private Set<String> memberHashes = new HashSet<>();
    /**
     * Starts INACTIVE, switches to ACTIVE in onStart and back in onStop; events() exposes it
     * hidden.
     */
    private BehaviorSubject<InteractorEvent> interactorEvents = BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    /**
     * Mirrors observeUserMoving; while true, automatic marker updates are suppressed and camera
     * changes are logged.
     */
    private boolean busy = false;
    protected boolean mapEnabled = true;
    protected boolean autoShow = true;

    /**
     * Flattens each emitted member list into single members, uses the one place source as the only
     * layer, and turns following on.
     */
    MapPresenter(Scheduler subscribeOnScheduler, Scheduler observeOnScheduler, final P mapPresenter,
            Flowable<List<MemberEntity>> memberListStream, Observable<CircleEntity> circleStream,

            EventBus eventBus, ShakeFeedbackManager workflowRunner, Context context,
            String activeUserId, AnalyticsTracker eventLogger,
            final PlaceRepository placeRepository, PlaceItemSource placeItemSource, AvatarBitmapBuilder avatarBitmapBuilder
    ) {
        this(subscribeOnScheduler, observeOnScheduler, mapPresenter,
                memberListStream.flatMap(Flowable::fromIterable),
                circleStream, eventBus, workflowRunner, context,
                activeUserId, eventLogger, placeRepository,
                Collections.singletonList(placeItemSource), avatarBitmapBuilder, true);
    }

    /**
     * Supplies a new Clock, a MemberMarkerMapper around the avatar builder and a
     * DefaultToggleState.
     */
    protected MapPresenter(Scheduler subscribeOnScheduler, Scheduler observeOnScheduler, final P mapPresenter,
            Flowable<MemberEntity> memberStream, Observable<CircleEntity> circleStream, EventBus eventBus,
            ShakeFeedbackManager workflowRunner, Context context,
            String activeUserId, AnalyticsTracker eventLogger,
            final PlaceRepository placeRepository, List<MapItemSource<? extends MapItem>> layers,
            AvatarBitmapBuilder avatarBitmapBuilder,
            boolean followActive
    ) {
        this(subscribeOnScheduler, observeOnScheduler, mapPresenter,
                memberStream, circleStream, eventBus, workflowRunner, context,
                activeUserId, eventLogger, placeRepository, layers,
                new Clock(), new MemberMarkerMapper(avatarBitmapBuilder), new DefaultToggleState(),
                followActive);
    }

    MapPresenter(Scheduler subscribeOnScheduler, Scheduler observeOnScheduler, final P mapPresenter,
            Flowable<MemberEntity> memberStream, Observable<CircleEntity> circleStream, EventBus eventBus,
            ShakeFeedbackManager workflowRunner, Context context,
            String activeUserId, AnalyticsTracker eventLogger,
            final PlaceRepository placeRepository, List<MapItemSource<? extends MapItem>> layers,
            Clock clock, MemberMarkerMapper markerMapper, ToggleState tabController,
            boolean followActive
    ) {
        // All subjects are created here rather than in onStart, so setActiveCircle or
        // onBoundsChanged may be called before the presenter starts and their values are still
        // kept.
        super(subscribeOnScheduler, observeOnScheduler, eventBus, mapPresenter, context);

        this.presenter = mapPresenter;
        this.memberStream = memberStream;
        this.circleStream = circleStream;
        this.eventBus = eventBus;
        this.workflowRunner = workflowRunner;
        this.layers = layers;
        this.activeUserId = activeUserId;
        this.eventLogger = eventLogger;
        this.placeRepository = placeRepository;
        this.layerItemsByType = new HashMap<>();
        this.markerMapper = markerMapper;
        this.boundsSubject = BehaviorSubject.create();
        this.circleSubject = BehaviorSubject.create();
        layersSubject = PublishSubject.create();
        this.clock = clock;
        this.tabController = tabController;
        this.alertSubject = BehaviorSubject.create();
        this.alertedPlaceIds = new HashSet<>();
        this.followActive = followActive;
    }

    @Override
    public void onStart() {
        // Hides map options before anything else; they come back only when publishLayers pushes
        // the first merged layer list.
        setMapEnabled(false);
        super.onStart();
        interactorEvents.onNext(InteractorEvent.ACTIVE);
        subscribeToOptions();

        // Records every place id sent back through alertSubject.
        addDisposable(alertSubject
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .subscribe(placeId -> {
                    onMarkerSelected(placeId);
                }));

        // Channel 4 bundles carry the selected tab index.
        addDisposable(eventBus.observe(4)
                .subscribe(bundle -> {
                    onTabIndexChanged(bundle);
                }));

        addDisposable(eventBus.observe(31)
                .subscribe(bundle -> {
                    onTabSelectedChanged(bundle);
                }));

        // Registered with this as the key instead of as a disposable, so it is removed only by
        // eventBus.unsubscribe(this) in onStop.
        eventBus.subscribe(12, this, bundle -> {
            onSliderTop(bundle);
        });

        // Members are not delivered until mapReadySignal emits; inactive members are dropped, and
        // the rest pass through MemberEntity.ignoreLocationPermissionsIssueForActiveMember before
        // a marker is added.
        addDisposable(memberStream.observeOn(getObserveScheduler()).delaySubscription(mapReadySignal.toFlowable(BackpressureStrategy.LATEST))
                .filter(entity -> {
                    return isMemberActive(entity);
                })
                .map(entity -> {
                    return ignoreInactivePermissions(entity);
                })
                .subscribe(entity -> {
                    onMemberUpdated(entity);
                }));

        subscribeLayers();

        addDisposable(eventBus.observe(23)
                .subscribe(bundle -> {
                    onPlaceMarkerClicked(bundle);
                }));
        // Each camera state is logged against the previous one and then stored as the new
        // baseline.
        addDisposable(presenter.cameraChangeObservable()
                .subscribe(cameraState -> {
                    onCameraChanged2(cameraState);
                }));
        addDisposable(presenter.observeMemberMarkerClicks()
                .subscribe(entity -> {
                    onMemberTapped(entity);
                }));
        addDisposable(presenter.observeMapItemClicks()
                .subscribe(mapItem -> {
                    onMapItemClicked(mapItem);
                }));

        // Channel 3 also carries the bundles that onMemberTapped emits, so a pin tap comes back
        // here as selectMember; delivery waits for the map to be ready.
        addDisposable(eventBus.observe(3)
                .map(bundle -> {
                    return extractOptions(bundle);
                })
                .delaySubscription(mapReadySignal)
                .subscribe(this::selectMember));
        // Once the map is ready, this hides the fullscreen progress shown in onCreate.
        addDisposable(mapReadySignal.subscribe(value -> {
            onCameraIdle(value);
        }));

        // Each mapReadySignal emission resubscribes to boundsSubject, dropping the previous inner
        // subscription, and forwards every bounds value to the view.
        addDisposable(mapReadySignal
                .switchMap(value -> onCameraMoved(value))
                .subscribe((Consumer<LatLngBounds>) presenter::setDisplayedBounds2));

        addDisposable(mapReadySignal.subscribe(value -> {
            onMapIdle(value);
        }));

        // Circle events reach onActiveCircleEvent only when following is on and the map is ready.
        if (followActive) {
            addDisposable(mapReadySignal
                    .switchMap(value -> circleChanges(value))
                    .subscribe((Consumer<CircleEntity>) this::onActiveCircleEvent));
        }

        subscribeBusy();

        // Registered here and removed in onStop.
        workflowRunner.addScreenshotCallback(this);
    }

    /**
     * Set.add ignores a duplicate, so each id is kept once.
     */
    private void onMarkerSelected(String placeId) throws Exception {
        if (!alertedPlaceIds.contains(placeId)) {
            alertedPlaceIds.add(placeId);
        }
    }

    /**
     * Index 0 enables the tab controller; any other index disables it, which makes
     * onActiveCircleEvent take its reset branch.
     */
    private void onTabIndexChanged(Bundle bundle) throws Exception {
        tabController.setEnabled(bundle.getInt("KEY_TAB_INDEX_SELECTED") == 0);
    }

    /**
     * Pauses the tab controller while the key is true; the flag defaults to false when absent.
     */
    private void onTabSelectedChanged(Bundle bundle) throws Exception {
        this.tabController.setPaused(bundle.getBoolean("KEY_PLUS_SCREEN_OPEN", false));
    }

    /**
     * The same slider offset is passed both to removeMapItemAt and to the watermark offset.
     */
    private void onSliderTop(Bundle bundle) throws Exception {
        final int offset = bundle.getInt("KEY_SLIDER_TOP");
        presenter.removeMapItemAt(offset);
        presenter.setGoogleWatermarkOffset2(offset);
    }

    private MemberEntity ignoreInactivePermissions(MemberEntity entity) throws Exception {
        return MemberEntity.ignoreLocationPermissionsIssueForActiveMember(entity, activeUserId, context);
    }

    private void onMemberUpdated(MemberEntity entity) throws Exception {
        String message = "Member updated: " + entity.getFirstName() + ", ID: " + entity.getId().toString();
        onMemberEvent(entity);
    }

    /**
     * Acts only when the bundle's flag is true; a pending clicked item shows its circle name, is
     * cleared, and the map is redrawn from one circle emission, and then false is emitted on
     * channel 22.
     */
    private void onPlaceMarkerClicked(Bundle bundle) throws Exception {
        final boolean isPlaceMarkerClicked = bundle.getBoolean("KEY_MAP_PLACE_MARKER_CLICKED", false);
        if (isPlaceMarkerClicked) {
            if (markerMemberId != null) {
                presenter.showCircleName(markerMemberId);
                markerMemberId = null;
                addDisposable(circleStream.take(1).subscribe(this::refreshCircleMarkers));
            }
            sendPlaceMarkerClicked(false);
        }
    }

    /**
     * Logs only while the tab is active, a baseline exists and the user is moving; the position is
     * stored in every case, so the next call compares against this state, and a null position
     * throws and ends the subscription.
     */
    private void onCameraChanged2(CameraState cameraState) throws Exception {
        if (tabController.isActive() && cameraPosition != null) {
            if (busy) {
                logCameraChange(cameraState);
            }
        }
        cameraPosition = Objects.requireNonNull(cameraState.getPosition());
    }

    /**
     * A tap counts as a pin-tap event only when the tab is active and the tapped member is not
     * already selected; the member status report and the channel 3 emission happen on every tap.
     */
    private void onMemberTapped(MemberEntity entity) throws Exception {
        if (tabController.isActive()) {
            if (!entity.getId().toString().equals(selectedMemberId)) {
                eventLogger.logEvent("member-pin-tap");
            }
        }
        MemberStatusHelper.reportMemberStatus(entity, activeUserId, eventLogger);
        Bundle info = new Bundle();
        info.putParcelable("KEY_MEMBER_SELECTED", entity);
        eventBus.emit(3, info);
    }

    /**
     * Keeps the clicked item's id so that automatic refreshes stay paused, and emits true on
     * channel 22.
     */
    private void onMapItemClicked(MapItem mapItem) throws Exception {
        markerMemberId = mapItem.getId();
        sendPlaceMarkerClicked(true);
    }

    /**
     * Yields null when the key is absent, and selectMember then throws in requireNonNull.
     */
    private static MemberEntity extractOptions(Bundle bundle) throws Exception {
        return bundle.getParcelable("KEY_MEMBER_SELECTED");
    }

    private void onCameraIdle(Object value) throws Exception {
        sendMapTypeEvent(false);
    }

    /**
     * Returning the subject itself lets switchMap re-attach to the latest bounds on each ready
     * signal.
     */
    private ObservableSource onCameraMoved(Object value) throws Exception {
        return boundsSubject;
    }

    private void onMapIdle(Object value) throws Exception {
        eventBus.emitEmpty(36);
    }

    private ObservableSource circleChanges(Object value) throws Exception {
        return circleSubject;
    }

    /**
     * Checks zoom, tilt, bearing and target in that order and logs only the first difference; for
     * example zoom 10 to 12 together with a pan logs only a zoom event with starting 10 and ending
     * 12, and if nothing changed nothing is logged.
     */
    private void logCameraChange(CameraState cameraState) {
        String mapType;
        if (selectedMemberId == null) {
            mapType = "main-map";
        } else {
            mapType = "profile-map";
        }

        if (cameraPosition.zoom != cameraState.getPosition().zoom) {
            eventLogger.logEvent("map-interaction", "map-type", mapType, "interaction-type", "zoom", "starting-zoom", cameraPosition.zoom, "ending-zoom", cameraState.getPosition().zoom);
        } else if (cameraPosition.tilt != cameraState.getPosition().tilt) {
            eventLogger.logEvent("map-interaction", "map-type", mapType, "interaction-type", "tilt");
        } else if (cameraPosition.bearing != cameraState.getPosition().bearing) {
            eventLogger.logEvent("map-interaction", "map-type", mapType, "interaction-type", "rotation");
        } else if (!Objects.equals(cameraPosition.target, cameraState.getPosition().target)) {
            eventLogger.logEvent("map-interaction", "map-type", mapType, "interaction-type", "pan");
        }
    }

    /**
     * handle member update event
     */
    void onMemberEvent(MemberEntity member) {
        // add marker for this member
        addMemberMarker(member);

        // if member is active user && location changed && map not busy then need to update map
        if (followActive && isActiveMember(member)
                && member.getLocation() != null
                && isLocationChanged(toLatLng(member.getLocation()))
                && !busy
                && selectedMemberId == null && markerMemberId == null) {
            // lastLatLng still holds the previous location at this point, because
            // updateLastLocation runs only after this check; passing null makes updateMarkers
            // regroup the current person pins around the active item.
            updateMarkers(null);
        }

        // update last location
        updateLastLocation(member);
    }

    /**
     * Same circle id with the tab enabled means a refresh; a different id, a disabled tab, or the
     * first event after onPause (activeCircleId null) resets busy, clears the map and redraws
     * every active member.
     */
    void onActiveCircleEvent(CircleEntity circle) {
        String eventCircleId = circle.getId().toString();
        if (eventCircleId.equals(activeCircleId) && tabController.isEnabled()) {
            // refresh this circle
            refreshActiveCircle(circle);
            // Regrouping after a refresh is skipped while the user is moving or while a member or
            // map item is selected.
            if (!busy
                    && selectedMemberId == null
                    && markerMemberId == null) {
                refreshCircleMarkers(circle);
            }
        } else {
            // switched active circle, reset map and show all members
            busy = false;
            // Storing the new id set here keeps refreshActiveCircle from clearing the map again on
            // the next event for the same circle.
            memberHashes = memberIdSet(circle);
            presenter.clearMap();
            refreshCircleMarkers(circle);
        }

        // update active circle id
        activeCircleId = eventCircleId;
    }

    void subscribeBusy() {
        addDisposable(presenter.observeUserMoving()
                .subscribe(value -> {
                    setBusy(value);
                }));
    }

    private void setBusy(Boolean value) throws Exception {
        busy = value;
    }

    /**
     * Each layer list is mapped to one Flowable per source, merged so that every emission from any
     * source is one item list, folded into layerItemsByType and published; switchMap drops the
     * sources of the previous list when setLayers sends a new one.
     */
    void subscribeLayers() {
        // The subscription is made before the initial layers are sent, because the PublishSubject
        // would drop any list sent earlier.
        addDisposable(layersSubject
                .observeOn(getObserveScheduler())
                .map(list -> toLayerItems(list))
                .switchMap(list -> layerObservable(list))
                .map(list -> mergeLayerItems(list))
                .observeOn(getObserveScheduler())
                .subscribe(list -> {
                    publishLayers(list);
                }, error -> {
                    logStreamError(error);
                }));

        // feed initial layers to layersSubject
        layersSubject.onNext(layers);
    }

    private List toLayerItems(List list) throws Exception {
        List items = new ArrayList();
        for (MapItemSource mapItemSource : (List<MapItemSource>) list) {
            // Every source is given the view's camera-change stream, subscribed on the observe
            // scheduler, to fetch its items from.
            items.add(mapItemSource.fetchItems(presenter.cameraChangeObservable().subscribeOn(getObserveScheduler())));
        }
        return items;
    }

    private static ObservableSource<List> layerObservable(List list) throws Exception {
        // Interleaves emissions of all sources, so one source can update without waiting for the
        // others.
        return Flowable.merge(list).toObservable();
    }

    /**
     * A single ItemClassProvider removes that class's entry, any other non-empty list replaces its
     * class's entry, and an empty list leaves the map as it is; for example places [P1, P2] plus
     * another layer [A] give three items, and a provider for the place class then leaves only [A].
     * The union follows HashMap order.
     */
    private List mergeLayerItems(List list) throws Exception {
        if (list.size() == 1 && list.get(0) instanceof MapItem.ItemClassProvider) {
            layerItemsByType.remove(((MapItem.ItemClassProvider) list.get(0)).getItemClass());
        } else if (list.size() != 0) {
            layerItemsByType.put(((MapItem) list.get(0)).getClass(), list);
        }
        List merged = new ArrayList();
        for (List<? extends MapItem> layerItemList : layerItemsByType.values()) {
            merged.addAll(layerItemList);
        }
        return merged;
    }

    private void publishLayers(List list) throws Exception {
        // Runs on every publish, so map options reappear after being hidden in onStart.
        setMapEnabled(true);
        presenter.setMapItems(list);
    }

    private static void logStreamError(Throwable error) throws Exception {
        L360Log.logError(logTag, "Error from stream, (need to resubscribe to get map pin updates): "
                + error.getMessage(), error);
    }

    /**
     * Emits the fullscreen progress flag on channel 18: true shows it in onCreate, false hides it
     * once the map is ready.
     */
    private void sendMapTypeEvent(boolean showProgress) {
        Bundle info = FullscreenProgressArgs.createFullscreenProgressArgs(showProgress, sourceTag);
        eventBus.emit(18, info);
    }

    @Override
    public void onStop() {
        // Removes the channel 12 callback, which is not held among the disposables.
        eventBus.unsubscribe(this);
        super.onStop();
        interactorEvents.onNext(InteractorEvent.INACTIVE);
        workflowRunner.removeScreenshotCallback();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // show the fullscreen progress indicator
        sendMapTypeEvent(true);

        if (autoShow) {
            ((OptionsMapPresenter) getRouter()).showHistoryButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Selection, click, circle and busy state are cleared as well, so the next circle event
        // redraws everything from scratch.
        presenter.dispose2();
        ((OptionsMapPresenter) getRouter()).removeAllChildren();
        selectedMemberId = null;
        markerMemberId = null;
        activeCircleId = null;
        busy = false;
    }

    @Override
    public void requestMapSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        presenter.takeSnapshot(snapshotReadyCallback);
    }

    @Override
    public void requestOptions() {
        Bundle bundle = new Bundle();
        eventBus.emit(20, bundle);
    }

    @Override
    public void setActiveMemberId(String id) {
        // Uses only the first emitted list of places.
        addDisposable(placeRepository.getAllPlaces().firstElement().observeOn(getObserveScheduler())
                .subscribe(list -> updateAlerts(id, list)));
    }

    /**
     * numRoutes counts places with alerts, for example 3 places with 2 alerting give 2;
     * alertSubject is handed over so that ids sent back are recorded by the onStart subscription.
     */
    private void updateAlerts(String memberId, List<PlaceEntity> list) throws Exception {
        int numRoutes = 0;
        for (PlaceEntity place : list) {
            if (place.isHasAlerts()) numRoutes++;
        }
        if (!alertedPlaceIds.contains(memberId))
            ((OptionsMapPresenter) getRouter()).showPlaceEdit(memberId, numRoutes, alertSubject);
    }

    /**
     * Returns the selected member id, or null when no member is selected.
     */
    @Override
    public String getCircleId() {
        return selectedMemberId;
    }

    /**
     * Pairs the latest map bounds with the latest moving flag, which starts as false, and passes
     * bounds on only while the flag is true; bounds B1 seen while still is dropped, and once
     * moving turns true B1 is emitted.
     */
    public Observable<LatLngBounds> getBounds() {
        return Observable.combineLatest(presenter.observeMapBounds(), presenter.observeUserMoving().startWith(false),
                Pair::create)
                .subscribeOn(getObserveScheduler())
                .filter(pair -> extractBoolean(pair))
                .map(pair -> extractBounds(pair));
    }

    private static boolean extractBoolean(Pair<LatLngBounds, Boolean> pair) throws Exception {
        return pair.second;
    }

    private static LatLngBounds extractBounds(Pair<LatLngBounds, Boolean> pair) throws Exception {
        return pair.first;
    }

    public Observable<MapItem> getMapItems() {
        return presenter.observeMapItemClicks().subscribeOn(getObserveScheduler());
    }

    /**
     * Arguments are edges; makeBounds builds south-west (south, west) and north-east (north, east)
     * corners.
     */
    public void onBoundsChanged(double north, double west, double south, double east) {
        boundsSubject.onNext(makeBounds(north, west, south, east));
    }

    @Override
    public void setActiveCircle(CircleEntity circle) {
        circleSubject.onNext(circle);
    }

    public void setMapEnabled(boolean mapEnabled) {
        this.mapEnabled = mapEnabled;
        // The view is called only when its visibility differs from the requested value.
        final boolean isMapEnabled = presenter.isMapOptionsVisible();
        if (isMapEnabled != mapEnabled) {
            presenter.setMapOptionsVisible(mapEnabled);
        }
    }

    public void onPaddingChanged(int left, int top, int right, int bottom) {
        presenter.setMapPadding(left, top, right, bottom);
    }

    @Override
    public boolean isMapVisible() {
        return mapEnabled;
    }

    @Override
    public Observable<InteractorEvent> events() {
        return interactorEvents.hide();
    }

    protected void setLayers(List<MapItemSource<? extends MapItem>> layers) {
        this.layers = layers;
        // Clears cached items so items of the old layers are not merged into the new ones.
        layerItemsByType.clear();
        layersSubject.onNext(layers);
    }

    void updateLastLocation(MemberEntity member) {
        if (isActiveMember(member) && member.getLocation() != null) {
            lastLatLng = toLatLng(member.getLocation());
        }
    }

    private boolean isLocationChanged(LatLng newLatLng) {
        // With no previous location, any location counts as changed.
        return lastLatLng == null || !lastLatLng.equals(newLatLng);
    }

    private boolean isActiveMember(MemberEntity member) {
        return member != null && member.getId().getValue().equals(activeUserId);
    }

    private static LatLng toLatLng(MemberLocation location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * refresh circle markers on map
     */
    void refreshCircleMarkers(CircleEntity result) {
        // add markers for all active circle members
        List<MemberEntity> members = new ArrayList<>();
        // Inactive members get no marker and are not passed to updateMarkers.
        for (MemberEntity member : result.getMembers()) {
            String message = "Member from active circle ID " + result.getId().getValue() + ": " + member.toString();
            if (!isMemberActive(member)) {
                String notActiveMessage = "Member not active: " + member.toString() + " not displaying on map";
            } else {
                members.add(member);
                addMemberMarker(member);
                updateLastLocation(member);
            }
        }

        // update the displayed markers
        updateMarkers(members);
    }

    /**
     * Null or empty input leaves justMarkers null, and then only the active item's neighbours
     * among current person pins are shown; with no active item and no single marker nothing is
     * added.
     */
    private void updateMarkers(List<MemberEntity> circleMembers) {
        Collection<AvatarMapItem> justMarkers = null;
        if (circleMembers != null && !circleMembers.isEmpty()) {
            justMarkers = markerMapper.mapAll(circleMembers);
            // Iterates over an array copy so markers without coordinates can be removed from the
            // collection during the loop; for example 3 members with one missing location leave 2
            // markers.
            for (AvatarMapItem marker : justMarkers.toArray(new AvatarMapItem[0])) {
                if (marker.getCoordinate() == null) {
                    justMarkers.remove(marker);
                }
            }
        }

        MapItem selectedItem = presenter.getActiveMapItem();
        // A single marker is added as is, without any grouping.
        if (justMarkers != null && justMarkers.size() == 1) {
            presenter.addMapItems(justMarkers);
        } else if (selectedItem != null && justMarkers != null && justMarkers.size() > 1) {
            // show circle markers grouped around selected member marker
            presenter.addMapItems(computeMarkers(justMarkers, selectedItem));
        } else if (selectedItem != null) {
            // select from the current map items
            presenter.addMapItems(computeMarkers(presenter.getPersonMapPins(), selectedItem));
        }
    }

    private Collection<? extends MapItem> computeMarkers(Collection<? extends MapItem> items, MapItem selectedItem) {
        // Sorts by distance from the selected item's coordinate and tests proximity with isWithin.
        return selectNearbyItems(items, selectedItem,
                new DistanceComparator(selectedItem.getCoordinate()),
                (firstItem, secondItem, radiusMeters) -> MapPresenter.this
                        .isWithin(firstItem, secondItem, radiusMeters));
    }

    /**
     * An empty input gives only the selected marker; a single input adds that marker too when its
     * id differs and it lies within 3000 miles (4,828,032 m). Larger inputs are sorted nearest
     * first and gathered while within 160,934 m (100 miles).
     */
    Collection<? extends MapItem> selectNearbyItems(
            Collection<? extends MapItem> justMarkers,
            MapItem selectedMarker, DistanceComparator comparator, ProximityChecker proximityChecker) {
        List<MapItem> markersToDisplay = new ArrayList<>();
        if (justMarkers.size() <= 0) {
            markersToDisplay.add(selectedMarker);
            return markersToDisplay;
        } else if (justMarkers.size() == 1) {
            markersToDisplay.add(selectedMarker);
            for (MapItem marker : justMarkers) {
                if (!marker.getId().equals(selectedMarker.getId())
                        && isWithin(marker.getCoordinate(), selectedMarker.getCoordinate(), 3000 * 1609.344f)) {
                    markersToDisplay.add(marker);
                }
            }
            return markersToDisplay;
        }

        List<MapItem> markers = new ArrayList<>(justMarkers);
        Collections.sort(markers, comparator);

        // The radius starts at 100 miles and widens to 3000 miles only when the nearest other
        // marker is beyond 100 miles but within 3000.
        float markerDistanceMeters = 160934.0f;
        for (MapItem marker : markers) {
            boolean sameIds = marker.getId().equals(selectedMarker.getId());
            // Markers with the selected id are skipped and never end the loop; the first other
            // marker that fails both tests stops it. For example other markers at 50 km, 80 km and
            // 400 km give the first two plus the selected one.
            if (!sameIds
                    && proximityChecker.withinProximity(marker.getCoordinate(), selectedMarker.getCoordinate(), markerDistanceMeters)) {
                markersToDisplay.add(marker);
            } else if (!sameIds && isWithinRange(markersToDisplay.size(), markerDistanceMeters,
                    proximityChecker, marker.getCoordinate(), selectedMarker.getCoordinate())) {
                markersToDisplay.add(marker);
                // After widening, later markers are tested against 3000 miles, so a nearest marker
                // at 500 km pulls in every other marker up to 4,828 km.
                markerDistanceMeters = 3000 * 1609.344f;
            } else if (!sameIds) {
                break;
            }
        }
        // When no marker is within 3000 miles, only the nearest other marker is returned, without
        // the selected one.
        if (markersToDisplay.isEmpty()) {
            for (MapItem marker : markers) {
                if (!marker.getId().equals(selectedMarker.getId())) {
                    markersToDisplay.add(marker);
                    return markersToDisplay;
                }
            }
        } else {
            markersToDisplay.add(selectedMarker);
        }
        return markersToDisplay;
    }

    /**
     * True only for the first candidate while the radius is still the initial 100 miles and the
     * marker lies within 3000 miles.
     */
    private boolean isWithinRange(int markersCount, float markerDistanceMeters, ProximityChecker proximityChecker, Coordinate markerCoordinate, Coordinate selectedMember) {
        return markersCount == 0
                && markerDistanceMeters == 160934.0f
                && proximityChecker.withinProximity(markerCoordinate, selectedMember, 3000 * 1609.344f);
    }

    /**
     * A missing coordinate on either side counts as out of range.
     */
    private boolean isWithin(Coordinate first, Coordinate second, float distance) {
        if (first == null || second == null) {
            return false;
        }
        float[] result = new float[1];
        // Writes the distance in meters into result[0]; a distance equal to the limit counts as
        // within.
        Location.distanceBetween(
                first.getLatitude(), first.getLongitude(),
                second.getLatitude(), second.getLongitude(),
                result);
        return result[0] <= distance;
    }

    /**
     * add member marker
     */
    void addMemberMarker(MemberEntity member) {
        // A member without a location gets no marker.
        if (member.getLocation() == null) {
            String message = "Null location for member " + member.getFirstName();
            return;
        }

        presenter.addMapItem(markerMapper.map(member));
    }

    /**
     * The member is mapped again to an item, which is what the view is asked to remove.
     */
    private void removeMemberMarker(MemberEntity member) {
        presenter.removeMapItem(markerMapper.map(member));
    }

    /**
     * refresh the active circle, members and markers
     */
    void refreshActiveCircle(CircleEntity circle) {
        // Clears the map only when the id + avatar + state set changes, for example when a
        // member's state changes; markers are then re-added for every active member.
        Set<String> memberHash = memberIdSet(circle);
        // check for initial state or changed circle state
        if (!memberHashes.equals(memberHash)) {
            presenter.clearMap();
            memberHashes = memberHash;
        }

        // add markers for all active circle members
        for (MemberEntity member : circle.getMembers()) {
            String message = "Member from active circle ID " + circle.getId().getValue() + ": " + member.toString();
            if (!isMemberActive(member)) {
                String notActiveMessage = "Member not active: " + member.toString() + " not displaying on map";
            } else {
                addMemberMarker(member);
            }
        }
    }

    private Set<String> memberIdSet(CircleEntity circle) {
        Set<String> memberHash = new HashSet<>();
        for (MemberEntity member : circle.getMembers()) {
            // Concatenating avatar and state means a change in either of them counts as a changed
            // circle.
            memberHash.add(member.getId().toString() + member.getAvatar() + member.getState());
        }
        return memberHash;
    }

    void selectMember(MemberEntity member) {
        // DEFAULT_MEMBER clears the selection and regroups around the active item; a null member
        // throws.
        if (Objects.requireNonNull(member).equals(DEFAULT_MEMBER)) {
            selectedMemberId = null;
            presenter.setMemberSelected(false);
            updateMarkers(null);
        } else if (tabController.isActive()) {
            selectedMemberId = member.getId().toString();

            List<MemberEntity> members = new ArrayList<>();
            // An inactive member leaves the list empty, so updateMarkers regroups the current
            // person pins around the active item instead.
            if (isMemberActive(member)) {
                members.add(member);
            }
            presenter.setMemberSelected(true);
            updateMarkers(members);
            // Runs after updateMarkers, so the member's own avatar marker is removed after the
            // selected markers are added.
            removeMemberMarker(member);
        }
    }

    private static LatLngBounds makeBounds(double north, double west, double south, double east) {
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    private boolean isMemberActive(MemberEntity actualMember) {
        // The active user always counts; others count when their state is ACTIVE or their location
        // ended less than 24 hours ago, with the end timestamp taken as seconds. For example now
        // 100,000,000 ms and an end of 20,000 s give 80,000,000 ms, which is below 86,400,000, so
        // the member counts.
        return activeUserId.equals(actualMember.getId().getValue())
                || actualMember.getState() == MemberEntity.State.ACTIVE
                || (actualMember.getLocation() != null
                && (clock.getTimeMillis() - actualMember.getLocation().getEndTimestamp() * 1000L) < 24 * 60 * 60 * 1000);
    }

    private void sendPlaceMarkerClicked(boolean show) {
        // Sized for its one boolean entry, sent on channel 22.
        Bundle data = new Bundle(1);
        data.putBoolean("KEY_MAP_PLACE_MARKER_CLICKED", show);
        eventBus.emit(22, data);
    }

    /**
     * Lets selectNearbyItems take its distance test as a parameter instead of calling isWithin
     * directly.
     */
    protected interface ProximityChecker {
        boolean withinProximity(Coordinate first, Coordinate second, float distanceMeters);
    }

    /**
     * Turns a member into an avatar map item; a null location gives a null coordinate, timestamp 0
     * and source HTTP, which is why updateMarkers drops items without coordinates.
     */
    protected static class MemberMarkerMapper extends BaseMapper<MemberEntity, AvatarMapItem> {

        private final AvatarBitmapBuilder avatarBitmapBuilder;

        MemberMarkerMapper(AvatarBitmapBuilder avatarBitmapBuilder) {
            this.avatarBitmapBuilder = avatarBitmapBuilder;
        }

        @Override
        public AvatarMapItem map(MemberEntity entity) {
            Coordinate coordinate = entity.getLocation() == null ? null
                    : new Coordinate(entity.getLocation().getLatitude(), entity.getLocation().getLongitude());
            return new AvatarMapItem(entity.getId().toString(),
                    coordinate,
                    entity.getLocation() != null ? entity.getLocation().getEndTimestamp() : 0,
                    entity.getFirstName(),
                    entity.getAvatar(),
                    avatarBitmapBuilder,
                    entity.getPosition(),
                    entity.isActive() ? AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE :
                            AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.STALE,
                    entity.getLocation() != null ? entity.getLocation().getSource() : MemberLocation.Source.HTTP,
                            entity
            );
        }
    }

    @Override
    public Workflow<Workflow.NoValue, LaunchHistoryFlow> loadHistory(CompoundCircleId id) {
        return null;
    }

    @Override
    public Workflow<Workflow.NoValue, TripDetailWorkflow> loadTripDetail(CompoundCircleId id, String startTime) {
        return null;
    }
}
