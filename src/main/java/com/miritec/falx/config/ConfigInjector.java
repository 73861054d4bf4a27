/*
 * Supplies the repository to any Configurable through its setter, taking the Repository from the
 * given Provider at each injection.
 */
package com.miritec.falx.config;

import com.miritec.falx.data.Repository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Hands the repository to a Configurable.
 */
public final class ConfigInjector implements MembersInjector<Configurable> {
  /**
   * Asked once for each injectMembers call.
   */
  private final Provider<Repository> repositoryProvider;

  public ConfigInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<Configurable> create(Provider<Repository> repositoryProvider) {
    return new ConfigInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(Configurable instance) {
    // A null target fails here, before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.setRepository(repositoryProvider.get());
  }
}
