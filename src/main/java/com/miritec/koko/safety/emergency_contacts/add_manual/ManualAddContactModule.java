/*
 * Supplies this screen's objects. One PublishSubject of menu items is exposed both as a subject,
 * for the side that emits clicks, and as a plain Observable, for the side that listens. A view
 * presenter is built from that subject and an analytics tracker. Building the router also creates
 * the interactor, links it to the view presenter and registers it with the router. The interactor
 * is kept in a field so a separate provider can return that same instance.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.content.Context;
import android.view.MenuItem;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class ManualAddContactModule {
    protected ManualAddContactPresenter interactor;
    /**
     * Both getters return this single subject, so items pushed through the subject reach
     * subscribers of the observable.
     */
    private PublishSubject<MenuItem> menuItemObservable = PublishSubject.create();

    /**
     * Returns null until provideRouter has run at least once.
     */
    ManualAddContactPresenter getInteractor() {
        return this.interactor;
    }

    ManualAddContactViewPresenter provideViewPresenter(PublishSubject<MenuItem> menuItemSubject, AnalyticsTracker utils) {
        return new ManualAddContactViewPresenter(menuItemSubject, utils);
    }

    /**
     * The three objects depend on each other. The router needs the view presenter, and the
     * interactor needs both, so the view presenter receives its interactor through a setter after
     * construction. Each call builds a new router and a new interactor and replaces the stored
     * interactor.
     */
    ManualAddContactRouter provideRouter(Scheduler subscribeScheduler, Scheduler observeScheduler, ManualAddContactViewPresenter viewPresenter, Observable<MenuItem> menuItems, Observable<CircleEntity> circleObservable, EmergencyContactUtil contactUtil, Context context, String circleId) {
        ManualAddContactRouter router = new ManualAddContactRouter(viewPresenter);
        this.interactor = new ManualAddContactPresenter(subscribeScheduler, observeScheduler, router, viewPresenter, menuItems, circleObservable, context, contactUtil, circleId);
        // Without this link, the view presenter's onViewAttached would call onStart on a null
        // interactor.
        viewPresenter.setInteractor(this.interactor);
        router.addChild(this.interactor);
        return router;
    }

    public Observable<MenuItem> getMenuItemObservable() {
        return this.menuItemObservable;
    }

    public PublishSubject<MenuItem> getMenuItemSubject() {
        return this.menuItemObservable;
    }
}
