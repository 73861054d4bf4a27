/*
 * Assigns the three presenter fields of a DCMInjector from their providers. create wraps the
 * constructor, and injectMembers rejects a null target with a NullPointerException.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DCMInjector_MembersInjector implements MembersInjector<DCMInjector> {
  private final Provider<DCMScreenPresenter> screenPresenterProvider;
  private final Provider<DCMViewPresenter> viewPresenterProvider;
  private final Provider<DCMPresenter> presenterProvider;

  public DCMInjector_MembersInjector(
      Provider<DCMScreenPresenter> screenPresenterProvider,
      Provider<DCMViewPresenter> viewPresenterProvider,
      Provider<DCMPresenter> presenterProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails on its first get.
    assert screenPresenterProvider != null;
    this.screenPresenterProvider = screenPresenterProvider;
    assert viewPresenterProvider != null;
    this.viewPresenterProvider = viewPresenterProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DCMInjector> create(
      Provider<DCMScreenPresenter> screenPresenterProvider,
      Provider<DCMViewPresenter> viewPresenterProvider,
      Provider<DCMPresenter> presenterProvider) {
      return new DCMInjector_MembersInjector(screenPresenterProvider, viewPresenterProvider, presenterProvider);
  }

  @Override
  public void injectMembers(DCMInjector instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The screen presenter is fetched before the presenter. DCMModule sets the presenter it
    // returns from getPresenter only while it builds a screen presenter.
    instance.screenPresenter = screenPresenterProvider.get();
    instance.viewPresenter = viewPresenterProvider.get();
    instance.presenter = presenterProvider.get();
  }
}
