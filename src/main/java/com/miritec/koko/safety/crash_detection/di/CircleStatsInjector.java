/*
 * Holds a circle stats presenter, which its constructor obtains by injecting itself through the
 * app's component chain.
 */
package com.miritec.koko.safety.crash_detection.di;

import com.miritec.koko.di.AppComponent;

/**
 * Receives the circle stats presenter through dependency injection
 */
public class CircleStatsInjector {
    /**
     * Set by member injection and read through getPresenter.
     */
    CircleStatsPresenter presenter;

    public CircleStatsPresenter getPresenter() {
        return presenter;
    }

    public CircleStatsInjector(AppComponent app) {
        app.getRootSubcomponent().getCrashDetectionComponent().getCircleStatsComponent().inject(this);
    }
}
