/*
 * Dagger factory that hands out the Activity stored in RootModule, throwing NullPointerException
 * if the module returns null.
 */
package com.miritec.koko.root;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideActivityFactory implements Factory<Activity> {
    private final RootModule module;

    public ProvideActivityFactory(RootModule module) {
        // The assert runs only when JVM assertions are enabled; otherwise a null module shows up
        // later, in get.
        assert module != null;
        this.module = module;
    }

    @Override
    public Activity get() {
        return Preconditions.checkNotNull(module.getActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Activity> create(RootModule module) {
        return new ProvideActivityFactory(module);
    }
}
