/*
 * Field injector for MessagingViewFactory: injectMembers sets its package-private router and
 * presenter fields by calling each provider once, router first.
 */
package com.miritec.koko.messaging;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills MessagingViewFactory's router and presenter fields from their providers.
 */
public final class MessagingViewFactory_MembersInjector implements MembersInjector<MessagingViewFactory> {
  private final Provider<LaunchMessagingRouter> routerProvider;

  private final Provider<LaunchMessagingPresenter> presenterProvider;

  public MessagingViewFactory_MembersInjector(
      Provider<LaunchMessagingRouter> routerProvider,
      Provider<LaunchMessagingPresenter> presenterProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MessagingViewFactory> create(
      Provider<LaunchMessagingRouter> routerProvider,
      Provider<LaunchMessagingPresenter> presenterProvider) {
    return new MessagingViewFactory_MembersInjector(routerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(MessagingViewFactory instance) {
    if (instance == null) {
      // A null target fails fast here, before any field is written.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is resolved first; the presenter stored next comes from a separate provider call,
    // so it matches the router's presenter only when that provider returns one shared instance.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
