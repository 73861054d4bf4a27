/*
 * Keeps member records in step between a remote member store and a local store, and serves every
 * read from the local side. activate picks either the Realm store or the MemberLocalStore wrapper
 * as both write and read target, subscribes to remote member lists, circle id lists, place lists
 * and the parent identifier, and registers a receiver for the device's own location; deactivate
 * undoes these. Remote member lists are merged with the stored copies, given a derived
 * disconnection issue when stale, and written back. Create, update and delete calls go to the
 * remote store first and touch the local store only when the remote result allows it.
 */
package com.miritec.model_store.member;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.EntityReader;
import com.miritec.model_store.base.EntityWriter;
import com.miritec.model_store.base.MemberEntityUpdater;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.AvatarUploadResponse;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberIssues;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

public class MemberStore extends AbstractEntityStore<MemberEntity> {

    private static final String TAG = "g";

    /**
     * The three entity-store overrides route to createMember, deleteMember and updateMember, so
     * callers using the base type get the same remote-first behaviour.
     */
    @Override
    public Observable<Result<MemberEntity>> create(MemberEntity entity) {
        return createMember(entity);
    }

    @Override
    public Observable<Result<MemberEntity>> delete(MemberEntity entity) {
        return deleteMember(entity);
    }

    @Override
    public Observable<Result<MemberEntity>> update(MemberEntity entity) {
        return updateMember(entity);
    }

    /**
     * Source of pushed member lists and target of every remote create, update, delete, permission
     * and avatar call.
     */
    private MqttMemberStore remoteStore;

    /**
     * Wrapper built around the Realm store plus the list and processor caches; used for reads and
     * writes only when memberCacheDisabled is true.
     */
    private MemberLocalStore cacheStore;

    /**
     * Chosen in activate and null until then, so every read and write method needs activate to
     * have run first.
     */
    private EntityWriter<MemberEntity> activeStore;
    private EntityReader<MemberEntity> readStore;

    /**
     * Holds the subscriptions started by activate, by member-location batches and by self-location
     * writes; cleared in deactivate.
     */
    private io.reactivex.disposables.CompositeDisposable subscriptions;

    private MemberRealmStore localStore;
    /**
     * Value from SettingsProvider.getActiveUserId, used as the first part of the key when the
     * receiver looks up the device's own member; reset to null in deactivate.
     */
    private String circleId;
    private Observable<List<String>> circleIdsObservable;

    private Flowable<List<PlaceEntity>> placesObservable;

    /**
     * Latest parent identifier value, written by filterPlacesByMemberId or setMemberId; second
     * part of the self-member key.
     */
    private String memberId;

    private BroadcastReceiver selfLocationReceiver;

    /**
     * Places whose id circle matches memberId; passed to PlaceRepository.findNearbyPlaceName for
     * self updates.
     */
    private List<PlaceEntity> places;

    /**
     * True when the memberCacheStoreKillSwitch feature is off for every circle. It is false before
     * activate, so deleteAll called early goes to the Realm store.
     */
    private boolean memberCacheDisabled;

    /**
     * Must be set before activate, which uses it without a null check.
     */
    public void setCircleIdsObservable(Observable<List<String>> circleIdsObservable) {
        this.circleIdsObservable = circleIdsObservable;
    }

    /**
     * Optional: when null, activate only tracks the parent id and no place filtering happens.
     */
    public void setPlacesObservable(Flowable<List<PlaceEntity>> placesObservable) {
        this.placesObservable = placesObservable;
    }

    /**
     * The Realm store is used directly and also handed to the MemberLocalStore wrapper.
     */
    public MemberStore(MemberRealmStore memberRealmStore, MqttMemberStore memberStore,
                       MemberListCache listCache, MemberProcessorCache processorCache) {
        super(MemberEntity.class);
        remoteStore = memberStore;
        localStore = memberRealmStore;
        cacheStore = new MemberLocalStore(localStore, listCache, processorCache);
        subscriptions = new io.reactivex.disposables.CompositeDisposable();
        places = new ArrayList<>();
    }

