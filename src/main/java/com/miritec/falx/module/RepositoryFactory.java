/*
 * Supplies the Repository from RepositoryModule.provideRepository and throws NullPointerException
 * if the module returns null. The component memoizes it, so there it runs once.
 */
package com.miritec.falx.module;

import com.miritec.falx.data.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryFactory implements Factory<Repository> {
  private final RepositoryModule module;

  public RepositoryFactory(RepositoryModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Repository get() {  
    // Called directly, every get returns a new DefaultRepository.
    return Preconditions.checkNotNull(module.provideRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Repository> create(RepositoryModule module) {  
    return new RepositoryFactory(module);
  }
}
