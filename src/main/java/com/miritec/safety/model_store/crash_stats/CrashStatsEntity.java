/*
 * Entity holding the crash statistics for one identifier as a map from one of two allowed keys to
 * a count. putCrashStat rejects any other key, and getCrashStat answers -1 for a key that was
 * never set.
 */
package com.miritec.safety.model_store.crash_stats;

import android.annotation.SuppressLint;

import com.miritec.model_store.base.entity.Entity;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ParcelCreator")
public class CrashStatsEntity extends Entity<CrashStatsIdentifier> {
    public static final String NUMBER_DRIVES = "NUMBER_DRIVES";
    public static final String NUMBER_CRASHES = "NUMBER_CRASHES";

    /**
     * Package-visible and filled only through putCrashStat; Gson serializes this field along with
     * the identifier when the local store persists entities.
     */
    Map<String, Long> crashStats = new HashMap<>();

    public CrashStatsEntity(CrashStatsIdentifier id) {
        super(id);
    }

    public void putCrashStat(String key, Long stat) {
        // Any other key is reported and dropped, leaving the map unchanged.
        if (!key.equals(NUMBER_CRASHES) && !key.equals(NUMBER_DRIVES)) {
            Preconditions.reportError("Trying to add unspported crash stat: " + key);
            return;
        }

        crashStats.put(key, stat);
    }

    public Long getCrashStat(String key) {
        Long stat = crashStats.get(key);
        // -1 separates an unset stat from a real zero: a fresh entity answers -1, while one built
        // from a reply with null counts answers 0.
        return stat != null ? stat : -1;
    }

    @Override
    public String toString() {
        return "CrashStatsEntity{" +
                getId() +
                "crashStats=" + crashStats +
                '}';
    }
}
