/*
 * Dagger factory that builds the place-detail presenter. On each get call it pulls the
 * activity-event subject from its provider and passes it to the module's providePresenter. A null
 * presenter from the module throws rather than being injected.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import com.miritec.koko.rx.ActivityEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.subjects.PublishSubject;
import javax.inject.Provider;

public final class PlaceDetailModule_ProvidePresenterFactory implements Factory<PlaceDetailPresenter> {

  private final PlaceDetailModule module;
  private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

  public PlaceDetailModule_ProvidePresenterFactory(
      PlaceDetailModule module, 
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {
    assert module != null;
    this.module = module;
    assert activityEventsProvider != null;
    this.activityEventsProvider = activityEventsProvider;
  }

  @Override
  public PlaceDetailPresenter get() {
    return providePresenter();
  }

  public PlaceDetailPresenter providePresenter() {  
    // The subject is fetched at call time, so whether each presenter shares one subject depends on
    // how that provider is scoped.
    return Preconditions.checkNotNull(
        module.providePresenter(activityEventsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaceDetailPresenter> create(
      PlaceDetailModule module, 
      Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {  
    return new PlaceDetailModule_ProvidePresenterFactory(module, activityEventsProvider);
  }
}
