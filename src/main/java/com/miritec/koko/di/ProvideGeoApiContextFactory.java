/*
 * Builds a GeoApiContext through AppModule on each get, first pulling a Context from the injected
 * provider, so every call produces a new client. A null result throws a NullPointerException, and
 * the asserts on the module and provider only run when Java assertions are enabled.
 */
package com.miritec.koko.di;

import android.content.Context;

import com.google.maps.GeoApiContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideGeoApiContextFactory implements Factory<GeoApiContext> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public ProvideGeoApiContextFactory(AppModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public GeoApiContext get() {
    return Preconditions.checkNotNull(
        module.provideGeoApiContext(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GeoApiContext> create(AppModule module,
      Provider<Context> contextProvider) {
    return new ProvideGeoApiContextFactory(module, contextProvider);
  }
}
