/*
 * Turns a MemberRepository into a Flowable<List<MemberEntity>> through
 * LoggedInModule.provideMembersObservable. Its input type matches the output of CircleStoreFactory
 * and its output matches the membersSource input of LoggedInDependenciesFactory. Every get() asks
 * the provider for the repository and calls the module again.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class MemberEntityListFactory implements Factory<Flowable<List<MemberEntity>>> {
    private final LoggedInModule module;
    private final Provider<MemberRepository> entityStoreProvider;

    public MemberEntityListFactory(
            LoggedInModule module,
            Provider<MemberRepository> entityStoreProvider) {
        assert module != null;
        this.module = module;
        assert entityStoreProvider != null;
        this.entityStoreProvider = entityStoreProvider;
    }

    @Override
    public Flowable<List<MemberEntity>> get() {
        return provideMemberEntities();
    }

    public Flowable<List<MemberEntity>> provideMemberEntities() {
        // A null Flowable from the module throws NullPointerException here; an empty stream is not
        // checked and passes through.
        return Preconditions.checkNotNull(
                module.provideMembersObservable(entityStoreProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static Factory<Flowable<List<MemberEntity>>> create(
            LoggedInModule module,
            Provider<MemberRepository> entityStoreProvider) {
        return new MemberEntityListFactory(module, entityStoreProvider);
    }
}
