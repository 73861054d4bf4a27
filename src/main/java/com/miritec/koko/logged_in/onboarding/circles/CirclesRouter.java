/*
 * Navigates the circles onboarding step: it sets the intro screen as root of a navigation router,
 * renders the code screen into a presenter, and starts the join and create sub-steps by building
 * their injectors, adding their routers as children and wiring the presenter into their
 * interactors. Every sub-step's graph is reached through the Application cast to AppComponent.
 */
package com.miritec.koko.logged_in.onboarding.circles;

import android.app.Application;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeBuilder;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateScope;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinInjector;
import com.miritec.kokocore.mvp.BaseRouter;

public class CirclesRouter extends BaseRouter {

//region fields
    private final AppComponent applicationComponent;

    private CirclesInteractor interactor;
//endregion

//region constructor
    public CirclesRouter(Application application) {
        // The Application must implement AppComponent, or this cast throws ClassCastException.
        applicationComponent = ((AppComponent) application);
    }
//endregion

//region public methods
    public void setInteractor(CirclesInteractor interactor) {
        this.interactor = interactor;
    }
//endregion

//region attach screen methods
    void attachIntro(com.bluelinelabs.conductor.Router router) {
        // The intro is built and set as root only when the router has no root controller. Otherwise nothing
        // happens.
        if (!router.hasRootController()) {
            IntroInjector injector = new IntroInjector(applicationComponent);
            // The intro screen's controller becomes the root through a RouterTransaction.
            router.setRoot(com.bluelinelabs.conductor.RouterTransaction.with(injector.createScreen().getController()));
        }
    }
//endregion

//region control presenters
    public void showCircleCode(LifecyclePresenter presenter) {
       // A new code screen is built on each call and rendered into the given presenter.
       presenter.renderState(new CodeBuilder(applicationComponent).createScreen());
    }
    void showJoin(LifecyclePresenter presenter) {
        JoinInjector injector = new JoinInjector(applicationComponent);
        addChild(injector.getRouter());
        // The presenter is handed to the join interactor before onStart so it is in place when the
        // start runs; each call builds a fresh join step and adds another child.
        injector.getInteractor().setView(presenter);
        injector.getInteractor().onStart();
    }

    void showCreate(LifecyclePresenter presenter) {
        CreateScope injector = new CreateScope(applicationComponent);
        addChild(injector.getRouter());
        // The create step follows the same order: presenter first, then start.
        injector.getInteractor().setPresenter(presenter);
        injector.getInteractor().onStart();
    }
//endregion
}
