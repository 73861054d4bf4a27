/*
 * Holds the view presenter given at construction and the interactor registered afterwards through
 * addChild; a second addChild call replaces the first interactor.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import com.miritec.kokocore.mvp.BaseRouter;

public class ManualAddContactRouter extends BaseRouter {
    private ManualAddContactPresenter interactor;
    private final ManualAddContactViewPresenter viewPresenter;

    public ManualAddContactRouter(ManualAddContactViewPresenter viewPresenter) {
        this.viewPresenter = viewPresenter;
    }

    public void addChild(ManualAddContactPresenter interactor) {
        this.interactor = interactor;
    }
}
