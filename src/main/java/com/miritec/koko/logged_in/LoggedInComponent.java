/*
 * Declares the logged-in injection scope. It fills a LoggedInHolder's injected members and opens
 * child scopes for the feature, onboarding and tab-bar flows, each configured by the module passed
 * in.
 */
package com.miritec.koko.logged_in;

import com.miritec.koko.reset.FeatureInjector;
import com.miritec.koko.reset.FeatureModule;
import com.miritec.koko.logged_in.onboarding.OnboardingComponent;
import com.miritec.koko.logged_in.onboarding.OnboardingModule;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;

public interface LoggedInComponent {
    void inject(LoggedInHolder holder);

    FeatureInjector buildFeatureComponent(FeatureModule flow);

    OnboardingComponent buildOnboardingComponent(OnboardingModule onboardingModule);

    TabBarComponent buildTabBarComponent(TabBarModule tabBarModule);
}
