/*
 * Adapts TripDetailModule.createDelegate to a dependency injection Factory. Each get() pulls the
 * activity event subject and the context from their providers, builds a new delegate, and throws
 * if the module returned null.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.content.Context;

import com.miritec.koko.rx.ActivityEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.subjects.PublishSubject;

public final class TripDetailModule_ProvideDelegateFactory implements Factory<TripDetailPresenter2> {
    private final TripDetailModule module;
    private final Provider<PublishSubject<ActivityEvent>> subject;
    private final Provider<Context> context;

    public TripDetailModule_ProvideDelegateFactory(
            TripDetailModule module,
            Provider<PublishSubject<ActivityEvent>> subject,
            Provider<Context> context) {
        // These asserts only run when assertions are enabled; otherwise a null argument is stored
        // and only surfaces later at get().
        assert module != null;
        this.module = module;
        assert subject != null;
        this.subject = subject;
        assert context != null;
        this.context = context;
    }

    @Override
    public TripDetailPresenter2 get() {
        // Nothing is cached here, so repeated calls build separate delegates.
        return Preconditions.checkNotNull(
                module.createDelegate(subject.get(), context.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that does the same as the constructor.
     */
    public static Factory<TripDetailPresenter2> create(
            TripDetailModule module,
            Provider<PublishSubject<ActivityEvent>> subject,
            Provider<Context> context) {
        return new TripDetailModule_ProvideDelegateFactory(module, subject, context);
    }
}
