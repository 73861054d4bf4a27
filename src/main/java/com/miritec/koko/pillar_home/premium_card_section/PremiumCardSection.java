/*
 * Supplies a list section that shows the premium upsell card or hides it. onStart combines the
 * circle stream with the premium state stream, and each pair decides whether the one card is
 * shown. The result is emitted as a list update on the stream returned by observeDeselected; the
 * other observe methods emit nothing. Tapping the card's primary button pushes a monthly checkout
 * request to the upgrade subject, and onStop disposes the subscriptions.
 */
package com.miritec.koko.pillar_home.premium_card_section;

import android.content.Context;

import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.R;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.pillar_home.profile_list_section.ProfileListHeader;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class PremiumCardSection extends BaseListInteractor<ViewHolderModel<PillarPremiumCardCell>, ListItemWrapper<ProfileListHeader>> {
    private final Observable<CircleEntity> circleSource;
    private final Flowable<CirclePremiumState> premiumSource;
    private final PublishSubject<PremiumCheckout> upgradeRequests;
    private final PublishSubject<ListUpdate<ViewHolderModel<PillarPremiumCardCell>, ListItemWrapper<ProfileListHeader>>> cardUpdates;
    private final ListItemWrapper<ProfileListHeader> header;
    /**
     * Holds zero or one card model; every update emits this same list, which later snapshots clear
     * and refill.
     */
    private final List<ViewHolderModel<PillarPremiumCardCell>> cells;

    private final Context context;
    private final PremiumCardCell session;
    private PillarPremiumCardCell premiumCard;
    private final InAppMessenger premiumUtils;
    private final PremiumInAppBillingManager billingManager;

    protected PremiumCardSection(Scheduler subscribeScheduler,
                                 Scheduler observeScheduler,
                                 PremiumCardCell session,
                                 Observable<CircleEntity> circleSource,
                                 PublishSubject<PremiumCheckout> upgradeRequests,
                                 Flowable<CirclePremiumState> premiumSource,
                                 Context context,
                                        InAppMessenger premiumUtils,
                                        PremiumInAppBillingManager billingManager) {
        super(subscribeScheduler, observeScheduler);
        this.circleSource = circleSource;
        this.upgradeRequests = upgradeRequests;
        // The header title is fixed at construction; setTitleStream ignores any stream it is
        // given.
        this.header = new ListItemWrapper<>(new ProfileListHeader("PremiumPillarCardHeader", R.string.get_more_out_of_life360));
        this.cells = new ArrayList<>(1);
        this.cardUpdates = PublishSubject.create();
        this.premiumSource = premiumSource;
        this.session = session;
        this.context = context;
        this.premiumUtils = premiumUtils;
        this.billingManager = billingManager;
    }

    @Override
    public ListItemWrapper<ProfileListHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<PillarPremiumCardCell>> getItems() {
        return cells;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<PillarPremiumCardCell>, ListItemWrapper<ProfileListHeader>>> observeSelected() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<PillarPremiumCardCell>, ListItemWrapper<ProfileListHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<PillarPremiumCardCell>, ListItemWrapper<ProfileListHeader>>> observeDeselected() {
        return cardUpdates;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
    }

    @Override
    public void onStart() {
        // combineLatest emits only after both sources have produced a value. After that it emits
        // on every new value from either source, paired with the latest value from the other.
        addDisposable(Observable.combineLatest(circleSource.subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler()),
                premiumSource.toObservable().subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler()),
                new BiFunction<CircleEntity, CirclePremiumState, CirclePremiumState.StateSnapshot>() {
                    @Override
                    public CirclePremiumState.StateSnapshot apply(final CircleEntity circleEntity, final CirclePremiumState circlePremiumState)
                            throws Exception {
                        return new CirclePremiumState.StateSnapshot(circlePremiumState, circleEntity);
                    }
                })
                .subscribe(new Consumer<CirclePremiumState.StateSnapshot>() {
                    @Override
                    public void accept(final CirclePremiumState.StateSnapshot stateSnapshot) throws Exception {
                        onPremiumStateChanged(stateSnapshot);
                    }
                }));
    }

    public void onPremiumStateChanged(CirclePremiumState.StateSnapshot stateSnapshot) {
        // Hidden when the circle itself is premium at any tier other than TIER_1.
        if (stateSnapshot.getCircleEntity().isPremium() &&
                stateSnapshot.getCircleEntity().getPremiumTier() != CircleFeatures.PremiumTier.TIER_1) {
            //One or all members have premium
            //Let's hide the cards
            cells.clear();
            // Emitting the emptied list at index 0 tells the list to drop the card.
            cardUpdates.onNext(new ListUpdate<>(0, cells, getHeader()));
        } else if (stateSnapshot.getPremiumState().isPremium() &&
                stateSnapshot.getPremiumState().getCircleId() != null &&
                stateSnapshot.getPremiumState().getCircleId().equals(stateSnapshot.getCircleEntity().getId().getValue())
                && stateSnapshot.getPremiumState().getTier() == CircleFeatures.PremiumTier.TIER_2) {
            //One or all members have premium
            //Let's hide the cards
            cells.clear();
            cardUpdates.onNext(new ListUpdate<>(0, cells, getHeader()));
        } else {
            // The label states the trial length in days that the billing manager gives for TIER_1.
            // For example, a circle that is premium at TIER_1 with no matching TIER_2 state
            // reaches this branch and gets the card.
            String primaryButtonText = context.getString(R.string.premium_checkout_trial_for_x_days, billingManager.getMonthTrialDaysForPremiumTier(
                    CircleFeatures.PremiumTier.TIER_1));
            premiumCard = new PillarPremiumCardCell(header, R.string.life360_driver_protect, R.string.see_phone_usage_and_more, primaryButtonText, 0);
            // The click stream is subscribed before the update is emitted, so the listener exists
            // before the card is bound.
            addDisposable(premiumCard.getClickEvents()
                    .observeOn(getObserveScheduler())
                    .subscribeOn(getSubscribeScheduler())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(final Boolean value) throws Exception {
                            startTrialPurchase();
                            // The metric is tracked after the checkout request has been pushed.
                            MetricsApi.trackEvent(context, "premium-hook-start-trial-tapped", new Object[] { "sku", "driver-protect" });
                        }
                    }));
            ViewHolderModel<PillarPremiumCardCell> viewHolderModel = new ViewHolderModel<>(premiumCard);
            cells.clear();
            cells.add(viewHolderModel);
            cardUpdates.onNext(new ListUpdate<>(0, cells, getHeader()));

        }
    }

    public void startTrialPurchase() {
        // The checkout is for a monthly plan at TIER_2 and uses the section's screen's list
        // presenter.
        PremiumCheckout premiumCheckout = new PremiumCheckout(CheckoutPremium.PlanType.MONTH, CircleFeatures.PremiumTier.TIER_2,
                null, session.getScreen().getListPresenter(), premiumUtils, context);

        // Only pushes the request; whatever subscribes to upgradeRequests carries out the
        // checkout.
        upgradeRequests.onNext(premiumCheckout);
    }

    @Override
    public void onStop() {
        // Stops the combined stream and the card click subscriptions through the inherited
        // dispose; onStart must run again to resume updates.
        dispose();
    }
}
