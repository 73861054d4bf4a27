package com.miritec.koko.settings.change_password;

import android.app.Application;
import android.view.MenuItem;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.member.MemberStore;

import io.reactivex.g_2;
import io.reactivex.r;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;

public class ChangePasswordModule {

    /**
     * Both menu item providers return this one lazily created subject, so items pushed into the
     * subject reach subscribers of the observable.
     */
    PublishSubject<MenuItem> menuItemSubject;

    /**
     * Holds the last interactor built by provideRouter; each call replaces it.
     */
    ChangePasswordPresenter presenter;

    /**
     * Builds a new ChangePasswordPresenter2 on each call, around the given subject.
     */
    public ChangePasswordPresenter2 providePresenter(PublishSubject<MenuItem> menuItemSubject) {
        return new ChangePasswordPresenter2<>(menuItemSubject);
    }

    public ChangePasswordRouter provideRouter(Application application,
                                              x subscribeScheduler,
                                              x observeScheduler,
                                              ChangePasswordPresenter2 presenter,
                                              g_2<MemberEntity> memberObservable,
                                              r<MenuItem> menuItemObservable,
                                              MemberStore accountStore,
                                              AnalyticsTracker analytics) {
        // Router and presenter2 come first because the interactor needs both. It is then
        // registered as listener on each of them.
        ChangePasswordRouter router = new ChangePasswordRouter(application, presenter);
        this.presenter = new ChangePasswordPresenter(subscribeScheduler, observeScheduler,
                presenter, router, memberObservable, menuItemObservable, accountStore, analytics);
        presenter.setListener(this.presenter);
        router.setListener(this.presenter);
        return router;
    }

    public r<MenuItem> provideMenuItemObservable() {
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
