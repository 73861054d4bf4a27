/*
 * Holds a ProfileListRouter that is injected into the presenter field during construction, through
 * the root subcomponent's profile list injector. getPresenter returns it afterwards.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import com.miritec.koko.di.AppComponent;

import javax.inject.Inject;

public class ProfileListInjectable {
    @Inject
    ProfileListRouter presenter;

    public ProfileListRouter getPresenter() {
        return presenter;
    }

    public ProfileListInjectable(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getProfileListInjector().inject(this);
    }
}
