/*
 * Fragment-scoped subcomponent using JoinConfirmationModule, used here only to fill a
 * JoinConfirmationInjector's fields.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import com.miritec.koko.di.FragmentScope;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(
        modules = {JoinConfirmationModule.class}
)
public interface JoinConfirmationComponent {
    void inject(JoinConfirmationInjector joinConfirmationInjector);
}
