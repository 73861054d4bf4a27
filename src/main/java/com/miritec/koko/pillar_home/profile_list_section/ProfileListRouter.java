/*
 * Router for the profile list section: passes the parent AppComponent and the ProfileListPresenter
 * unchanged to the ListItemPresenter base constructor.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class ProfileListRouter extends ListItemPresenter {

    public ProfileListRouter(AppComponent parentComponent,
                          ProfileListPresenter presenter) {
        super(parentComponent, presenter);
    }
}
