/*
 * Wires up the invite-code screen. The constructor fills the router, presenter and interactor
 * fields through the app component's subcomponent. createController wraps a new controller, told
 * whether to show a Done menu, in a screen state.
 */
package com.miritec.koko.circlecode.circlecodeinvite;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class CircleCodeInviteBuilder {
    InviteRouter router;
    InvitePresenter presenter;
    CircleCodeInviteInteractor interactor;

    public InvitePresenter getPresenter() {
        return presenter;
    }

    public CircleCodeInviteInteractor getInteractor() {
        return interactor;
    }


    /**
     * The fields stay null until inject runs here, and the getters return whatever it set.
     */
    public CircleCodeInviteBuilder(AppComponent parent) {
        parent.getRootSubcomponent().getCircleCodeInviteBuilderComponent().inject(this);
    }

    public ViewState createController(boolean needDoneMenu) {
        CircleCodeInviteController circleCodeInviteController = new CircleCodeInviteController();
        circleCodeInviteController.setNeedDoneMenu(needDoneMenu);
        return new ControllerScreen(circleCodeInviteController);
    }
}
