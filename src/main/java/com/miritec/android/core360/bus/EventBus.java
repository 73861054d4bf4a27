/*
 * In-process event bus in which integer ids each map to a relay of Bundles, created lazily on
 * first use and kept for the life of the instance. Emitters push bundles to an id's relay, and
 * subscribers register under an owner object. unsubscribe then disposes all of that owner's
 * subscriptions at once. Relays for sticky ids hold their latest bundle, so later subscribers
 * still receive it. The lazily built singleton's relay array and owner map are the shared state.
 */
package com.miritec.android.core360.bus;

import android.os.Bundle;
import android.util.SparseArray;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventBus {
    /**
     * Ids here get a BehaviorRelay instead of a PublishRelay. The check happens once per id, when
     * its relay is first created.
     */
    public static Set<Integer> stickyIds = new HashSet<>();

    static {
        stickyIds.add(1);
        stickyIds.add(2);
        stickyIds.add(4);
        stickyIds.add(14);
        stickyIds.add(28);
    }

    private static EventBus instance;
    private SparseArray<Relay<Bundle>> relays = new SparseArray<>();
    private Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    /**
     * The instance is built on the first call and reused afterwards.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    private Relay<Bundle> getRelay(int id) {
        Relay<Bundle> relay = relays.get(id);
        if (relay == null) {
            if (stickyIds.contains(id)) {
                relay = BehaviorRelay.create();
            }
            else {
                relay = PublishRelay.create();
            }
            relay.subscribeOn(AndroidSchedulers.mainThread());
            relays.put(id, relay);
        }
        return relay;
    }

    /**
     * Owners are map keys by equals/hashCode, so repeated subscribes from one owner share a single
     * CompositeDisposable.
     */
    private CompositeDisposable getDisposables(Object owner) {
        CompositeDisposable disposables = subscriptions.get(owner);
        if (disposables == null) {
            disposables = new CompositeDisposable();
            subscriptions.put(owner, disposables);
        }
        return disposables;
    }

    public void subscribe(int id, Object owner, Consumer<Bundle> observer) {
        // On a sticky id, the subscriber immediately gets the last emitted bundle, if one exists.
        Disposable d = getRelay(id).subscribe(observer);
        getDisposables(owner).add(d);
    }

    /**
     * Subscriptions made through the returned Observable are not tracked per owner, so the caller
     * must dispose them itself.
     */
    public Observable<Bundle> observe(int id) {
        return getRelay(id);
    }

    public void unsubscribe(Object owner) {
        // Removing the entry drops the map's reference to the owner, and a later subscribe creates
        // a fresh composite. An unknown owner is a no-op.
        CompositeDisposable disposables = subscriptions.remove(owner);
        if (disposables != null) {
            disposables.clear();
        }
    }

    public void emitEmpty(int event) {
        // Bundle.EMPTY is a shared instance, so receivers should not modify it.
        emit(event, Bundle.EMPTY);
    }

    public void emit(int event, Bundle bundle) {
        Relay<Bundle> relay = getRelay(event);
        // accept delivers synchronously on the calling thread. A PublishRelay drops the bundle
        // when nobody is subscribed, while a BehaviorRelay keeps it for later subscribers.
        relay.accept(bundle);
    }

    public void emitString(int event, String key, String value) {
        // The capacity is 1 because the bundle holds exactly one entry.
        Bundle bundle = new Bundle(1);
        bundle.putString(key, value);
        emit(event, bundle);
    }
}
