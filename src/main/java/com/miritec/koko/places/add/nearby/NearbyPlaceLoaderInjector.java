package com.miritec.koko.places.add.nearby;

/**
 * Contract the loader's constructor uses to fill its injected fields.
 */
public interface NearbyPlaceLoaderInjector {

    void inject(NearbyPlaceLoader injectTargetNearbyPlaceLoader);
}
