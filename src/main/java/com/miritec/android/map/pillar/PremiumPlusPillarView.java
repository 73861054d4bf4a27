/*
 * A map pillar card that promotes a premium plan tier. It supplies the tier, promo type, texts,
 * images and metric names, and the superclass builds and handles the card from them. The card
 * shows only when no live advisor card is due and the active circle has no SKU id.
 */
package com.miritec.android.map.pillar;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.inapppurchase.R;

/**
 * Pillar view displaying premium upsell promotion.
 */
public class PremiumPlusPillarView extends PremiumHookPillarView {

    public static PremiumPlusPillarView newInstance(AppCompatActivity activity) {
        return new PremiumPlusPillarView(activity);
    }

    public PremiumPlusPillarView(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public PremiumInAppBillingManager.PremiumTier getPremiumTier() {
        return PremiumInAppBillingManager.PremiumTier.TIER_1;
    }

    @Override
    public PremiumUpsellHookDialog.PremiumPromoType getPromoType() {
        return PremiumUpsellHookDialog.PremiumPromoType.PLUS_GENERAL;
    }

    @Override
    public int getViewType() {
        return 13;
    }

    @Override
    public boolean shouldShow() {
        // The live advisor card takes priority, so this card is suppressed whenever that card
        // should show. Otherwise the card shows only for a non-null active circle whose SKU id is
        // null or "", since TextUtils.isEmpty treats both alike. A missing active circle also
        // yields false.
        boolean shouldShow = false;

        if (LiveAdvisorPhotoPillarView.shouldShowLiveAdvisorCard(mActivity)) {
            return false;
        } else {
            Circle currentCircle = CirclesManager.getInstance(mActivity).getActiveCircle();
            if (currentCircle != null && TextUtils.isEmpty(currentCircle.getSkuId())) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    @Override
    protected String getHeaderText() {
        // The header is the try_prem format string with the localized tier name passed as its
        // argument.
        return mActivity.getString(R.string.try_prem,
                mActivity.getString(com.belroria.android.friendlocator.R.string.premium_promo_plus_tier));
    }

    @Override
    protected String getBodyText() {
        return mActivity.getString(com.belroria.android.friendlocator.R.string.premium_pillar_plus_body);
    }

    @Override
    protected String getButtonText() {
        return mActivity.getString(com.belroria.android.friendlocator.R.string.learn_more);
    }

    @Override
    protected String getSecondaryButtonText() {
        return mActivity.getString(com.belroria.android.friendlocator.R.string.premium_checkout_start_trial);
    }

    @Override
    protected int getIconResource() {
        return com.belroria.android.friendlocator.R.drawable.pillar_icon_plus;
    }

    @Override
    protected int getPhotoResource() {
        return com.belroria.android.friendlocator.R.drawable.pillar_plus;
    }

    @Override
    public String getViewMetric() {
        return "card-plus";
    }

    /**
     * Only view, button and secondary button metrics are named; the key/value metric pair is left
     * null for this card.
     */
    @Override
    public String getKeyMetric() {
        return null;
    }

    @Override
    public String getValueMetric() {
        return null;
    }

    @Override
    public String getButtonMetric() {
        return "card-plus-tap";
    }

    @Override
    public String getSecondaryButtonMetric() {
        // The trial button gets its own metric, distinct from the main "card-plus-tap", so the two
        // taps can be told apart.
        return "card-plus-tap-trial";
    }
}
