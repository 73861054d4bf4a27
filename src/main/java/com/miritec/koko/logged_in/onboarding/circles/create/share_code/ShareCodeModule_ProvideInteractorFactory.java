/*
 * Supplies the interactor that ShareCodeModule stored while building the router.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ShareCodeModule_ProvideInteractorFactory implements Factory<ShareCodeInteractor> {
  private final ShareCodeModule module;

  public ShareCodeModule_ProvideInteractorFactory(ShareCodeModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ShareCodeInteractor get() {  
    return provideInteractor();
  }

  /**
   * checkNotNull throws if provideRouter has not yet run, because the module's interactor field is
   * still null then.
   */
  public ShareCodeInteractor provideInteractor() {  
    return Preconditions.checkNotNull(
        module.getInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShareCodeInteractor> create(ShareCodeModule module) {
    return new ShareCodeModule_ProvideInteractorFactory(module);
  }
}
