/*
 * Declares a type that receives its share-code dependencies from a ShareCodeInjector.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

public interface ShareCodeInjectionTarget {
  void inject(ShareCodeInjector injector);
}
