/*
 * Keeps an in-memory copy of circles in front of a realm-backed store and pushes changes to
 * subscribers through RxJava processors. activate subscribes to the realm's full list, which fills
 * circlesById and feeds the list processor and any per-circle processors already requested through
 * getObservable. For create and delete, realm is written first, and the cache changes only when
 * the returned Result succeeds. updateCircle changes the cache and the member caches at once, and
 * writes realm only when its Observable is subscribed. Realm subscriptions live in one
 * CompositeDisposable that deactivate clears.
 */
package com.miritec.model_store.circle;

import android.content.Context;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.LocalStore;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.member.MemberListCache;
import com.miritec.model_store.member.MemberProcessorCache;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("unchecked")
public class CircleMemoryStore extends LocalStore<CircleEntity> {

    private MemberProcessorCache memberStore;
    private MemberListCache memberListStore;
    /**
     * Holds the last known circle for each id string, fed by realm reads and by local create,
     * update and delete; getFirstElement reads only this table.
     */
    private Hashtable<String, CircleEntity> circlesById;
    /**
     * Emits the whole circle list; as a BehaviorProcessor it replays the latest list to each new
     * subscriber, and it has nothing to replay before its first emission.
     */
    private BehaviorProcessor<List<CircleEntity>> circleListProcessor;
    /**
     * Holds per-id processors, created lazily by getObservable; only ids in this table get
     * single-circle emissions, and removeCircle and clearAll complete and drop them.
     */
    private Hashtable<String, BehaviorProcessor<CircleEntity>> circleProcessors;
    private CircleRealmStore realmStore;
    /**
     * Holds the realm subscriptions and pending realm updates so that deactivate can cancel them
     * together.
     */
    private CompositeDisposable disposables;

    public CircleMemoryStore(CircleRealmStore realmStore, MemberListCache memberListStore, MemberProcessorCache memberStore) {
        super(CircleEntity.class);
        this.realmStore = realmStore;
        this.memberListStore = memberListStore;
        this.memberStore = memberStore;

        circlesById = new Hashtable<>();
        circleProcessors = new Hashtable<>();
        circleListProcessor = BehaviorProcessor.create();
        disposables = new CompositeDisposable();
    }

    @Override
    public void activate(Context context) {
        realmStore.activate(context);
        // realmStore is activated before its list is subscribed to; a realm error is only logged,
        // and it ends this subscription without reaching list subscribers.
        disposables.add(realmStore.getAllObservable().subscribe(this::onRealmCirclesLoaded, CircleMemoryStore::logRealmError));
    }

    /**
     * Each realm list replaces cache entries by id and re-emits to watched circles, then the list
     * itself goes out unchanged, so list subscribers see realm's order rather than the
     * Hashtable's.
     */
    private void onRealmCirclesLoaded(List<CircleEntity> circles) throws Exception {
        String message = "got circle list from realm:" + circles.size();
        for (CircleEntity circle : circles) {
            String circleId = circle.getId().toString();

            // emit only if we're already watching the circle
            circlesById.put(circleId, circle);
            if (circleProcessors.containsKey(circleId)) {
                message = "emitting circle " + circle.getName();
                circleProcessors.get(circleId).onNext(circle);
            }
        }
        circleListProcessor.onNext(circles);
    }

    @Override
    public void deactivate() {
        disposables.clear();
        realmStore.deactivate();
    }

    @Override
    public Observable<Result<CircleEntity>> create(CircleEntity circle) {
        return createCircle(circle);
    }

    @Override
    public Observable<Result<CircleEntity>> delete(Identifier identifier) {
        // The cache is touched only after realm reports success in doOnNext, so a failed delete
        // leaves the circle visible to subscribers.
        return realmStore.delete(identifier)
                .doOnNext(result -> onDeleteResult(identifier, result));
    }

    private void onDeleteResult(Identifier identifier, Result result) throws Exception {
        if (result.isSuccess()) {
            removeCircle(identifier.toString());
        }
    }

    @Override
    public Observable<Result<CircleEntity>> delete(CircleEntity circle) {
        return deleteCircle(circle);
    }

    public Observable<Result<CircleEntity>> deleteCircle(CircleEntity circle) {
        return realmStore.delete(circle)
                .doOnNext(result -> onDeleteEntityResult(circle, result));
    }

    private void onDeleteEntityResult(CircleEntity circle, Result result) throws Exception {
        if (result.isSuccess()) {
            removeCircle(circle.getId().toString());
        }
    }

    /**
     * Shared by both delete paths once realm confirms; it emits a list rebuilt from circlesById so
     * that list subscribers stop seeing the circle.
     */
    private void removeCircle(String circleId) {
        circlesById.remove(circleId);
        // only circles that were observed have a processor
        BehaviorProcessor<CircleEntity> processor = circleProcessors.remove(circleId);
        if (processor != null) {
            // Completing ends the stream for anyone watching that single circle; a later
            // getObservable for the same id then builds a fresh processor.
            processor.onComplete();
        }
        circleListProcessor.onNext(new ArrayList<>(circlesById.values()));
    }

    @Override
    public Observable<Result<CircleEntity>> update(CircleEntity circle) {
        return updateCircle(circle);
    }

    public Observable<Result<CircleEntity>> createCircle(CircleEntity circle) {
        return realmStore.create(circle)
                .doOnNext(result -> onCreateResult(circle, result));
    }

    private void onCreateResult(CircleEntity circle, Result result) throws Exception {
        if (result.isSuccess()) {
            circlesById.put(circle.getId().toString(), circle);
            // A new ArrayList is sent each time, so subscribers never hold the live Hashtable
            // values view.
            circleListProcessor.onNext(new ArrayList<>(circlesById.values()));
        }
    }

