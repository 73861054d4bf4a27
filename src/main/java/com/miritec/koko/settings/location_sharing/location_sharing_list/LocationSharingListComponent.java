/*
 * Dagger subcomponent built from LocationSharingListModule that fills the section field of a
 * LocationSharingListInjector.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import dagger.Subcomponent;

/**
 * Location Sharing - Dagger Component
 *
 */
@Subcomponent(modules = {LocationSharingListModule.class})
public interface LocationSharingListComponent {
    void injectMembers(LocationSharingListInjector injector);
}
