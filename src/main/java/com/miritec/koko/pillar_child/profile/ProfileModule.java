/*
 * Builds the profile screen's objects. providePresenter passes its inputs straight into a new
 * ProfilePresenter. provideRouter creates the router around that presenter, builds the
 * PillarChildProfilePresenter from router, presenter and many streams and services, and makes it
 * the navigator of both presenter and router. Three PublishSubjects are created lazily and kept in
 * fields. Each is exposed both as a subject and as an Observable of the same instance, so values
 * pushed into one reach subscribers of the other.
 */
package com.miritec.koko.pillar_child.profile;

import android.app.Application;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class ProfileModule {

    /**
     * Assigned only inside provideRouter, so getInteractor returns null until a router has been
     * provided.
     */
    protected PillarChildProfilePresenter interactor;

    /**
     * Each subject is created by whichever of its two provider methods runs first, then reused for
     * the module's lifetime.
     */
    private PublishSubject<ProfileRecord> profileRecordSubject;
    private PublishSubject<IntHolder> historySubject;
    private PublishSubject<PlaceViewModel> profileCellSubject;

    PillarChildProfilePresenter getInteractor() {
        return interactor;
    }

    /**
     * The profileRecordSubject parameter shadows the field of the same name; the presenter
     * receives the argument, not the field.
     */
    ProfilePresenter providePresenter(io.reactivex.subjects.Subject<RecyclerView> recyclerViewSubject,
                                      PublishSubject<PremiumCheckout> premiumSubject,
                                      PublishSubject<ProfileRecord> profileRecordSubject,
                                      PublishSubject<PlaceViewModel> profileCellSubject,
                                      PublishSubject<IntHolder> historySubject,
                                      String profileId,
                                      KokoV4NetworkApi networkApi,
                                      AnalyticsTracker utils,
                                      ReverseGeocodeRepository modelStore,
                                      EventBus core360Api) {
        return new ProfilePresenter<>(recyclerViewSubject,
                premiumSubject,
                profileRecordSubject,
                profileCellSubject,
                historySubject,
                profileId,
                networkApi,
                utils,
                modelStore,
                core360Api);
    }

    public ProfileRouter provideRouter(Application application,
                                       Scheduler subscribeScheduler,
                                       Scheduler observeScheduler,
                                       Context context,
                                       ProfilePresenter presenter,
                                       Observable<CircleEntity> circleEntityObservable,
                                       EventBus core360Api,
                                       ModelStoreManager modelStoreManager,
                                       MemberRepository repository,
                                       PlaceRepository placeRepository,
                                       Observable<ProfileRecord> dataObservable,
                                       Observable<PlaceViewModel> profileInfoObservable,
                                       Observable<IntHolder> historyObservable,
                                       KokoNetworkApi networkApi,
                                       AnalyticsTracker analyticsTracker,
                                       PublishSubject<PremiumCheckout> premiumSubject,
                                       Observable<Boolean> isVisibleObservable,
                                       Observable<FeatureFlags> featureFlagsObservable,
                                       InAppMessenger inAppMessenger,
                                       PremiumInAppBillingManager premiumInAppBillingManager) {
        // The router is built first because the interactor takes it as a constructor argument. The
        // navigator links set afterward close the loop between router, presenter and interactor.
        ProfileRouter router = new ProfileRouter(application, presenter);
        interactor = new PillarChildProfilePresenter(subscribeScheduler,
                observeScheduler,
                context,
                router,
                presenter,
                circleEntityObservable,
                core360Api,
                modelStoreManager,
                repository,
                placeRepository,
                dataObservable,
                profileInfoObservable,
                historyObservable,
                networkApi,
                analyticsTracker,
                premiumSubject,
                isVisibleObservable,
                featureFlagsObservable,
                inAppMessenger,
                premiumInAppBillingManager);

        // Both presenter and router route navigation through the interactor.
        presenter.setNavigator(interactor);
        router.setNavigator(interactor);
        return router;
    }

    /**
     * The subject and Observable providers share the same lazy creation, so call order does not
     * matter: either one creates the instance and both return it. A PublishSubject replays
     * nothing, so a subscriber only sees values emitted after it subscribes.
     */
    PublishSubject<ProfileRecord> provideProfileRecordSubject() {
        if (profileRecordSubject == null) {
            profileRecordSubject = PublishSubject.create();
        }
        return profileRecordSubject;
    }

    Observable<ProfileRecord> provideProfileRecordObservable() {
        if (profileRecordSubject == null) {
            profileRecordSubject = PublishSubject.create();
        }
        return profileRecordSubject;
    }

    /**
     * Same lazy sharing as the record pair: the history subject and history observable are one
     * object.
     */
    PublishSubject<IntHolder> provideHistorySubject() {
        if (historySubject == null) {
            historySubject = PublishSubject.create();
        }
        return historySubject;
    }

    Observable<IntHolder> provideHistoryObservable() {
        if (historySubject == null) {
            historySubject = PublishSubject.create();
        }
        return historySubject;
    }

    /**
     * Same lazy sharing again: the profile cell subject and its observable are one object.
     */
    PublishSubject<PlaceViewModel> provideProfileCellSubject() {
        if (profileCellSubject == null) {
            profileCellSubject = PublishSubject.create();
        }
        return profileCellSubject;
    }

    Observable<PlaceViewModel> provideProfileCellObservable() {
        if (profileCellSubject == null) {
            profileCellSubject = PublishSubject.create();
        }
        return profileCellSubject;
    }
}
