/*
 * Dagger Factory for PlaceItemSource. It holds one Provider per constructor argument plus a
 * MembersInjector. Each get() pulls values from all four providers and builds a new
 * PlaceItemSource with the public constructor. It then passes that instance through
 * MembersInjectors.injectMembers and returns it. Nothing is cached, so two get() calls give two
 * separate sources, each with its own streams.
 */
package com.miritec.koko.map.places;

import android.content.Context;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

import javax.inject.Provider;

public final class PlaceItemSourceFactory implements Factory<PlaceItemSource> {
  private final MembersInjector<PlaceItemSource> membersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Flowable<List<PlaceEntity>>> placesProvider;
  private final Provider<Flowable<List<MemberEntity>>> membersProvider;
  private final Provider<Observable<CircleEntity>> circleProvider;
  public PlaceItemSourceFactory(MembersInjector<PlaceItemSource> membersInjector,
      Provider<Context> contextProvider,
      Provider<Flowable<List<PlaceEntity>>> placesProvider, Provider<Flowable<List<MemberEntity>>> membersProvider, Provider<Observable<CircleEntity>> circleProvider) {
    // These checks run only when Java assertions are enabled; otherwise null arguments are stored
    // as they are and fail later in get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert placesProvider != null;
    this.placesProvider = placesProvider;
    assert membersProvider != null;
    this.membersProvider = membersProvider;
    assert circleProvider != null;
    this.circleProvider = circleProvider;
  }
  @Override
  public PlaceItemSource get() {
    return MembersInjectors.injectMembers(membersInjector,
        new PlaceItemSource(contextProvider.get(), placesProvider.get(), membersProvider.get(), circleProvider.get()));
  }
  /**
   * Static shortcut that calls the constructor with the same arguments and returns it typed as the
   * Factory interface.
   */
  public static Factory<PlaceItemSource> create(MembersInjector<PlaceItemSource> membersInjector,
      Provider<Context> contextProvider,
      Provider<Flowable<List<PlaceEntity>>> placesProvider, Provider<Flowable<List<MemberEntity>>> membersProvider, Provider<Observable<CircleEntity>> circleProvider) {
    return new PlaceItemSourceFactory(membersInjector, contextProvider, placesProvider, membersProvider, circleProvider);
  }
}
