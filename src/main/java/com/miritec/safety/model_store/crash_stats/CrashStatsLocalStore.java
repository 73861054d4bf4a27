/*
 * Keeps crash stats entities in an in-memory map keyed by identifier string and mirrors the whole
 * map into SharedPreferences as one JSON array. activate must run first, because it hands the
 * preferences to the persist helper and replaces the map with what was saved. cache writes each
 * new entity to disk and then emits it on a behavior processor, while getObservable reads the map
 * once per subscription. Most of the inherited LocalStore operations throw
 * UnsupportedOperationException.
 */
package com.miritec.safety.model_store.crash_stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.LocalStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.utils360.Optional;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashStatsLocalStore extends LocalStore<CrashStatsEntity> {
    private final String LOG_TAG = CrashStatsLocalStore.class.getSimpleName();

    private final String CRASH_STATS = "CRASH_STATS";
    private CrashStatsPersist crashStatsPersist;
    private final BehaviorProcessor<CrashStatsEntity> cacheResource = BehaviorProcessor.create();
    private HashMap<String, CrashStatsEntity> cache = new HashMap<>();

    public CrashStatsLocalStore(final CrashStatsPersist crashStatsPersist) {
        super(CrashStatsEntity.class);
        this.crashStatsPersist = crashStatsPersist;
    }

    public CrashStatsLocalStore() {
        this(new CrashStatsPersist());
    }

    public CrashStatsEntity cache(CrashStatsEntity stats) {
        // Keyed by the identifier's toString, the same form that getCachedCrashStats and
        // getObservable look up.
        cache.put(stats.getId().toString(), stats);
        // The full map, not only this entry, is rewritten to preferences on every call.
        crashStatsPersist.saveCrashStats(cache);

        cacheResource.onNext(stats);

        return stats;
    }

    public CrashStatsEntity getCachedCrashStats(CrashStatsIdentifier id) {
        // Returns null when nothing is cached under this identifier; the model store then builds
        // an empty placeholder.
        return cache.get(id.toString());
    }

    @Override
    public void activate(final Context context) {

        // Private preferences file named CRASH_STATS; the persist helper needs it before
        // saveCrashStats or loadCrashStats can run.
        SharedPreferences prefs = context.getSharedPreferences(CRASH_STATS, Context.MODE_PRIVATE);
        crashStatsPersist.setPreferences(prefs);
        // Replaces the in-memory map outright, so any entity cached before activation is
        // discarded.
        cache = crashStatsPersist.loadCrashStats();
    }

    @Override
    public void deactivate() {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Observable<Result<CrashStatsEntity>> create(CrashStatsEntity entity) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Flowable<List<CrashStatsEntity>> getAllObservable() {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Flowable<CrashStatsEntity> getObservable(Identifier identifier) {
        // Emits at most one item and completes: the entity cached for the identifier at
        // subscription time, or nothing if absent. Later cache calls do not reach this stream.
        return  io.reactivex.Flowable.just(Optional.ofNullable(cache))
                .compose(Optional.OptionalTransformer.create())
                .filter(map -> cache.containsKey(identifier.toString()))
                .map(map -> map.get(identifier.toString()));
    }

    @Override
    public Observable<Result<CrashStatsEntity>> update(CrashStatsEntity entity) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Observable<List<Result<CrashStatsEntity>>> update(List<CrashStatsEntity> list) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Observable<Result<CrashStatsEntity>> delete(Identifier id) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    @Override
    public Observable<Result<CrashStatsEntity>> delete(CrashStatsEntity entity) {
        throw new UnsupportedOperationException("Not Implemented");
    }

    /**
     * Reads and writes the whole stats map as one JSON array string under a single preferences
     * key; setPreferences must be called before either method.
     */
    public static class CrashStatsPersist {
        private static final String LOG_TAG = CrashStatsPersist.class.getSimpleName();

        private static final String SAVED_CRASH_STATS = "SAVED_CRASH_STATS";

        protected SharedPreferences preferences;

        public void setPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void saveCrashStats(HashMap<String, CrashStatsEntity> crashStats) {
            Preconditions.checkNotNull(preferences);

            SharedPreferences.Editor editor = preferences.edit();

            // Only the values are saved; loadCrashStats rebuilds the keys from each entity's
            // identifier.
            ArrayList<CrashStatsEntity> crashStatsToSave = new ArrayList<>(crashStats.values());
            Gson gson = new Gson();

            // commit writes synchronously on the calling thread.
            editor.putString(SAVED_CRASH_STATS, gson.toJson(crashStatsToSave)).commit();
        }

        public HashMap<String, CrashStatsEntity> loadCrashStats() {
            Preconditions.checkNotNull(preferences);

            HashMap<String, CrashStatsEntity> savedCrashStats = new HashMap<>();

            String jsonString = preferences.getString(SAVED_CRASH_STATS, "");

            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                Gson gson = new Gson();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);

                    // Each element is turned back into a string so that Gson can bind it to the
                    // entity, including its stats map.
                    CrashStatsEntity entity = gson.fromJson(json.toString(), CrashStatsEntity.class);
                    // Keyed by the identifier's getValue.
                    savedCrashStats.put(entity.getId().getValue(), entity);
                }
            } catch (JSONException e) {
                // A malformed saved value ends here; the entries parsed before the failure are
                // still returned.
                L360Log.logError(LOG_TAG, "Failed to parse Crash Stats");
            }

            return savedCrashStats;
        }
    }
}
