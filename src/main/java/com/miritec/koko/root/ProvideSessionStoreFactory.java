/*
 * Dagger factory that assembles a ShakeFeedbackManager from a Context, the EventBus and the
 * AnalyticsTracker, leaving construction to RootModule.createSessionStore. The three providers are
 * read only when get runs, in the module's parameter order. A null result throws
 * NullPointerException.
 */
package com.miritec.koko.root;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideSessionStoreFactory implements Factory<ShakeFeedbackManager> {
  private final RootModule module;
  private final Provider<Context> contextProvider;
  /**
   * Supplies the EventBus the new manager is constructed with, the same type RootPresenter
   * receives.
   */
  private final Provider<EventBus> core360Provider;
  private final Provider<AnalyticsTracker> trackerProvider;

  public ProvideSessionStoreFactory(RootModule module,
                                    Provider<Context> contextProvider,
                                    Provider<EventBus> core360Provider,
                                    Provider<AnalyticsTracker> trackerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert core360Provider != null;
    this.core360Provider = core360Provider;
    assert trackerProvider != null;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public ShakeFeedbackManager get() {
    // Each call constructs a new manager from whatever the three providers return at that moment;
    // RootModule.createTracker, for one, makes a new tracker on every call.
    return Preconditions.checkNotNull(
        module.createSessionStore(
            contextProvider.get(),
            core360Provider.get(),
            trackerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShakeFeedbackManager> create(RootModule module,
                                             Provider<Context> contextProvider,
                                             Provider<EventBus> core360Provider,
                                             Provider<AnalyticsTracker> trackerProvider) {
    return new ProvideSessionStoreFactory(module, contextProvider, core360Provider,
            trackerProvider);
  }
}
