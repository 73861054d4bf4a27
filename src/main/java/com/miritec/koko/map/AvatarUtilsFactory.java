/*
 * Hands out a BitmapRenderer by passing each get() to MapModule.provideAvatarUtils and rejecting a
 * null result with a NullPointerException.
 */
package com.miritec.koko.map;

import com.miritec.kokocore.utils.BitmapRenderer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AvatarUtilsFactory implements Factory<BitmapRenderer> {
    private final MapModule module;

    public AvatarUtilsFactory(MapModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public BitmapRenderer get() {
        // The module builds a new renderer on every call, so each get() returns a separate
        // instance.
        return Preconditions.checkNotNull(
                module.provideAvatarUtils(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BitmapRenderer> create(MapModule module) {
        return new AvatarUtilsFactory(module);
    }
}
