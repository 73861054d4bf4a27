/*
 * Marker interface that the confirmation presenter binds its view type to; it adds nothing to
 * MvpView.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.confirmation;

import com.miritec.kokocore.mvp.MvpView;

public interface JoinConfirmationMvpView extends MvpView {

}
