/*
 * Dagger factory that turns MapCardModule.createMapDelegate into a Provider; each get() calls the
 * module again, so it yields a new delegate unless a scoped wrapper caches it.
 */
package com.miritec.koko.places.edit.map_card;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MapCardModule_ProvideMapDelegateFactory implements Factory<MapCardMapDelegate<MapCardViewContract>> {
    private final MapCardModule module;

    public MapCardModule_ProvideMapDelegateFactory(MapCardModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public MapCardMapDelegate<MapCardViewContract> get() {
        return provideMapDelegate();
    }

    public MapCardMapDelegate<MapCardViewContract> provideMapDelegate() {
        // A null from the module throws a NullPointerException carrying this message instead of
        // reaching injection sites.
        return Preconditions.checkNotNull(module.createMapDelegate(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MapCardMapDelegate<MapCardViewContract>> create(MapCardModule module) {
        return new MapCardModule_ProvideMapDelegateFactory(module);
    }
}
