package com.miritec.koko.map;

import com.miritec.koko.rx.ActivityEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class MapPresenterFactory implements Factory<MapPresenter2<MapView2>> {
    private final MapModule module;
    private final Provider<PublishSubject<ActivityEvent>> subjectProvider;

    @Override
    public MapPresenter2<MapView2> get() {
        // Each get() makes a new presenter that subscribes to the subject right away. A null
        // result throws NullPointerException.
        return Preconditions.checkNotNull(
                module.provideMapPresenter(subjectProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public MapPresenterFactory(MapModule module, Provider<PublishSubject<ActivityEvent>> subjectProvider) {
        // Asserts run only with assertions enabled, so null arguments may pass here and fail on
        // the first get().
        assert module != null;
        this.module = module;
        assert subjectProvider != null;
        this.subjectProvider = subjectProvider;
    }

    public static Factory<MapPresenter2<MapView2>> create(MapModule module, Provider<PublishSubject<ActivityEvent>> subjectProvider) {
        return new MapPresenterFactory(module, subjectProvider);
    }
}
