/*
 * Onboarding graph entry points: fills an OnboardingInjector's fields and builds a child circles
 * component from a CirclesModule.
 */
package com.miritec.koko.logged_in.onboarding;

public interface OnboardingComponent {

    com.miritec.koko.logged_in.onboarding.circles.CirclesComponent circlesComponent(com.miritec.koko.logged_in.onboarding.circles.CirclesModule circlesModule);

    void inject(OnboardingInjector onboardingInjector);
}
