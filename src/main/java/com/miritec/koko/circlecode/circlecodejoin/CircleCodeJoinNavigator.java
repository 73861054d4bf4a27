/*
 * Builds a join request for a circle code and passes it to the presenter to render. The
 * application object is cast to AppComponent in the constructor, so an Application that does not
 * implement it fails there with ClassCastException.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import android.app.Application;

import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmInteractor;
import com.miritec.koko.di.AppComponent;

public class CircleCodeJoinNavigator {
    private final CircleCodeJoinPresenter2 presenter;
    private CircleCodeJoinPresenter interactor;
    private final AppComponent application;

    public CircleCodeJoinNavigator(Application application, CircleCodeJoinPresenter2 presenter) {
        this.presenter = presenter;
        this.application = (AppComponent) application;
    }

    public void setInteractor(CircleCodeJoinPresenter interactor) {
        this.interactor = interactor;
    }

    public void navigateToConfirm(String code) {
        // A new confirm interactor is built on each call; none is kept between calls.
        CircleCodeConfirmInteractor confirmInteractor = new CircleCodeConfirmInteractor(application);
        this.presenter.renderState(confirmInteractor.createJoinRequest(code));
    }
}