    /**
     * Unlike create and delete, this changes the cache, the list, any watcher of this circle and
     * any watched members as soon as it is called. That happens before realm is written, and
     * whether or not the returned Observable is ever subscribed.
     */
    public Observable<Result<CircleEntity>> updateCircle(CircleEntity circle) {
        String circleId = circle.getId().toString();

        // update the memory cache
        circlesById.put(circleId, circle);
        circleListProcessor.onNext(new ArrayList<>(circlesById.values()));
        if (circleProcessors.containsKey(circleId)) {
            circleProcessors.get(circleId).onNext(circle);
        }

        // update the memory caches for members if required
        List<MemberEntity> allMembers = null;
        // A non-null list means some subscriber watches this circle's member list; it collects the
        // members in order, e.g. members [a, b] send [a, b] to that member list processor.
        if (memberListStore.containsCircle(circleId)) allMembers = new ArrayList<>();
        for (MemberEntity member : circle.getMembers()) {
            String memberId = member.getId().toString();
            // Only members whose processor already exists get the new value; members nobody
            // watches are not pushed anywhere here.
            if (memberStore.containsMember(memberId)) {
                String message = "emitting member on circle update:" + memberId;
                memberStore.getProcessor(memberId).onNext(member);
            }
            if (allMembers != null) allMembers.add(member);
        }
        if (allMembers != null && memberListStore.containsCircle(circleId)) {
            String message = "emitting member list on circle update:" + circleId;
            memberListStore.getProcessor(circleId).onNext(allMembers);
        }

        // update realm & publish result
        return Observable.create(emitter -> publishUpdate(circle, circleId, emitter));
    }

    /**
     * Runs once per subscriber: it first emits PENDING carrying the circle as both entities, then
     * forwards realm's results, error and completion to the same emitter.
     */
    private void publishUpdate(final CircleEntity circle, String circleId,
                               final ObservableEmitter<Result<CircleEntity>> emitter) throws Exception {
        emitter.onNext(new Result<>(Result.State.PENDING, circle, circle));
        Disposable update = realmStore.update(circle).subscribe(result -> onUpdateResult(circle, circleId, emitter, result),
                emitter::onError, emitter::onComplete);
        // Tracking the realm subscription lets deactivate cancel it; disposing the caller's
        // subscription removes it from the composite, which also disposes it.
        disposables.add(update);
        emitter.setCancellable(() -> disposables.remove(update));
    }

    private void onUpdateResult(CircleEntity circle, String circleId, ObservableEmitter<Result<CircleEntity>> emitter, Result<CircleEntity> result) throws Exception {
        String message = "circle updated " + result.getState() + " " + circleId;
        // A member's processor that getObservable created after updateCircle sent the members reads realm once, and
        // that read may have run before this write: still empty, it starts with its member now.
        for (MemberEntity member : circle.getMembers()) {
            BehaviorProcessor<MemberEntity> processor = memberStore.getProcessor(member.getId().toString());
            if (processor != null && !processor.hasValue()) processor.onNext(member);
        }
        emitter.onNext(result);
    }

    @Override
    public Flowable<List<CircleEntity>> getAllObservable() {
        return circleListProcessor.hide();
    }

    @Override
    public Flowable<CircleEntity> getObservable(Identifier identifier) {
        String circleId = identifier.toString();
        if (!circleProcessors.containsKey(circleId)) {
            // A circle that updateCircle put in memory before this processor existed starts it:
            // its realm write may not be done yet, and the realm read below then completes empty.
            CircleEntity cached = circlesById.get(circleId);
            circleProcessors.put(circleId, cached != null ? BehaviorProcessor.createDefault(cached) : BehaviorProcessor.create());
            // The realm subscription is made once per id, when the processor is first created, and
            // it stays in disposables until deactivate.
            disposables.add(observeRealmCircle(circleId));
        }

        // hide keeps callers from pushing values into the processor.
        return circleProcessors.get(circleId).hide();
    }

    @Override
    public Maybe<CircleEntity> getFirstElement(Identifier identifier) {
        String circleId = identifier.toString();
        // Reads only circlesById and never queries realm. An uncached id gives the no-argument
        // Maybe.empty() result.
        CircleEntity circle = circlesById.get(circleId);
        if (circle != null) return Maybe.just(circle);
        return Maybe.empty();
    }

    /**
     * Reads one circle from realm by its id string; errors are only logged.
     */
    private Disposable observeRealmCircle(String circleId) {
        return realmStore.getObservable(new Identifier<>(circleId))
                .subscribe(this::onRealmCircle, CircleMemoryStore::logRealmError);
    }

    private static void logRealmError(Throwable throwable) {
        L360Log.logError("CircleMemoryStore", "realm read failed", throwable);
    }

    /**
     * Like the list callback, it refreshes the cache and emits only to a processor that already
     * exists for that id.
     */
    private void onRealmCircle(CircleEntity circle) throws Exception {
        String circleId = circle.getId().toString();
        String message = "got circle " + circle.getName() + " from realm";
        circlesById.put(circleId, circle);
        if (circleProcessors.containsKey(circleId)) {
            message = "emitting circle " + circle.getName();
            circleProcessors.get(circleId).onNext(circle);
        }

    }

    /**
     * Empties the cache, completes every single-circle stream and emits an empty list before
     * asking realm to delete all rows, so subscribers see the empty state from memory first.
     */
    public void clearAll(Context context) {
        circlesById.clear();
        for (BehaviorProcessor<CircleEntity> nextProcessor : circleProcessors.values()) {
            nextProcessor.onComplete();
        }
        circleProcessors.clear();
        circleListProcessor.onNext(new ArrayList<>());

        realmStore.deleteAll(context);
    }
}
