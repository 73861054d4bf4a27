/*
 * Fills the handlerThread field of a CircleSettingStoreModule from a provider.
 */
package com.miritec.model_store.circle_setting_store;

import android.os.HandlerThread;

import javax.inject.Provider;

public final class CircleSettingStoreMembersInjector implements dagger.MembersInjector<CircleSettingStoreModule> {

  private final Provider<HandlerThread> handlerThreadProvider;

  public CircleSettingStoreMembersInjector(Provider<HandlerThread> handlerThreadProvider) {
    // The assert runs only when the JVM has assertions enabled.
    assert handlerThreadProvider != null;
    this.handlerThreadProvider = handlerThreadProvider;
  }

  public static dagger.MembersInjector<CircleSettingStoreModule> create(
      Provider<HandlerThread> handlerThreadProvider) {
    return new CircleSettingStoreMembersInjector(handlerThreadProvider);
  }




  @Override
  public void injectMembers(CircleSettingStoreModule instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    // The provider is asked again on every injection, so each module gets whatever thread it
    // supplies at that time.
    instance.handlerThread = handlerThreadProvider.get();
  }
}