    @Override
    public void activate(final Context context) {
        super.activate(context);

        // The switch being on for any circle means the Realm store is used directly; off for all
        // selects cacheStore.
        memberCacheDisabled = !Features.isEnabledForAnyCircle(context, "memberCacheStoreKillSwitch");
        circleId = SettingsProvider.getActiveUserId(context);

        if (placesObservable != null) {
            // withLatestFrom pairs each place list with the latest parent identifier, so place
            // lists emitted before the identifier has emitted once are dropped. memberId is set as
            // a side effect of the filter.
            subscriptions.add(
                    placesObservable
                            .toObservable()
                            .withLatestFrom(getParentIdObservable(), Pair::create)
                            .map(pair -> filterPlacesByMemberId(pair))
                            .subscribe(list -> replacePlaces(list))
            );

        } else {
            // Without places, the parent identifier is tracked only to keep memberId current for
            // the self-location key.
            subscriptions.add(
                    getParentIdObservable()
                            .subscribe(result -> setMemberId(result))
            );
        }

        if (memberCacheDisabled) {
            cacheStore.activate(context);
            activeStore = cacheStore;
            readStore = cacheStore;
            // Realm change notifications are off while the wrapper serves reads, and on when Realm
            // is read directly.
            localStore.setNotifyChanges(false);

        } else {
            localStore.activate(context);
            activeStore = localStore;
            readStore = localStore;
            localStore.setNotifyChanges(true);
        }

        // Read once per activation; a later flag change applies only after deactivate and
        // activate.
        final boolean v4Enabled = Features.isEnabledForAnyCircle(context, "v4Endpoints");

        // The remote store gets the parent identifier stream, and its member-list subscription is
        // in place, before it is activated. Each list is handled on the computation scheduler.
        remoteStore.setIdentifierObservable(getParentIdObservable());
        subscriptions.add(remoteStore.getAllObservable()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(members -> handleMemberUpdates(v4Enabled, context, members)));

        remoteStore.activate(context);

        // Each id list is flattened, paired with the latest parent identifier, and a delete keyed
        // by CompoundCircleId(id, parent value) goes to the active store only, not the remote one.
        subscriptions.add(
                // Delete a member entity for each emitted id
                circleIdsObservable
                        .flatMapIterable((List<String> ids) -> (Iterable<String>) ids)
                        .withLatestFrom(getParentIdObservable(), Pair::create)
                        .flatMap(this::deleteMemberInCircle)
                        .subscribe(MemberStore::ignoreResult)

        );

        // Runs after readStore is chosen, which onReceive reads through.
        registerSelfLocationReceiver(context);
    }

    /**
     * Keeps places whose id circle equals the parent identifier value. Example: with parent value
     * "c1", places in circles "c1", "c2", "c1" give a two-item list.
     */
    private List filterPlacesByMemberId(Pair pair) throws Exception {
        memberId = (String) ((Identifier) pair.second).getValue();
        List<PlaceEntity> places = (List) pair.first;
        List<PlaceEntity> filteredPlaces = new ArrayList<>();
        for (PlaceEntity entity : places) {
            if (entity.getId().getCircleId().equals(memberId)) {
                filteredPlaces.add(entity);
            }
        }
        return filteredPlaces;
    }

    /**
     * Clears and refills the same list object, so the receiver always holds the one places
     * reference.
     */
    private void replacePlaces(List list) throws Exception {
        places.clear();
        places.addAll(list);
    }

    private void setMemberId(Identifier result) throws Exception {
        memberId = (String) result.getValue();
    }

    /**
     * Each remote member is matched with its stored copy in list order via concatMap, and the
     * batch is processed only once every member has been matched.
     */
    private void handleMemberUpdates(boolean v4Enabled, final Context context, final List<MemberEntity> members) throws Exception {
        Observable.fromIterable(members)
                .concatMap((MemberEntity member) -> observeMemberLocation(member))
                .toList()
                .subscribe(memberPairs -> updateMemberLocations(v4Enabled, context, memberPairs));
    }

    /**
     * take(1) reduces the stored member stream to one current snapshot, which is then paired with
     * the remote member.
     */
    private ObservableSource<MemberPair> observeMemberLocation(MemberEntity member) throws Exception {
        return readStore.getObservable(member.getId())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .take(1L)
                .toObservable()
                .map(originalMember -> pairEntities(member, originalMember));
    }

    /**
     * Arguments are swapped into MemberPair: the stored copy becomes original and the remote
     * member becomes updated.
     */
    private MemberPair pairEntities(MemberEntity updatedMember, MemberEntity originalMember) throws Exception {
        return new MemberPair(originalMember, updatedMember);
    }

