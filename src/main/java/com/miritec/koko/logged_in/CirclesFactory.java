/*
 * Exposes the circle list as a Flowable of CircleEntity lists. It gets the Flowable by passing the
 * CircleRepository from its provider to the module's provideCircleListObservable. A null Flowable
 * from the module is rejected with NullPointerException; an empty list emitted by the stream is
 * not checked here.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.CircleRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class CirclesFactory
        implements Factory<Flowable<List<CircleEntity>>> {
    private final LoggedInModule module;

    private final Provider<CircleRepository> circleStoreProvider;

    public CirclesFactory(
            LoggedInModule module,
            Provider<CircleRepository> circleStoreProvider) {
        assert module != null;
        this.module = module;
        assert circleStoreProvider != null;
        this.circleStoreProvider = circleStoreProvider;
    }

    @Override
    public Flowable<List<CircleEntity>> get() {
        // Each get call asks the module for a Flowable again rather than keeping one, so whether
        // callers share a single stream depends on what the module returns.
        return Preconditions.checkNotNull(
                module.provideCircleListObservable(
                        circleStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Flowable<List<CircleEntity>>> create(
            LoggedInModule module,
            Provider<CircleRepository> circleStoreProvider) {
        return new CirclesFactory(module, circleStoreProvider);
    }
}
