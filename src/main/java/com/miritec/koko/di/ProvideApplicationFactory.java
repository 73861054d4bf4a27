/*
 * Returns the Application held by AppModule on each get, and throws a NullPointerException with
 * the given message if the module returns null. The constructor's null check runs only when Java
 * assertions are enabled.
 */
package com.miritec.koko.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public ProvideApplicationFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {
    return Preconditions.checkNotNull(
        module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(AppModule module) {
    return new ProvideApplicationFactory(module);
  }
}
