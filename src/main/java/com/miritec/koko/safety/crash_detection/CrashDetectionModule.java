/*
 * Wires the crash detection screen together. The presenter is made on its own. createRouter then
 * builds the router, builds the list interactor from the router's cell queue, and links all three.
 * The interactor is kept in a field so the Dagger interactor factory can hand it out later, which
 * works only after createRouter has run.
 */
package com.miritec.koko.safety.crash_detection;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.CrashStatsUtil;

/**
 * Creates the objects specific to the CrashDetection feature
 */
public class CrashDetectionModule {

    /**
     * Null until createRouter runs, and each createRouter call replaces it with the newly built
     * interactor.
     */
    private CrashDetectionListPresenter interactor;

    /**
     * Returns the concrete crash detection interactor
     */
    public CrashDetectionListPresenter getInteractor() {
        return interactor;
    }

    /**
     * Creates the crash detection presenter
     */
    public CrashDetectionPresenter createPresenter() {
        return new CrashDetectionPresenter();
    }

    /**
     * Creates the crash detection router and the interactor it is linked to
     */
    public CrashDetectionRouter createRouter(Application app,
                                             io.reactivex.Scheduler subscribeScheduler,
                                             io.reactivex.Scheduler observeScheduler,
                                             Context context,
                                             CrashDetectionPresenter presenter,
                                             io.reactivex.Observable<CircleEntity> circleData,
                                             AnalyticsTracker analyticsTracker,
                                             InAppMessenger inAppMessenger,
                                             CrashStatsUtil crashStatsUtil) {

        CrashDetectionRouter router = new CrashDetectionRouter(app, presenter);
        // The router has to exist first, because both the router and its interactor queue are
        // constructor arguments here.
        this.interactor = new CrashDetectionListPresenter(subscribeScheduler, observeScheduler, router.createInteractorQueue(), context, presenter, router, circleData, analyticsTracker, inAppMessenger, crashStatsUtil);
        router.addChild(interactor);
        // Registers the interactor as the presenter's listener, so presenter and interactor are
        // linked before the router is returned.
        presenter.setListener(this.interactor);
        return router;
    }
}
