/*
 * Hands out a presenter by calling MessagingModule.providePresenter on every get, which builds a
 * new LaunchMessagingPresenter each time; its interactor stays unset until provideRouter runs with
 * it.
 */
package com.miritec.koko.messaging;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies LaunchMessagingPresenter from MessagingModule.providePresenter.
 */
public final class MessagingModule_ProvidePresenterFactory implements Factory<LaunchMessagingPresenter> {
  private final MessagingModule module;

  public MessagingModule_ProvidePresenterFactory(MessagingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LaunchMessagingPresenter get() {
    // A null result becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LaunchMessagingPresenter> create(MessagingModule module) {
    return new MessagingModule_ProvidePresenterFactory(module);
  }
}
