package com.miritec.koko.pillar_child.profile_detail.place_detail;

/**
 * Declares the injector that fills a PlaceDetailModule's members, as called from the module's
 * AppComponent constructor.
 */
public interface PlaceDetailComponent {

    void injectMembers(PlaceDetailModule module);
}
