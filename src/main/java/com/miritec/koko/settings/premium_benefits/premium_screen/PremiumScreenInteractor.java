/*
 * Drives a premium upsell screen. Once benefits info and premium status are set, onStart
 * subscribes to a stream of premium/circle snapshots and to the circle stream, fills a
 * monthly/yearly price switcher, and listens for free-trial taps. Each snapshot either rebuilds
 * the feature carousel for the resolved tier or, if the circle already holds that tier, asks the
 * router to refresh. The tier, featureName and restrictedCards fields are written during rendering
 * and read later when a tap is tracked and turned into a PremiumCheckout pushed onto
 * purchaseSubject. onStop disposes every subscription made in onStart.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.Features;
import com.miritec.inapppurchase.CheckoutPremium;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.inapppurchase.PremiumUtils;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.R;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.PremiumUpsellPriceSwitcher;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.CircleFeatures.PremiumFeature;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.utils360.Optional;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PremiumScreenInteractor extends BaseInteractor {

    private final PremiumScreenPresenter presenter;
    private final Observable<CircleEntity> circleObservable;
    /**
     * Reused across renders: cleared and refilled on each snapshot that does not trigger a
     * refresh, then handed to the presenter.
     */
    private final List<CardItem> cards = new ArrayList<>();

    private final PremiumScreenRouter router;
    private final Context context;

    /**
     * Has to be set before onStart; it supplies the product ids, prices and locale used by
     * updatePriceSwitcher.
     */
    private PremiumStatus premiumStatus;

    /**
     * When true, the tier comes from the benefits info (or its fallback) even if the DP monthly
     * flag is on; when false, that flag forces TIER_2.
     */
    private boolean tierFromInfo;
    private PremiumBenefitsInteractor.PremiumBenefitsInfo info;
    /**
     * Analytics name of the feature the pager opens on; it is only ever overwritten, so a render
     * whose feature sets no name keeps the previous value.
     */
    private String featureName;
    private CircleFeatures.PremiumTier tier;
    /**
     * Copied from the snapshot's isFromCheckout; when true the crash detection, roadside
     * assistance and crime report cards are left out and a TIER_2 tap is tracked with the light
     * sku.
     */
    private boolean restrictedCards;
    /**
     * Makes trackViewOtherFeatures log at most once per interactor.
     */
    boolean hasViewedOtherFeatures;

    private AnalyticsTracker analytics;
    private InAppMessenger metricsTracker;
    private PublishSubject<PremiumCheckout> purchaseSubject;

    private Observable<CirclePremiumState.StateSnapshot> benefitsObservable;
    private final PlaceAlertLimits notificationLimitProvider;
    private final FeatureFlags featureFlags;

    /**
     * Flag lookup kept behind an interface; the convenience constructor binds it to a Features
     * check.
     */
    interface FeatureFlags {
        boolean isKokoAllHooksDpMonthly2019Q1(Context context);
    }

    /**
     * Stores collaborators only; nothing is subscribed until onStart.
     */
    PremiumScreenInteractor(Scheduler subscribeScheduler,
                            Scheduler observeScheduler,
                            PremiumScreenRouter router,
                            PremiumScreenPresenter presenter,
                            Observable<CirclePremiumState.StateSnapshot> benefitsObservable,
                            Observable<CircleEntity> circleObservable,
                            PublishSubject<PremiumCheckout> purchaseSubject,
                            AnalyticsTracker analytics,
                            Context context,
                            InAppMessenger metricsTracker,
                            PlaceAlertLimits notificationLimitProvider,
                            FeatureFlags featureFlags) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.presenter = presenter;
        this.context = context;
        this.benefitsObservable = benefitsObservable;
        this.circleObservable = circleObservable;
        this.purchaseSubject = purchaseSubject;
        this.analytics = analytics;
        this.metricsTracker = metricsTracker;
        this.notificationLimitProvider = notificationLimitProvider;
        this.featureFlags = featureFlags;
    }

    /**
     * Builds the snapshot stream with combineLatest, so every new premium state or circle yields a
     * fresh StateSnapshot; the two feature checks are wrapped in Observable.just and so are read
     * once, at construction.
     */
    PremiumScreenInteractor(Scheduler subscribeScheduler,
                            Scheduler observeScheduler,
                            PremiumScreenPresenter presenter,
                            PremiumScreenRouter router,
                            Observable<CircleEntity> circleObservable,
                            Flowable<CirclePremiumState> premiumStateObservable,
                            PublishSubject<PremiumCheckout> purchaseSubject,
                            AnalyticsTracker analytics,
                            Application application,
                            InAppMessenger inAppMessenger,
                            PlaceAlertLimits placeAlertLimitProvider) {
        this(subscribeScheduler, observeScheduler, router, presenter,
                Observable.combineLatest(
                        premiumStateObservable.toObservable(),
                        circleObservable,
                        Observable.just(Features.isDBQualifiedApp(application)),
                        Observable.just(Features.isEnabledForAnyCircle(application, "premiumDpLite")),
                        CirclePremiumState.StateSnapshot::new),
                circleObservable, purchaseSubject, analytics, application,
                inAppMessenger, placeAlertLimitProvider,
                context -> isDpMonthlyHookEnabled(application, context)
        );
    }

    /**
     * The context argument is not used; the check is made against the application for any circle.
     */
    private static boolean isDpMonthlyHookEnabled(Application application, Context context) {
        return Features.isEnabledForAnyCircle(application, "kokoAllHooksDPMonthly2019Q1");
    }

    @Override
    public void onStart() {
        // Both setters have to run before the screen starts; TIER_3 is also rejected as a required
        // tier below.
        if (info == null) {
            Preconditions.fail("Premium benefits info must be set before activate.");
        }

        if (premiumStatus == null) {
            Preconditions.fail("Premium status must be set before activate.");
        }

        if (info != null && info.getRequiredTier() == CircleFeatures.PremiumTier.TIER_3) {
            Preconditions.fail("Tier 3 is not a valid tier");
        }

        // Captured once so the subscriptions below keep rendering and checking out with the info
        // present at start, even if setBenefitsInfo is called again later.
        PremiumBenefitsInteractor.PremiumBenefitsInfo ogInfo = info;

        // distinctUntilChanged skips consecutive equal snapshots, so the carousel is not rebuilt
        // for a repeated state.
        addDisposable(benefitsObservable.observeOn(getObserveScheduler()).distinctUntilChanged()
                .subscribe(state -> renderPremiumState(ogInfo, state)));

        addDisposable(circleObservable.observeOn(getObserveScheduler()).distinctUntilChanged()
                .subscribe(this::showCircle));

        // Run once per start, not on each snapshot, so price text does not follow later state
        // changes.
        updatePriceSwitcher();

        // Each tap is mapped to the start-time info, unwrapped by the Optional transformer,
        // tracked, turned into a checkout and emitted.
        addDisposable(presenter.getFreeTrialButtonObservable()
                .map(clicked -> mapToInfoResult(ogInfo, clicked))
                .compose(Optional.OptionalTransformer.create())
                .doOnNext(this::trackStartTrialTapped)
                .map(this::buildCheckoutInfo)
                .subscribe(this::emitCheckout));
    }

    /**
     * Refreshes only when the snapshot's premium state is premium for the same circle, the
     * snapshot itself is premium, both tiers match, and either there is no info or the tier from
     * the previous render equals the snapshot tier. On the first render tier is still null, so
     * with info set the carousel is always built first.
     */
    private void renderPremiumState(PremiumBenefitsInteractor.PremiumBenefitsInfo info,
                                    CirclePremiumState.StateSnapshot state) throws Exception {
        if (state.getPremiumState().isPremium()
                && state.getCircleId().equals(state.getPremiumState().getCircleId())
                && state.isPremium()
                && (state.getTier() == state.getPremiumState().getTier())
                && (info == null || (tier != null && state.getTier() == tier))) {
            // User upgraded the required tier
            router.refresh();
        } else {
            // Must run before the card checks, which all read tier.
            resolveTier(context, info, state.getTier());

            cards.clear();

            // Stays 0, the first card, when the info's feature matches none of the cards below.
            int currentPage = 0;

            restrictedCards = state.isFromCheckout();

            // Each tier-gated card is added only if the resolved tier includes that feature; the
            // page index is then taken as the last position in the list.
            if (tier.hasPremiumFeature(PremiumFeature.DRIVE_REPORTS)) {
                cards.add(new CardItem(
                        R.drawable.ic_carousel_drive_reports,
                        R.string.feature_drive_reports,
                        R.string.feature_description_drive_reports, -1));
            }
            if (info.getFeature() == PremiumFeature.DRIVE_REPORTS) {
                currentPage = cards.size() - 1;
                featureName = "drive-reports";
            }

            if (tier.hasPremiumFeature(PremiumFeature.WEEKLY_SUMMARY)) {
                cards.add(new CardItem(
                        R.drawable.ic_carousel_weekly_summary,
                        R.string.feature_weekly_summary,
                        R.string.feature_description_weekly_summary, -1));
            }
            if (info.getFeature() == PremiumFeature.WEEKLY_SUMMARY) {
                currentPage = cards.size() - 1;
                featureName = "weekly-drive-summary";
            }

            // Crash detection and roadside assistance need both the tier feature and an
            // unrestricted view; the page/name checks repeat the restriction so a hidden card
            // cannot become the target.
            if (tier.hasPremiumFeature(PremiumFeature.CRASH_DETECTION) && !restrictedCards) {
                cards.add(new CardItem(
                        R.drawable.ic_carousel_crash_detection,
                        R.string.feature_crash_detection,
                        R.string.feature_description_crash_detection, -1));
            }
            if (info.getFeature() == PremiumFeature.CRASH_DETECTION && !restrictedCards) {
                currentPage = cards.size() - 1;
                featureName = "crash-detection";
            }

            if (tier.hasPremiumFeature(PremiumFeature.ROADSIDE_ASSISTANCE) && !restrictedCards) {
                cards.add(new CardItem(
                        R.drawable.ic_carousel_roadside_assistance,
                        R.string.feature_roadside_assistance,
                        R.string.feature_description_roadside_assistance, -1));
            }
            if (info.getFeature() == PremiumFeature.ROADSIDE_ASSISTANCE && !restrictedCards) {
                currentPage = cards.size() - 1;
                featureName = "roadside-assistance";
            }

            // Extended history, unlimited notifications and same-day support are added whatever
            // the tier or restriction.
            cards.add(new CardItem(
                    R.drawable.ic_carousel_extended_history,
                    R.string.feature_extended_history,
                    R.string.feature_description_extended_history, -1));
            if (info.getFeature() == PremiumFeature.EXTENDED_HISTORY) {
                currentPage = cards.size() - 1;
                featureName = "extended-history";
            }

            // The description is formatted with the free place alert count from the provider.
            cards.add(new CardItem(
                    R.drawable.ic_carousel_unlimited_notifications,
                    R.string.feature_unlimited_notifications,
                    context.getString(
                            R.string.feature_description_unlimited_notifications,
                            notificationLimitProvider.getFreePlaceAlertCount(context)), -1));
            if (info.getFeature() == PremiumFeature.UNLIMITED_NOTIFICATIONS) {
                currentPage = cards.size() - 1;
                featureName = "unlimited-place-notifications";
            }

            // Crime reports are gated only by restriction, not by tier.
            if(!restrictedCards) {
                cards.add(new CardItem(
                        R.drawable.ic_carousel_crime_reports,
                        R.string.feature_crime_reports,
                        R.string.feature_description_crime_reports, -1));
            }
            if (info.getFeature() == PremiumFeature.CRIME_REPORT) {
                currentPage = cards.size() - 1;
                featureName = "crime-report";
            }

            cards.add(new CardItem(
                    R.drawable.ic_carousel_same_day_support,
                    R.string.feature_same_day_support,
                    R.string.feature_description_same_day_support, -1));
            // Sets the page but not featureName, so a tap after this render is tracked with
            // whatever name an earlier render left, or skipped if none.
            if (info.getFeature() == PremiumFeature.SAME_DAY_SUPPORT) {
                currentPage = cards.size() - 1;
            }

            // TIER_2 selects the driver-protect header; any other tier gets the plus header.
            if (tier == CircleFeatures.PremiumTier.TIER_2) {
                presenter.showDriverProtectFeature();
            } else {
                presenter.showLife360PlusFeature();
            }
            presenter.showCards(cards);
            presenter.showPagerPosition(currentPage);
        }
    }

    /**
     * Avatar colour is chosen by member index, so colours follow the order of circle.getMembers();
     * every member is shown as ACTIVE.
     */
    private void showCircle(CircleEntity circle) throws Exception {
        List<AvatarBitmapBuilder.AvatarBitmapInfo> avatarBitmapInfos = new ArrayList<>();
        List<MemberEntity> members = circle.getMembers();
        for (int i = 0, n = members.size(); i < n; i++) {
            MemberEntity member = members.get(i);
            avatarBitmapInfos.add(new AvatarBitmapBuilder.AvatarBitmapInfo(member.getAvatar(),
                    member.getFirstName(),
                    AvatarColors.getColor(i),
                    AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE));
        }
        presenter.showAvatars(avatarBitmapInfos);
        presenter.showCircleName(circle.getName());
    }

    /**
     * The tap value is ignored; the result is empty only when info is null.
     */
    private static Optional<PremiumBenefitsInteractor.PremiumBenefitsInfo> mapToInfoResult(PremiumBenefitsInteractor.PremiumBenefitsInfo info, Object unsued) throws Exception {
        return Optional.ofNullable(info);
    }

    private void trackStartTrialTapped(PremiumBenefitsInteractor.PremiumBenefitsInfo benefitsInfo) throws Exception {
        // Nothing is tracked until a render has set featureName and the info carries a source.
        if (TextUtils.isEmpty(featureName) || TextUtils.isEmpty(benefitsInfo.getSource())) {
            return;
        }
        boolean hasFeature = true;
        String sku;
        // Only TIER_1 and TIER_2 produce a sku; any other tier logs nothing.
        switch (tier) {
            case TIER_1:
                sku = "plus";
                break;
            case TIER_2:
                sku = restrictedCards ? "driver-protect-light" : "driver-protect";
                break;
            default:
                hasFeature = false;
                sku = "";
        }

        if (hasFeature) {
            final String CARD = "purple-illustrated-carousel";
            // The same five attributes go to both analytics and the in-app messenger; billing
            // frequency is annual when the presenter's switcher side is switched, else monthly.
            analytics.logEvent("premium-hook-start-trial-tapped",
                    "sku", sku,
                    "feature", featureName,
                    "trigger", benefitsInfo.getSource(),
                    "creative", CARD,
                    "selected-billing-frequency", presenter.isSideSwitched() ? "annual" : "monthly");
            metricsTracker.triggerEventWithAttributes("premium-hook-start-trial-tapped",
                    new String[]{"sku", "feature", "trigger", "creative", "selected-billing-frequency"},
                    new String[]{sku, featureName, benefitsInfo.getSource(), CARD, presenter.isSideSwitched() ? "annual" : "monthly"});
        }
    }

    private PremiumCheckout buildCheckoutInfo(PremiumBenefitsInteractor.PremiumBenefitsInfo clicked) throws Exception {

        // Plan is YEAR when the switcher side is switched, else MONTH; the tier is the one set by
        // the latest render. Of the listener callbacks only purchaseCompleted acts, logging an
        // upgrade event.
        final PremiumCheckout premiumCheckout = new PremiumCheckout(
                presenter.isSideSwitched() ? CheckoutPremium.PlanType.YEAR : CheckoutPremium.PlanType.MONTH,
                tier,
                new PremiumInAppBillingManager.IABListener() {
                    @Override
                    public void purchaseCompleted() {
                        analytics.logEvent(
                                "settings-premium-benefits-accessed",
                                "action",
                                "upgrade");
                    }

                    @Override
                    public void premiumStatusUpdated(PremiumStatus premiumStatus) {

                    }

                    @Override
                    public void purchaseCancelled() {

                    }

                    @Override
                    public void inAppBillingNotSupported(CheckoutPremium.CreditCardPurchaseInfo creditCardPurchaseInfo) {
                    }
                }, presenter, metricsTracker, context);

        return premiumCheckout;
    }

    private void emitCheckout(PremiumCheckout premiumCheckout) throws Exception {
        // Observers of purchaseSubject receive the checkout; this interactor does not start the
        // purchase itself.
        purchaseSubject.onNext(premiumCheckout);
    }

    private void updatePriceSwitcher() {
        // Same choice as resolveTier except there is no fallback for a null info.
        CircleFeatures.PremiumTier priceTier;
        if (tierFromInfo) {
            priceTier = info.getRequiredTier();
        } else {
            if (featureFlags.isKokoAllHooksDpMonthly2019Q1(context)) {
                priceTier = CircleFeatures.PremiumTier.TIER_2;
            } else {
                priceTier = info.getRequiredTier();
            }
        }
        // Prices are looked up by the tier's monthly and yearly product ids, and savings are
        // computed from these raw strings before they are reformatted for display.
        String monthlyPrice = premiumStatus.getPrice(premiumStatus.getMonthlyProductId(priceTier));
        String yearlyPrice = premiumStatus.getPrice(premiumStatus.getYearlyProductId(priceTier));
        BigDecimal discountPercentage = PremiumUtils.calcYearlySavings(Locale.getDefault(), monthlyPrice, yearlyPrice);
        // intValue drops the fraction, so 16.7 percent savings shows as 16; a null result shows 0.
        int discount = discountPercentage != null ? discountPercentage.intValue() : 0;
        // Display formatting uses the tier's locale, while the savings calculation above uses the
        // device default locale.
        Locale locale = premiumStatus.getLocale(context, priceTier);
        monthlyPrice = PremiumUtils.getCurrencyFormattedPrice(locale, monthlyPrice);
        yearlyPrice = PremiumUtils.getCurrencyFormattedPrice(locale, yearlyPrice);
        PremiumUpsellPriceSwitcher.PriceInfo priceInfo = new PremiumUpsellPriceSwitcher.PriceInfo(discount,
                context.getResources().getString(R.string.prem_multi_tier_per_month_label, monthlyPrice),
                context.getResources().getString(R.string.prem_multi_tier_per_year_label, yearlyPrice));
        // The same flag that forces TIER_2 also decides whether the switcher pops up.
        boolean shouldPopupSwitcher = featureFlags.isKokoAllHooksDpMonthly2019Q1(context);
        presenter.showPriceSwitcher(priceInfo, shouldPopupSwitcher);
    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * With info present its required tier wins; otherwise a null snapshot tier gives TIER_1 and
     * any non-null one gives TIER_2, e.g. a snapshot at TIER_1 with no info resolves to TIER_2.
     */
    private void resolveTier(Context context, PremiumBenefitsInteractor.PremiumBenefitsInfo info, CircleFeatures.PremiumTier premiumTier) {
        if (tierFromInfo) {
            tier = info != null ? info.getRequiredTier() : premiumTier == null ? CircleFeatures.PremiumTier.TIER_1 : CircleFeatures.PremiumTier.TIER_2;}
        else {
            if (featureFlags.isKokoAllHooksDpMonthly2019Q1(context)) {
                tier = CircleFeatures.PremiumTier.TIER_2;
            } else {
                tier = info != null ? info.getRequiredTier() : premiumTier == null ? CircleFeatures.PremiumTier.TIER_1 : CircleFeatures.PremiumTier.TIER_2;
            }
        }
    }

    void trackViewOtherFeatures() {
        if (!hasViewedOtherFeatures) {
            analytics.logEvent("premium-feature-carousel-action", "view-other-features", "yes");
            hasViewedOtherFeatures = true;
        }
    }

    public PremiumBenefitsInteractor.PremiumBenefitsInfo getBenefitsInfo() {
        return info;
    }

    /**
     * Must be set before onStart; later calls do not reach the running subscriptions, which hold
     * the start-time value.
     */
    public void setBenefitsInfo(PremiumBenefitsInteractor.PremiumBenefitsInfo info) {
        this.info = info;
    }

    public PremiumStatus getPremiumStatus() {
        return premiumStatus;
    }

    public void setPremiumStatus(PremiumStatus premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    /**
     * Read at start for pricing and on every snapshot by resolveTier, so it should be set before
     * onStart.
     */
    public void setTierFromInfo(boolean tierFromInfo) {
        this.tierFromInfo = tierFromInfo;
    }
}
