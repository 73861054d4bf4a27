/*
 * Dependency-injection component for the profile screen: it fills a ProfileFlow's fields and
 * creates child components for place detail, trip detail and profile detail, each from its own
 * module.
 */
package com.miritec.koko.pillar_child.profile;

import com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule;
import com.miritec.koko.pillar_child.profile_detail.ProfileDetailSubcomponent;
import com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailComponent;
import com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailComponent;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule;

public interface ProfileComponent {

    /**
     * ProfileFlow's constructor calls this before using any of its fields, which stay null until
     * it returns.
     */
    void injectProfileFlow(ProfileFlow profileFlow);

    PlaceDetailComponent createPlaceDetailComponent(PlaceDetailModule placeDetailModule);

    TripDetailComponent createTripDetailComponent(TripDetailModule tripDetailModule);

    ProfileDetailSubcomponent emailComponent(ProfileDetailModule module);
}
