/*
 * List item presenter for the circle stats cell; it adds nothing beyond passing the app and
 * interactor to the base class.
 */
package com.miritec.koko.safety.crash_detection.di;

import com.miritec.koko.di.AppComponent;

/**
 * Presents the circle stats from crash detection
 */
public class CircleStatsPresenter extends com.miritec.koko.base_list.model.ListItemPresenter<CircleStatsInteractor> {
    public CircleStatsPresenter(AppComponent app, CircleStatsInteractor interactor) {
        super(app, interactor);
    }
}
