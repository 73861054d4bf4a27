/*
 * Sends circle-settings output to the attached view. attachView stores the view and pushes the
 * circle id into the presenter's subject, and showCircleName renders a screen built by
 * CircleModifierDelegate from the name.
 */
package com.miritec.koko.settings.circle;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.circle_modifier.CircleModifierDelegate;
import com.miritec.kokocore.mvp.BasePresenter;
import com.miritec.kokocore.mvp.BaseRouter;

public class CircleSettingsRouter extends BaseRouter {

    private final AppComponent application;
    private CircleSettingsPresenter presenter;
    private CircleModifierDelegate circleModifier;
    private BasePresenter view;

    public CircleSettingsRouter(Application application) {
        // The cast throws ClassCastException unless the Application implements AppComponent.
        this.application = (AppComponent) application;
        circleModifier = new CircleModifierDelegate(this.application);
    }

    public void setPresenter(CircleSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * setPresenter must have been called first. The view is stored before the id is pushed,
     * because the name comes back through showCircleName, which renders on this view.
     */
    public void attachView(BasePresenter view, String circleId){
        this.view = view;
        presenter.getCircleIdSubject().onNext(circleId);
    }

    public void showCircleName(String circleName){
        view.renderState(circleModifier.buildScreen(circleName));
    }
}
