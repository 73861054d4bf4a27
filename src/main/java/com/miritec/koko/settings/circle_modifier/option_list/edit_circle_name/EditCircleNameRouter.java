/*
 * Keeps the presenter it was constructed with and the interactor given through addChild, which the
 * module calls once when it builds both.
 */
package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import com.miritec.kokocore.mvp.BaseRouter;

public class EditCircleNameRouter extends BaseRouter {

    private final EditCircleNamePresenter presenter;
    private EditCircleNameInteractor interactor;

    public EditCircleNameRouter(EditCircleNamePresenter presenter) {
        this.presenter = presenter;
    }

    public void addChild(EditCircleNameInteractor interactor) {
        this.interactor = interactor;
    }
}
