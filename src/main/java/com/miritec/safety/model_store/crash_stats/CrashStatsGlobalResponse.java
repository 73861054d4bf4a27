/*
 * Gson binding for the global stats reply, converted into an entity stored under the fixed global
 * identifier.
 */
package com.miritec.safety.model_store.crash_stats;

import com.google.gson.annotations.SerializedName;

public class CrashStatsGlobalResponse {

    @SerializedName("totalTrips") public Long drives;
    @SerializedName("crashCount") public Long crashes;

    public CrashStatsEntity toCrashStatsEntity() {
        CrashStatsEntity crashStat = new CrashStatsEntity(new CrashStatsIdentifier(CrashStatsIdentifier.GLOBAL_CRASH_STATS_ID));

        // Null counts become 0, so an entity built here never answers -1 for either key.
        crashStat.putCrashStat(CrashStatsEntity.NUMBER_DRIVES, drives != null ? drives : 0);
        crashStat.putCrashStat(CrashStatsEntity.NUMBER_CRASHES, crashes != null ? crashes : 0);

        return crashStat;
    }
}
