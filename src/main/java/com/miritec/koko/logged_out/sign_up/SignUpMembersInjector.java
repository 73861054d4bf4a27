/*
 * Fills a SignUpInjectTarget's navigator and interactor fields from two providers; create is a
 * static shortcut for the constructor.
 */
package com.miritec.koko.logged_out.sign_up;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SignUpMembersInjector implements MembersInjector<SignUpInjectTarget> {
  private final Provider<SignUpNavigator> navigatorProvider;

  private final Provider<SignUpInteractor> interactorProvider;

  public SignUpMembersInjector(
      Provider<SignUpNavigator> navigatorProvider, Provider<SignUpInteractor> interactorProvider) {
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<SignUpInjectTarget> create(
      Provider<SignUpNavigator> navigatorProvider, Provider<SignUpInteractor> interactorProvider) {
    return new SignUpMembersInjector(navigatorProvider, interactorProvider);
  }

  @Override
  public void injectMembers(SignUpInjectTarget instance) {
    // A null target fails at once, before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The two fields come from separate provider calls. The target's navigator therefore matches
    // the interactor's own navigator only if both come from one shared instance.
    instance.navigator = navigatorProvider.get();
    instance.interactor = interactorProvider.get();
  }
}
