/*
 * During construction, asks the app's list subcomponent to inject the section field, which a
 * Lombok getter then exposes.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import com.miritec.koko.di.AppComponent;

import javax.inject.Inject;

import lombok.Getter;

/**
 * Location Sharing - List Injector
 *
 */
public class LocationSharingListInjector {
    @Getter
    @Inject
    LocationSharingListInteractor section;

    public LocationSharingListInjector(AppComponent app) {
        app.getRootSubcomponent()
                .getLocationSharingListComponent()
                .injectMembers(this);
    }
}
