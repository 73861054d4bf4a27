/*
 * Builds the presenter and the router; building the router also creates the interactor and links
 * all three.
 */
package com.miritec.koko.webview;

import io.reactivex.Scheduler;

public class WebViewModule {

    protected WebViewInteractor interactor;

    /**
     * Returns null until provideRouter has run.
     */
    WebViewInteractor getInteractor(){
        return interactor;
    }

    WebViewPresenter providePresenter(){
        return new WebViewPresenter();
    }

    WebViewRouter provideRouter(Scheduler subscribeScheduler,
                                Scheduler observeScheduler,
                                WebViewPresenter presenter){
        WebViewRouter router = new WebViewRouter(presenter);
        interactor = new WebViewInteractor(subscribeScheduler, observeScheduler, router, presenter);
        // Gives the presenter its interactor, which onViewAttached needs.
        presenter.setInteractor(interactor);
        router.addChild(interactor);
        return router;
    }
}
