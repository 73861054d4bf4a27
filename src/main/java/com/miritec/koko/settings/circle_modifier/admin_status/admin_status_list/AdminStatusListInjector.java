/*
 * Obtains an AdminStatusListController from the app's root subcomponent. The constructor asks the
 * admin status list component to inject this object, which fills component.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import com.miritec.koko.di.AppComponent;

public class AdminStatusListInjector {

    AdminStatusListController component;

    public AdminStatusListController getComponent() {
        return component;
    }

    public AdminStatusListInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getAdminStatusListComponent().inject(this);
    }
}
