/*
 * Supplies the delete-account presenter and router. Building the router also builds the interactor
 * and hands that single interactor to both the presenter and the router it is given.
 */
package com.miritec.koko.settings.delete_account;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.member.MemberStore;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

public class DeleteAccountModule {

    /**
     * Holds the interactor built by the latest provideRouter call; it is null until that method
     * runs.
     */
    protected DeleteAccountInteractor interactor;

    public DeleteAccountPresenter providePresenter() {
        return new DeleteAccountPresenter();
    }

    public DeleteAccountRouter provideRouter(Application application,
                                             Scheduler ioScheduler,
                                             Scheduler mainScheduler,
                                             DeleteAccountPresenter presenter,
                                             MemberStore memberStore,
                                             Flowable<MemberEntity> observeMyMemberDetails,
                                             Flowable<List<CircleEntity>> observeAllCirclesObservable,
                                             EventBus navigator,
                                             AnalyticsTracker analytics) {
        // The router and the interactor both receive the presenter passed in, so only that
        // presenter instance is wired to this interactor.
        DeleteAccountRouter router = new DeleteAccountRouter(application, presenter);
        interactor = new DeleteAccountInteractor(ioScheduler, mainScheduler, presenter,
                memberStore, observeMyMemberDetails, observeAllCirclesObservable, navigator, analytics);
        // Without this call, the presenter's interactor stays null and attaching the view throws
        // in onViewAttached.
        presenter.setInteractor(interactor);
        router.setInteractor(interactor);
        return router;
    }
}
