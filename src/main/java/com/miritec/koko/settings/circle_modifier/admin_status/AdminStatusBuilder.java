/*
 * Entry point for the admin status screen. The constructor has the admin status subcomponent fill
 * the three fields. createInviteScreen then sets up the injected presenter and wraps a new
 * controller in a screen state.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class AdminStatusBuilder {

    AdminStatusInteractor interactor;
    AdminStatusRouter router;
    AdminStatusPresenter presenter;

    public AdminStatusRouter getRouter() {
        return router;
    }

    public AdminStatusBuilder(AppComponent parent) {
        parent.getRootSubcomponent()
                .adminStatusComponent()
                .inject(this);
    }

    /**
     * Circle id and mode go to the injected presenter, which reads them when it subscribes. The
     * controller receives only the mode, which chooses its toolbar title.
     */
    public ViewState createInviteScreen(String circleId, boolean changeMode) {
        presenter.setCircleId(circleId);
        presenter.setChangeMode(changeMode);

        AdminStatusController controller = new AdminStatusController();
        controller.setChangeMode(changeMode);
        return new ControllerScreen(controller);
    }
}
