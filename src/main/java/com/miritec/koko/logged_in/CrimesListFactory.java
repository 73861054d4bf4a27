/*
 * Supplies a Flowable of crime-entity lists. Each get() pulls a CrimesUtil from the injected
 * provider, hands it to the module's getCrimes and rejects a null result. Nothing is cached here,
 * so every call asks the module again.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.crimes.CrimesEntity;
import com.miritec.safety.model_store.util.CrimesUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class CrimesListFactory implements Factory<Flowable<List<CrimesEntity.CrimeEntity>>> {
  private final LoggedInModule module;

  private final Provider<CrimesUtil> crimesUtilProvider;

  public CrimesListFactory(LoggedInModule module, Provider<CrimesUtil> crimesUtilProvider) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored silently and fails with NullPointerException at the first get().
    assert module != null;
    this.module = module;
    assert crimesUtilProvider != null;
    this.crimesUtilProvider = crimesUtilProvider;
  }

  @Override
  public Flowable<List<CrimesEntity.CrimeEntity>> get() {
    return provideCrimes();
  }

  public Flowable<List<CrimesEntity.CrimeEntity>> provideCrimes() {
    return Preconditions.checkNotNull(module.getCrimes(crimesUtilProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Flowable<List<CrimesEntity.CrimeEntity>>> create(LoggedInModule module, Provider<CrimesUtil> crimesUtilProvider) {
    return new CrimesListFactory(module, crimesUtilProvider);
  }
}