    /**
     * The stored member is the base for each entry and the remote member supplies the location.
     * Issue derivation and the staleness check apply only when v4Enabled and the remote location
     * is present; otherwise locTs stays 0 and the member goes straight to location resolution.
     */
    private void updateMemberLocations(boolean v4Enabled, final Context context, final List<MemberPair> memberPairs) throws Exception {
        List<MemberEntity> updatedMembers = new ArrayList<>();

        for (MemberPair pair : memberPairs) {
            MemberEntity member = pair.original;
            MemberLocation originalLocation = pair.updated.getLocation();
            // Millisecond unit constants; HR is 3,600,000.
            final long MILLIS = 1;
            final long SEC = 1000 * MILLIS;
            final long MIN = 60 * SEC;
            final long HR = 60 * MIN;
            long currentTs = System.currentTimeMillis();
            long locTs = 0;

            if (v4Enabled && originalLocation != null) {
                // Issues are derived only when the stored member has no issue or one of these
                // three types; any other issue type is left alone and locTs stays 0.
                if (member.getIssues() == null ||
                        member.getIssues().getType() == MemberIssues.Type.LOST_CONNECTION ||
                        member.getIssues().getType() == MemberIssues.Type.OUT_OF_BATTERY ||
                        member.getIssues().getType() == MemberIssues.Type.UNKNOWN) {
                    // The end timestamp is in seconds and is scaled to milliseconds to compare
                    // with currentTimeMillis.
                    locTs = (originalLocation.getEndTimestamp() * 1000);

                    // Derive a disconnection issue from battery level and the age of the location
                    MemberIssues.Type newType = MemberIssues.Type.UNKNOWN;
                    // Battery is checked first. Battery 5 with a location 3 hours old gives
                    // OUT_OF_BATTERY; battery 50 at 13 hours gives LOST_CONNECTION; battery 50 at
                    // 5 hours stays UNKNOWN and leaves the member unchanged. A low battery under 2
                    // hours old falls through to the 12-hour test.
                    if (originalLocation.getBattery() < 10 && locTs < currentTs - 2 * HR) {
                        newType = MemberIssues.Type.OUT_OF_BATTERY;
                    } else if (locTs < currentTs - 12 * HR) {
                        newType = MemberIssues.Type.LOST_CONNECTION;
                    }
                    // A derived issue rebuilds the stored member with that issue and the remote
                    // location, keeping every other field from the stored copy.
                    if (newType != MemberIssues.Type.UNKNOWN) {
                        MemberIssues.Builder builder = new MemberIssues.Builder();
                        builder.setType(newType);
                        builder.setDisconnected(true);
                        MemberIssues newIssue = builder.build();
                        member = new MemberEntity(member.getId(), member.getFirstName(),
                                member.getLastName(), member.getLoginEmail(), member.getLoginPhone(),
                                member.getAvatar(), member.isAdmin(), member.getFeatures(),
                                member.getCommunications(), newIssue,
                                originalLocation, member.getPosition(), member.getCreatedAt());
                    }
                }
            }

            // Skips the member when the stored location ends later than the remote one, leaving
            // the stored record as it is. When an issue was just built, member already carries the
            // remote location, so the timestamps are equal and the member is kept.
            if (locTs > 0 && member.getLocation() != null &&
                member.getLocation().getEndTimestamp() * 1000 > locTs) {
                L360Log.e(TAG, "new location from platform is older than the local store location. Ignoring");
                continue;
            }

            // Resolution takes the remote location, the member's own circle id and the active
            // circleId.
            MemberEntity memberWithResolvedLocation = MemberEntityUpdater.withResolvedLocation(originalLocation, member, circleId, context, member.getId().getCircleId());

            updatedMembers.add(memberWithResolvedLocation);
        }

        // The whole batch, possibly empty, is written in one update call.
        subscriptions.add(
                activeStore
                        .update(updatedMembers)
                        .subscribe(MemberStore::logUpdatedMemberCount)
        );
    }

    private static void logUpdatedMemberCount(List<Result<MemberEntity>> results) throws Exception {
    }

    /**
     * Builds a key-only member from the emitted id and the parent value and deletes it from the
     * active store.
     */
    private ObservableSource<Result<MemberEntity>> deleteMemberInCircle(Pair<String, Identifier<String>> pair) throws Exception {
        return activeStore.delete(new MemberEntity(new CompoundCircleId(pair.first, pair.second.getValue())));
    }

