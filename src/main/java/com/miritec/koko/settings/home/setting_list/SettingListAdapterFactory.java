/*
 * Dagger factory that builds a SettingListAdapter on each get call. It pulls an Application and a
 * section queue from its providers and passes both to the module's provideInjector method.
 */
package com.miritec.koko.settings.home.setting_list;

import android.app.Application;

import java.util.Queue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SettingListAdapterFactory implements Factory<SettingListAdapter> {
  private final SettingListModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Queue<SettingListSection>> queueProvider;

  public SettingListAdapterFactory(
      SettingListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<SettingListSection>> queueProvider) {
    // These asserts run only when the JVM has assertions enabled, so without them a null provider
    // is not caught until get is called.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert queueProvider != null;
    this.queueProvider = queueProvider;
  }

  @Override
  public SettingListAdapter get() {
    // Both providers are asked again on every call, so whether the application or queue is shared
    // depends on how those providers are scoped; a null result from the module throws
    // NullPointerException here.
    return Preconditions.checkNotNull(
        module.provideInjector(applicationProvider.get(), queueProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingListAdapter> create(
      SettingListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<SettingListSection>> queueProvider) {
    return new SettingListAdapterFactory(module, applicationProvider, queueProvider);
  }
}
