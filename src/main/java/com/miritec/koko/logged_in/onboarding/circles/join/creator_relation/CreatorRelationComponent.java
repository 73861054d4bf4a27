/*
 * Lets the creator-relation screen's controller obtain a presenter that is already wired, and
 * wraps a new controller as a screen.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class CreatorRelationComponent {

    CreatorRelationRouter router;

    CreatorRelationPresenter presenter;

    CreatorRelationInteractor interactor;


    public CreatorRelationPresenter getPresenter() {
        return presenter;
    }

    public CreatorRelationComponent(AppComponent parentComponent) {
        // The injector comes from the app's root subcomponent and fills the package-private fields
        // above before the constructor returns, so getPresenter is usable right after
        // construction.
        parentComponent.getRootSubcomponent().getCreatorRelationInjector().inject(this);
    }

    public ControllerScreen createRouter() {
        return new ControllerScreen(new CreatorRelationController());
    }
}
