/*
 * Component contract whose inject fills the fields of an IntroInjector.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

public interface IntroComponent
{
    void inject(IntroInjector target);
}
