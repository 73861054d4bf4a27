/*
 * Supplies the objects of the change-password screen. It provides one lazily created menu-item
 * PublishSubject, both as a subject and as an Observable; a ChangePasswordPresenter2 fed by that
 * subject; and a router built together with the ChangePasswordPresenter interactor. provideRouter
 * makes that interactor the listener of both the given presenter and the new router, so the three
 * are wired in one step.
 */
package com.miritec.koko.settings.change_password;

import android.app.Application;
import android.view.MenuItem;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.member.MemberStore;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class ChangePasswordModule {

    /**
     * Created by whichever provider method runs first, and both methods then return this same
     * instance. Clicks pushed into the subject therefore reach the Observable that the interactor
     * subscribes to.
     */
    PublishSubject<MenuItem> menuItemSubject;

    /**
     * The interactor most recently built by provideRouter; each call replaces it.
     */
    ChangePasswordPresenter presenter;

    public ChangePasswordPresenter2 providePresenter(PublishSubject<MenuItem> menuItemSubject) {
        return new ChangePasswordPresenter2<>(menuItemSubject);
    }

    public ChangePasswordRouter provideRouter(Application application,
                                              Scheduler subscribeScheduler,
                                              Scheduler observeScheduler,
                                              ChangePasswordPresenter2 presenter,
                                              Flowable<MemberEntity> memberObservable,
                                              Observable<MenuItem> menuItemObservable,
                                              MemberStore accountStore,
                                              AnalyticsTracker analytics) {
        ChangePasswordRouter router = new ChangePasswordRouter(application, presenter);
        // The interactor needs the router in its constructor, so the router is created first and
        // the listeners are set only afterwards.
        this.presenter = new ChangePasswordPresenter(subscribeScheduler, observeScheduler,
                presenter, router, memberObservable, menuItemObservable, accountStore, analytics);
        presenter.setListener(this.presenter);
        router.setListener(this.presenter);
        return router;
    }

    public Observable<MenuItem> provideMenuItemObservable() {
        if (menuItemSubject == null) {
            menuItemSubject = PublishSubject.create();
        }
        return menuItemSubject;
    }

    public PublishSubject<MenuItem> provideMenuItemSubject() {
        if(menuItemSubject == null) {
            menuItemSubject = PublishSubject.create();
        }
        return menuItemSubject;
    }
}
