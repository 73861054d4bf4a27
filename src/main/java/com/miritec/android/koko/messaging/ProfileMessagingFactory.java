/*
 * Supplies the profile screen's router with a ProfileMessagingPresenter as its navigator. It
 * creates the router first, from the Application and the drop-down presenter. It then builds the
 * presenter from every other argument and stores it in the inherited interactor field. Finally it
 * sets that same instance as the navigator on both the drop-down presenter and the router.
 */
package com.miritec.android.koko.messaging;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.pillar_child.profile.ProfileModule;
import com.miritec.koko.pillar_child.profile.ProfilePresenter;
import com.miritec.koko.pillar_child.profile.ProfileRouter;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class ProfileMessagingFactory extends ProfileModule {

    @Override
    public ProfileRouter provideRouter(Application context,
                                       Scheduler subscribeScheduler,
                                       Scheduler observeScheduler,
                                       Context placesContext,
                                       ProfilePresenter dropDownPresenter,
                                       Observable<CircleEntity> activeCircleObservable,
                                       EventBus eventBus,
                                       ModelStoreManager modelStoreManager,
                                       MemberRepository membersManager,
                                       PlaceRepository placeRepository,
                                       Observable<ProfileRecord> selectedProfileRecordObservable,
                                       Observable<PlaceViewModel> selectedSavedPlaceViewModelObservable,
                                       Observable<IntHolder> locationHistoryIntHolder,
                                       KokoNetworkApi kokoNetworkApi,
                                       AnalyticsTracker analyticsTracker,
                                       PublishSubject<PremiumCheckout> premiumCheckoutPublishSubject,
                                       Observable<Boolean> premiumSubscription,
                                       Observable<FeatureFlags> activeMemberUniqueFeatures,
                                       InAppMessenger iInAppMessenger,
                                       PremiumInAppBillingManager premiumInAppBillingManager) {
        // Built first because the interactor constructor below takes the router. The Application
        // goes only to the router, while the presenter receives placesContext instead.
        ProfileRouter router = new ProfileRouter(context, dropDownPresenter);

        // Arguments follow the public ProfileMessagingPresenter constructor's order, which differs
        // from this method's: placesContext comes third and router fourth. No navigator is passed,
        // because that constructor supplies its own.
        interactor = new ProfileMessagingPresenter(subscribeScheduler, observeScheduler, placesContext, router,
                dropDownPresenter, activeCircleObservable, eventBus, modelStoreManager, membersManager,
                placeRepository, selectedProfileRecordObservable, selectedSavedPlaceViewModelObservable,
                locationHistoryIntHolder, kokoNetworkApi, analyticsTracker, premiumCheckoutPublishSubject,
                premiumSubscription, activeMemberUniqueFeatures, iInAppMessenger, premiumInAppBillingManager);
        // Both links are set only after the interactor exists, closing the
        // router-to-interactor-to-router cycle; one instance serves both the drop-down presenter
        // and the router.
        dropDownPresenter.setNavigator(interactor);
        router.setNavigator(interactor);
        return router;
    }
}
