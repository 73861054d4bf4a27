/*
 * Combines the local cache and the remote fetch for crash stats. A subscriber first gets the
 * cached entity, or an empty placeholder, and then each entity the remote store produces. Each
 * remote entity is cached locally as it passes. activate must run before getObservable so that the
 * local store has its preferences and its loaded map.
 */
package com.miritec.safety.model_store.crash_stats;

import android.content.Context;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

public class CrashStatsModelStore extends AbstractEntityStore<CrashStatsEntity> {
    private final String LOG_TAG = CrashStatsModelStore.class.getSimpleName();

    private final CrashStatsLocalStore localStore;
    private final CrashStatsRemoteStore remoteStore;

    public CrashStatsModelStore(final CrashStatsLocalStore localStore,
                                final CrashStatsRemoteStore remoteStore) {
        super(CrashStatsEntity.class);

        this.localStore = localStore;
        this.remoteStore = remoteStore;
    }

    @Override
    public void activate(final Context context) {
        super.activate(context);

        // Loads the persisted stats into the local store's map.
        localStore.activate(context);
    }

    @Override
    public Flowable<CrashStatsEntity> getObservable(Identifier id) {
        // Only crash stats identifiers are accepted.
        Preconditions.checkArgument(id instanceof CrashStatsIdentifier);

        CrashStatsIdentifier identifier = (CrashStatsIdentifier) id;

        CrashStatsEntity cached = localStore.getCachedCrashStats(identifier);

        // The placeholder holds no stats, so getCrashStat answers -1 for both keys until remote
        // data arrives.
        CrashStatsEntity emptyEntity = cached != null ? cached :
                new CrashStatsEntity(new CrashStatsIdentifier(identifier.getValue()));

        // doOnNext caches each remote entity before downstream sees it, and startWith puts the
        // cached or placeholder entity ahead of the remote items.
        return remoteStore.getObservable(identifier)
                .doOnNext((Consumer<CrashStatsEntity>) localStore::cache)
                .startWith(emptyEntity);
    }
}