    @Override
    public void deactivate() {

        unregisterSelfLocationReceiver(getContext());

        super.deactivate();
        // clear disposes every subscription but leaves the container usable for the next activate.
        subscriptions.clear();
        circleId = null;
        memberId = null;

        // Deactivates the store activate chose, using the same flag.
        if (memberCacheDisabled) {
            cacheStore.deactivate();
        } else {
            localStore.deactivate();
        }

        remoteStore.deactivate();
    }

    @Override
    public Flowable<List<MemberEntity>> getAllObservable() {
        return readStore.getAllObservable(null);
    }

    @Override
    public Flowable<List<MemberEntity>> getAllObservable(String parentId) {
        return readStore.getAllObservable(parentId);
    }

    @Override
    public Flowable<MemberEntity> getObservable(Identifier identifier) {
        return readStore.getObservable(identifier);
    }

    /**
     * Remote errors, thrown or returned, become an ERROR result carrying the entity. Any other
     * state, not only SUCCESS, writes the caller's entity, not the server's, to the active store.
     */
    public Observable<Result<MemberEntity>> createMember(final MemberEntity entity) {
        return remoteStore.createMember(entity)
                .onErrorResumeNext((Throwable e) -> Observable.just(new Result<>(Result.State.ERROR, null, entity)))
                .flatMap((Result<MemberEntity> result) ->
                        result.getState().equals(Result.State.ERROR)
                                ? Observable.just(result)
                                : activeStore.create(entity));
    }

    /**
     * Unlike create, the local delete needs an explicit SUCCESS; every other state is passed back
     * unchanged.
     */
    public Observable<Result<MemberEntity>> deleteMember(final MemberEntity entity) {
        return remoteStore.deleteMember(entity)
                .onErrorResumeNext((Throwable e) -> Observable.just(new Result<>(Result.State.ERROR, null, entity)))
                .flatMap((Result<MemberEntity> result) ->
                        result.getState().equals(Result.State.SUCCESS)
                                ? activeStore.delete(entity)
                                : Observable.just(result));
    }

    @Override
    public Observable<Result<MemberEntity>> delete(final Identifier entityId) {
        // On a thrown error the ERROR result carries a key-only member built from the identifier,
        // which must hold a CompoundCircleId or the cast fails.
        return remoteStore.delete(entityId)
                .onErrorResumeNext((Throwable e) -> Observable.just(new Result<>(Result.State.ERROR, null, new MemberEntity((CompoundCircleId) entityId.getValue()))))
                .flatMap((Result<MemberEntity> result) ->
                        result.getState().equals(Result.State.SUCCESS)
                                ? activeStore.delete(entityId)
                                : Observable.just(result));
    }

    public Observable<Result<MemberEntity>> updateMember(final MemberEntity entity) {

        // A null observable from the remote store means there is no remote step, so only the
        // active store is updated; otherwise any non-ERROR result leads to the local update.
        if (remoteStore.updateMember(entity) == null)
            return activeStore.update(entity);

        return remoteStore.updateMember(entity)
                .onErrorResumeNext((Throwable e) -> Observable.just(new Result<>(Result.State.ERROR, null, entity)))
                .flatMap((Result<MemberEntity> result) ->
                        result.getState().equals(Result.State.ERROR)
                                ? Observable.just(result)
                                : activeStore.update(entity));

    }

    public Observable<Result<MemberEntity>> updateMemberDetails(final MemberEntity entity, final String firstName,
                                                       final String lastName, final String loginEmail,
                                                       final String loginPhone) {

        // Same null rule as updateMember, but the local write needs SUCCESS, and a thrown error's
        // localized message rides along in the ERROR result. The entity is written as given; the
        // name and contact arguments go only to the remote call.
        if (remoteStore.updateUserProfile(entity, firstName, lastName, loginEmail, loginPhone) == null)
            return activeStore.update(entity);

        return remoteStore.updateUserProfile(entity, firstName, lastName, loginEmail, loginPhone)
                .onErrorResumeNext((Throwable e) -> Observable.just(new Result<>(Result.State.ERROR, null, entity, e.getLocalizedMessage())))
                .flatMap((Result<MemberEntity> result) ->
                        result.getState().equals(Result.State.SUCCESS)
                                ? activeStore.update(entity)
                                : Observable.just(result));

    }

