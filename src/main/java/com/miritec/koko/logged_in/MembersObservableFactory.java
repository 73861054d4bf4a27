/*
 * Builds the active member stream on demand by calling
 * LoggedInModule.provideActiveMemberObservable with one value from each of the three providers,
 * and refuses a null result. The constructor and create are interchangeable ways to make the
 * factory, and nothing is produced until get is called.
 */
package com.miritec.koko.logged_in;

import android.content.Context;
import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.MemberRepository;
import io.reactivex.Flowable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** Dagger factory for LoggedInModule.provideActiveMemberObservable. */
public final class MembersObservableFactory implements Factory<Flowable<MemberEntity>> {
  private final LoggedInModule module;

  private final Provider<Context> contextProvider;
  private final Provider<MemberRepository> memberRepositoryProvider;
  private final Provider<ModelStore> modelStoreProvider;

  public MembersObservableFactory(LoggedInModule module, Provider<Context> contextProvider, Provider<MemberRepository> memberRepositoryProvider,
      Provider<ModelStore> modelStoreProvider) {
    // The module must not be null; the assert enforces this only when the JVM runs with assertions
    // enabled.
    assert module != null;
    this.module = module;
    this.contextProvider = contextProvider;
    this.memberRepositoryProvider = memberRepositoryProvider;
    this.modelStoreProvider = modelStoreProvider;
  }

  @Override
  public Flowable<MemberEntity> get() {
    // Each call asks every provider again, so the module receives whatever they hand out at that
    // moment; a null from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideActiveMemberObservable(contextProvider.get(), memberRepositoryProvider.get(), modelStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Flowable<MemberEntity>> create(LoggedInModule module, Provider<Context> contextProvider, Provider<MemberRepository> memberRepositoryProvider,
      Provider<ModelStore> modelStoreProvider) {
    return new MembersObservableFactory(module, contextProvider, memberRepositoryProvider, modelStoreProvider);
  }
}
