/*
 * Fills a CreatorRelationComponent's router, presenter and interactor fields from three Dagger
 * providers. The providers are captured once at construction, and each injectMembers call asks all
 * three for a value again. The fields are set in a fixed order: router, then presenter, then
 * interactor.
 */
package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CreatorRelationComponent_MembersInjector implements MembersInjector<CreatorRelationComponent> {
  private final Provider<CreatorRelationRouter> routerProvider;

  private final Provider<CreatorRelationPresenter> presenterProvider;

  private final Provider<CreatorRelationInteractor> interactorProvider;

  public CreatorRelationComponent_MembersInjector(
      Provider<CreatorRelationRouter> routerProvider,
      Provider<CreatorRelationPresenter> presenterProvider,
      Provider<CreatorRelationInteractor> interactorProvider) {
    // Java asserts run only when assertions are enabled, so with them off a null provider surfaces
    // later as a NullPointerException inside injectMembers.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<CreatorRelationComponent> create(
      Provider<CreatorRelationRouter> routerProvider,
      Provider<CreatorRelationPresenter> presenterProvider,
      Provider<CreatorRelationInteractor> interactorProvider) {
    return new CreatorRelationComponent_MembersInjector(
        routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(CreatorRelationComponent instance) {
    // Rejects a null target up front rather than failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched before the interactor. If the interactor provider reads
    // CreatorRelationModule.getInteractor, that value only exists after provideRouter has run, so
    // swapping these lines could yield null.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