    /**
     * Deletes the current user remotely and, only on SUCCESS, removes the given member from the
     * active store.
     */
    public Observable<Result<MemberEntity>> removeMember(final MemberEntity member) {

        return remoteStore.deleteCurrentUser(member)
                .onErrorResumeNext((Throwable e) -> Observable.just(new Result<>(Result.State.ERROR, null, member, e.getLocalizedMessage())))
                .flatMap((Result<MemberEntity> result) ->
                        result.getState().equals(Result.State.SUCCESS)
                                ? activeStore.delete(member)
                                : Observable.just(result));

    }

    public Observable<Result<MemberEntity>> uploadAvatar(final MemberEntity entity, Uri fileUri) {

        // With no file, only the details update runs, with every profile field null.
        if (fileUri == null)
            return updateMemberDetails(entity, null, null, null, null);

        // An EMPTY response or one without an avatar gives an ERROR result; otherwise a copy of
        // the entity with the new avatar goes through updateMemberDetails with null profile
        // fields.
        return remoteStore.uploadAvatar(fileUri)
                .onErrorResumeNext((Throwable e) -> {
                    // Failures are logged and mapped to the EMPTY sentinel, compared by reference
                    // below, so this stream does not error.
                    L360Log.logError(MemberStore.TAG, "Avatar upload failed", e);
                    return Observable.just((AvatarUploadResponse.EMPTY));
                })
                .flatMap((AvatarUploadResponse response) ->
                        (response == AvatarUploadResponse.EMPTY ||
                                response.avatar == null)
                                ? Observable.just(new Result<>(Result.State.ERROR, null, entity))
                                : updateMemberDetails(new MemberEntity(
                                entity.getId(), entity.getFirstName(), entity.getLastName(),
                                entity.getLoginEmail(), entity.getLoginPhone(), response.avatar,
                                entity.isAdmin(), entity.getFeatures(), entity.getCommunications(),
                                entity.getIssues(), entity.getLocation(),
                                entity.getPosition(), entity.getCreatedAt()), null, null, null, null));
    }

    public Observable<Result<MemberEntity>> updateMemberRemotely(final MemberEntity entity) {
        // A thrown error gives an ERROR result with no entity attached, and only SUCCESS writes
        // the entity locally.
        return remoteStore.updateMemberPermission(entity)
                .onErrorResumeNext((Throwable e) -> Observable.just(new Result<>(Result.State.ERROR, null, null)))
                .flatMap((Result<MemberEntity> result) ->
                        result.getState().equals(Result.State.SUCCESS)
                                ? activeStore.update(entity)
                                : Observable.just(result));
    }

    @Override
    public void deleteAll(Context context) {
        // Clears the store selected by the flag; the null checks skip a store that is absent.
        if (memberCacheDisabled && cacheStore != null) {
            cacheStore.clearAll(context);
        } else if (localStore != null) {
            localStore.deleteAll(context);
        }
    }

