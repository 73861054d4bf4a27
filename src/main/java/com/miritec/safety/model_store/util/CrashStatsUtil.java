/*
 * Looks up crash-statistics entities in the shared ModelStore, either by one fixed global key or
 * by a key built from a circle id, and returns the store's Flowable unchanged.
 */
package com.miritec.safety.model_store.util;

import com.miritec.model_store.ModelStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsEntity;
import com.miritec.safety.model_store.crash_stats.CrashStatsIdentifier;

import io.reactivex.Flowable;

public class CrashStatsUtil {

    private final ModelStore encompassingModelStore;

    public CrashStatsUtil(ModelStore modelStore) {
        encompassingModelStore = modelStore;
    }

    public Flowable<CrashStatsEntity> getGlobalCrashStats() {
        // The same fixed key is built on every call, so all callers read the one global record.
        return encompassingModelStore.getById(CrashStatsEntity.class, new CrashStatsIdentifier("GLOBAL_CRASH_STATS_ID"));
    }

    public Flowable<CrashStatsEntity> getCircleCrashStats(String circleId) {
        return encompassingModelStore.getById(CrashStatsEntity.class, new CrashStatsIdentifier(circleId));
    }

}
