/*
 * Dagger factory for ComposerInteractor that keeps a module and six providers. Each get() asks
 * every provider for a value and passes them to ComposerModule.provideInteractor, which builds a
 * new interactor every time. create only wraps the constructor.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ComposerModule_ProvideInteractorFactory implements Factory<ComposerInteractor> {
    private final ComposerModule module;
    private final Provider<Scheduler> subscribeSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<ComposerPresenter<PlaceSelectorMvpView>> presenterProvider;
    private final Provider<PlaceRepository> placeRepositoryProvider;
    private final Provider<PlaceSelectionListener> listenerProvider;
    private final Provider<Observable<CircleEntity>> circlesProvider;

    public ComposerModule_ProvideInteractorFactory(ComposerModule module, Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<ComposerPresenter<PlaceSelectorMvpView>> presenterProvider, Provider<PlaceRepository> placeRepositoryProvider, Provider<PlaceSelectionListener> listenerProvider, Provider<Observable<CircleEntity>> circlesProvider) {
        // These asserts run only when Java assertions are enabled. Without them a null provider is
        // stored and fails with NullPointerException on the first get().
        assert module != null;
        this.module = module;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert placeRepositoryProvider != null;
        this.placeRepositoryProvider = placeRepositoryProvider;
        assert listenerProvider != null;
        this.listenerProvider = listenerProvider;
        assert circlesProvider != null;
        this.circlesProvider = circlesProvider;
    }

    public ComposerInteractor get() {
        // Argument order must match provideInteractor: subscribe scheduler, observe scheduler,
        // presenter, repository, listener, circles. Both scheduler providers have the same type,
        // so a swap would compile; only this order keeps them apart. The interactor sends its UI
        // updates to the presenter obtained here, so only a view attached to that same presenter
        // instance receives them.
        return Preconditions.checkNotNull(module.provideInteractor(subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), presenterProvider.get(), placeRepositoryProvider.get(), listenerProvider.get(), circlesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ComposerInteractor> create(ComposerModule module, Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<ComposerPresenter<PlaceSelectorMvpView>> presenterProvider, Provider<PlaceRepository> placeRepositoryProvider, Provider<PlaceSelectionListener> listenerProvider, Provider<Observable<CircleEntity>> circlesProvider) {
        return new ComposerModule_ProvideInteractorFactory(module, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, placeRepositoryProvider, listenerProvider, circlesProvider);
    }
}
