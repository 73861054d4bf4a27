/*
 * Identifier whose string value is either a circle id or the global sentinel; isGlobalCrashStats
 * tells the remote store which endpoint to call.
 */
package com.miritec.safety.model_store.crash_stats;

import com.miritec.model_store.base.entity.Identifier;

public class CrashStatsIdentifier extends Identifier<String> {
    public static final String GLOBAL_CRASH_STATS_ID = "GLOBAL_CRASH_STATS_ID";

    public CrashStatsIdentifier(final String unifiedCircleId) {
        super(unifiedCircleId);
    }

    /**
     * The no-argument form yields the global identifier.
     */
    public CrashStatsIdentifier() {
        super(GLOBAL_CRASH_STATS_ID);
    }

    public boolean isGlobalCrashStats() {
        return getValue().equals(GLOBAL_CRASH_STATS_ID);
    }
}
