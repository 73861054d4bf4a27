/*
 * Implements Dagger's MembersInjector for PremiumPrePurchaseBuilder. It holds one javax.inject
 * Provider per injectable field. On injectMembers it pulls one value from each provider and writes
 * it straight into the builder's package-private fields. The static create method is the entry
 * point; the constructor only stores the providers.
 */
package com.miritec.koko.settings.premium_benefits.premium_pre_purchase;

import dagger.MembersInjector;

public final class PremiumPrePurchaseBuilder_Factory implements MembersInjector<PremiumPrePurchaseBuilder> {
  private final javax.inject.Provider<PrePurchaseRouter> routerProvider;

  private final javax.inject.Provider<PrePurchasePresenter> mvpPresenterProvider;

  private final javax.inject.Provider<PremiumPrePurchasePresenter> presenterProvider;

  public PremiumPrePurchaseBuilder_Factory(
      javax.inject.Provider<PrePurchaseRouter> routerProvider,
      javax.inject.Provider<PrePurchasePresenter> mvpPresenterProvider,
      javax.inject.Provider<PremiumPrePurchasePresenter> presenterProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
    // stored as is.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert mvpPresenterProvider != null;
    this.mvpPresenterProvider = mvpPresenterProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PremiumPrePurchaseBuilder> create(
      javax.inject.Provider<PrePurchaseRouter> routerProvider,
      javax.inject.Provider<PrePurchasePresenter> mvpPresenterProvider,
      javax.inject.Provider<PremiumPrePurchasePresenter> presenterProvider) {
    return new PremiumPrePurchaseBuilder_Factory(
        routerProvider, mvpPresenterProvider, presenterProvider);
  }

  @Override
  public void injectMembers(PremiumPrePurchaseBuilder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once per injection, so whether instances are shared depends on the
    // providers.
    instance.router = routerProvider.get();
    instance.mvpPresenter = mvpPresenterProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
