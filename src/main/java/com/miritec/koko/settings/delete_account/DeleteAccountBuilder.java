/*
 * Obtains the delete-account presenter by having the root subcomponent's delete-account component
 * inject this object's fields, and returns a screen that wraps a new view factory controller.
 */
package com.miritec.koko.settings.delete_account;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class DeleteAccountBuilder {

    DeleteAccountRouter router;
    DeleteAccountPresenter presenter;

    public DeleteAccountPresenter getPresenter() {
        return presenter;
    }

    public DeleteAccountBuilder(AppComponent appComponent) {
        appComponent.getRootSubcomponent().deleteAccountComponent()
                .inject(this);
    }

    public ControllerScreen buildRouter() {
        return new ControllerScreen(new DeleteAccountViewFactory());
    }
}
