/*
 * Keeps an in-memory view of members on top of a Realm-backed store and publishes it through
 * per-member and per-circle BehaviorProcessors. An update changes membersById and membersByCircle
 * at once and notifies subscribers. It is also queued on a subject that batches updates every five
 * seconds and writes each batch to Realm. Creates and deletes go to Realm first and touch the
 * cache only on success. A circle list is loaded from Realm once per circle and merged with
 * members cached earlier. activate must run before update for queued writes to reach Realm, and
 * deactivate stops the batching and every Realm subscription made here.
 */
package com.miritec.model_store.member;

import android.content.Context;

import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.LocalStore;
import com.miritec.model_store.base.localstore.MemberConverter;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberRealm;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MemberLocalStore extends LocalStore<MemberEntity> {

    private MemberRealmStore realmStore;
    /**
     * A circle or member is published only once it has an entry in one of these caches.
     */
    private MemberListCache listCache;
    private MemberProcessorCache processorCache;

    /**
     * Maps a circle id to its cached member list. Each list is also the lock for its own reads and
     * writes, so code that iterates or changes a list must hold it.
     */
    private Hashtable<String, List<MemberEntity>> membersByCircle;
    /**
     * Maps a member id string (the Identifier's toString) to the latest cached entity for that
     * member.
     */
    private Hashtable<String, MemberEntity> membersById;

    /**
     * Holds the batching subscription and the Realm subscriptions started here; deactivate clears
     * them all.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Every updated member is pushed here. The PublishSubject does not replay, so members pushed
     * before activate subscribes are never persisted.
     */
    private PublishSubject<MemberEntity> updates;

    public MemberLocalStore(
            MemberRealmStore realmStore,
            MemberListCache listCache,
            MemberProcessorCache processorCache) {
        super(MemberEntity.class);
        this.realmStore = realmStore;
        this.listCache = listCache;
        this.processorCache = processorCache;
        membersByCircle = new Hashtable<>();
        membersById = new Hashtable<>();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        updates = PublishSubject.create();
    }

    @Override
    public void activate(Context context) {
        realmStore.activate(context);
        // Buffers updates into five-second windows. A window with no updates yields an empty list,
        // which persistUpdates skips.
        disposables.add(
                updates.observeOn(io.reactivex.schedulers.Schedulers.computation())
                        .buffer(5L, TimeUnit.SECONDS)
                        .subscribe(new Consumer<List<MemberEntity>>() {
                            @Override
                            public void accept(List<MemberEntity> updates) throws Exception {
                                persistUpdates(updates);
                            }
                        })
        );
        if (realmStore.getNotifyChanges()) {
            //only auto-update cached members
            for (String id : processorCache.getMemberIds()) {
                // CompoundCircleId.parse turns each stored key back into an identifier, so
                // processor keys must be strings produced by a CompoundCircleId's toString.
                disposables.add(observeRealm(CompoundCircleId.parse(id)));
            }
        }
    }

    private void persistUpdates(List<MemberEntity> updatesLive) throws Exception {
        if (updatesLive.isEmpty()) {
            return;
        }
        String message = "got update requests " + updatesLive.size();
        // Collapses the batch to one entity per id, with the last one pushed winning. For example,
        // updates A1, B1, A2 become a write of A2 and B1.
        Map<String, MemberEntity> map = new HashMap<>();
        for (MemberEntity memberEntity : updatesLive) {
            map.put((memberEntity.getId().toString()), memberEntity);
        }
        Collection<MemberEntity> members = map.values();
        String message2 = "updating local store with member count " + members.size();
        // This subscription is not added to disposables, so deactivate does not cancel a batch
        // write that is already running.
        realmStore
                .update(new ArrayList<>(members))
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(new Consumer<List<Result<MemberEntity>>>() {
                    @Override
                    public void accept(List<Result<MemberEntity>> results) throws Exception {
                        logUpdateResults(results);
                    }
                });
    }

    /**
     * Reads getOldEntity of each result, so every result must carry a non-null old entity.
     */
    private static void logUpdateResults(List<Result<MemberEntity>> results) throws Exception {
        for (Result<MemberEntity> result : results) {
            String message = "update result " + result.getState() + " for " + result.getOldEntity().getFirstName();
        }
    }

    @Override
    public void deactivate() {
        // clear, unlike dispose, leaves the composite usable, so a later activate can add
        // subscriptions to it again.
        disposables.clear();
        realmStore.deactivate();
    }

    @Override
    public Observable<Result<MemberEntity>> delete(final Identifier id) {
        // The cache is changed inside map. It therefore happens only once the returned Observable
        // is subscribed and Realm reports success.
        return realmStore.delete(id).map(result -> {
            if (result.isSuccess()) {
                removeFromCache(id);
            }
            return result;
        });
    }

    @Override
    public Observable<Result<MemberEntity>> delete(final MemberEntity member) {
        // Works like delete by id, with the id taken from the given member.
        return realmStore.delete(member).map(result -> {
            if (result.isSuccess()) {
                removeFromCache(member.getId());
            }
            return result;
        });
    }

    private void removeFromCache(Identifier id) {
        String idString = id.toString();
        // The cast expects a CompoundCircleId. Any other identifier type throws ClassCastException
        // before the cache changes.
        String circleId = ((CompoundCircleId) id).getCircleId();
        MemberEntity toRemove = membersById.remove(idString);
        List<MemberEntity> fromCircle = membersByCircle.get(circleId);
        if (fromCircle != null) {
            synchronized (fromCircle) {
                // The entity removed from membersById is matched by equals. If it is absent from
                // the circle list, the else branch searches by id string instead.
                if ((toRemove != null) && fromCircle.contains(toRemove)) {
                    fromCircle.remove(toRemove);
                } else {
                    // the cached instance may differ, so fall back to matching by id
                    MemberEntity matching = null;
                    for (MemberEntity entity : fromCircle) {
                        if (entity.getId().toString().equals(idString)) {
                            matching = entity;
                            break;
                        }
                    }
                    if (matching != null) {
                        fromCircle.remove(matching);
                    }
                }
            }
        }
        // The circle is republished even when nothing was removed from it, as long as it has a
        // list and a processor.
        emitCircle(circleId);
        // Completing and dropping the processor ends its subscribers' stream. A later
        // getObservable for the same id then creates a new processor and a new Realm subscription.
        if (processorCache.containsMember(idString)) {
            processorCache.removeProcessor(idString).onComplete();
        }
    }

    @Override
    public Observable<Result<MemberEntity>> create(final MemberEntity member) {
        return realmStore.create(member).map(result -> {
            if (result.isSuccess()) {
                String id = member.getId().toString();
                String circleId = member.getId().getCircleId();
                membersById.put(id, member);
                // The member joins a circle list only if that circle already has one. Otherwise it
                // sits only in membersById until a list for the circle is built.
                if (membersByCircle.containsKey(circleId)) {
                    List<MemberEntity> circle = membersByCircle.get(circleId);
                    synchronized (circle) {
                        circle.add(member);
                    }
                    emitCircle(circleId);
                }
            }
            return result;
        });
    }

    @Override
    public Observable<Result<MemberEntity>> update(MemberEntity member) {
        String id = member.getId().toString();
        String message = "update member " + member.getFirstName() + " id " + id;
        // The cache and subscribers change at once, while the Realm write waits for the next
        // five-second batch. The returned SUCCESS reflects only the cache change, with the member
        // as both old and new entity.
        cacheMember(member, true);
        updates.onNext(member);
        return Observable.just(new Result<>(Result.State.SUCCESS, member, member));
    }

    @Override
    public Observable<List<Result<MemberEntity>>> update(List<MemberEntity> entities) {
        String message = "update members " + entities.size();
        // cacheMembers publishes each affected circle once, after all members are in place.
        cacheMembers(entities, true);
        List<Result<MemberEntity>> ret = new ArrayList<>(entities.size());
        // Each member is queued separately, so a list of three members adds three items to the
        // next batch.
        for (MemberEntity member : entities) {
            updates.onNext(member);
            ret.add(new Result<>(Result.State.SUCCESS, member, member));
        }
        return Observable.<List<Result<MemberEntity>>>just(ret);
    }

    @Override
    public Flowable<List<MemberEntity>> getAllObservable(String circleId) {
        String message = "getAllObservable " + circleId;
        // Only the first call for a circle creates the processor and loads from Realm. Later
        // callers share that processor and receive its latest list at once.
        if (!listCache.containsCircle(circleId)) {
            BehaviorProcessor<List<MemberEntity>> processor = BehaviorProcessor.create();
            listCache.putProcessor(circleId, processor);
            String message2 = "creating getAllObservable " + circleId;
            // firstElement takes only the first Realm result. Later changes to the circle reach
            // this list only through cache updates made in this class.
            disposables.add(realmStore
                    .getAllObservable(false, circleId)
                    .firstElement()
                    .observeOn(io.reactivex.schedulers.Schedulers.computation())
                    .subscribe(new Consumer<List<MemberEntity>>() {
                        @Override
                        public void accept(List<MemberEntity> members) throws Exception {
                            cacheCircleMembers(circleId, members);
                        }
                    })
            );
        }
        // hide keeps callers from casting the result back to a processor and pushing values into
        // it.
        return listCache.getProcessor(circleId).hide();
    }

    /**
     * Stores a copy of the realm list as the circle list, keeping members already cached for the
     * circle. Later cache edits change that list, and emitCircle publishes copies of it.
     */
    private void cacheCircleMembers(String circleId, List<MemberEntity> members) throws Exception {
        String message = "Got members from realm for " + circleId;
        Map<String, MemberEntity> newer = new LinkedHashMap<>();
        List<MemberEntity> cached = membersByCircle.get(circleId);
        // Members already cached for the circle, for example from update calls, take precedence
        // over Realm copies with the same id.
        if (cached != null) {
            synchronized (cached) {
                for (MemberEntity entity : cached) {
                    newer.put(entity.getId().toString(), entity);
                }
            }
        }
        // Example: Realm gives [A, B] and the cache holds [B', C]. The merged list is [A, B', C],
        // and only A is added to membersById and sent to its processor. C, which Realm lacks, is
        // appended after the Realm order.
        List<MemberEntity> merged = new ArrayList<>(members.size());
        for (MemberEntity member : members) {
            String id = member.getId().toString();
            if (newer.containsKey(id)) {
                merged.add(newer.remove(id));
            } else {
                merged.add(member);
                membersById.put(id, member);
                if (processorCache.containsMember(id)) {
                    String message3 = "emitting member " + member.getFirstName();
                    processorCache.getProcessor(id).onNext(member);
                }
            }
        }
        merged.addAll(newer.values());
        // This replaces the list cached for the circle, keeping members added by earlier update
        // calls.
        membersByCircle.put(circleId, merged);
        emitCircle(circleId);
    }

    @Override
    public Flowable<MemberEntity> getObservable(Identifier id) {
        String key = id.toString();
        String message = "getObservable for member " + key;
        // Each member id gets one processor and one Realm subscription. The processor holds no
        // value until Realm or a cache update supplies one.
        if (!processorCache.containsMember(key)) {
            BehaviorProcessor<MemberEntity> processor = BehaviorProcessor.create();
            processorCache.putProcessor(key, processor);
            String message2 = "creating Observable for member " + key;
            disposables.add(observeRealm(id));
        }
        return processorCache.getProcessor(key).hide();
    }

    /**
     * Every Realm emission goes through cacheMember with notify set. It reaches the member's
     * processor, replaces the member in its circle list and republishes that circle.
     */
    private Disposable observeRealm(Identifier id) {
        return realmStore.getObservable(id)
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(new Consumer<MemberEntity>() {
                    @Override
                    public void accept(MemberEntity member) throws Exception {
                        cacheFromRealm(member);
                    }
                });
    }

    private void cacheFromRealm(MemberEntity member) throws Exception {
        String message = "got member from realm " + member.getFirstName();
        cacheMember(member, true);
    }

    /**
     * The notify flag controls only publishing; both maps change either way.
     */
    private void cacheMember(MemberEntity member, boolean notify) {
        String key = member.getId().toString();
        membersById.put(key, member);
        if (notify) {
            String message = "emitting member " + member.getFirstName();
            if (processorCache.containsMember(key)) {
                processorCache.getProcessor(key).onNext(member);
            }
        }
        String circleId = member.getId().getCircleId();
        List<MemberEntity> list = membersByCircle.get(circleId);
        if (list != null) {
            synchronized (list) {
                // Drops the earlier entry with the same id and appends the new one, so an updated
                // member moves to the end of its circle list.
                Iterator<MemberEntity> it = list.iterator();
                while (it.hasNext()) {
                    MemberEntity cached = it.next();
                    if (cached.getId().toString().equals(key)) {
                        it.remove();
                        break;
                    }
                }
                list.add(member);
            }
        } else {
            // With no list yet, a one-member list is created. emitCircle publishes nothing while
            // the circle has no processor, and a later merge in cacheCircleMembers keeps this
            // member.
            list = new ArrayList<>();
            list.add(member);
            membersByCircle.put(circleId, list);
        }
        if (notify) {
            emitCircle(circleId);
        }
    }

    private void cacheMembers(List<MemberEntity> members, boolean notify) {
        // Collects the touched circles so each is published once. Updating A and B of circle c and
        // D of circle d emits c and d one time each.
        Set<String> circleIds = new HashSet<>();
        for (MemberEntity member : members) {
            String key = member.getId().toString();
            membersById.put(key, member);
            String circleId = member.getId().getCircleId();
            List<MemberEntity> list = membersByCircle.get(circleId);
            if (list != null) {
                synchronized (list) {
                    Iterator<MemberEntity> it = list.iterator();
                    while (it.hasNext()) {
                        MemberEntity cached = it.next();
                        if (cached.getId().toString().equals(key)) {
                            it.remove();
                            break;
                        }
                    }
                    list.add(member);
                }
            } else {
                list = new ArrayList<>();
                list.add(member);
                membersByCircle.put(circleId, list);
            }
            circleIds.add(circleId);
        }
        if (notify) {
            // Member processors are notified only after every list change, so a subscriber
            // reacting to one member finds membersByCircle already updated.
            for (MemberEntity member : members) {
                String key = member.getId().toString();
                String message = "emitting member " + member.getFirstName();
                if (processorCache.containsMember(key)) {
                    processorCache.getProcessor(key).onNext(member);
                }
            }
            for (String circleId : circleIds) {
                emitCircle(circleId);
            }
        }
    }

    public void clearAll(Context context) {
        // Only circle lists are cleared here; membersById and the member processors keep their
        // entries.
        membersByCircle.clear();
        realmStore.deleteAll(context);
        // Each circle subscriber receives an empty list. Because membersByCircle is now empty,
        // emitCircle stays silent until a circle list is rebuilt.
        for (String circleId : listCache.getCircleIds()) {
            listCache.getProcessor(circleId).onNext(new ArrayList<MemberEntity>());
        }
    }

    private void emitCircle(String circleId) {
        List<MemberEntity> members = membersByCircle.get(circleId);
        // Publishes only when the circle has both a cached list and a processor, so circles nobody
        // has asked for stay quiet.
        if ((members != null) && listCache.containsCircle(circleId)) {
            List<MemberEntity> copy;
            // The copy is taken under the list's lock and published outside it. Subscribers get a
            // snapshot that later cache edits cannot change.
            synchronized (members) {
                copy = new ArrayList<>(members);
            }
            String message = "emitting circle " + circleId + " with members " + copy.size();
            listCache.getProcessor(circleId).onNext(copy);
        }
    }

    @Override
    public Flowable<List<MemberEntity>> getAllObservable() {
        return null;
    }
}
