/*
 * Builds the edit-phone screen: the constructor asks the app component's root subcomponent for the
 * edit-phone subcomponent and injects router and presenter here, and callers then read the
 * presenter through getPresenter.
 */
package com.miritec.koko.settings.edit_phone;

import javax.inject.Inject;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class EditPhoneBuilder {

    @Inject
    EditPhoneRouter router;
    @Inject
    EditPhonePresenter presenter;

    public EditPhoneBuilder(AppComponent appComponent) {
        appComponent.getRootSubcomponent()
                .editPhoneComponent()
                .inject(this);
    }

    public ControllerScreen createScreen() {

        return new ControllerScreen(new EditPhoneScreen());
    }

    public EditPhonePresenter getPresenter() {
        return presenter;
    }
}
