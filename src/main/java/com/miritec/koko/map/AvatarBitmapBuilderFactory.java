/*
 * Supplies an AvatarBitmapBuilder on each get() by taking a BitmapRenderer from its provider and
 * passing it to MapModule.provideAvatarBitmapBuilder.
 */
package com.miritec.koko.map;

import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AvatarBitmapBuilderFactory implements Factory<AvatarBitmapBuilder> {
    private final MapModule module;
    private final Provider<BitmapRenderer> utilsProvider;

    /**
     * The asserts run only when Java assertions are enabled. Otherwise a null module or provider
     * is stored here and fails later, in get().
     */
    public AvatarBitmapBuilderFactory(MapModule module, Provider<BitmapRenderer> utilsProvider) {
        assert module != null;
        this.module = module;
        assert utilsProvider != null;
        this.utilsProvider = utilsProvider;
    }

    @Override
    public AvatarBitmapBuilder get() {
        // A renderer is requested from the provider on every call. A null from the module throws
        // NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.provideAvatarBitmapBuilder(utilsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AvatarBitmapBuilder> create(MapModule module, Provider<BitmapRenderer> utilsProvider) {
        return new AvatarBitmapBuilderFactory(module, utilsProvider);
    }
}
