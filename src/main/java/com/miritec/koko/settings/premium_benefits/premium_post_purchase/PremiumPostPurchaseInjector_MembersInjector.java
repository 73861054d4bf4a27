/*
 * Sets the three @Inject fields of a PremiumPostPurchaseInjector by taking one instance from each
 * provider it holds.
 */
package com.miritec.koko.settings.premium_benefits.premium_post_purchase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PremiumPostPurchaseInjector_MembersInjector
    implements MembersInjector<PremiumPostPurchaseInjector> {
  private final Provider<PremiumPostPurchaseInteractor> interactorProvider;

  private final Provider<PremiumPostPurchaseScreen> screenProvider;

  private final Provider<PremiumPostPurchasePresenter> presenterProvider;

  public PremiumPostPurchaseInjector_MembersInjector(
      Provider<PremiumPostPurchaseInteractor> interactorProvider,
      Provider<PremiumPostPurchaseScreen> screenProvider,
      Provider<PremiumPostPurchasePresenter> presenterProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored as given and throws on its first get.
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert screenProvider != null;
    this.screenProvider = screenProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PremiumPostPurchaseInjector> create(
      Provider<PremiumPostPurchaseInteractor> interactorProvider,
      Provider<PremiumPostPurchaseScreen> screenProvider,
      Provider<PremiumPostPurchasePresenter> presenterProvider) {
    return new PremiumPostPurchaseInjector_MembersInjector(
        interactorProvider,
        screenProvider,
        presenterProvider);
  }

  @Override
  public void injectMembers(PremiumPostPurchaseInjector instance) {
    // A null target throws NullPointerException before any provider is asked for an instance.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in the order interactor, screen, presenter. When these are the module's
    // factories, this order matters: the module stores the presenter only while providing the
    // interactor, so asking for the presenter first would hit a null.
    instance.interactor = interactorProvider.get();
    instance.screen = screenProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
