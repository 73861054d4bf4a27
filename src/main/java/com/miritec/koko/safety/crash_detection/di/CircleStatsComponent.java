/*
 * Dagger component contract that fills in a CircleStatsInjector's presenter field.
 */
package com.miritec.koko.safety.crash_detection.di;

public interface CircleStatsComponent {
    void inject(CircleStatsInjector injector);
}
