/*
 * Presenter for the crash detection list that reacts to the user's circle and to status rows. On
 * start it reads the first circle once, works out whether it is on the TIER_2 premium tier and
 * passes that to the screen presenter. If that call returns a click stream, each click logs a
 * premium-hook-viewed event to analytics and the in-app messenger and opens the premium feature
 * screen. Once subscribed, it listens to every users-status list in its item queue and opens a
 * help page for some status values.
 */
package com.miritec.koko.safety.crash_detection;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListPresenter;
import com.miritec.koko.safety.crash_detection.users_status_list.data.UserStatusData;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.safety.model_store.util.CrashStatsUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Queue;

public class CrashDetectionListPresenter extends BaseListPresenter {
    private final String tag = "CrashDetectListInt";
    private final InAppMessenger eventLogger;
    private final Context context;
    private final AnalyticsTracker analytics;
    private final CrashDetectionRouter navigator;
    /**
     * This is the same queue handed to the base presenter. It is kept here so onSubscribed can
     * find the users-status interactors in it.
     */
    private Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> items;
    private CrashDetectionPresenter presenter;
    private boolean premium;
    private Observable<CircleEntity> circleObservable;
    private CrashStatsUtil crashStatsUtil;

    protected CrashDetectionListPresenter(Scheduler subscribeScheduler,
                                          Scheduler observeScheduler,
                                          Queue items,
                                          Context context,
                                          CrashDetectionPresenter presenter,
                                          CrashDetectionRouter navigator,
                                          Observable<CircleEntity> circleObservable,
                                          AnalyticsTracker analytics,
                                          InAppMessenger eventLogger,
                                          CrashStatsUtil crashStatsUtil) {
        super(subscribeScheduler, observeScheduler, items, presenter);
        this.context = context;
        this.navigator = navigator;
        this.items = items;
        this.presenter = presenter;
        this.circleObservable =  circleObservable;
        this.analytics = analytics;
        this.eventLogger = eventLogger;
        this.crashStatsUtil = crashStatsUtil;
    }

    @Override
    public void onStart() {
        super.onStart();
        // firstElement takes only the first circle, so later circle changes do not re-run the
        // premium check. The screen-shown event is logged on every start.
        addDisposable(circleObservable.firstElement().observeOn(getObserveScheduler()).subscribe(this::onCircleLoaded));
        analytics.logEvent("crash-detection-screen-shown");
    }

    private void onCircleLoaded(CircleEntity circleEntity) throws Exception {
        // Any tier other than TIER_2 counts as not premium.
        this.premium = circleEntity.getPremiumTier() == CircleFeatures.PremiumTier.TIER_2;
        Observable<Boolean> toggleEnabled = this.presenter.toggleEnabled(this.premium);
        // A null result means there is no click stream to follow, and nothing is subscribed.
        if (toggleEnabled != null) {
            addDisposable(toggleEnabled.subscribe(this::trackPremiumHookViewed));
        }
    }

    private void trackPremiumHookViewed(Boolean toggleClicked) throws Exception {
        // The Boolean value is ignored, and each emission counts as one view. The billing
        // frequency is monthly when the named feature flag is on for any circle, otherwise annual.
        String billingFrequency = Features.isEnabledForAnyCircle(context,
                "kokoAllHooksDPMonthly2019Q1") ? "monthly" : "annual";
        analytics.logEvent("premium-hook-viewed",
                "sku", "driver-protect",
                "feature", "crash-detection",
                "trigger", "crash-detection-widget",
                "creative", "purple-illustrated-carousel",
                "default-billing-frequency", billingFrequency);
        // Attribute names and values are parallel arrays matched by index, so both must list the
        // same five entries in the same order as the analytics call above.
        eventLogger.triggerEventWithAttributes(
                "premium-hook-viewed",
                new String[] { "sku", "feature", "trigger", "creative", "default-billing-frequency"},
                new String[] { "driver-protect", "crash-detection", "crash-detection-widget",
                        "purple-illustrated-carousel", billingFrequency });
        navigator.showPremiumFeature("crash-detection-widget");
    }

    @Override
    protected void onSubscribed() {
        // Interactors of any other type are skipped; each users-status list found gets its own
        // subscription.
        for (BaseListInteractor<?, ?> interactor: items) {
            if (interactor instanceof UsersStatusListPresenter) {
                addDisposable(((UsersStatusListPresenter) interactor).
                        getUserIdStream()
                        .subscribeOn(getSubscribeScheduler())
                        .observeOn(getObserveScheduler())
                        .subscribe(this::openStatusHelpLink));
            }
        }
    }

    // Opens the help page matching the status suffix of the emitted value.
    private void openStatusHelpLink(String status) throws Exception {
        // endsWith compares exactly against each enum's toString. OFF is tested first, and a value
        // matching neither suffix opens nothing.
        if (status.endsWith(UserStatusData.Type.OFF.toString())) {
            navigator.showWebPage("https://bit.ly/2E00VxC");
        } else if (status.endsWith(UserStatusData.Type.UNSUPPORTED.toString())) {
            navigator.showWebPage("https://bit.ly/2RoLyl4");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refresh() {
        presenter.refreshList();
    }

}
