/*
 * Dagger factory that creates an AnalyticsTracker for the injected Context through
 * RootModule.createTracker.
 */
package com.miritec.koko.root;

import android.content.Context;

import com.miritec.kokocore.utils.AnalyticsTracker;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideTrackerFactory implements Factory<AnalyticsTracker> {
  private final RootModule module;
  private final Provider<Context> contextProvider;

  public ProvideTrackerFactory(RootModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsTracker get() {
    // The module pairs the context with the Amplitude shared instance; each get makes a new
    // tracker, and the split literal is one message.
    return Preconditions.checkNotNull(module.createTracker(contextProvider.get()), "Cannot " + "return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsTracker> create(RootModule module, Provider<Context> contextProvider) {
    return new ProvideTrackerFactory(module, contextProvider);
  }
}
