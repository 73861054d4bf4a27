/*
 * Holds the router and presenter of the change-password screen. The constructor fills them by
 * asking the root subcomponent's change-password component to inject this object, and the class
 * also builds new controller screens.
 */
package com.miritec.koko.settings.change_password;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class ChangePasswordInjector {

    ChangePasswordPresenter2 presenter;

    /**
     * Filled by injection but not read in this class; requesting it is what builds it.
     */
    ChangePasswordRouter router;

    public ChangePasswordInjector(AppComponent parentComponent) {
        parentComponent.getRootSubcomponent()
                .changePasswordComponent()
                .inject(this);
    }

    /**
     * Each call wraps a new controller, and that controller creates its own injector when its view
     * is created.
     */
    public ControllerScreen createControllerFactory() {
        ChangePasswordController controller = new ChangePasswordController();
        return new ControllerScreen(controller);
    }

    public ChangePasswordPresenter2 getPresenter() {
        return presenter;
    }
}
