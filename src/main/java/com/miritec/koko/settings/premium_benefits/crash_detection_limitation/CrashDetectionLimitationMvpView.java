/*
 * View contract for the screen: four stage-display calls made by the flow, and the next-button
 * click stream that advances it.
 */
package com.miritec.koko.settings.premium_benefits.crash_detection_limitation;

import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.Observable;

public interface CrashDetectionLimitationMvpView extends MvpView {
    void showWelcome();

    void showIntro();

    void showNewFeatures();

    void showTermsPager();

    Observable<Object> getButtonObservable();
}
