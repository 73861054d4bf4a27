/*
 * Dagger factory for SignUpNavigator. Each get call takes the Application from its provider and
 * passes it to SignUpModule.provideSignUpNavigator, which builds a new navigator every time.
 * create is a static shortcut for the constructor.
 */
package com.miritec.koko.logged_out.sign_up;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SignUpNavigatorFactory implements Factory<SignUpNavigator> {
  private final SignUpModule module;

  private final Provider<Application> applicationProvider;

  public SignUpNavigatorFactory(
      SignUpModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SignUpNavigator get() {
    // checkNotNull throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideSignUpNavigator(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignUpNavigator> create(
      SignUpModule module, Provider<Application> applicationProvider) {
    return new SignUpNavigatorFactory(module, applicationProvider);
  }
}
