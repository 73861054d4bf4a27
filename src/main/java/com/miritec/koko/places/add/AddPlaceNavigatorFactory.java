/*
 * Stateless factory shared through one static instance. Each get() still asks AddPlaceModule for a
 * new navigator, and a null result becomes a NullPointerException.
 */
package com.miritec.koko.places.add;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AddPlaceNavigatorFactory implements Factory<AddPlaceNavigator> {
    private static final AddPlaceNavigatorFactory INSTANCE = new AddPlaceNavigatorFactory();

    @Override
    public AddPlaceNavigator get() {
        return provideNavigator();
    }

    public AddPlaceNavigator provideNavigator() {
        return Preconditions.checkNotNull(
                AddPlaceModule.provideNavigator(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AddPlaceNavigator> create() {
        return INSTANCE;
    }
}
