/*
 * Builds the presenter, router and interactor and wires them together around one menu-item
 * subject. getMenuItemSubject and getMenuItems return the same PublishSubject, so the stream the
 * view pushes taps into through the presenter is the one the interactor subscribes to.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import android.view.MenuItem;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.repository.CircleRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class EditCircleNameModule {

    EditCircleNameInteractor getInteractor() {
        return interactor;
    }

    /**
     * Null until createRouter runs; getInteractor returns this field, so any interactor lookup
     * must come after the router has been built.
     */
    protected EditCircleNameInteractor interactor;

    private PublishSubject<MenuItem> menuItemSubject = PublishSubject.create();

    EditCircleNamePresenter createPresenter(PublishSubject<MenuItem> menuItemSubject) {
        return new EditCircleNamePresenter(menuItemSubject);
    }

    EditCircleNameRouter createRouter(Scheduler subscribeScheduler,
                                      Scheduler observeScheduler,
                                      EditCircleNamePresenter presenter,
                                      CircleRepository circleRepository,
                                      CircleStore circleUpdater,
                                      Observable<MenuItem> menuItems,
                                      AnalyticsTracker analytics) {
        EditCircleNameRouter router = new EditCircleNameRouter(presenter);

        interactor = new EditCircleNameInteractor(subscribeScheduler,
                observeScheduler,
                circleRepository,
                presenter,
                circleUpdater,
                menuItems,
                analytics);
        // The presenter needs this interactor before the view attaches, because its lifecycle
        // callbacks forward straight to it.
        presenter.setInteractor(interactor);
        router.addChild(interactor);

        return router;
    }

    public Observable<MenuItem> getMenuItems() {

        return menuItemSubject;
    }

    public PublishSubject<MenuItem> getMenuItemSubject() {return menuItemSubject;}
}
