/*
 * Supplies the module's shared PublishSubject of integers to the dependency graph.
 */
package com.miritec.koko.places.home;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

public final class PublishSubjectFactory implements Factory<PublishSubject<Integer>> {
    private final PlacesHomeProviderModule module;

    public PublishSubjectFactory(PlacesHomeProviderModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PublishSubject<Integer> get() {
        return this.providePublishSubject();
    }

    /**
     * The module caches the subject, so every get() through any factory built on the same module
     * returns that one instance and all consumers share one stream.
     */
    public PublishSubject<Integer> providePublishSubject() {
        return Preconditions.checkNotNull(this.module.providePublishSubject(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PublishSubject<Integer>> create(PlacesHomeProviderModule module) {
        return new PublishSubjectFactory(module);
    }
}
