/*
 * Contract for the premium upsell view: it receives carousel cards, pager position, carousel
 * visibility, padding and alpha, member avatars, the circle name and price-switcher data, can
 * report whether the upsell is visible, can be dismissed, and exposes a stream of free-trial
 * button taps.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import com.miritec.kokocore.card.CardItem;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.PremiumUpsellPriceSwitcher;

import io.reactivex.Observable;

import java.util.List;

public interface PremiumScreenView2 extends MvpView {
    void setCardModels(List<CardItem> cards);

    void setAvatars(List<AvatarBitmapBuilder.AvatarBitmapInfo> avatarInfo);

    void setCircleName(String name);

    void setPagerPosition(int position);

    void setCarouselState(int visibility, int bottomPadding, int alpha);

    void setPriceSwitcher(PremiumUpsellPriceSwitcher.PriceInfo priceInfo, boolean show);

    boolean isUpsellVisible();

    void dismiss();

    Observable<Object> getFreeTrialButtonObservable();
}
