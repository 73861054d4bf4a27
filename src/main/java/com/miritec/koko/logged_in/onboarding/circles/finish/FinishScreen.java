/*
 * Marks the finish screen's view type and adds nothing beyond MvpView.
 */
package com.miritec.koko.logged_in.onboarding.circles.finish;

import com.miritec.kokocore.mvp.MvpView;

public interface FinishScreen extends MvpView
{

}
