/*
 * Gets the edit-email presenter and router by having the root subcomponent's edit-email component
 * fill this object's fields during construction. createScreenRouter wraps a new
 * EditEmailController as a ControllerScreen for navigation.
 */
package com.miritec.koko.settings.edit_email;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class EditEmailInjector {
    EditEmailRouter router;
    EditEmailPresenter presenter;


    public EditEmailInjector(AppComponent appComponent) {
        // Fields are filled here, so getPresenter returns a value only after construction
        // completes.
        appComponent.getRootSubcomponent().editEmailComponent().inject(this);
    }

    public ControllerScreen createScreenRouter() {
        return new ControllerScreen(new EditEmailController());
    }

    public EditEmailPresenter getPresenter() {
        return presenter;
    }
}
