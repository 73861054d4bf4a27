/*
 * Models a single list cell that shows a circle's name, its premium plan and a support button,
 * plus a roadside button when allowed. The cell keeps its display data and two click subjects.
 * createViewHolder builds a BenefitViewHolder whose bind fills the views and routes button clicks
 * into those subjects. Owners subscribe through getSupportEmailClicks and getRoadsideClicks, and
 * cells compare equal when their keys match.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListHeader;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleFeatures;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * A FlexibleList cell which holds information about a
 * Benefits Tile item: image, cta button, title, etc.
 * See {@link BenefitsCardPresenter} for more details.
 */
public class BenefitsCardCell extends AbstractListItemWithModel<BenefitsCardCell.BenefitViewHolder,
        BenefitsListHeader> {

    private final String name;
    private final CircleFeatures.PremiumTier premiumTier;
    private final boolean roadsideEnabled;
    /**
     * Combines the caller's key string with the parent header's identifier, so the same key string
     * under another header yields a different key.
     */
    private final ItemKey key;
    private PublishSubject<Boolean> supportEmailClicks;
    /**
     * Created only when roadsideEnabled is true; otherwise it stays null and getRoadsideClicks
     * returns null, so subscribe only after checking that flag.
     */
    private PublishSubject<Boolean> roadsideClicks;

    public BenefitsCardCell(ListItemWrapper<BenefitsListHeader> item,
                            String key,
                            CircleFeatures.PremiumTier premiumTier,
                            String name,
                            boolean roadsideEnabled,
                            AnalyticsTracker analyticsTracker) {
        super(item.getItem());
        this.key = new ItemKey(key, item.getItem().getKey().getIdentifier());
        this.premiumTier = premiumTier;
        this.name = name;
        this.roadsideEnabled = roadsideEnabled;
        supportEmailClicks = PublishSubject.create();
        if (roadsideEnabled) {
            roadsideClicks = PublishSubject.create();
        }
    }

    public Observable<Boolean> getSupportEmailClicks() {
        return supportEmailClicks;
    }

    public Observable<Boolean> getRoadsideClicks() {
        return roadsideClicks;
    }

    @Override
    public ItemKey getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests solely on the key, not on name, tier or flag; two cells with key "0"
        // under the same header are equal even if their names differ.
        return o instanceof BenefitsCardCell && this.key.equals(((BenefitsCardCell) o).getKey());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.benefits_card_support_cell;
    }

    @Override
    public BenefitViewHolder createViewHolder(android.view.View view,
                                              FlexibleAdapter adapter) {
        return new BenefitViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter,
                               final BenefitViewHolder holder,
                               final int position,
                               List payloads) {
        holder.bind(name, premiumTier, roadsideEnabled);
    }

    /**
     * As an inner class, its click handlers reach the subjects of the cell whose createViewHolder
     * built it.
     */
    public class BenefitViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R.id.family_name_text)
        TextView nameText;

        @BindView(R.id.premium_text)
        TextView premiumText;

        @BindView(R.id.btn_email_support)
        Button supportBtn;

        @BindView(R.id.btn_roadside_assitance)
        Button roadsideBtn;

        @BindView(R.id.background_image_view)
        ImageView backgroundImage;

        @BindView(R.id.badge_bg)
        ImageView badgeBg;

        @BindView(R.id.badge_icon)
        ImageView badgeIcon;

        public BenefitViewHolder(android.view.View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Fills the @BindView fields from view; they are null until this call.
            ButterKnife.bind(this, view);
        }

        public void bind(String name, CircleFeatures.PremiumTier premiumTier, boolean roadsideEnabled) {
            nameText.setText(name);

            // Only TIER_1 counts as tier 1; every other tier, and a null tier, falls to the else
            // branches below.
            boolean isSubscriptionTier1 =
                    premiumTier == CircleFeatures.PremiumTier.TIER_1;

            int planNameResource = isSubscriptionTier1 ? R.string.life360_plus : R.string.life360_driver_protect;
            // The plan name string is inserted as the argument of the this_circle_has format
            // string, so tier 1 yields that sentence filled with the tier-1 plan name.
            premiumText.setText(premiumText.getContext().getString(R.string.this_circle_has,
                    premiumText.getContext().getString(planNameResource)));

            if (isSubscriptionTier1) {
                backgroundImage.setImageResource(R.drawable.premium_life360_plus);
                badgeBg.setImageResource(R.drawable.circlebutton_bkg_grape);
                badgeIcon.setImageResource(R.drawable.ic_star_white);
            } else {
                backgroundImage.setImageResource(R.drawable.premium_driver_protect);
                badgeBg.setImageResource(R.drawable.circlebutton_bkg_blue);
                badgeIcon.setImageResource(R.drawable.ic_star_white);
            }

            if (roadsideEnabled) {
                roadsideBtn.setVisibility(View.VISIBLE);
                roadsideBtn.setOnClickListener(this::onRoadsideClicked);
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no layout space; no
                // listener is set in this case.
                roadsideBtn.setVisibility(View.GONE);
            }

            supportBtn.setOnClickListener(this::onSupportClicked);
        }

        private void onRoadsideClicked(View view) {
            // The value true carries no data; it only marks a click for subscribers of
            // getRoadsideClicks.
            roadsideClicks.onNext(true);
        }

        private void onSupportClicked(View view) {
            supportEmailClicks.onNext(true);
        }
    }
}
