/*
 * Builds a MemberPresenter on each get() by pulling a RecyclerView subject from its provider and
 * passing it to MemberTabModule.provideRecycler. Nothing is cached here, so each call produces a
 * new presenter around whatever subject the provider returns.
 */
package com.miritec.koko.tab.member;

import androidx.recyclerview.widget.RecyclerView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.Subject;

import javax.inject.Provider;

public final class MemberTabPresenterFactory implements Factory<MemberPresenter> {
    private final MemberTabModule module;
    private final Provider<Subject<RecyclerView>> subjectProvider;

    public MemberTabPresenterFactory(MemberTabModule module, Provider<Subject<RecyclerView>> subjectProvider) {
        assert module != null;
        this.module = module;
        assert subjectProvider != null;
        this.subjectProvider = subjectProvider;
    }

    @Override
    public MemberPresenter get() {
        return provide();
    }

    public MemberPresenter provide() {
        // The subject provider is queried first; a null presenter from the module triggers a
        // NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideRecycler(subjectProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MemberPresenter> create(MemberTabModule module, Provider<Subject<RecyclerView>> subjectProvider) {
        return new MemberTabPresenterFactory(module, subjectProvider);
    }
}
