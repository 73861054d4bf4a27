/*
 * Adapts LoggedInModule.provideActiveCircleObservable to the Factory interface: get() takes a
 * MemberRepository from its provider and returns the module's stream of that repository's first
 * circle.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.MemberRepository;
import io.reactivex.Observable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** Dagger factory for LoggedInModule.provideActiveCircleObservable. */
public final class ActiveCircleObservableFactory implements Factory<Observable<CircleEntity>> {
  private final LoggedInModule module;

  private final Provider<MemberRepository> memberRepositoryProvider;

  public ActiveCircleObservableFactory(LoggedInModule module, Provider<MemberRepository> memberRepositoryProvider) {
    assert module != null;
    this.module = module;
    this.memberRepositoryProvider = memberRepositoryProvider;
  }

  @Override
  public Observable<CircleEntity> get() {
    // Each call fetches a repository and calls the module anew; a null from the module throws
    // NullPointerException with the message below instead of being returned.
    return Preconditions.checkNotNull(module.provideActiveCircleObservable(memberRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<CircleEntity>> create(LoggedInModule module, Provider<MemberRepository> memberRepositoryProvider) {
    return new ActiveCircleObservableFactory(module, memberRepositoryProvider);
  }
}
