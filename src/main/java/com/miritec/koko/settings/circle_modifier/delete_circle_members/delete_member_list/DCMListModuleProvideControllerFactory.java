/*
 * Dagger factory that builds the member list controller. Each get() reads the Application and the
 * section queue from their providers and passes them to the module's provideController.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Queue;

import javax.inject.Provider;

/**
 * Dagger factory that builds the member list controller from the Application and the queue.
 */
public final class DCMListModuleProvideControllerFactory implements Factory<DCMListController> {
  private final DCMListModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<Queue<DCMListPresenter>> queueProvider;

  public DCMListModuleProvideControllerFactory(
      DCMListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<DCMListPresenter>> queueProvider) {
    // These asserts run only with assertions enabled; otherwise a null is stored and fails later
    // in get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert queueProvider != null;
    this.queueProvider = queueProvider;
  }

  @Override
  public DCMListController get() {
    // No caching: every call builds a new controller. A null result throws NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(
        module.provideController(applicationProvider.get(), queueProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DCMListController> create(
      DCMListModule module,
      Provider<Application> applicationProvider,
      Provider<Queue<DCMListPresenter>> queueProvider) {
    // Static entry point, the same as calling the constructor.
    return new DCMListModuleProvideControllerFactory(module, applicationProvider, queueProvider);
  }
}
