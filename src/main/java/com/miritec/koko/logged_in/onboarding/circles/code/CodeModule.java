/*
 * Builds the code screen's objects: the presenter is fresh on each call, and inside provideRouter
 * the router and interactor are built together, wiring presenter to interactor and router to
 * interactor. The interactor is kept in a field so getInteractor can hand out the same instance
 * later; it is null until provideRouter has run.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import android.app.Application;

import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

public class CodeModule {
    protected CodeInteractor interactor;

    CodeInteractor getInteractor() {
        return interactor;
    }

    CodePresenter providePresenter() {
        return new CodePresenter();
    }

    CodeRouter provideRouter(Application application,
                             Scheduler subscribeScheduler,
                             Scheduler observeScheduler,
                             CodePresenter presenter,
                             CirclesInteractor.ScreenListener circlesInteractor,
                             Flowable<List<CircleEntity>> circlesStream,
                             CircleCodesStateManager codeService) {
        CodeRouter router = new CodeRouter(application, presenter);

        interactor = new CodeInteractor(subscribeScheduler, observeScheduler, router, presenter,
                circlesInteractor, circlesStream, codeService);

        // Without this, the presenter's submit and create-circle calls would hit a null
        // interactor.
        presenter.setInteractor(interactor);

        router.addChild(interactor);

        return router;
    }
}
