/*
 * Holds the edit-profile interactor and presenter. Its constructor asks the application
 * component's root subcomponent to inject them, and it then hands out the presenter and a screen
 * wrapper.
 */
package com.miritec.koko.edit_profile;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class EditProfileModule {
    EditProfileComponent interactor;

    EditProfilePresenter presenter;

    public EditProfileModule(AppComponent parentComponent) {
        // providePresenter returns whatever this call stored; without it the field stays null.
        parentComponent.getRootSubcomponent().getEditProfileInjector().injectMembers(this);
    }

    public ControllerScreen providePresenterCallbacks() {
        return new ControllerScreen(new EditProfileScreen());
    }

    public EditProfilePresenter providePresenter() {
        return presenter;
    }
}
