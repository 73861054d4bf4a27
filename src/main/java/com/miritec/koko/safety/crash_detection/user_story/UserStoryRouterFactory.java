/*
 * Dagger factory that makes a UserStoryRouter by taking the Application and both schedulers from
 * their providers and passing them to the module. get() does no caching, so every call makes the
 * module build a new presenter and router pair.
 */
package com.miritec.koko.safety.crash_detection.user_story;

import android.app.Application;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

public final class UserStoryRouterFactory implements Factory<UserStoryRouter> {
  private final UserStoryModule module;
  private final javax.inject.Provider<Application> applicationProvider;
  private final javax.inject.Provider<Scheduler> ioSchedulerProvider;
  private final javax.inject.Provider<Scheduler> mainSchedulerProvider;

  public UserStoryRouterFactory(
      UserStoryModule module,
      javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<Scheduler> ioSchedulerProvider,
      javax.inject.Provider<Scheduler> mainSchedulerProvider) {
    // These asserts only run when assertions are enabled; otherwise null arguments are stored and
    // fail later on use.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
  }

  @Override
  public UserStoryRouter get() {
    return provideRouter();
  }

  public UserStoryRouter provideRouter() {
    // A null from the module becomes a NullPointerException with this message.
    return dagger.internal.Preconditions.checkNotNull(
        module.provideRouter(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserStoryRouter> create(
      UserStoryModule module,
      javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<Scheduler> ioSchedulerProvider,
      javax.inject.Provider<Scheduler> mainSchedulerProvider) {
    return new UserStoryRouterFactory(
        module, applicationProvider, ioSchedulerProvider, mainSchedulerProvider);
  }
}
