/*
 * Fills a CreateScope's router and interactor fields from two providers, and rejects a null
 * target.
 */
package com.miritec.koko.logged_in.onboarding.circles.create;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateScopeMembersInjector implements MembersInjector<CreateScope> {
  private final Provider<CreateRouter> routerProvider;

  private final Provider<CreateInteractor> interactorProvider;

  public CreateScopeMembersInjector(
      Provider<CreateRouter> routerProvider, Provider<CreateInteractor> interactorProvider) {
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<CreateScope> create(
      Provider<CreateRouter> routerProvider, Provider<CreateInteractor> interactorProvider) {
    return new CreateScopeMembersInjector(routerProvider, interactorProvider);
  }

  @Override
  public void injectMembers(CreateScope instance) {
    // A null target is rejected with this message before either provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched first, then the interactor, and each comes from its own provider call.
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
