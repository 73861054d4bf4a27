/*
 * Looks up the premium screen view's child views by resource id and stores them in the view's
 * fields, then clears them all again on unbind. Each lookup fails when the id is absent or the
 * view has the wrong type, and the failure message names the field. One binder serves one view:
 * after unbind the target is gone, and a second unbind throws.
 */
package com.miritec.koko.settings.premium_benefits.premium_screen;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.kokocore.utils.HorizontalGroupAvatarView;
import com.miritec.kokocore.utils.PremiumUpsellPriceSwitcher;

public class PremiumScreenView_ViewBinding implements Unbinder {
    private PremiumScreenView target;

    /**
     * Uses the target itself as the root to search, which works because the screen view is itself
     * a View.
     */
    public PremiumScreenView_ViewBinding(PremiumScreenView target) {
        this(target, target);
    }

    public PremiumScreenView_ViewBinding(PremiumScreenView target, View source) {
        this.target = target;
        // Throws an IllegalStateException naming the quoted field if the id is missing under
        // source or the found view is not of the given class.
        target.title = Utils.findRequiredViewAsType(source, R.id.premium_screen_title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.premium_screen_subtitle, "field 'subtitle'", TextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.premium_offering_view_pager, "field 'viewPager'", ViewPager.class);
        target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.premium_screen_page_indicator, "field 'pageIndicator'", TextView.class);
        target.priceSwitcher = Utils.findRequiredViewAsType(source, R.id.price_switcher, "field 'priceSwitcher'", PremiumUpsellPriceSwitcher.class);
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.horizontal_group_avatar_view, "field 'avatarView'", HorizontalGroupAvatarView.class);
        target.includesCircleMembers = Utils.findRequiredViewAsType(source, R.id.avatar_view_label, "field 'includesCircleMembers'", TextView.class);
        target.startFreeTrialBtn = Utils.findRequiredViewAsType(source, R.id.start_free_trial, "field 'startFreeTrialBtn'", Button.class);
        target.premiumScreenIcon = Utils.findRequiredViewAsType(source, R.id.premium_screen_icon, "field 'premiumScreenIcon'", ImageView.class);
        // Bound as a plain View with no type check, so any view class in the layout fits.
        target.premiumScreenGradientBackground = Utils.findRequiredView(source, R.id.premium_screen_gradient_background, "field 'premiumScreenGradientBackground'");
        target.premiumScreenCarouselAligner = Utils.findRequiredViewAsType(source, R.id.premium_screen_carousel_aligner, "field 'premiumScreenCarouselAligner'", Space.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbarIcon = Utils.findRequiredViewAsType(source, R.id.toolbar_icon, "field 'toolbarIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is read and cleared before the fields are nulled, so a repeated call fails at
        // once instead of clearing the fields twice.
        PremiumScreenView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the view's references to its children, so the view must not
        // use these fields after unbind.
        target.title = null;
        target.subtitle = null;
        target.viewPager = null;
        target.pageIndicator = null;
        target.priceSwitcher = null;
        target.avatarView = null;
        target.includesCircleMembers = null;
        target.startFreeTrialBtn = null;
        target.premiumScreenIcon = null;
        target.premiumScreenGradientBackground = null;
        target.premiumScreenCarouselAligner = null;
        target.toolbarTitle = null;
        target.toolbarIcon = null;
    }
}
