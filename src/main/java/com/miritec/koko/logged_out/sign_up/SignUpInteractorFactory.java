/*
 * Dagger factory for SignUpInteractor. It holds the SignUpModule plus one provider per constructor
 * dependency, and each get call asks every provider for a value and passes the results to
 * SignUpModule.provideSignUpInteractor. Because that module method always constructs a new object,
 * each get yields a separate interactor. Building it also calls setInteractor on the navigator
 * that the navigator provider returned. create is a static shortcut for the constructor.
 */
package com.miritec.koko.logged_out.sign_up;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.root.RootPresenter;
import com.miritec.onboarding.util.SignUpUtil;
import com.miritec.onboarding.util.UserLookupUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class SignUpInteractorFactory implements Factory<SignUpInteractor> {
  /**
   * Supplies provideSignUpInteractor; the factory holds no state beyond the module and the
   * providers.
   */
  private final SignUpModule module;

  /**
   * The two scheduler providers are told apart only by position: the first becomes the subscribe
   * scheduler and the second the observe scheduler, so swapping the arguments swaps the threading.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  /**
   * Whatever navigator this returns is linked back to the new interactor during construction. If
   * it returns a shared navigator, the interactor built most recently replaces the earlier link.
   */
  private final Provider<SignUpNavigator> navigatorProvider;

  private final Provider<UserLookupUtil> onboardingServiceProvider;

  private final Provider<LoggedOutInteractor.ScreenListener> listenerProvider;

  private final Provider<SignUpUtil> signUpServiceProvider;

  private final Provider<Context> contextProvider;

  private final Provider<EventBus> broadcastSenderProvider;

  private final Provider<RootPresenter.SessionSwitcher> sessionStateProvider;

  public SignUpInteractorFactory(
      SignUpModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<SignUpNavigator> navigatorProvider,
      Provider<UserLookupUtil> onboardingServiceProvider,
      Provider<LoggedOutInteractor.ScreenListener> listenerProvider,
      Provider<SignUpUtil> signUpServiceProvider,
      Provider<Context> contextProvider,
      Provider<EventBus> broadcastSenderProvider,
      Provider<RootPresenter.SessionSwitcher> sessionStateProvider) {
    // Each assert runs only when assertions are enabled. Otherwise a null provider is stored and
    // fails later, when get calls it.
    assert module != null;
    this.module = module;
    assert subscribeSchedulerProvider != null;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    assert observeSchedulerProvider != null;
    this.observeSchedulerProvider = observeSchedulerProvider;
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
    assert onboardingServiceProvider != null;
    this.onboardingServiceProvider = onboardingServiceProvider;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
    assert signUpServiceProvider != null;
    this.signUpServiceProvider = signUpServiceProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert broadcastSenderProvider != null;
    this.broadcastSenderProvider = broadcastSenderProvider;
    assert sessionStateProvider != null;
    this.sessionStateProvider = sessionStateProvider;
  }

  @Override
  public SignUpInteractor get() {
    // Providers are called once per get, in argument order from left to right.
    // Preconditions.checkNotNull throws a NullPointerException with the given message if the
    // module returns null.
    return Preconditions.checkNotNull(
        module.provideSignUpInteractor(
            subscribeSchedulerProvider.get(),
            observeSchedulerProvider.get(),
            navigatorProvider.get(),
            onboardingServiceProvider.get(),
            listenerProvider.get(),
            signUpServiceProvider.get(),
            contextProvider.get(),
            broadcastSenderProvider.get(),
            sessionStateProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignUpInteractor> create(
      SignUpModule module,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<SignUpNavigator> navigatorProvider,
      Provider<UserLookupUtil> onboardingServiceProvider,
      Provider<LoggedOutInteractor.ScreenListener> listenerProvider,
      Provider<SignUpUtil> signUpServiceProvider,
      Provider<Context> contextProvider,
      Provider<EventBus> broadcastSenderProvider,
      Provider<RootPresenter.SessionSwitcher> sessionStateProvider) {
    return new SignUpInteractorFactory(
        module,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        navigatorProvider,
        onboardingServiceProvider,
        listenerProvider,
        signUpServiceProvider,
        contextProvider,
        broadcastSenderProvider,
        sessionStateProvider);
  }
}
