/*
 * Dagger subcomponent built from LocationSharingModule; it fills the injected fields of a
 * LocationSharingInjector and creates the child list subcomponent once it is given a
 * LocationSharingListModule.
 */
package com.miritec.koko.settings.location_sharing;

import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListComponent;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListModule;

import dagger.Subcomponent;

@Subcomponent(modules = {LocationSharingModule.class})
public interface LocationSharingComponent {
    void inject(LocationSharingInjector locationSharingInjector);
    LocationSharingListComponent locationSharingListComponent(LocationSharingListModule module);
}
