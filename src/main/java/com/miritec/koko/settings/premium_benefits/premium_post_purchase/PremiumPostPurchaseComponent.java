/*
 * Declares the Dagger subcomponent for the post-purchase benefits screen. It fills a
 * PremiumPostPurchaseInjector's fields from PremiumPostPurchaseModule. It also opens child
 * subcomponents for the benefits list, caller, benefits card and benefits sections, each
 * configured by the module passed in.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsInjectorComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjectorComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerModule;

import dagger.Subcomponent;

@Subcomponent(modules = {PremiumPostPurchaseModule.class})
public interface PremiumPostPurchaseComponent {
    // Fills the injector's @Inject fields; PremiumPostPurchaseInjector calls this from its own
    // constructor.
    void inject(PremiumPostPurchaseInjector injectTarget);
    // Each factory method below returns a child subcomponent that can also see this component's
    // bindings, set up by its module argument.
    BenefitsListComponent createBenefitsListComponent(final BenefitsListModule module);
    CallerInjectorComponent createCallerComponent(final CallerModule module);
    BenefitsCardComponent createBenefitsCardComponent(final BenefitsCardModule module);
    BenefitsInjectorComponent createBenefitsComponent(final BenefitsModule module);
}