    /**
     * The receiver is created once and reused, so later activations register the same instance.
     */
    private void registerSelfLocationReceiver(Context context) {
        if (selfLocationReceiver == null) {
            selfLocationReceiver = new BroadcastReceiver() {
                @SuppressLint("CheckResult")
                @Override
                public void onReceive(final Context context, Intent intent) {
                    final Location location = intent.getParcelableExtra("EXTRA_LOCATION");

                    // Only the first emission of the self member is used, keyed by circleId and
                    // memberId as they stand when the broadcast arrives.
                    readStore.getObservable(new CompoundCircleId(circleId, memberId))
                            .firstElement()
                            .subscribe((MemberEntity entity) -> updateSelfLocation(location, context, entity));
                }

                private void updateSelfLocation(Location location, Context context, MemberEntity entity) throws Exception {
                    // A member with features and sharing off gets no self update; a member with no
                    // features is still updated.
                    if (entity.getFeatures() != null && !entity.getFeatures().isShareLocation()) {
                        return;
                    }

                    // Reverse geocoding is marked done when features are missing, otherwise in
                    // progress.
                    ReverseGeocodeEntity.RGCState rgcState = ReverseGeocodeEntity.RGCState.IN_PROGRESS;
                    if (entity.getFeatures() == null) {
                        rgcState = ReverseGeocodeEntity.RGCState.SUCCESS;
                    }

                    MemberLocation memberLocation = entity.getLocation();

                    // With no stored location, any fix counts as a move.
                    boolean isSignificantlyMoved = memberLocation == null;
                    if (memberLocation != null) {
                        // Stored coordinates are wrapped in a Location so
                        // MiscUtils.isSignificantlyMoved can compare the new fix with them.
                        Location loc = new Location("gps");
                        loc.setLatitude(memberLocation.getLatitude());
                        loc.setLongitude(memberLocation.getLongitude());
                        loc.setAccuracy(memberLocation.getAccuracy());

                        isSignificantlyMoved = MiscUtils.isSignificantlyMoved(location, loc);
                    }

                    MemberLocation updatedLocation = null;
                    // A move stores the new fix; its time goes from milliseconds to seconds and is
                    // used for both since and start, with transit state carried from the stored
                    // location. Address fields are empty and the place name comes from the
                    // nearby-place lookup.
                    if (isSignificantlyMoved) {
                        updatedLocation = new MemberLocation(
                                location.getLatitude(), location.getLongitude(), location.getAccuracy(), "",
                                "", "", AndroidUtils.isWifiEnabled2(context), AndroidUtils.getBatteryPercentageOrFull(context),
                                PlaceRepository.findNearbyPlaceName(location.getLatitude(),
                                        location.getLongitude(),
                                        memberLocation != null ? memberLocation.getName() : null,
                                        places),
                                location.getTime() / 1000, memberLocation != null && memberLocation.isInTransit(), AndroidUtils.isCharging(context),
                                location.getTime() / 1000, System.currentTimeMillis() / 1000,
                                MemberLocation.Source.SELF,
                                rgcState);
                    } else if (location.getAccuracy() < 150) {
                        // Reached only when a stored location exists and the fix is no move but is
                        // under 150 metres accurate: stored coordinates, since and start are kept,
                        // and only device state and the update time are refreshed. A fix of 150
                        // metres or worse without a move writes nothing.
                        updatedLocation = new MemberLocation(
                                memberLocation.getLatitude(), memberLocation.getLongitude(), memberLocation.getAccuracy(), "",
                                "", "", AndroidUtils.isWifiEnabled2(context), AndroidUtils.getBatteryPercentageOrFull(context),
                                PlaceRepository.findNearbyPlaceName(memberLocation.getLatitude(),
                                        memberLocation.getLongitude(),
                                        memberLocation.getName(),
                                        places),
                                memberLocation.getSince(), memberLocation.isInTransit(), AndroidUtils.isCharging(context),
                                memberLocation.getStartTimestamp(), System.currentTimeMillis() / 1000,
                                MemberLocation.Source.SELF,
                                rgcState);
                    }
                    // Only the location changes; every other field comes from the stored member.
                    if (updatedLocation != null) {
                        MemberEntity updatedEntity = new MemberEntity(entity.getId(),
                                entity.getFirstName(),
                                entity.getLastName(),
                                entity.getLoginEmail(),
                                entity.getLoginPhone(),
                                entity.getAvatar(),
                                entity.isAdmin(),
                                entity.getFeatures(),
                                entity.getCommunications(),
                                entity.getIssues(),
                                updatedLocation,
                                entity.getPosition(),
                                entity.getCreatedAt()
                        );
                        // Self updates go only to the active store, never to the remote store.
                        subscriptions.add(activeStore
                                .update(updatedEntity)
                                .subscribe((Result<MemberEntity> result) -> logUpdateResult(result))
                        );
                    }


                }

                private void logUpdateResult(Result<MemberEntity> result) throws Exception {
                }
            };
        }

        // Filters on the app-specific ACTION_UPDATE_SELF_ON_MAP action built by SharedIntents.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_UPDATE_SELF_ON_MAP").getAction());

        // Register receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
            context.registerReceiver(selfLocationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(selfLocationReceiver, intentFilter);
        }
    }

    private void unregisterSelfLocationReceiver(Context context) {
        // Needs a prior registration; Android throws IllegalArgumentException for a receiver that
        // is not registered.
        context.unregisterReceiver(selfLocationReceiver);
    }

    /**
     * Empty consumer; subscribing is what runs the delete streams.
     */
    private static void ignoreResult(Result result) throws Exception {
    }

    /**
     * original is the stored copy and updated the remote one, as filled by pairEntities.
     */
    private class MemberPair {
        MemberEntity original;
        MemberEntity updated;

        public MemberPair(MemberEntity original, MemberEntity updated) {
            this.original = original;
            this.updated = updated;
        }
    }
}
