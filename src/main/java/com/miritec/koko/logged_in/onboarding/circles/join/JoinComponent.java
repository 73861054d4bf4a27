/*
 * Declares a fragment-scoped Dagger subcomponent built from JoinModule. It fills a JoinInjector's
 * fields and creates the child components for the confirmation and creator-relation screens, so
 * those children can use JoinModule's bindings.
 */
package com.miritec.koko.logged_in.onboarding.circles.join;

import com.miritec.koko.di.FragmentScope;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationComponent;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationModule;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationModule;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(
        modules = {JoinModule.class}
)
public interface JoinComponent {
    void inject(JoinInjector injector);
    // The confirmation subcomponent created here can see this component's bindings, which
    // JoinConfirmationModule.provideRouter needs for the JoinScreenHandler supplied by JoinModule.
    JoinConfirmationComponent createConfirmationComponent(JoinConfirmationModule confirmationModule);
    CreatorRelationInjector createCreatorRelationInjector(CreatorRelationModule creatorRelationModule);
}
