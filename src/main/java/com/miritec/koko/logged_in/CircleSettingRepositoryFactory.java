/*
 * Supplies a CircleSettingStore by combining a CircleSettingLocalStore and a
 * CircleSettingRemoteStore, each obtained from its Provider, through
 * LoggedInModule.provideCircleSettingStore. Its two inputs are the types that
 * CircleSettingStoreFactory and CircleSettingRemoteFactory supply, so resolving this store pulls
 * in both of them.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.circle_setting_store.CircleSettingLocalStore;
import com.miritec.model_store.circle_setting_store.CircleSettingRemoteStore;
import com.miritec.model_store.circle_setting_store.CircleSettingStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CircleSettingRepositoryFactory implements Factory<CircleSettingStore> {
  private final LoggedInModule module;

  private final Provider<CircleSettingLocalStore> circleSettingStoreProvider;

  private final Provider<CircleSettingRemoteStore> circleSettingRemoteProvider;

  public CircleSettingRepositoryFactory(
      LoggedInModule module,
      Provider<CircleSettingLocalStore> circleSettingStoreProvider,
      Provider<CircleSettingRemoteStore> circleSettingRemoteProvider) {
    // These asserts run only when the JVM has assertions enabled. Without them a null argument is
    // stored, and the failure appears later as a NullPointerException in get.
    assert module != null;
    this.module = module;
    assert circleSettingStoreProvider != null;
    this.circleSettingStoreProvider = circleSettingStoreProvider;
    assert circleSettingRemoteProvider != null;
    this.circleSettingRemoteProvider = circleSettingRemoteProvider;
  }

  /**
   * The local store is requested before the remote one. checkNotNull turns a null module result
   * into a NullPointerException, so the null never reaches the code that consumes the store.
   */
  @Override
  public CircleSettingStore get() {
    return Preconditions.checkNotNull(
        module.provideCircleSettingStore(circleSettingStoreProvider.get(), circleSettingRemoteProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CircleSettingStore> create(
      LoggedInModule module,
      Provider<CircleSettingLocalStore> circleSettingStoreProvider,
      Provider<CircleSettingRemoteStore> circleSettingRemoteProvider) {
    return new CircleSettingRepositoryFactory(module, circleSettingStoreProvider, circleSettingRemoteProvider);
  }
}
