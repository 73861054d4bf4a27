/*
 * Switches the join flow between its two screens by building a ControllerScreen and passing it to
 * a presenter's renderState. The Application is cast to AppComponent once, so each show call can
 * build new dependency holders from it.
 */
package com.miritec.koko.logged_in.onboarding.circles.join;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationComponent;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.BaseRouter;

public class JoinRouter extends BaseRouter {

    private final AppComponent app;
    private JoinInteractor interactor;

    public JoinRouter(Application application) {
        // Throws ClassCastException if the application does not implement AppComponent.
        app = (AppComponent)application;
    }

    public void setInteractor(JoinInteractor interactor) {
        this.interactor = interactor;
    }

    public void showConfirmation(LifecyclePresenter presenter) {
        // Each call creates a new injector, injected again from the root subcomponent, rather than
        // reusing one from an earlier call.
        JoinConfirmationInjector injector = new JoinConfirmationInjector(app);
        ControllerScreen nextScreen = injector.createScreen();
        presenter.renderState(nextScreen);
    }

    public void showCreatorRelation(LifecyclePresenter presenter) {
        CreatorRelationComponent creatorRelationComponent = new CreatorRelationComponent(app);
        // The creator-relation screen comes from the component's createRouter and is then rendered
        // the same way as the confirmation screen.
        ControllerScreen nextScreen = creatorRelationComponent.createRouter();
        presenter.renderState(nextScreen);
    }

}
