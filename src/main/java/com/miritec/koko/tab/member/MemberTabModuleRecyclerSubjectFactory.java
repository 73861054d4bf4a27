/*
 * Supplies the RecyclerView subject by delegating each get() to
 * MemberTabModule.provideRecyclerSubject, so every call returns whatever new subject the module
 * builds.
 */
package com.miritec.koko.tab.member;

import androidx.recyclerview.widget.RecyclerView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.Subject;

public final class MemberTabModuleRecyclerSubjectFactory implements Factory<Subject<RecyclerView>> {
    private final MemberTabModule module;

    public MemberTabModuleRecyclerSubjectFactory(MemberTabModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Subject<RecyclerView> get() {
        return provide();
    }

    public Subject<RecyclerView> provide() {
        // A null from the module becomes an immediate NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideRecyclerSubject(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Subject<RecyclerView>> create(MemberTabModule module) {
        return new MemberTabModuleRecyclerSubjectFactory(module);
    }
}
