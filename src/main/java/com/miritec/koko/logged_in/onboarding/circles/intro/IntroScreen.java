/*
 * Marks the intro screen's view type and declares nothing beyond MvpView.
 */
package com.miritec.koko.logged_in.onboarding.circles.intro;

import com.miritec.kokocore.mvp.MvpView;

public interface IntroScreen extends MvpView
{
}
