/*
 * Sets the three dependency fields of a CrashDetectionInjector from stored providers; create is a
 * static shortcut for the constructor.
 */
package com.miritec.koko.safety.crash_detection;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CrashDetectionInjector_MembersInjector
    implements MembersInjector<CrashDetectionInjector> {
  private final Provider<CrashDetectionRouter> navigatorProvider;

  private final Provider<CrashDetectionPresenter> presenterProvider;

  private final Provider<CrashDetectionListPresenter> listPresenterProvider;

  public CrashDetectionInjector_MembersInjector(
      Provider<CrashDetectionRouter> navigatorProvider,
      Provider<CrashDetectionPresenter> presenterProvider,
      Provider<CrashDetectionListPresenter> listPresenterProvider) {
    // These assert checks run only when Java assertions are enabled; otherwise a null provider is
    // stored and fails later in injectMembers.
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert listPresenterProvider != null;
    this.listPresenterProvider = listPresenterProvider;
  }

  public static MembersInjector<CrashDetectionInjector> create(
      Provider<CrashDetectionRouter> navigatorProvider,
      Provider<CrashDetectionPresenter> presenterProvider,
      Provider<CrashDetectionListPresenter> listPresenterProvider) {
    return new CrashDetectionInjector_MembersInjector(
        navigatorProvider, presenterProvider, listPresenterProvider);
  }

  @Override
  public void injectMembers(CrashDetectionInjector instance) {
    // A null target fails fast here rather than at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks every provider again, so whether instances are shared across injectors
    // depends on how each provider is scoped.
    instance.navigator = navigatorProvider.get();
    instance.presenter = presenterProvider.get();
    instance.listPresenter = listPresenterProvider.get();
  }
}
