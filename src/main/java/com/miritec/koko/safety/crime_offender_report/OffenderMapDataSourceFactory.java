/*
 * Dagger factory for the offender map source. Each get builds a new OffenderMapDataSource from the
 * current offender stream and context through its converting constructor, then runs the members
 * injector over it before returning it.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.content.Context;

import com.miritec.safety.model_store.offender.OffenderEntity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class OffenderMapDataSourceFactory implements Factory<OffenderMapDataSource> {
  private final MembersInjector<OffenderMapDataSource> membersInjector;

  private final Provider<Flowable<List<OffenderEntity>>> offendersSource;

  private final Provider<Context> context;

  public OffenderMapDataSourceFactory(MembersInjector<OffenderMapDataSource> membersInjector,
                                      Provider<Flowable<List<OffenderEntity>>> offendersSource,
                                      Provider<Context> context) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert offendersSource != null;
    this.offendersSource = offendersSource;
    assert context != null;
    this.context = context;
  }

  @Override
  public OffenderMapDataSource get() {
    // Construction comes first, so the members injector works on an object whose constructor has
    // already set the offender stream and icon loader.
    return MembersInjectors.injectMembers(membersInjector, new OffenderMapDataSource(offendersSource.get(), context.get()));
  }

  /**
   * Returns a new factory on every call.
   */
  public static Factory<OffenderMapDataSource> create(MembersInjector<OffenderMapDataSource> membersInjector,
                                                      Provider<Flowable<List<OffenderEntity>>> offendersSource,
                                                      Provider<Context> context) {
    return new OffenderMapDataSourceFactory(membersInjector, offendersSource, context);
  }

}
