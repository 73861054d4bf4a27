/*
 * Adapts LoggedInModule.provideActiveCircleIdObservable to the Factory interface: get() pulls a
 * ModelStore from its provider, passes it to the module and returns the resulting stream of active
 * circle ids.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Identifier;
import io.reactivex.Observable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** Dagger factory for LoggedInModule.provideActiveCircleIdObservable. */
public final class ActiveCircleIdObservableFactory implements Factory<Observable<Identifier<String>>> {
  private final LoggedInModule module;

  private final Provider<ModelStore> modelStoreProvider;

  public ActiveCircleIdObservableFactory(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    // The assert runs only when assertions are enabled.
    assert module != null;
    this.module = module;
    this.modelStoreProvider = modelStoreProvider;
  }

  @Override
  public Observable<Identifier<String>> get() {
    // Nothing is cached here: every get() asks the provider again and calls the module again. A
    // null result from the module throws NullPointerException with the message below.
    return Preconditions.checkNotNull(module.provideActiveCircleIdObservable(modelStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<Identifier<String>>> create(LoggedInModule module, Provider<ModelStore> modelStoreProvider) {
    return new ActiveCircleIdObservableFactory(module, modelStoreProvider);
  }
}
