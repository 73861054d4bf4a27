package com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

/**
 * Gets its router, presenter and interactor from the root subcomponent when constructed.
 */
public class EditCircleNameBuilder {

    EditCircleNameRouter router;
    EditCircleNamePresenter presenter;

    EditCircleNameInteractor interactor;

    public EditCircleNamePresenter getPresenter() {
        return presenter;
    }

    public EditCircleNameBuilder(AppComponent parentComponent) {
        parentComponent.getRootSubcomponent()
                .editCircleName().inject(this);
    }

    /**
     * Passes the circle id to the interactor and creates the screen.
     * @param circleId id of the {@link com.miritec.model_store.base.localstore.CircleEntity} to edit
     * @return the edit circle name screen
     */
    public ViewState createScreen(String circleId) {
        // Must run before the interactor starts, because onStart reads the stored value to load
        // the circle.
        interactor.setCircleName(circleId);
        return new ControllerScreen(new EditCircleNameScreen());
    }
}
