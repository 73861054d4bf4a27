/*
 * Forwards the flow's stage requests to the attached view and exposes that view's next-button
 * stream. The flow's constructor sets the flow field, and view attach and detach start and stop
 * the flow.
 */
package com.miritec.koko.settings.premium_benefits.crash_detection_limitation;

import io.reactivex.Observable;

import com.miritec.koko.presenter.LifecyclePresenter;

public class CrashDetectionLimitationPresenter extends LifecyclePresenter<CrashDetectionLimitationMvpView> {

    CrashDetectionLimitationFlow flow;

    @Override
    public void onViewAttached(CrashDetectionLimitationMvpView view) {
        flow.onStart();
    }

    @Override
    public void onViewDetached(CrashDetectionLimitationMvpView view) {
        flow.onStop();
    }

    /**
     * Each show call is skipped when no view is attached.
     */
    void showWelcome() {
        if (getView() != null) {
            getView().showWelcome();
        }
    }

    void showIntro() {
        if (getView() != null) {
            getView().showIntro();
        }
    }

    void showNewFeatures() {
        if (getView() != null) {
            getView().showNewFeatures();
        }
    }

    void showTermsPager() {
        if (getView() != null) {
            getView().showTermsPager();
        }
    }

    /**
     * With no view attached this returns an empty stream, so a flow that subscribes at that point
     * receives no taps.
     */
    public Observable<Object> getButtonObservable2() {
        if (getView() != null) {
            return getView().getButtonObservable();
        }
        return Observable.empty();
    }
}
