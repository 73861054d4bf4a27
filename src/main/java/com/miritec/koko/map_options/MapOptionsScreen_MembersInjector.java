/*
 * Fills a MapOptionsScreen's router and presenter fields from two providers, fetching both values
 * each time a screen is injected.
 */
package com.miritec.koko.map_options;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class MapOptionsScreen_MembersInjector implements MembersInjector<MapOptionsScreen> {
  private final Provider<MapOptionsRouter> routerProvider;
  
  private final Provider<MapOptionsPresenter> presenterProvider;

  public MapOptionsScreen_MembersInjector(
      Provider<MapOptionsRouter> routerProvider,
      Provider<MapOptionsPresenter> presenterProvider) {
    // These checks apply only when Java assertions are enabled.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MapOptionsScreen> create(
      Provider<MapOptionsRouter> routerProvider, 
      Provider<MapOptionsPresenter> presenterProvider) {
    return new MapOptionsScreen_MembersInjector(routerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MapOptionsScreen instance) {
    // A null screen is rejected up front with a clear message, instead of failing on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is resolved before the presenter, so any construction work the router provider
    // does happens first.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
