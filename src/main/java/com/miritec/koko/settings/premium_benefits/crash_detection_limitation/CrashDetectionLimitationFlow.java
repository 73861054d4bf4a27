/*
 * Steps the crash-detection limitation screen through four stages (welcome, intro, new features,
 * terms pager), one stage per next-button tap. The presenter's attach and detach callbacks call
 * onStart and onStop; onStart subscribes to the presenter's button stream and shows the first
 * stage.
 */
package com.miritec.koko.settings.premium_benefits.crash_detection_limitation;

import com.miritec.kokocore.mvp.BaseInteractor;

public class CrashDetectionLimitationFlow extends BaseInteractor {
    private CrashDetectionLimitationPresenter presenter;

    private int step;

    private boolean firstShowUI;

    @Override
    public void onStart() {
        step = 0;
        addDisposable(presenter.getButtonObservable2().subscribe(this::onNextTapped));
        if (firstShowUI) {
            // Starting at step 2 skips the welcome and intro stages, so the first screen is new
            // features.
            step = 2;
        }
        showStep();
    }

    private void onNextTapped(Object event) throws Exception {
        advance();
    }

    private void advance() {
        showStep();
    }

    private void showStep() {
        switch (step) {
            case 0:
                presenter.showWelcome();
                break;
            case 1:
                presenter.showIntro();
                break;
            case 2:
                presenter.showNewFeatures();
                break;
            case 3:
                presenter.showTermsPager();
                break;
        }
        // Points at the next stage. Without firstShowUI, onStart shows welcome and leaves step at
        // 1, and three taps then reach the terms pager with step at 4.
        step++;
    }

    @Override
    public void onStop() {
        dispose();
    }

    protected CrashDetectionLimitationFlow(CrashDetectionLimitationPresenter presenter) {
        super(null, null);
        this.presenter = presenter;
        presenter.flow = this;
    }
}
