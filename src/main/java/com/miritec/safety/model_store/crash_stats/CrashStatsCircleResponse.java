/*
 * Gson binding for a per-circle stats reply, whose nested week object holds trip and crash counts;
 * toCrashStatsEntity copies them into a new entity keyed by the given circle id.
 */
package com.miritec.safety.model_store.crash_stats;

import com.google.gson.annotations.SerializedName;

public class CrashStatsCircleResponse {

    @SerializedName("week") private WeekStats weekStats;

    public CrashStatsEntity toCrashStatsEntity(String circleId) {
        CrashStatsEntity crashStat = new CrashStatsEntity(new CrashStatsIdentifier(circleId));

        // A missing week object or a null count is stored as 0, so both keys are set; for example,
        // a body with no week yields drives 0 and crashes 0.
        crashStat.putCrashStat(CrashStatsEntity.NUMBER_DRIVES, weekStats != null && weekStats.drives != null ? weekStats.drives : 0);
        crashStat.putCrashStat(CrashStatsEntity.NUMBER_CRASHES, weekStats != null && weekStats.crashes != null ? weekStats.crashes : 0);

        return crashStat;
    }

    public static class WeekStats {

        @SerializedName("totalTrips") private Long drives;
        @SerializedName("crashCount") private Long crashes;
    }

}
