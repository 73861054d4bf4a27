/*
 * Dagger Factory for the member tab's Boolean Observable. get delegates to provideBooleanStream,
 * which asks MemberTabModule for its scroll observable and rejects a null result.
 */
package com.miritec.koko.tab.member;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;

public final class MemberObservableFactory implements Factory<Observable<Boolean>> {
  private final MemberTabModule module;

  public MemberObservableFactory(MemberTabModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Observable<Boolean> get() {
    return provideBooleanStream();
  }

  /**
   * If module.provideScrollObservable() returns null, checkNotNull throws a NullPointerException
   * with the given message.
   */
  public Observable<Boolean> provideBooleanStream() {
    return Preconditions.checkNotNull(
        module.provideScrollObservable(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observable<Boolean>> create(MemberTabModule module) {
    return new MemberObservableFactory(module);
  }
}
