/*
 * Has the root subcomponent's users status component inject this object, so router is set once the
 * constructor returns, and getRouter hands it back.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

import com.miritec.koko.di.AppComponent;

public class UsersStatusInjector {
    UsersStatusListRouter router;

    public UsersStatusListRouter getRouter() {
        return router;
    }

    public UsersStatusInjector(AppComponent appComponent) {
        appComponent
                .getRootSubcomponent()
                .getUsersStatusComponent().inject(this);
    }
}
