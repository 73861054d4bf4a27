/*
 * Drives the pre-purchase offer pager. From onStart it combines the latest circle and premium
 * state, then either routes to post-purchase or rebuilds the offer cards from the fixed resource
 * arrays below and hands them to the view. Each rebuild logs a hook-viewed event.
 * savedPagerPosition is written on pause, trial start and tier selection, so a rebuilt list can
 * reopen on the same page. onStop disposes the subscriptions.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures.PremiumTier;
import com.miritec.utils360.units.LocaleUtils;

import com.miritec.koko.R;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.miritec.model_store.base.localstore.CircleFeatures.PremiumTier.TIER_1;
import static com.miritec.model_store.base.localstore.CircleFeatures.PremiumTier.TIER_2;

public class PremiumPrePurchasePresenter extends BaseInteractor {
	//region FIELDS
	private final PrePurchasePresenter view;
	private final EventBus analytics;
	private final PublishSubject<PremiumCheckout> premiumSubject;
	private final Observable<CircleEntity> circleObservable;
	private final PublishSubject<ActivityEvent> activityEvents;
	private final Flowable<CirclePremiumState> premiumStateObservable;
	private final AnalyticsTracker analyticsLogger;
	private final PrePurchaseRouter router;
	private final InAppMessenger trialEventLogger;
	private final Context context;
	/**
	 * Optional; when it is null, the post-purchase check skips the required-tier match and
	 * analytics fall back to TIER_1.
	 */
	private PremiumBenefitsInteractor.PremiumBenefitsInfo premiumBenefitsInfo;
	/**
	 * This is dereferenced whenever cards are built, so setPremiumStatus has to run before the
	 * first combined emission that does not route to post-purchase.
	 */
	private PremiumStatus premiumStatus;
	/**
	 * The same list instance is cleared, refilled and passed to the view on each rebuild.
	 */
	private final List<CardModel> cardModels = new ArrayList<>();
	/**
	 * Every checkout started here uses the monthly plan.
	 */
	private static final CheckoutPremium.PlanType defaultPlanType = CheckoutPremium.PlanType.MONTH;
	/**
	 * -1 means no saved page; any value above -1 is restored after the cards are rebuilt.
	 */
	private int savedPagerPosition = -1;
	//endregion

	//region DRIVER PROTECT CARD RESOURCES
	protected final int[] plusFeatureTitles = {
			R.string.includes_life360_plus, R.string.weekly_safe_drive,
			R.string.crash_detection_response, R.string.extended_roadside_assistance};
	/**
	 * Icons pair with the titles above by index, and the view reads icons with the title index, so
	 * paired arrays must keep equal lengths.
	 */
	protected final int[] plusFeatureIcons = {
			R.drawable.green_checkmark, R.drawable.green_checkmark,
			R.drawable.green_checkmark, R.drawable.green_checkmark};
	//endregion

	//region DRIVER PROTECT CARD RESOURCES (COMBINED PRODUCT)
	protected final int[] plusFeatureDetails = {
			R.string.weekly_safe_drive, R.string.prem_detail_history_title,
			R.string.unlimited_place_notification, R.string.prem_multi_tier_email_support};
	protected final int[] plusFeatureDetailIcons = {
			R.drawable.green_checkmark, R.drawable.green_checkmark,
			R.drawable.green_checkmark, R.drawable.green_checkmark};
	//endregion

	//region PLUS CARD RESOURCES (US LOCALE)
	private final int[] plusSummaryDetails = {
			R.string.prem_detail_history_title, R.string.unlimited_place_notification,
			R.string.weekly_crime_report, R.string.prem_multi_tier_email_support};
	protected final int[] plusSummaryIcons = {
			R.drawable.green_checkmark, R.drawable.green_checkmark,
			R.drawable.green_checkmark, R.drawable.green_checkmark};
	//endregion

	//region PLUS CARD RESOURCES (OTHER LOCALES)
	private final int[] driverProtectDetails = {
			R.string.prem_detail_history_title, R.string.unlimited_place_notification,
			R.string.prem_multi_tier_email_support, R.string.does_not_include_driver_protect};
	/**
	 * The last entry is a red cross instead of a check, matching the last detail string, which
	 * states an exclusion.
	 */
	protected final int[] driverProtectIcons = {
			R.drawable.green_checkmark, R.drawable.green_checkmark,
			R.drawable.green_checkmark, R.drawable.red_x};
	//endregion

	PremiumPrePurchasePresenter(Scheduler subscribeScheduler,
								Scheduler observeScheduler,
								PrePurchasePresenter view,
								PrePurchaseRouter router,
								EventBus analytics,
								PublishSubject<PremiumCheckout> premiumSubject,
								Observable<CircleEntity> circleObservable,
								Flowable<CirclePremiumState> premiumStateObservable,
								final Context context,
								final AnalyticsTracker analyticsLogger,
								final InAppMessenger trialEventLogger,
								PublishSubject<ActivityEvent> activityEvents) {
		super(subscribeScheduler, observeScheduler);
		this.router = router;
		this.view = view;
		this.analytics = analytics;
		this.premiumSubject = premiumSubject;
		this.circleObservable = circleObservable;
		this.premiumStateObservable = premiumStateObservable;
		this.context = context;
		this.analyticsLogger = analyticsLogger;
		this.trialEventLogger = trialEventLogger;
		this.activityEvents = activityEvents;
	}

	//region PRESENTER BASED METHODS
	public void setBenefitsInfo(PremiumBenefitsInteractor.PremiumBenefitsInfo premiumBenefitsInfo) {
		this.premiumBenefitsInfo = premiumBenefitsInfo;
	}

	public void setPremiumStatus(PremiumStatus premiumStatus) {
		this.premiumStatus = premiumStatus;
	}

	@Override
	public void onStart() {
		subscribeToEvents();
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void subscribeToEvents() {
		// Saves the pager page on every ON_PAUSE and ignores other states. No scheduler is
		// applied, so this runs on whatever thread emits into activityEvents.
		addDisposable(activityEvents.subscribe(new Consumer() {
			@Override
			public void accept(Object o) throws Exception {
				onActivityEvent((ActivityEvent) o);
			}

			public void onActivityEvent(ActivityEvent activityEvent) throws Exception {
				if (activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_PAUSE) {
					savedPagerPosition = view.getPagerPosition();
				}
			}
		}));

		// combineLatest first emits once both streams have emitted, then again on each later
		// emission from either, paired with the other stream's latest value. Both streams
		// subscribe on the subscribe scheduler and deliver on the observe scheduler, so
		// updateCards runs on the observe scheduler.
		addDisposable(Observable.combineLatest(circleObservable
				.subscribeOn(getSubscribeScheduler())
				.observeOn(getObserveScheduler()),
				premiumStateObservable
						.toObservable()
						.subscribeOn(getSubscribeScheduler())
						.observeOn(getObserveScheduler()),
				(circleEntity, premiumState) -> combineCircleAndPremium(circleEntity, premiumState)
		).subscribe(stateSnapshot -> updateCards(stateSnapshot)));
	}

	private static CirclePremiumState.StateSnapshot combineCircleAndPremium(CircleEntity circleEntity, CirclePremiumState premiumState) throws Exception {
		return new CirclePremiumState.StateSnapshot(premiumState, circleEntity);
	}

	private void updateCards(CirclePremiumState.StateSnapshot stateSnapshot) throws Exception {
		boolean showPostPurchase = false;
		// Post-purchase requires all of these: premium state says premium for this circle's id,
		// the circle itself is premium at the same tier, and either no benefits info is set or the
		// circle's tier is the required tier. Example: a circle at TIER_1 with matching TIER_1
		// premium state, but a required tier of TIER_2, fails the last check, so the cards are
		// rebuilt instead.
		if (stateSnapshot.getPremiumState().isPremium() && stateSnapshot.getCircleEntity().getId().getValue().equals(stateSnapshot.getPremiumState().getCircleId())) {
			if (stateSnapshot.getCircleEntity().isPremium() && stateSnapshot.getCircleEntity().getPremiumTier() == stateSnapshot.getPremiumState().getTier()) {
				if ((premiumBenefitsInfo == null) || (stateSnapshot.getCircleEntity().getPremiumTier() == premiumBenefitsInfo.getRequiredTier())) {
					showPostPurchase = true;
					router.showPostPurchase((premiumBenefitsInfo != null) && premiumBenefitsInfo.isPremium());
				}
			}
		}

		if (!showPostPurchase) {
			// Clearing first stops cards from earlier emissions piling up in the shared list.
			cardModels.clear();

			// The second-tier card goes first and is added only when drive analysis is available;
			// the premiumDpLite flag switches its detail arrays.
			if (DriveAnalysisManager.isAvailable(context)){
				String title = context.getString(R.string.start_x_day_free_trial, premiumStatus.getMonthTrialDaysForPremiumTier(TIER_2));
				boolean combinedProduct = Features.isEnabledForAnyCircle(context, "premiumDpLite");
				CardModel driverProtect = new CardModel(TIER_2,
						R.drawable.premium_driver_protect,
						R.string.life360_driver_protect,
						0,
						title,
						combinedProduct ? plusFeatureDetails : plusFeatureTitles,
						combinedProduct ? plusFeatureDetailIcons : plusFeatureIcons,
						premiumStatus);
				cardModels.add(driverProtect);
			}

			// The first-tier card is offered only while the circle is not premium. Example: drive
			// analysis available and a non-premium circle give [TIER_2, TIER_1]. A premium circle
			// gives [TIER_2]. With neither, the empty list is still sent to the view.
			if (!stateSnapshot.getCircleEntity().isPremium()) {
				String title = context.getString(R.string.start_x_day_free_trial, premiumStatus.getMonthTrialDaysForPremiumTier(TIER_1));
				// US-locale devices get the summary list; every other locale gets the list ending
				// in the red-cross item.
				boolean includeHistory = LocaleUtils.isLocaleCountry(Locale.US);
				CardModel plus = new CardModel(TIER_1,
						R.drawable.premium_life360_plus,
						R.string.life360_plus,
						0,
						title,
						includeHistory ? plusSummaryDetails : driverProtectDetails,
						includeHistory ? plusSummaryIcons : driverProtectIcons,
						premiumStatus);
				cardModels.add(plus);
			}

			view.showCards(cardModels);

			if (premiumBenefitsInfo != null){
				// A saved page takes priority over the required tier's page.
				if (savedPagerPosition > -1) {
					view.setPagerPosition(savedPagerPosition);
				} else {
					// With no saved page, the pager moves to the card whose tier equals the
					// required tier; if no card has that tier, the pager stays where it is.
					for (int i = 0; i < cardModels.size(); i++) {
						if (cardModels.get(i).getTier() == premiumBenefitsInfo.getRequiredTier()) {
							view.setPagerPosition(i);
						}
					}
				}
				// The hook-viewed event is logged on every rebuild: for the required tier here,
				// and for TIER_1 when no benefits info is set.
				trackPlanEvent(premiumBenefitsInfo.getRequiredTier(), "premium-hook-viewed", "default-billing-frequency");
			} else {
				if (savedPagerPosition > -1) {
					view.setPagerPosition(savedPagerPosition);
				}
				trackPlanEvent(TIER_1, "premium-hook-viewed", "default-billing-frequency");
			}
		}
	}

	@Override
	public void onStop() {
		dispose();
	}
	//endregion

	//region ANALYTICS LOGGING METHODS
	private void trackPlanEvent(PremiumTier tier, String eventName, String billingFrequencyKey){
		// Maps the tier to sku and feature labels, then logs the same five attributes to both the
		// analytics tracker and the in-app messenger. TIER_1 always logs. TIER_2 logs only while
		// premiumDpLite is off. Any other tier logs nothing, since shouldNotify stays false.
		String sku = "";
		String feature = "";
		boolean shouldNotify = false;
		boolean combinedProduct = Features.isEnabledForAnyCircle(context, "premiumDpLite");

		switch (tier){
			case TIER_1 :
				sku = "plus";
				feature = "plus-summary";
				shouldNotify = true;
				break;
			case TIER_2 :
				if (!combinedProduct){
					sku = "driver-protect";
					feature = "driver-protect-summary";
					shouldNotify = true;
				}
				break;

		}

		if (shouldNotify){
			String trigger = "settings-premium-benefits";
			String creative = "photo-with-bulleted-list";
			String billingFrequency = "monthly";
			// The tracker's billing-frequency key comes from the caller (default or selected),
			// while the messenger call always uses the default-billing-frequency key.
			analyticsLogger.logEvent(eventName,
					"sku", sku,
					"feature", feature,
					"trigger", trigger,
					"creative", creative,
					billingFrequencyKey, billingFrequency);
			trialEventLogger.triggerEventWithAttributes(eventName,
					new String[]{"sku", "feature", "trigger", "creative", "default-billing-frequency"},
					new String[]{sku, feature, trigger, creative, billingFrequency});
		}
	}
	//endregion

	//region BUSINESS LOGIC METHODS
	public void startTrial(PremiumTier tier){
		// Logs the tap and saves the current page, then emits a monthly PremiumCheckout for the
		// tier on premiumSubject.
		trackPlanEvent(tier, "premium-hook-start-trial-tapped", "selected-billing-frequency");
		savedPagerPosition = view.getPagerPosition();

		premiumSubject.onNext(new PremiumCheckout(
				defaultPlanType,
				tier,
				new PremiumInAppBillingManager.IABListener() {
					@Override
					public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo creditCardPurchaseInfo) {

					}

					@Override
					public void purchaseCompleted() {
						// Of the billing callbacks only this one acts; not-supported, cancelled
						// and status updates do nothing here.
						analyticsLogger.logEvent("settings-premium-benefits-accessed", "action", "upgrade");
					}

					@Override
					public void purchaseCancelled() {

					}

					@Override
					public void premiumStatusUpdated(PremiumStatus premiumStatus) {

					}
				},
				view,
				trialEventLogger,
				context));
	}

	public void selectTier(PremiumTier tier) {
		// The page is saved before routing, so the next card rebuild restores it.
		savedPagerPosition = view.getPagerPosition();
		router.launchPremiumBenefits(tier);
	}
	//endregion

	//region MODEL
	public static class CardModel extends CardItem {
		public PremiumTier getTier() {
			return tier;
		}
		private PremiumTier tier;

		public int[] getDetailTitles() {
			return detailTitles;
		}
		private int[] detailTitles;

		public int[] getDetailIcons() {
			return detailIcons;
		}
		private int[] detailIcons;

        public PremiumStatus getPremiumStatus() {
            return premiumStatus;
        }
		private PremiumStatus premiumStatus;

		/**
		 * Adds a tier, parallel detail title and icon resource arrays, and the PremiumStatus used
		 * for trial days and price to CardItem. The arrays are stored as given, so they share the
		 * presenter's fields.
		 */
		public CardModel(PremiumTier tier,
						 int imageResId,
						 int titleResId,
						 int bodyTextResId,
						 String bodyText,
						 int[] detailTitles,
						 int[] detailIcons,
                         PremiumStatus premiumStatus) {
			// Cards built by the presenter pass 0 as the body resource and the trial title as
			// bodyText, so the view shows that string.
			super(imageResId, titleResId, bodyTextResId, bodyText);
			this.tier = tier;
			this.detailTitles = detailTitles;
			this.detailIcons = detailIcons;
            this.premiumStatus = premiumStatus;
		}
	}
	//endregion

}
