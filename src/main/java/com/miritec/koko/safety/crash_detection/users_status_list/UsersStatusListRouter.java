/*
 * Binds the generic list item presenter to UsersStatusListPresenter, passing the app component and
 * the presenter straight to the base class.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.base_list.model.ListItemPresenter;

public class UsersStatusListRouter extends ListItemPresenter<UsersStatusListPresenter> {

    public UsersStatusListRouter(AppComponent component, UsersStatusListPresenter usersStatusListPresenter) {
        super(component, usersStatusListPresenter);
    }

}
