package com.miritec.koko.places.add;

import com.miritec.koko.places.add.locate_on_map.LocateOnMapComponent;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule;
import com.miritec.koko.places.add.naming.PlaceNameInjector;
import com.miritec.koko.places.add.naming.PlaceNameModule;
import com.miritec.koko.places.add.nearby.NearbyPlaceLoaderInjector;
import com.miritec.koko.places.add.nearby.NearbyPlacesModule;

/**
 * Add-place scope: it injects AddPlaceComponent and creates child components for nearby places,
 * naming and locate-on-map, each from its module.
 */
public interface AddPlaceSubcomponent {
    void inject(AddPlaceComponent addPlaceComponent);

    NearbyPlaceLoaderInjector nearbyComponent(NearbyPlacesModule nearbyPlacesModule);

    PlaceNameInjector placeNameComponent(PlaceNameModule placeNameModule);

    LocateOnMapComponent locateOnMapComponent(LocateOnMapModule locateOnMapModule);
}
