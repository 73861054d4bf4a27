/*
 * Asks AdminStatusModule for a router on each get, and the module creates a new AdminStatusRouter
 * on every call. A null result would make Preconditions throw.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdminStatusRouterFactory implements Factory<AdminStatusRouter> {
  private final AdminStatusModule module;

  public AdminStatusRouterFactory(AdminStatusModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public AdminStatusRouter get() {  
    return Preconditions.checkNotNull(module.provideRouter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AdminStatusRouter> create(AdminStatusModule module) {  
    return new AdminStatusRouterFactory(module); 
  }
}
