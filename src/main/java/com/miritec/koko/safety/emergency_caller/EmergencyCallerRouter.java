/*
 * Routes for the emergency caller screen, holding the presenter given at construction and an
 * interactor set later through setInteractor.
 */
package com.miritec.koko.safety.emergency_caller;

import com.miritec.kokocore.mvp.BaseRouter;

public class EmergencyCallerRouter extends BaseRouter {

    private final EmergencyCallerPresenter presenter;
    private EmergencyCallerInteractor interactor;

    public void setInteractor(EmergencyCallerInteractor interactor) {
        this.interactor = interactor;
    }

    public EmergencyCallerRouter(EmergencyCallerPresenter presenter) {
        this.presenter = presenter;
    }

}
