/*
 * Injection component for the home pillar. It builds the profile subcomponent from a ProfileModule
 * and creates the premium card and profile list injection targets from their factory and builder.
 * It also fills a PillarHomeInjector's fields, which is how that injector obtains its router and
 * scroller.
 */
package com.miritec.koko.pillar_home;

import com.miritec.koko.pillar_child.profile.ProfileComponent;
import com.miritec.koko.pillar_child.profile.ProfileModule;
import com.miritec.koko.pillar_home.premium_card_section.PremiumCardInjectionTarget;
import com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionFactory;
import com.miritec.koko.pillar_home.profile_list_section.ProfileListBuilder;
import com.miritec.koko.pillar_home.profile_list_section.ProfileListInjector;

public interface PillarHomeComponent {
    ProfileComponent createSubcomponent(ProfileModule profileModule);

    PremiumCardInjectionTarget createHistoryButtonComponent(PremiumCardSectionFactory premiumCardSectionFactory);

    ProfileListInjector enterCodeComponent(ProfileListBuilder profileListBuilder);

    void inject(PillarHomeInjector pillarHomeInjector);
}
