/*
 * Fills the package-private router, presenter and interactor fields of a ShareCodeInjector from
 * three providers held since construction.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ShareCodeInjector_MembersInjector implements MembersInjector<ShareCodeInjector> {
  private final Provider<ShareCodeRouter> routerProvider;

  private final Provider<ShareCodePresenter> presenterProvider;

  private final Provider<ShareCodeInteractor> interactorProvider;

  /**
   * Each provider must be non-null; the asserts only check this when Java assertions are enabled.
   */
  public ShareCodeInjector_MembersInjector(
      Provider<ShareCodeRouter> routerProvider,
      Provider<ShareCodePresenter> presenterProvider,
      Provider<ShareCodeInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<ShareCodeInjector> create(
      Provider<ShareCodeRouter> routerProvider,
      Provider<ShareCodePresenter> presenterProvider,
      Provider<ShareCodeInteractor> interactorProvider) {
    return new ShareCodeInjector_MembersInjector(
        routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(ShareCodeInjector instance) {
    // A null target is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field takes whatever its provider returns at this moment, so the router is obtained
    // first. Through ShareCodeModule, that call also builds the interactor that the interactor
    // provider returns two lines later.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
