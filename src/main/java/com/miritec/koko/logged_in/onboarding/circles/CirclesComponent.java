/*
 * Entry points of the circles graph: it fills a CirclesInjector's fields and creates the four
 * child components for the intro, code, create and join screens, each from its own module.
 */
package com.miritec.koko.logged_in.onboarding.circles;

public interface CirclesComponent {

    void injectMembers(CirclesInjector circlesInjector);

    com.miritec.koko.logged_in.onboarding.circles.intro.IntroComponent introComponent(com.miritec.koko.logged_in.onboarding.circles.intro.IntroModule introModule);

    com.miritec.koko.logged_in.onboarding.circles.code.CodeComponent codeComponent(com.miritec.koko.logged_in.onboarding.circles.code.CodeModule codeModule);

    com.miritec.koko.logged_in.onboarding.circles.create.CreateComponent createComponent(com.miritec.koko.logged_in.onboarding.circles.create.CreateModule createModule);

    com.miritec.koko.logged_in.onboarding.circles.join.JoinComponent joinComponent(com.miritec.koko.logged_in.onboarding.circles.join.JoinModule joinModule);
}
