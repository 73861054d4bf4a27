/*
 * Fills the package-private fields of an AdminStatusBuilder from three providers. Each provider is
 * checked by assertion when the injector is built and is read again on every injectMembers call.
 */
package com.miritec.koko.settings.circle_modifier.admin_status;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdminStatusBuilderMembersInjector implements MembersInjector<AdminStatusBuilder> {
  private final Provider<AdminStatusInteractor> interactorProvider;

  private final Provider<AdminStatusRouter> routerProvider;

  private final Provider<AdminStatusPresenter> presenterProvider;

  public AdminStatusBuilderMembersInjector(
      Provider<AdminStatusInteractor> interactorProvider,
      Provider<AdminStatusRouter> routerProvider,
      Provider<AdminStatusPresenter> presenterProvider) {  
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AdminStatusBuilder> create(
      Provider<AdminStatusInteractor> interactorProvider,
      Provider<AdminStatusRouter> routerProvider,
      Provider<AdminStatusPresenter> presenterProvider) {  
      return new AdminStatusBuilderMembersInjector(interactorProvider, routerProvider, presenterProvider);
  }

  @Override
  public void injectMembers(AdminStatusBuilder instance) {
    // A null target fails at once with an explicit message, before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The interactor is resolved first. If the presenter provider reads
    // AdminStatusModule.getPresenter, this order matters, because the module only creates the
    // presenter inside provideInteractor.
    instance.interactor = interactorProvider.get();
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
