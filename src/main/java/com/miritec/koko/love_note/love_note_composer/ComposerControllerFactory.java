/*
 * Dagger factory that builds a ComposerController by taking one value from each of eight providers
 * and passing them to LoveNoteComposerModule.provideController. The providers are stored once, at
 * construction. This class caches nothing, so each get() asks every provider again and calls the
 * module again. Whether callers share a controller depends only on the providers and the module.
 * create is the static entry point and only wraps the constructor.
 */
package com.miritec.koko.love_note.love_note_composer;

import android.app.Application;

import com.miritec.koko.love_note.LoveNoteInteractor;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ComposerControllerFactory implements Factory<ComposerController> {
    private final LoveNoteComposerModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<Scheduler> subscribeSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<ComposerScreenPresenter> presenterProvider;
    private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;
    private final Provider<LoveNoteInteractor.ScreenHandler> interactorProvider;
    private final Provider<PlaceRepository> storeProvider;
    private final Provider<Observable<CircleEntity>> circlesProvider;

    public ComposerControllerFactory(LoveNoteComposerModule module, Provider<Application> applicationProvider, Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<ComposerScreenPresenter> presenterProvider, Provider<PublishSubject<ActivityEvent>> activityEventsProvider, Provider<LoveNoteInteractor.ScreenHandler> interactorProvider, Provider<PlaceRepository> storeProvider, Provider<Observable<CircleEntity>> circlesProvider) {
        // These asserts reject null arguments only when Java assertions are enabled. Otherwise a
        // null provider is stored and fails later, with NullPointerException in get().
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert activityEventsProvider != null;
        this.activityEventsProvider = activityEventsProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert storeProvider != null;
        this.storeProvider = storeProvider;
        assert circlesProvider != null;
        this.circlesProvider = circlesProvider;
    }

    public ComposerController get() {
        // Arguments go in provideController's parameter order. The two Scheduler providers have
        // the same type, so swapping subscribe and observe would still compile; only this order
        // keeps them apart. A null result from the module is not returned but becomes a
        // NullPointerException with the message shown.
        return Preconditions.checkNotNull(module.provideController(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), presenterProvider.get(), activityEventsProvider.get(), interactorProvider.get(), storeProvider.get(), circlesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Returns a new factory on each call; no instance is reused.
     */
    public static Factory<ComposerController> create(LoveNoteComposerModule module, Provider<Application> applicationProvider, Provider<Scheduler> subscribeSchedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<ComposerScreenPresenter> presenterProvider, Provider<PublishSubject<ActivityEvent>> activityEventsProvider, Provider<LoveNoteInteractor.ScreenHandler> interactorProvider, Provider<PlaceRepository> storeProvider, Provider<Observable<CircleEntity>> circlesProvider) {
        return new ComposerControllerFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, activityEventsProvider, interactorProvider, storeProvider, circlesProvider);
    }
}
