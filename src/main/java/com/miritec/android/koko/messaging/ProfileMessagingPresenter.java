/*
 * Specializes the child profile presenter so that its messaging action opens a one-to-one message
 * thread. A MessageThreadNavigator is held in a field. The protected constructor supplies a static
 * method that calls MessageThreadActivity.startForParticipant, and the package-private constructor
 * takes any navigator in its place. When showMessagingNotSupported runs, the presenter resolves an
 * Activity from its current view. If one is found, it hands that Activity to the navigator with
 * the active circle id and the selected member id.
 */
package com.miritec.android.koko.messaging;

import android.app.Activity;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.messaging.navigation.MessageThreadNavigator;
import com.miritec.koko.pillar_child.profile.PillarChildProfilePresenter;
import com.miritec.koko.pillar_child.profile.ProfilePresenter;
import com.miritec.koko.pillar_child.profile.ProfileRouter;
import com.miritec.koko.pillar_child.profile.ProfileView2;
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

public class ProfileMessagingPresenter extends PillarChildProfilePresenter {

    /**
     * Starts the thread activity. It is set once in the constructor and not passed to the
     * superclass, and only showMessagingNotSupported reads it.
     */
    private MessageThreadNavigator messagingLauncher;

    /**
     * Forwards every argument unchanged to the package-private constructor. It inserts
     * ProfileMessagingPresenter::startMessageThread as the navigator, between
     * premiumCheckoutPublishSubject and premiumSubscription.
     */
    protected ProfileMessagingPresenter(Scheduler subscribeScheduler,
                                        Scheduler observeScheduler,
                                        Context context,
                                        ProfileRouter router,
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
        this(subscribeScheduler, observeScheduler, context, router, dropDownPresenter, activeCircleObservable,
                eventBus, modelStoreManager, membersManager, placeRepository, selectedProfileRecordObservable,
                selectedSavedPlaceViewModelObservable, locationHistoryIntHolder, kokoNetworkApi,
                analyticsTracker, premiumCheckoutPublishSubject, ProfileMessagingPresenter::startMessageThread,
                premiumSubscription, activeMemberUniqueFeatures, iInAppMessenger, premiumInAppBillingManager);
    }

    /**
     * Its parameter list matches the navigator's pushMessageThreadActivity, which lets it serve as
     * a method reference. Traced from showMessagingNotSupported, id receives the active circle id
     * and name receives the selected member id, and both go straight to startForParticipant.
     */
    private static void startMessageThread(Activity activity, String id, String name, boolean hiplink) {
        MessageThreadActivity.startForParticipant(activity, id, name, true);
    }

    /**
     * Takes the navigator as an extra argument. Every other argument goes to
     * PillarChildProfilePresenter in the same relative order, with the navigator dropped from the
     * list.
     */
    ProfileMessagingPresenter(Scheduler subscribeScheduler,
                              Scheduler observeScheduler,
                              Context context,
                              ProfileRouter router,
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
                              MessageThreadNavigator messagingLauncher,
                              Observable<Boolean> premiumSubscription,
                              Observable<FeatureFlags> activeMemberUniqueFeatures,
                              InAppMessenger inAppMessenger,
                              PremiumInAppBillingManager premiumInAppBillingManager) {
        super(subscribeScheduler, observeScheduler, context, router, dropDownPresenter, activeCircleObservable,
                eventBus, modelStoreManager, membersManager, placeRepository, selectedProfileRecordObservable,
                selectedSavedPlaceViewModelObservable, locationHistoryIntHolder, kokoNetworkApi, analyticsTracker,
                premiumCheckoutPublishSubject , premiumSubscription, activeMemberUniqueFeatures, inAppMessenger,
                premiumInAppBillingManager);

        this.messagingLauncher = messagingLauncher;
    }

    @Override
    public void showMessagingNotSupported() {
        // Each step of the Activity lookup is null-guarded. A missing view, a view without a
        // context, or a context that ViewUtils cannot resolve to an Activity all end with nothing
        // launched and no error raised.
        ProfileView2 profileView2 = view.getView();
        Context viewContext = profileView2 != null ? profileView2.getViewContext() : null;
        Activity activity = viewContext != null ? ViewUtils.getActivity(viewContext) : null;
        // Only a resolved Activity reaches the navigator, and the boolean passed from here is
        // always true.
        if(activity != null) {
            messagingLauncher.pushMessageThreadActivity(activity, getActiveCircleId(), selectedMemberId.getValue(), true);
        }
    }
}
