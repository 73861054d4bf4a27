/*
 * Dagger factory that supplies a PublishSubject of activity events by asking RootModule for one on
 * each get call and rejecting a null result.
 */
package com.miritec.koko.root;

import com.miritec.koko.rx.ActivityEvent;

import io.reactivex.subjects.PublishSubject;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideActivityEventSubjectFactory implements Factory<PublishSubject<ActivityEvent
        >> {
    private final RootModule module;

    public ProvideActivityEventSubjectFactory(RootModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public PublishSubject<ActivityEvent> get() {
        // Each call builds a new subject through the module; a null return throws
        // NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.createActivityEventSubject(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PublishSubject<ActivityEvent>> create(RootModule module) {
        return new ProvideActivityEventSubjectFactory(module);
    }
}
