/*
 * Dagger factory that wraps the AnalyticsTracker in a LaunchTimer through
 * RootModule.createSpinnerController.
 */
package com.miritec.koko.root;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.LaunchTimer;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideSpinnerControllerFactory implements Factory<LaunchTimer> {
  private final RootModule module;
  private final Provider<AnalyticsTracker> trackerProvider;

  public ProvideSpinnerControllerFactory(RootModule module, Provider<AnalyticsTracker>
          trackerProvider) {
    assert module != null;
    this.module = module;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public LaunchTimer get() {
    // RootPresenter receives a LaunchTimer through setFullscreenSpinner and calls reportLaunch on
    // it at most once per onStart; a null from the module throws NullPointerException here.
    return Preconditions.checkNotNull(
        module.createSpinnerController(trackerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LaunchTimer> create(
      RootModule module, Provider<AnalyticsTracker> trackerProvider) {
    return new ProvideSpinnerControllerFactory(module, trackerProvider);
  }
}
