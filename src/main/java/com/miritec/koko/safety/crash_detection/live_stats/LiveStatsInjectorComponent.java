/*
 * Declares the entry point that fills a LiveStatsInjector's members.
 */
package com.miritec.koko.safety.crash_detection.live_stats;

public interface LiveStatsInjectorComponent
{
    void inject(LiveStatsInjector injector);
}
