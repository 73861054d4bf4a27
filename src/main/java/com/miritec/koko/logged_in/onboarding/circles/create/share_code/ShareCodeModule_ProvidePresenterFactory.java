/*
 * Supplies share-code presenters by delegating to the module.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ShareCodeModule_ProvidePresenterFactory implements Factory<ShareCodePresenter> {
  private final ShareCodeModule module;

  public ShareCodeModule_ProvidePresenterFactory(ShareCodeModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ShareCodePresenter get() {  
    return providePresenter();
  }

  /**
   * The module constructs a new presenter on each call, so every get returns a distinct instance;
   * the null check only guards the binding contract.
   */
  public ShareCodePresenter providePresenter() {  
    return Preconditions.checkNotNull(
        module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShareCodePresenter> create(ShareCodeModule module) {
    return new ShareCodeModule_ProvidePresenterFactory(module);
  }
}
