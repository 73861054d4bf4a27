/*
 * Supplies an Observable of FeatureFlags built from the Application and a MemberRepository. On
 * each get(), the application provider is resolved first, then the member repository, and both go
 * to the module method provideCircleIdentifierObservable. Its return, an Observable<FeatureFlags>,
 * is null-checked. Whether two calls yield the same Observable is up to the module; this class
 * keeps no reference.
 */
package com.miritec.koko.logged_in;

import android.app.Application;

import com.miritec.android.shared.FeatureFlags;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

import javax.inject.Provider;

public final class SharedStateObservableFactory implements Factory<Observable<FeatureFlags>> {
  private final LoggedInModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<MemberRepository> shareLocationStoreProvider;

  public SharedStateObservableFactory(LoggedInModule module,
      Provider<Application> applicationProvider,
      Provider<MemberRepository> shareLocationStoreProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert shareLocationStoreProvider != null;
    this.shareLocationStoreProvider = shareLocationStoreProvider;
  }

  @Override
  public Observable<FeatureFlags> get() {
    return provideSharedStateObservable();
  }

  public Observable<FeatureFlags> provideSharedStateObservable() {
    // Only a null Observable is rejected here; an Observable that later errors or emits nothing
    // passes through unchanged.
    return Preconditions.checkNotNull(module.provideCircleIdentifierObservable(applicationProvider.get(), shareLocationStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<FeatureFlags>> create(LoggedInModule module,
      Provider<Application> applicationProvider,
      Provider<MemberRepository> shareLocationStoreProvider) {
    return new SharedStateObservableFactory(module, applicationProvider, shareLocationStoreProvider);
  }
}
