/*
 * Streams circles and members from the model store for the current user's identifier, and fills in
 * member addresses through ReverseGeocodeRepository. getFirstCircle and getAllMembers follow
 * store.getUserIdentifier and switch to the new circle when it changes. getMember can start a
 * background reverse-geocode whose result is written back with updateEntity, while the member
 * itself is returned at once. getMemberResult deletes a member and then the circle, folding both
 * results into one.
 */
package com.miritec.model_store.repository;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.GeocodeId;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MemberRepository {

    private final static String logTag = "c";
    private ModelStore store;
    private ReverseGeocodeRepository reverseGeocodeRepository;

    public MemberRepository(ModelStore modelStore,
                            ReverseGeocodeRepository reverseGeocodeRepository) {
        store = modelStore;
        this.reverseGeocodeRepository = reverseGeocodeRepository;
    }

    public Observable<CircleEntity> getFirstCircle() {
        // distinctUntilChanged skips repeats of the same identifier, and switchMap drops the
        // previous circle's stream when a new one arrives.
        return store.getUserIdentifier()
                .distinctUntilChanged()
                .switchMap(circleId -> fetchCircle((Identifier) circleId));
    }

    /**
     * dataReceived is created per call and turns true at the first circle emitted. From then on
     * each repeat passes through at once; before that it is delayed by 1000 ms.
     */
    private ObservableSource fetchCircle(Identifier id) throws Exception {
        AtomicBoolean dataReceived = new AtomicBoolean(false);
        // Each completion of the getById stream resubscribes it, with no limit. If the source
        // completes twice with no circle, the repeats start about 1000 ms apart; after a circle
        // has arrived they start at once.
        return store.getById(CircleEntity.class, id)
                .toObservable()
                .doOnNext(circleEntity -> {
                    dataReceived.set(true);
                })
                .repeatWhen(
                        completions -> completions.flatMap(completion -> dataReceived.get()
                                ? Observable.just(completion)
                                : Observable.just(completion).delay(1000, TimeUnit.MILLISECONDS)));
    }

    public Flowable<List<MemberEntity>> getAllMembers() {
        // The identifier's value is the circle key for getAllWhere. LATEST keeps only the newest
        // identifier when the downstream lags, and switchMap cancels the older member query.
        return store.getUserIdentifier()
                .map(Identifier::getValue)
                .toFlowable(BackpressureStrategy.LATEST)
                .switchMap(circleId -> loadMembers(circleId));
    }

    private Publisher loadMembers(String circleId) throws Exception {
        return store.getAllWhere(MemberEntity.class, circleId);
    }

    /**
     * Writes the geocoded address back into the store. It returns without writing when the member
     * has no location or there is no geocode.
     */
    private void updateMemberLocation(MemberEntity memberEntity, ReverseGeocodeEntity reverseGeocodeEntity) {
        if (memberEntity.getLocation() == null || reverseGeocodeEntity == null) {
            return;
        }
        MemberLocation memberLocation = memberEntity.getLocation();
        // Copies the old location field by field, taking only the three address strings and the
        // RGC state from the geocode; coordinates, battery and timestamps are kept.
        MemberLocation location = new MemberLocation(memberLocation.getLatitude(),
                memberLocation.getLongitude(),
                memberLocation.getAccuracy(),
                reverseGeocodeEntity.getAddress1(),
                reverseGeocodeEntity.getAddress2(),
                reverseGeocodeEntity.getShortAddress(),
                memberLocation.isWifiState(),
                memberLocation.getBattery(),
                memberLocation.getName(),
                memberLocation.getSince(),
                memberLocation.isInTransit(),
                memberLocation.isCharge(),
                memberLocation.getStartTimestamp(),
                memberLocation.getEndTimestamp(),
                memberLocation.getSource(),
                reverseGeocodeEntity.getRgcState());

        // The member is rebuilt with every field unchanged except location.
        MemberEntity memberUpdates = new MemberEntity(memberEntity.getId(),
                memberEntity.getFirstName(),
                memberEntity.getLastName(),
                memberEntity.getLoginEmail(),
                memberEntity.getLoginPhone(),
                memberEntity.getAvatar(),
                memberEntity.isAdmin(),
                memberEntity.getFeatures(),
                memberEntity.getCommunications(),
                memberEntity.getIssues(),
                location,
                memberEntity.getPosition(),
                memberEntity.getCreatedAt());

        // The write is started here and its result is not returned; a failure is only logged under
        // logTag.
        store.updateEntity(MemberEntity.class, memberUpdates)
                .subscribe(result -> {
                    String message = "member entity update status " + result.getState();
                }, error -> {
                    L360Log.logError(logTag, "error while updating member status", error);
                });
    }

    public Flowable<MemberEntity> getMember(CompoundCircleId memberId, boolean resolveLocation) {
        // resolveAddress emits the member unchanged, so any address lookup runs beside this
        // stream.
        return store.getById(MemberEntity.class, memberId)
                .cast(MemberEntity.class)
                .map(memberEntity -> resolveAddress(resolveLocation, memberEntity));
    }

    private MemberEntity resolveAddress(boolean resolveLocation, MemberEntity memberEntity) throws Exception {
        // A lookup starts only when resolving was asked for, the member has a location, and its
        // RGC state is IN_PROGRESS; in every other case the member is returned as is.
        if (!resolveLocation || memberEntity.getLocation() == null) {
            return memberEntity;
        }
        if (memberEntity.getLocation().getRgcState() != ReverseGeocodeEntity.RGCState.IN_PROGRESS) {
            return memberEntity;
        }

        String logDetails = "request lat " + memberEntity.getLocation().getLatitude() + " long " + memberEntity.getLocation().getLongitude();
        reverseGeocodeRepository.getGeocode(memberEntity.getLocation().getLatitude(), memberEntity.getLocation().getLongitude())
                // only results for this member's location
                .filter(reverseGeocodeEntity -> isSameGeocode(memberEntity, reverseGeocodeEntity))
                .timeout(10, TimeUnit.SECONDS)
                .subscribe(new Subscriber() {
                    private Subscription subscription;

                    @Override
                    public void onNext(Object reverseGeocodeEntityObj) {
                        handleGeocodeResult((ReverseGeocodeEntity) reverseGeocodeEntityObj);
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        this.subscription = s;
                        // Requests without limit, so the store can deliver every geocode update
                        // until a final one arrives.
                        this.subscription.request(Long.MAX_VALUE);
                    }


                    public void handleGeocodeResult(ReverseGeocodeEntity reverseGeocodeEntity) {
                        // IN_PROGRESS means the lookup is still running, so the subscriber keeps
                        // waiting. SUCCESS or any other state is final: it is written to the
                        // member, and the subscription is cancelled, which also stops the timeout.
                        if (reverseGeocodeEntity.getRgcState() == ReverseGeocodeEntity.RGCState.IN_PROGRESS) {
                            String message = "found previous call " + reverseGeocodeEntity.getId().getValue();
                        } else if (reverseGeocodeEntity.getRgcState() == ReverseGeocodeEntity.RGCState.SUCCESS) {
                            String message = "RGC call success " + reverseGeocodeEntity.getId().getValue();
                            updateMemberLocation(memberEntity, reverseGeocodeEntity);
                            subscription.cancel();
                        } else {
                            String message = "RGC call failed " + reverseGeocodeEntity.getId().getValue();
                            updateMemberLocation(memberEntity, reverseGeocodeEntity);
                            subscription.cancel();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        L360Log.logError(logTag, "error in reverse geo-coding ", error);
                    }

                    @Override
                    public void onComplete() {
                        String logDetails = "completed " + memberEntity.getId().getValue();
                    }
                });

        return memberEntity;
    }

    private static boolean isSameGeocode(MemberEntity entity, ReverseGeocodeEntity reverseGeocodeEntity) throws Exception {
        // Matches on the string value of a GeocodeId built from the member's coordinates, the same
        // kind of id getGeocode looks up.
        return new GeocodeId(entity.getLocation().getLatitude(), entity.getLocation().getLongitude()).getValue().equals(reverseGeocodeEntity.getId().getValue());
    }

    /**
     * Same flag pattern as fetchCircle. errors is returned unchanged once a member has arrived;
     * otherwise it is delayed by 1000 ms.
     */
    public Flowable<MemberEntity> getMemberWithTimeout(CompoundCircleId memberId) {
        // The flag is made once per call, so every subscriber to the returned Flowable shares it.
        AtomicBoolean dataReceived = new AtomicBoolean(false);
        return store.getById(MemberEntity.class, memberId)
                .doOnNext(
                        memberEntity -> {
                            dataReceived.set(true);
                        })
                .retryWhen(
                        errors -> {
                            if (dataReceived.get()) {
                                return errors;
                            } else {
                                return errors.delay(1000, TimeUnit.MILLISECONDS);
                            }
                        });
    }

    public Observable<com.miritec.model_store.base.results.Result<MemberEntity>> getMemberResult(String circleId, String memberId) {
        // Returns null, not an Observable, when no store is set.
        if (store == null) return null;

        // The placeholder carries only the id, and every other field is null, false or zero.
        // CompoundCircleId takes the member id first, then the circle id.
        MemberEntity memberEntity = new MemberEntity(new CompoundCircleId(memberId, circleId), null, null, null, null, null, false, null, null, null, null, 0, 0L);
        return store.deleteEntity(MemberEntity.class, memberEntity).flatMap(member -> refreshCircle(circleId, member));
    }

    /**
     * Only a SUCCESS member result leads to deleteEntity on the circle. Other states go to
     * Observable.just(member) unchanged.
     */
    private ObservableSource refreshCircle(String circleId, Result member) throws Exception {
        if (member.getState() == Result.State.SUCCESS) {
            // filter drops PENDING circle results, so only the final circle result is mapped.
            return store.deleteEntity(CircleEntity.class, new CircleEntity(circleId))
                    .filter(circleRet -> isNotPending((Result) circleRet))
                    .map(circleRet -> selectResult(member, (Result) circleRet));
        }
        return Observable.just(member);
    }

    private static boolean isNotPending(Result circleResult) throws Exception {
        return circleResult.getState() != Result.State.PENDING;
    }

    private static Result selectResult(Result member, Result circleRet) throws Exception {
        // A successful circle delete passes on the member's result; any other circle state turns
        // it into ERROR with no new entity and the member's old entity. For example, with member
        // SUCCESS and circle PENDING then ERROR, PENDING is dropped and ERROR yields Result(ERROR,
        // null, old member).
        if (circleRet.getState() == Result.State.SUCCESS) {
            return member;
        }

        return new Result(Result.State.ERROR, null, member.getOldEntity());
    }


}
