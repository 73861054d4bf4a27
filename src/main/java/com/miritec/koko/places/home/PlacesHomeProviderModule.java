/*
 * Builds the places home objects and wires them to each other: provideRouter creates the router,
 * then the interactor that needs the router and its interactor queue, then points the router and
 * presenter back at that interactor. The interactor is kept in a field so getInteractor can hand
 * it out later, and one PublishSubject of integers is created lazily and shared.
 */
package com.miritec.koko.places.home;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class PlacesHomeProviderModule {
  /**
   * Null until provideRouter runs; each provideRouter call replaces it with the newest interactor.
   */
  protected PlacesHomeInteractor interactor;
  private PublishSubject<Integer> publishSubject;

  public PlacesHomeInteractor getInteractor() {
    return interactor;
  }

  public PlacesHomePresenter providePresenter() {
    return new PlacesHomePresenter();
  }

  PublishSubject<Integer> providePublishSubject() {
    // Created on the first call and cached, so every caller of this module gets the same subject
    // and one emission reaches all of its subscribers.
    if (publishSubject == null) {
      publishSubject = PublishSubject.create();
    }

    return publishSubject;
  }

  public PlacesHomeRouter provideRouter(final Application app,
                                        final Scheduler subscribeScheduler,
                                        final Scheduler observeScheduler,
                                        final String memberIdentifier,
                                        final PlacesHomePresenter presenter,
                                        final Context context,
                                        final Observable<CircleEntity> circleObservable,
                                        final EventBus eventBus,
                                        final PlaceRepository placeRepository,
                                        final PublishSubject<PremiumCheckout> premiumCheckoutPublishSubject,
                                        final Observable<FeatureFlags> membershipStatusObservable,
                                        final PublishSubject<Integer> placeDeleteSubject,
                                        final AnalyticsTracker analyticsTracker,
                                        final InAppMessenger inAppMessenger,
                                        final PlaceAlertLimits placeAlertLimits,
                                        final PremiumInAppBillingManager premiumInAppBillingManager) {
  // The router comes first because the interactor's constructor needs both the router and the
  // queue from router.createInteractorQueue().
  PlacesHomeRouter router = new PlacesHomeRouter(app, presenter);
  interactor = new PlacesHomeInteractor(subscribeScheduler, observeScheduler, memberIdentifier, router,
                                        presenter, router.createInteractorQueue(), placeRepository, context,
                                        circleObservable, eventBus, premiumCheckoutPublishSubject,
                                        membershipStatusObservable, placeDeleteSubject, analyticsTracker,
                                        inAppMessenger, placeAlertLimits, premiumInAppBillingManager);
  // Closing the cycle: router and presenter can only receive the interactor after it exists, and
  // without these calls the presenter's delete and cancel callbacks find a null listener and do
  // nothing.
  router.setInteractor(interactor);
  presenter.setListener(interactor);
  return router;
  }
}
