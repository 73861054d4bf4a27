/*
 * Returns AppModule's subscribe scheduler, RxJava's computation scheduler, on each get. A null
 * value throws a NullPointerException, and the constructor's assert runs only when assertions are
 * enabled.
 */
package com.miritec.koko.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class ProvideSubscribeSchedulerFactory implements Factory<Scheduler> {
  private final AppModule module;

  public ProvideSubscribeSchedulerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return Preconditions.checkNotNull(
        module.provideSubscribeScheduler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scheduler> create(AppModule module) {
    return new ProvideSubscribeSchedulerFactory(module);
  }
}
