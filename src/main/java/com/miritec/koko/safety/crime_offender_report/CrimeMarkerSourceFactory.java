/*
 * Dagger factory that builds a `CrimeMarkerSource` from a provided crime entity stream and
 * `Context`, then applies member injection to it. `get` and `createInstance` both produce a new
 * instance on every call. Each call reads both providers again.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.content.Context;

import com.miritec.safety.model_store.crimes.CrimesEntity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class CrimeMarkerSourceFactory implements Factory {
  /**
   * Applied to every created source after construction; the source receives its constructor
   * arguments first.
   */
  private final MembersInjector<CrimeMarkerSource> membersInjector;

  private final Provider<Flowable<List<CrimesEntity.CrimeEntity>>> crimeItemsProvider;

  private final Provider<Context> contextProvider;

  public CrimeMarkerSourceFactory(MembersInjector<CrimeMarkerSource> membersInjector,
      Provider<Flowable<List<CrimesEntity.CrimeEntity>>> crimeItemsProvider,
      Provider<Context> contextProvider) {
    // These Java `assert`s only run with assertions enabled; otherwise null providers are stored
    // and fail later, in `createInstance`.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert crimeItemsProvider != null;
    this.crimeItemsProvider = crimeItemsProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    // Untyped entry point of the raw `Factory`; returns the same kind of fresh instance as
    // `createInstance`.
    return createInstance();
  }

  public CrimeMarkerSource createInstance() {
    // Provider order matters only in that both values are fetched before construction; the members
    // injector then runs on the finished object and it is returned.
    return MembersInjectors.injectMembers(
        membersInjector, new CrimeMarkerSource(crimeItemsProvider.get(), contextProvider.get()));
  }

  /** Creates a factory for {@link CrimeMarkerSource}. */
  public static Factory<CrimeMarkerSource> create(
      MembersInjector<CrimeMarkerSource> membersInjector,
      Provider<Flowable<List<CrimesEntity.CrimeEntity>>> crimeItemsProvider,
      Provider<Context> contextProvider) {
    // Static entry point that simply wraps the three arguments in a new factory.
    return new CrimeMarkerSourceFactory(membersInjector, crimeItemsProvider, contextProvider);
  }
}
