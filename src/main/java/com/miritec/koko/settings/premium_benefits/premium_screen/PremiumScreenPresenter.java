package com.miritec.koko.settings.premium_benefits.premium_screen;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.R;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.PremiumUpsellPriceSwitcher;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the premium screen. It forwards view lifecycle to the interactor held in router
 * and guards every view call against a detached view.
 */
public class PremiumScreenPresenter extends LifecyclePresenter<PremiumScreenView2> {
    PremiumScreenInteractor router;

    public void setRouter(PremiumScreenInteractor router) {
        this.router = router;
    }

    /**
     * The router must be set before a view attaches, or this throws a NullPointerException.
     */
    @Override
    public void onAttach(@NonNull PremiumScreenView2 view) {
        router.onStart();
    }

    @Override
    public void onDetach(@NonNull PremiumScreenView2 view) {
        router.onStop();
    }

    /**
     * Show a collection of cards in the premium screen. The cards are shown in the order in which
     * they are passed in.
     *
     * @param models a {@link List} of {@link CardItem}s
     */
    public void showCards(@NonNull List<CardItem> models) {
        if (getView() != null) {
            getView().setCardModels(models);
        }
    }

    /**
     * Call this method to set the position of the view pager
     *
     * @param position position of the view pager
     */
    public void showPagerPosition(int position) {
        if (getView() != null) {
            getView().setPagerPosition(position);
        }
    }

    /**
     * Call this method to set the up the price switcher with the upsell price details
     *
     * @param priceInfo         upsell price information
     * @param isUpsellSelected  if upsell is selected
     */
    public void showPriceSwitcher(@NonNull PremiumUpsellPriceSwitcher.PriceInfo priceInfo,
                                  boolean isUpsellSelected) {
        if (getView() != null) {
            getView().setPriceSwitcher(priceInfo, isUpsellSelected);
        }
    }

    /**
     * Call this method to display the members of your circle, in the premium screen
     *
     * @param avatarBitmapInfoList {@link List} of {@link AvatarBitmapBuilder.AvatarBitmapInfo} for each circle member
     */
    public void showAvatars(@NonNull List<AvatarBitmapBuilder.AvatarBitmapInfo> avatarBitmapInfoList) {
        if (getView() != null) {
            getView().setAvatars(avatarBitmapInfoList);
        }
    }

    /**
     * Call this method to see if the price switcher currently displays the free trial price or
     * actual upsell price
     *
     * @return if the upsell is currently selected or free trial over upsell
     */
    public boolean isSideSwitched() {
        return getView() == null || getView().isUpsellVisible();
    }

    /**
     * Call this method to display the current circle's name
     *
     * @param circleName circle name to display
     */
    public void showCircleName(@NonNull String circleName) {
        if (getView() != null) {
            getView().setCircleName(circleName);
        }
    }

    public void showDriverProtectFeature() {
        if (getView() != null) {
            getView().setCarouselState(R.string.title_driver_protect,
                    R.string.subtitle_driver_protect,
                    R.drawable.ic_premium_screen_driver_protect);
        }
    }

    public void showLife360PlusFeature() {
        if (getView() != null) {
            getView().setCarouselState(R.string.life360_plus, R.string.subtitle_life360_plus,
                    R.drawable.ic_premium_screen_life360_plua);
        }
    }

    /**
     * Call this, to get an observable to listen to button clicks
     *
     * @return observable of button click events
     */
    @NonNull
    public Observable<Object> getFreeTrialButtonObservable() {
        // Without a view this returns Observable.empty() rather than the button stream.
        return getView() != null ? getView().getFreeTrialButtonObservable() : Observable.empty();
    }

    /**
     * Call this when the page of the view pager changes
     */
    public void onPageChanged() {
        // Unlike the view calls, this does not check router for null.
        router.trackViewOtherFeatures();
    }

    /**
     * Close screen
     */
    public void close() {
        if (getView() != null) {
            getView().dismiss();
        }
    }

    /**
     * Returns null when no router is set; restoreState then skips the restore.
     */
    Parcelable createSavedState() {
        return createRibState(router);
    }

    void restoreState(PremiumScreenView.RibSavedState savedState) {
        RibState ribState = (RibState) savedState.getRouterState();
        if (router != null && ribState != null) {
            router.setBenefitsInfo(ribState.getBenefitsInfo());
            router.setPremiumStatus(ribState.getPremiumStatus());
        }
    }

    /**
     * Parcelable snapshot of the router's benefits info and premium status. The three product maps
     * travel as separate serializable entries after the status.
     */
    private static class RibState implements Parcelable {

        private final PremiumBenefitsInteractor.PremiumBenefitsInfo benefitsInfo;
        private final PremiumStatus premiumStatus;

        public RibState(@NonNull PremiumBenefitsInteractor.PremiumBenefitsInfo info,
                 @NonNull PremiumStatus status) {
            benefitsInfo = info;
            premiumStatus = status;
        }

        /**
         * The read order must mirror writeToParcel exactly: info, status, monthly map, yearly map,
         * price map.
         */
        @SuppressWarnings("unchecked")
        protected RibState(Parcel in) {
            benefitsInfo = in.readParcelable(
                    PremiumBenefitsInteractor.PremiumBenefitsInfo.class.getClassLoader());
            premiumStatus = in.readParcelable(PremiumStatus.class.getClassLoader());
            Map tierToMonthlyProductIdMap = (Map) in.readSerializable();
            Map tierToYearlyProductIdMap = (Map) in.readSerializable();
            Map productIdToPriceMap = (Map) in.readSerializable();
            // The maps are put back on the status read just above, so it must be non-null for
            // these calls.
            premiumStatus.setTierToMonthlyProductIdMap(tierToMonthlyProductIdMap);
            premiumStatus.setTierToYearlyProductIdMap(tierToYearlyProductIdMap);
            premiumStatus.setProductIdToPriceMap(productIdToPriceMap);
        }

        public static final Creator<RibState> CREATOR = new Creator<RibState>() {
            @Override
            public RibState createFromParcel(Parcel in) {
                return new RibState(in);
            }

            @Override
            public RibState[] newArray(int size) {
                return new RibState[size];
            }
        };

        public PremiumBenefitsInteractor.PremiumBenefitsInfo getBenefitsInfo() {
            return benefitsInfo;
        }

        public PremiumStatus getPremiumStatus() {
            return premiumStatus;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(benefitsInfo, flags);
            dest.writeParcelable(premiumStatus, flags);
            // Each map must really be Serializable, or this cast throws ClassCastException while
            // the state is being saved.
            dest.writeSerializable((Serializable) premiumStatus.getTierToMonthlyProductIdMap());
            dest.writeSerializable((Serializable) premiumStatus.getTierToYearlyProductIdMap());
            dest.writeSerializable((Serializable) premiumStatus.getProductIdToPriceMap());
        }
    }

    @Nullable
    private static RibState createRibState(@Nullable PremiumScreenInteractor interactor) {
        return interactor != null
                ? new RibState(interactor.getBenefitsInfo(), interactor.getPremiumStatus()) : null;
    }
}
