/*
 * Dagger factory for the circle-id subject; each get asks the module, which returns a new
 * BehaviorSubject.
 */
package com.miritec.koko.settings.circle;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.Subject;

public final class CircleSettingsModuleSubjectFactory implements Factory<Subject<String>> {
  private final CircleSettingsModule module;

  @Override
  public Subject<String> get() {
    return provideCircleIdSubject();
  }

  public CircleSettingsModuleSubjectFactory(CircleSettingsModule module) {
    assert module != null;
    this.module = module;
  }

  public Subject<String> provideCircleIdSubject() {
    // Throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(module.provideCircleIdSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Subject<String>> create(CircleSettingsModule module) {
    return new CircleSettingsModuleSubjectFactory(module);
  }
}
