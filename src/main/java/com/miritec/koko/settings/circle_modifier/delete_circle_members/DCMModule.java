/*
 * Builds and wires the screen's presenters. Creating the screen presenter also creates the
 * DCMPresenter, links it to the view and screen presenters, and keeps it for getPresenter. One
 * lazily created PublishSubject serves both as the subject the view pushes clicks into and as the
 * observable the presenter reads.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import android.app.Application;
import android.view.MenuItem;

import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class DCMModule {

    /**
     * Null until provideScreenPresenter has run, and replaced each time it runs.
     */
    protected DCMPresenter presenter;

    DCMPresenter getPresenter() {
        return presenter;
    }

    DCMViewPresenter provideViewPresenter(PublishSubject<MenuItem> menuItemSubject) {
        return new DCMViewPresenter(menuItemSubject);
    }

    DCMScreenPresenter provideScreenPresenter(Application application,
                                              Scheduler subscribeScheduler,
                                              Scheduler observeScheduler,
                                              DCMViewPresenter viewPresenter,
                                              CircleRepository circleRepository,
                                              String currentMemberId,
                                              Observable<MenuItem> menuItemObservable,
                                              MemberStore memberStore,
                                              AnalyticsTracker analyticsTracker) {

        DCMScreenPresenter screenPresenter = new DCMScreenPresenter(application, viewPresenter);
        // Built after the screen presenter because it takes that presenter's interactor queue and
        // the screen presenter itself.
        DCMModule.this.presenter = new DCMPresenter(
                subscribeScheduler,
                observeScheduler,
                circleRepository,
                currentMemberId,
                viewPresenter,
                screenPresenter,
                screenPresenter.createInteractorQueue(),
                menuItemObservable,
                memberStore,
                application.getApplicationContext(),
                analyticsTracker);
        // These links are set only after the presenter exists, which is why they cannot be
        // constructor arguments.
        viewPresenter.setListener(presenter);
        screenPresenter.setPresenter(presenter);
        return screenPresenter;
    }

    /**
     * Shared by both provide methods, so for one module instance the subject and the observable
     * are the same object. A PublishSubject does not replay clicks emitted before a subscriber
     * attaches.
     */
    private PublishSubject<MenuItem> menuItemSubject;

    public Observable<MenuItem> provideMenuItemObservable() {
        if (menuItemSubject == null) {
            menuItemSubject = PublishSubject.create();
        }

        return menuItemSubject;
    }

    public PublishSubject<MenuItem> provideMenuItemSubject() {
        if (menuItemSubject == null) {
            menuItemSubject = PublishSubject.create();
        }

        return menuItemSubject;
    }
}
