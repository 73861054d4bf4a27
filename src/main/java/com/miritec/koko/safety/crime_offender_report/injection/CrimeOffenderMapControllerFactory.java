/*
 * Dagger-style factory that assembles a CrimeOffenderMapController from fifteen providers plus a
 * members injector. The constructor only stores the providers. get() pulls one value from each
 * provider, calls the controller constructor, and runs member injection on the result before
 * returning it. create() is the static entry point the component uses to build the factory.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import android.content.Context;

import javax.inject.Provider;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.places.PlaceItemSource;
import com.miritec.koko.safety.crime_offender_report.CrimeMarkerSource;
import com.miritec.koko.safety.crime_offender_report.OffenderMapDataSource;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

public final class CrimeOffenderMapControllerFactory implements Factory<CrimeOffenderMapController> {
  /**
   * Runs after construction in get(), so any injected members are set only once the constructor
   * has finished.
   */
  private final MembersInjector<CrimeOffenderMapController> membersInjector;

  /**
   * Declared before ioSchedulerProvider, but the constructor and get() both take the io scheduler
   * first; order matters because both have the same Scheduler type.
   */
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<CrimeOffenderMapLayer> layerProvider;

  private final Provider<Flowable<List<MemberEntity>>> memberListProvider;

  private final Provider<Observable<CircleEntity>> circleProvider;

  private final Provider<EventBus> sessionProvider;

  private final Provider<ShakeFeedbackManager> utilitiesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<String> nameProvider;

  private final Provider<AnalyticsTracker> utilsProvider;

  private final Provider<PlaceRepository> storeProvider;

  /**
   * Feeds the controller's placeMarkerSource parameter, which becomes both the initial single
   * layer and the shared first layer.
   */
  private final Provider<PlaceItemSource> mapLayerProvider;

  private final Provider<CrimeMarkerSource> moduleProvider;

  private final Provider<OffenderMapDataSource> reportProvider;

  private final Provider<AvatarBitmapBuilder> builderProvider;

  /**
   * The asserts only run when the JVM has assertions enabled. Without them, a null provider is
   * stored silently and fails later in get().
   */
  public CrimeOffenderMapControllerFactory(MembersInjector<CrimeOffenderMapController> membersInjector, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider, Provider<CrimeOffenderMapLayer> layerProvider, Provider<Flowable<List<MemberEntity>>> memberListProvider, Provider<Observable<CircleEntity>> circleProvider, Provider<EventBus> sessionProvider, Provider<ShakeFeedbackManager> utilitiesProvider, Provider<Context> contextProvider, Provider<String> nameProvider, Provider<AnalyticsTracker> utilsProvider, Provider<PlaceRepository> storeProvider, Provider<PlaceItemSource> mapLayerProvider, Provider<CrimeMarkerSource> moduleProvider, Provider<OffenderMapDataSource> reportProvider, Provider<AvatarBitmapBuilder> builderProvider) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert layerProvider != null;
    this.layerProvider = layerProvider;
    assert memberListProvider != null;
    this.memberListProvider = memberListProvider;
    assert circleProvider != null;
    this.circleProvider = circleProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert utilitiesProvider != null;
    this.utilitiesProvider = utilitiesProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert nameProvider != null;
    this.nameProvider = nameProvider;
    assert utilsProvider != null;
    this.utilsProvider = utilsProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
    assert mapLayerProvider != null;
    this.mapLayerProvider = mapLayerProvider;
    assert moduleProvider != null;
    this.moduleProvider = moduleProvider;
    assert reportProvider != null;
    this.reportProvider = reportProvider;
    assert builderProvider != null;
    this.builderProvider = builderProvider;
  }

  @Override
  public CrimeOffenderMapController get() {  
    // Builds a new controller on every call. The arguments must follow the controller
    // constructor's order exactly. Swapping the two Scheduler providers, or any other pair of the
    // same type, would still compile but wire the wrong value.
    return MembersInjectors.injectMembers(membersInjector, new CrimeOffenderMapController(ioSchedulerProvider.get(), mainSchedulerProvider.get(), layerProvider.get(), memberListProvider.get(), circleProvider.get(), sessionProvider.get(), utilitiesProvider.get(), contextProvider.get(), nameProvider.get(), utilsProvider.get(), storeProvider.get(), mapLayerProvider.get(), moduleProvider.get(), reportProvider.get(), builderProvider.get()));
  }

  /**
   * Takes parameters in the same order as the constructor and forwards them unchanged.
   */
  public static Factory<CrimeOffenderMapController> create(MembersInjector<CrimeOffenderMapController> membersInjector, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider, Provider<CrimeOffenderMapLayer> layerProvider, Provider<Flowable<List<MemberEntity>>> memberListProvider, Provider<Observable<CircleEntity>> circleProvider, Provider<EventBus> sessionProvider, Provider<ShakeFeedbackManager> utilitiesProvider, Provider<Context> contextProvider, Provider<String> nameProvider, Provider<AnalyticsTracker> utilsProvider, Provider<PlaceRepository> storeProvider, Provider<PlaceItemSource> mapLayerProvider, Provider<CrimeMarkerSource> moduleProvider, Provider<OffenderMapDataSource> reportProvider, Provider<AvatarBitmapBuilder> builderProvider) {  
      return new CrimeOffenderMapControllerFactory(membersInjector, ioSchedulerProvider, mainSchedulerProvider, layerProvider, memberListProvider, circleProvider, sessionProvider, utilitiesProvider, contextProvider, nameProvider, utilsProvider, storeProvider, mapLayerProvider, moduleProvider, reportProvider, builderProvider);
  }
}
