/*
 * Builds the edit-email screen's objects. The presenter is built around the shared menu-click
 * subject. Creating the router also constructs the interactor and attaches it to both the
 * presenter and the router. The two menu-item methods lazily create one PublishSubject and return
 * it both as a subject and as an observable. That shared instance is what lets clicks pushed into
 * the presenter's subject reach the interactor's subscription.
 */
package com.miritec.koko.settings.edit_email;

import android.app.Application;
import android.content.Context;
import android.view.MenuItem;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class EditEmailModule {
    /**
     * Holds the interactor from the most recent provideRouter call.
     */
    EditEmailInteractor interactor;

    /**
     * Shared by both menu-item provider methods; null until either one is first called.
     */
    PublishSubject<MenuItem> menuItemSubject;

    public EditEmailPresenter providePresenter(PublishSubject<MenuItem> subject) {
        return new EditEmailPresenter(subject);
    }

    public EditEmailRouter provideRouter(Application context,
                                  Scheduler subscribeScheduler,
                                  Scheduler observeScheduler,
                                  EditEmailPresenter presenter,
                                  Context component,
                                  MemberRepository memberStore,
                                  Observable<MenuItem> menuItemObservable,
                                  MemberStore memberUpdater,
                                  AnalyticsTracker analytics) {
        EditEmailRouter router = new EditEmailRouter();
        // The Context argument, not the Application, is the one the interactor uses to resolve the
        // active circle.
        interactor = new EditEmailInteractor(subscribeScheduler, observeScheduler, presenter, component, memberStore, menuItemObservable, memberUpdater,analytics);
        // The presenter needs this interactor before its view attaches, because onViewAttached
        // calls interactor.onStart.
        presenter.setInteractor(interactor);
        router.setInteractor(interactor);
        return router;
    }

    public Observable<MenuItem> provideMenuItemObservable() {
        // Whichever of the two menu-item methods runs first creates the subject, and the other
        // then returns that same instance.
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
