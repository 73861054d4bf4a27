/*
 * Builds CrimeOffenderMapLayer instances. Each get() call takes the activity-event subject from
 * its provider, constructs the layer, and then runs member injection on it. The factory holds no
 * other state.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import javax.inject.Provider;

import com.miritec.koko.rx.ActivityEvent;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import io.reactivex.subjects.PublishSubject;

public final class CrimeOffenderMapLayerFactory implements Factory<CrimeOffenderMapLayer> {
  private final MembersInjector<CrimeOffenderMapLayer> membersInjector;

  private final Provider<PublishSubject<ActivityEvent>> subjectProvider;

  public CrimeOffenderMapLayerFactory(MembersInjector<CrimeOffenderMapLayer> membersInjector, Provider<PublishSubject<ActivityEvent>> subjectProvider) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert subjectProvider != null;
    this.subjectProvider = subjectProvider;
  }

  @Override
  public CrimeOffenderMapLayer get() {  
    // Injection happens after the constructor returns, so the constructor must not rely on
    // injected members.
    return MembersInjectors.injectMembers(membersInjector, new CrimeOffenderMapLayer(subjectProvider.get()));
  }

  public static Factory<CrimeOffenderMapLayer> create(MembersInjector<CrimeOffenderMapLayer> membersInjector, Provider<PublishSubject<ActivityEvent>> subjectProvider) {  
      return new CrimeOffenderMapLayerFactory(membersInjector, subjectProvider);
  }
}
