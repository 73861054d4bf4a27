/*
 * Fills a PillarComponent's router and presenter fields from two providers; each injectMembers
 * call asks both providers again, so whether the same instances come back depends on how those
 * providers are built.
 */
package com.miritec.koko.pillardi;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class PillarComponentMembersInjector implements MembersInjector<PillarComponent> {
  private final Provider<PillarRouter> routerProvider;
  private final Provider<PillarPresenter> presenterProvider;

  public PillarComponentMembersInjector(Provider<PillarRouter> routerProvider, Provider<PillarPresenter> presenterProvider) {  
    // The asserts only run when Java assertions are enabled, so without them a null provider fails
    // later, inside injectMembers.
    assert routerProvider != null;
    this.routerProvider = routerProvider;  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PillarComponent> create(Provider<PillarRouter> routerProvider, Provider<PillarPresenter> presenterProvider) {  
    return new PillarComponentMembersInjector(routerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(PillarComponent instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
