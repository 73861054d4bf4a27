/*
 * Builds the places tab controller and router and wires one PlacesTabPresenter into both.
 * provideRouter creates the router, then the presenter with that router and the given controller,
 * and sets the presenter on each. The last controller and presenter made are kept in fields, and
 * every presenter gets the same tab selection subject.
 */
package com.miritec.koko.tab.places;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class PlacesTabModule {

  PlacesTabPresenter presenter;
  PlacesTabController controller;
  /**
   * Created without a default value, so subscribers see nothing until the first selection bundle
   * arrives.
   */
  private BehaviorSubject<Boolean> tabSelectedSubject = BehaviorSubject.create();

  public PlacesTabController provideController() {
    controller = new PlacesTabController();
    return controller;
  }

  /**
   * The controller is passed in explicitly so that the presenter can be
   * assigned to the controller and to the router here.
   */
  public PlacesTabRouter provideRouter(
      Application application,
      Scheduler subscribeScheduler, Scheduler viewScheduler,
      PlacesTabController controller,
      EventBus session,
      Observable<CircleEntity> circleObservable,
      PublishSubject<PremiumCheckout> premiumSubject) {
    PlacesTabRouter placesTabRouter = new PlacesTabRouter(application, controller);
    presenter = new PlacesTabPresenter(subscribeScheduler, viewScheduler, placesTabRouter, controller,
        session, circleObservable, premiumSubject, tabSelectedSubject);
    // The controller forwards view lifecycle callbacks straight to this presenter, so it must be
    // set before the view attaches.
    controller.setPresenter(presenter);
    placesTabRouter.setPresenter(presenter);
    return placesTabRouter;
  }

}
