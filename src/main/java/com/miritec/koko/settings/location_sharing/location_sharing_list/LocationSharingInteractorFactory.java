/*
 * Builds a LocationSharingListInteractor on each get() call as a Dagger Factory. It reads the
 * current Application and presenter queue from their providers and passes both to the module's
 * provideInteractor. The result is null-checked before it is returned, so a module that returns
 * null fails here and not later.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import java.util.Queue;

public final class LocationSharingInteractorFactory implements Factory<LocationSharingListInteractor> {
    private final LocationSharingListModule module;

    private final Provider<Application> application;

    private final Provider<Queue<LocationSharingListPresenter>> presenters;

    @Override
    public LocationSharingListInteractor get() {
        return provideInteractor();
    }

    public LocationSharingInteractorFactory(LocationSharingListModule module,
            Provider<Application> application,
            Provider<Queue<LocationSharingListPresenter>> presenters) {
        assert module != null;
        this.module = module;
        assert application != null;
        this.application = application;
        assert presenters != null;
        this.presenters = presenters;
    }

    /**
     * application.get() is called before presenters.get(). A null result from the module throws
     * NullPointerException with the given message.
     */
    public LocationSharingListInteractor provideInteractor() {
        return Preconditions.checkNotNull(module.provideInteractor(application.get(),
                presenters.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LocationSharingListInteractor> create(LocationSharingListModule module,
            Provider<Application> application,
            Provider<Queue<LocationSharingListPresenter>> presenters) {
        return new LocationSharingInteractorFactory(module, application, presenters);
    }
}
