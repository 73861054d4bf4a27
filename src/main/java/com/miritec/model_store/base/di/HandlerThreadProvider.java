/*
 * Adapts CircleStoreModule to Dagger's Factory: get asks the module for a new HandlerThread each
 * time and throws NullPointerException with a message if the module returns null. Caching comes
 * from the DoubleCheck wrapper in DaggerCircleStoreComponent.
 */
package com.miritec.model_store.base.di;

import android.os.HandlerThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HandlerThreadProvider implements Factory<HandlerThread> {
  private final CircleStoreModule module;

  public HandlerThreadProvider(CircleStoreModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public HandlerThread get() {
    return provideHandlerThread();
  }

  public HandlerThread provideHandlerThread() {
    return Preconditions.checkNotNull(
        module.createHandlerThread(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HandlerThread> create(CircleStoreModule module) {  
    return new HandlerThreadProvider(module);
  }
}
