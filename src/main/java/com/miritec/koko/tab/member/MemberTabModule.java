/*
 * Builds the member tab's object graph. providePresenter creates the router and the interactor,
 * then points both the router and the given MemberPresenter at that interactor. One scroll subject
 * is shared by every interactor built here, and its read-only view is handed out separately.
 */
package com.miritec.koko.tab.member;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public class MemberTabModule {

    private MemberTabInteractor interactor;
    /**
     * Passed to every interactor this module creates; provideScrollObservable exposes it through
     * hide(), so consumers cannot push values into it.
     */
    private BehaviorSubject<Boolean> scrollSubject = BehaviorSubject.create();

    public MemberPresenter provideRecycler(Subject<RecyclerView> subject) {
        return new MemberPresenter<>(subject);
    }

    public MemberRouter providePresenter(
            Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            MemberPresenter memberPresenter,
            Observable<CircleEntity> circleObservable,
            EventBus eventBus,
            AnalyticsTracker analytics) {
        MemberRouter presenter = new MemberRouter(application, memberPresenter);
        interactor = new MemberTabInteractor(subscribeScheduler, observeScheduler, presenter,
                memberPresenter, circleObservable, eventBus, scrollSubject, analytics);
        memberPresenter.setInteractor(interactor);
        presenter.setInteractor(interactor);
        return presenter;
    }

    /**
     * A BehaviorSubject replays its latest RecyclerView to late subscribers; each call returns a
     * new subject.
     */
    public Subject<RecyclerView> provideRecyclerSubject() {
        return BehaviorSubject.create();
    }

    public Observable<Boolean> provideScrollObservable() {
        return scrollSubject.hide();
    }
}
